/*
 * Stand-in for the metadata repository (MDS), which no registry serves: the repository is a folder,
 * and the document /metadata/a/b.xml is the file metadata/a/b.xml below it.
 */
package oracle.mds.query;

import java.util.regex.Pattern;

import oracle.mds.core.MetadataObject;
import oracle.mds.core.MOReference;

/**
 * Passes the documents in a path (and below it, when recursive) whose name matches a pattern in
 * which "%" stands for any text.
 */
public class NameCondition extends Condition {

    private final String path;
    private final Pattern namePattern;
    private final boolean recursive;

    NameCondition(String path, String namePattern, boolean recursive) {
        this.path = path.endsWith("/") ? path : path + "/";
        this.namePattern = Pattern.compile(("\\Q" + namePattern + "\\E").replace("%", "\\E.*\\Q"));
        this.recursive = recursive;
    }

    boolean matches(MOReference ref, MetadataObject document) {
        String name = ref.getAbsoluteName();
        if (!name.startsWith(path)) {
            return false;
        }
        String rest = name.substring(path.length());
        return (recursive || rest.indexOf('/') < 0)
               && namePattern.matcher(rest.substring(rest.lastIndexOf('/') + 1)).matches();
    }
}
