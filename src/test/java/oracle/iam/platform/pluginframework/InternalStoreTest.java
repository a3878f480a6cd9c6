/*
 * Checks InternalStore against the repository in src/test/resources/mds. A single setup points the
 * platform at that folder, records every WARNING the framework logger publishes and builds one
 * store that all tests share. The tests then check the loaded IDs and names, lookups with and
 * without a version or name, and the warnings for the definitions that were left out.
 */
package oracle.iam.platform.pluginframework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.iam.platform.Platform;

/**
 * InternalStore as a caller creates it, over the repository folder src/test/resources/mds.
 */
class InternalStoreTest {

    static final String POINT = "java.lang.Runnable";
    /**
     * Shared across tests and never cleared, so it holds every warning published since the handler
     * was added.
     */
    static final List<LogRecord> warnings = new ArrayList<LogRecord>();
    static InternalStore store;

    @BeforeAll
    static void loadStore() {
        // Platform.getMDSInstance reads this property only on first use and keeps the repository
        // it opens, so the property must be set before the store is created.
        System.setProperty(Platform.MDS_ROOT_PROPERTY, "src/test/resources/mds");
        // The handler is added before the store is built, so warnings logged during construction
        // are caught too.
        Loggers.LOGGER.addHandler(new Handler() {
            public void publish(LogRecord record) {
                if (record.getLevel() == Level.WARNING) {
                    warnings.add(record);
                }
            }

            public void flush() {
            }

            public void close() {
            }
        });
        store = new InternalStore();
    }

    @Test
    void loadsTheDefinitionsAndCreatesAnInstance() throws Exception {
        // Two definitions of java.lang.Thread serve this point, so the ID and the name each appear
        // twice.
        assertEquals(List.of("java.lang.Thread", "java.lang.Thread"), store.getAllPluginIDs(POINT));
        assertEquals(List.of("first", "first"), store.getAllPluginNames(POINT));
        assertTrue(store.getPluginInstance(POINT, "java.lang.Thread", "2.0") instanceof Thread);
    }

    @Test
    void leavesOutInvalidDocumentsAndPluginsWithTheirWarnings() throws Exception {
        assertEquals(List.of("1.0", "2.0"), store.getAllVersions("java.lang.Thread"));
        assertEquals(List.of(), store.getAllPlugins("com.example.MissingPoint"));
        List<String> logged = new ArrayList<String>();
        for (LogRecord record : warnings) {
            // Every recorded warning must carry at least one parameter, or indexing [0] throws.
            logged.add(record.getMessage() + " " + record.getParameters()[0]);
        }
        // The order is part of the check: the three plug-in warnings come first, then the schema
        // failure of /metadata/invalid.xml.
        assertEquals(List.of("IAM-1054000 java.lang.String", "IAM-1054002 com.example.Missing",
                             "IAM-1054001 com.example.MissingPoint", "IAM-1050029 /metadata/invalid.xml"), logged);
    }

    @Test
    void lookupsByVersionAndNameTakeTheLastMatchingDefinition() throws Exception {
        // Without a version, both lookups return the 2.0 definition, the later of the two; with a
        // version, they return that one.
        assertEquals("2.0", store.getPlugin(POINT, "java.lang.Thread").getVersion());
        assertEquals("1.0", store.getPlugin(POINT, "java.lang.Thread", "1.0").getVersion());
        assertEquals("2.0", store.getPluginByName(POINT, "first").getVersion());
        assertEquals("1.0", store.getPluginByName(POINT, "first", "1.0").getVersion());
        // An unknown version gives null, not an exception.
        assertNull(store.getPluginInstance(POINT, "java.lang.Thread", "3.0"));
    }
}
