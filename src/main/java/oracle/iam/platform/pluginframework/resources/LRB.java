/*
 * Supplies, as a ListResourceBundle, the texts behind the plug-in framework's message codes;
 * SuperResourceBundle fills their {0} and {1} placeholders through MessageFormat.
 */
package oracle.iam.platform.pluginframework.resources;

import oracle.iam.platform.utils.SuperResourceBundle;

/**
 * Texts of the plug-in framework's messages.
 */
public class LRB extends SuperResourceBundle {

    /**
     * A shared instance for formatting a code's text directly with getString(key, args).
     */
    public static final LRB DEFAULT = new LRB();

    /**
     * Each row pairs a code with its text; the IAM-10540xx texts name the skipped plug-in in {0}.
     */
    private static final Object[][] CONTENTS = {
        { "IAM-1050006", "The plug-in could not be instantiated: {0}" },
        { "IAM-1050007", "The plug-in could not be instantiated: {0}" },
        { "IAM-1050023", "The plug-in definitions in {0} could not be read; the document is skipped." },
        { "IAM-1050029", "The document {0} does not match the plug-in definition schema and is skipped: {1}" },
        { "IAM-1052007", "Validating the plug-in definitions in {0}" },
        { "IAM-1054000", "The plug-in {0} does not implement its plug-in point {1}; it is skipped." },
        { "IAM-1054001", "The plug-in point class {0} of the plug-in {1} was not found; the plug-in is skipped." },
        { "IAM-1054002", "The plug-in class {0} of the plug-in point {1} was not found; the plug-in is skipped." },
    };

    @Override
    protected Object[][] getContents() {
        return CONTENTS;
    }
}
