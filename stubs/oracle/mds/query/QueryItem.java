/*
 * Stand-in for the metadata repository (MDS), which no registry serves: the repository is a folder,
 * and the document /metadata/a/b.xml is the file metadata/a/b.xml below it.
 */
package oracle.mds.query;

/**
 * An element name: its namespace ("" for none) and local name.
 */
public class QueryItem {

    final String namespace;
    final String localName;

    public QueryItem(String namespace, String localName) {
        this.namespace = namespace;
        this.localName = localName;
    }
}
