/*
 * Stand-in for the metadata repository (MDS), which no registry serves: the repository is a folder,
 * and the document /metadata/a/b.xml is the file metadata/a/b.xml below it.
 */
package oracle.mds.query;

public final class ConditionFactory {

    private ConditionFactory() {
    }

    public static ElementCondition createElementCondition(QueryItem element) {
        return new ElementCondition(element);
    }

    public static NameCondition createNameCondition(String path, String namePattern, boolean recursive) {
        return new NameCondition(path, namePattern, recursive);
    }
}
