package oracle.iam.platform.utils;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

/**
 * Base of the message bundles: a text is looked up by its code and its {0}, {1} ... placeholders
 * are filled with the given arguments.
 */
public abstract class SuperResourceBundle extends ListResourceBundle {

    public String getString(String key, Object[] args) {
        // MessageFormat treats a single quote as an escape, so a text must double any quote it
        // prints.
        return MessageFormat.format(getString(key), args);
    }
}
