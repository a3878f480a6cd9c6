/*
 * Stand-in for the metadata repository (MDS), which no registry serves: the repository is a folder,
 * and the document /metadata/a/b.xml is the file metadata/a/b.xml below it.
 */
package oracle.mds.core;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MDSInstance {

    private final Path root;

    public MDSInstance(Path root) {
        this.root = root;
    }

    public MDSSession createSession(SessionOptions options, Object customizationContext) {
        return new MDSSession();
    }

    /**
     * Every XML document of the repository.
     */
    public List<MOReference> listDocuments() {
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(f -> Files.isRegularFile(f) && f.toString().endsWith(".xml"))
                        .sorted()
                        .map(f -> new MOReference("/" + root.relativize(f).toString().replace(f.getFileSystem().getSeparator(), "/"), f))
                        .collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
