/*
 * Runs LDAPConfigAutomationTool's commands end to end against an UnboundID in-memory LDAP server.
 * Each test starts a directory seeded from base.ldif on a free port, rebuilds ORACLE_HOME from the
 * oracle_home folder with that port written into its files, and then runs commands in this JVM
 * with System.out captured or in a fresh JVM. The tests check the entries, group members,
 * passwords and output. setConfig and passwordFile change what a command reads before it runs.
 */
package oracle.iam.platform.utils.ldapconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchScope;

import oracle.iam.platform.utils.ldapconfig.exception.PrepareIdStoreFailedException;
import oracle.iam.platform.utils.ldapconfig.exception.ValidationFailedException;

/**
 * Runs the tool's jobs as a user does, against UnboundID's in-memory server set up as the
 * README's directory stand-in, over a copy of oracle_home at ORACLE_HOME (set by the build).
 */
class LDAPConfigAutomationToolTest {

    /**
     * The value is read from the environment when the class loads; the child JVMs of
     * runInNewProcess inherit the same variable.
     */
    static final Path ORACLE_HOME = Paths.get(System.getenv("ORACLE_HOME"));
    static final Path CONFIG = ORACLE_HOME.resolve("idmtools/config");
    static final String USERS = "cn=Users,dc=example,dc=com";
    static final String GROUPS = "cn=Groups,dc=example,dc=com";
    static final String SYSTEMIDS = "cn=systemids,dc=example,dc=com";
    /**
     * The nine user entries whose passwords are checked after prepareIDStore: seven under Users
     * and two under systemids.
     */
    static final String[] USER_DNS = {
        "cn=weblogic," + USERS, "cn=xelsysadm," + USERS, "cn=oamadmin," + USERS, "cn=IDROUser," + USERS,
        "cn=IDRWUser," + USERS, "cn=weblogic_idm," + USERS, "cn=oaamadmin," + USERS,
        "cn=oamLDAP," + SYSTEMIDS, "cn=oimLDAP," + SYSTEMIDS };

    @TempDir
    Path tmp;
    InMemoryDirectoryServer server;
    LDAPConnection directory;

    @BeforeEach
    void startDirectoryAndCopyOracleHome() throws Exception {
        // Two base DNs: dc=example,dc=com for the data, and cn=config so that the index entries
        // loaded by indexSchemaAttributes can be stored and read back.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com", "cn=config");
        // cn=admin with adminpass is the bind identity used by every password file and by
        // connectionParams; it exists only as a server credential, not as an entry.
        config.addAdditionalBindCredentials("cn=admin", "adminpass");
        // Port 0 lets the system choose a free port, which is read back through getListenPort.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        server = new InMemoryDirectoryServer(config);
        // true clears the server before the import, so each test starts from base.ldif alone.
        server.importFromLDIF(true, "stubs/directory/base.ldif");
        server.startListening();
        directory = server.getConnection();
        directory.bind("cn=admin", "adminpass");

        // Removes the previous test's copy. Reverse order deletes children before their folders,
        // because a folder must be empty before it can be removed.
        if (Files.exists(ORACLE_HOME)) {
            try (Stream<Path> old = Files.walk(ORACLE_HOME)) {
                old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Path source = Paths.get("oracle_home");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path f : files.collect(Collectors.toList())) {
                Path target = ORACLE_HOME.resolve(source.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(target);
                } else {
                    // Every file is handled as text, and each ": 1389" becomes the server's real
                    // port, so a line such as "IDSTORE_PORT: 1389" points at this test's
                    // directory.
                    Files.writeString(target, Files.readString(f).replace(": 1389", ": " + server.getListenPort()));
                }
            }
        }
    }

    @AfterEach
    void stopDirectory() {
        directory.close();
        server.shutDown(true);
    }

    /**
     * Covers four IDSTORE_DIRECTORYTYPE names; the base entry is expected to get an aci attribute
     * only for OUD and iPlanet.
     */
    @ParameterizedTest
    @ValueSource(strings = { "OUD", "OID", "iPlanet", "ACTIVE_DIRECTORY" })
    void prepareIDStoreCreatesContainersUsersGroupsAndPasswords(String directoryType) throws Exception {
        setConfig("prepareIDStore.all.config", "IDSTORE_DIRECTORYTYPE", directoryType);

        run("-prepareIDStore", "pwd_file=" + passwordFile("A"));

        for (String container : new String[] { USERS, GROUPS, SYSTEMIDS }) {
            assertNotNull(directory.getEntry(container), container);
        }
        for (String user : USER_DNS) {
            assertTrue(binds(user, "A"), user);
        }
        assertMembers("cn=Administrators," + GROUPS, "cn=weblogic," + USERS, "cn=xelsysadm," + USERS);
        assertMembers("cn=System Administrators," + GROUPS, "cn=xelsysadm," + USERS);
        assertMembers("cn=IDM Administrators," + GROUPS, "cn=weblogic," + USERS);
        assertMembers("cn=OAMAdministrators," + GROUPS, "cn=oamadmin," + USERS);
        assertMembers("cn=OIMAdministrators," + SYSTEMIDS, "cn=oimLDAP," + SYSTEMIDS);
        boolean hasAci = directoryType.equals("OUD") || directoryType.equals("iPlanet");
        // aci is named in the request, so it is returned even if the server treats it as an
        // operational attribute.
        assertEquals(hasAci, directory.getEntry("dc=example,dc=com", "aci").hasAttribute("aci"));
    }

    @Test
    void prepareIDStoreAgainLoadsOverExistingEntriesAndSetsNewPasswords() throws Exception {
        run("-prepareIDStore", "pwd_file=" + passwordFile("A"));
        // The entry count after the first run; the second run must load over the same entries and
        // add none.
        int entries = server.countEntries();

        run("-prepareIDStore", "pwd_file=" + passwordFile("B"));

        assertEquals(entries, server.countEntries());
        for (String user : USER_DNS) {
            assertTrue(binds(user, "B"), user);
        }
    }

    @Test
    void verboseModeChangesNoPassword() throws Exception {
        run("-prepareIDStore", "pwd_file=" + passwordFile("A"));

        // The output must name the addUsers step while every password stays A.
        String out = runInNewProcess(Map.of(), "-prepareIDStore", "pwd_file=" + passwordFile("B"), "-v");

        assertTrue(out.contains("IDStoreConfigHandler.addUsers"), out);
        for (String user : USER_DNS) {
            assertTrue(binds(user, "A"), user);
        }
    }

    @Test
    void prepareIDStoreStopsBeforeChangingTheDirectory() throws Exception {
        int entries = server.countEntries();
        String pwdFile = passwordFile("A").toString();

        // Three runs that must each fail before writing anything: a missing password file gives
        // IAM-0079010, an empty config value gives IAM-0079035, and a search base absent from the
        // directory gives IAM-0079016; the single count check at the end covers all three.
        assertTrue(run("-prepareIDStore", "pwd_file=" + tmp.resolve("missing.txt")).contains("IAM-0079010"));

        setConfig("prepareIDStore.all.config", "UNUSED_SETTING", "");
        assertTrue(run("-prepareIDStore", "pwd_file=" + pwdFile).contains("IAM-0079035"));

        setConfig("prepareIDStore.all.config", "IDSTORE_SEARCHBASE", "dc=missing,dc=com");
        String out = run("-prepareIDStore", "pwd_file=" + pwdFile);
        assertTrue(out.contains("IAM-0079016:The search base does not exist in the directory.:dc=missing,dc=com"), out);

        assertEquals(entries, server.countEntries());
    }

    @Test
    void commandLineRejectsUnknownCommandsAndOptions() throws Exception {
        // An unknown command leaves the message that Enum.valueOf gives for a name it does not
        // know.
        assertTrue(run("-unknownCommand").contains("No enum constant"));
        assertTrue(run("-configureOAMRestUser", "-x").contains("IAM-0079012"));
        assertTrue(run("-configureOAMRestUser", "-help").contains("Usage: LDAPConfigAutomationTool"));
    }

    @Test
    void configureOAMRestUserGroupsTheOAMUsers() throws Exception {
        run("-prepareIDStore", "pwd_file=" + passwordFile("A"));

        run("-configureOAMRestUser", "pwd_file=" + passwordFile("A"));

        assertMembers("cn=Session REST API User," + GROUPS, "cn=oamadmin," + USERS, "cn=oamLDAP," + SYSTEMIDS);
    }

    @Test
    void indexSchemaAttributesLoadsTheIndexesExceptOnActiveDirectory() throws Exception {
        // With type AD, no uid index entry may appear under cn=config; the OUD run below must add
        // it.
        setConfig("configureLDAPConnector.config", "IDSTORE_DIRECTORYTYPE", "AD");
        run("-indexSchemaAttributes", "pwd_file=" + passwordFile("A"));
        assertNull(directory.getEntry("cn=uid,cn=config"));

        setConfig("configureLDAPConnector.config", "IDSTORE_DIRECTORYTYPE", "OUD");
        run("-indexSchemaAttributes", "pwd_file=" + passwordFile("A"));
        assertNotNull(directory.getEntry("cn=uid,cn=config"));
    }

    @Test
    void convertPropertiesRewritesTheConfigFilesAndKeepsBackups() throws Exception {
        Files.writeString(CONFIG.resolve("configOAM.config"), "OLD: value\n");

        String out = runInNewProcess(Map.of("GENERATE_CONF", "true"), "-convertPropertiesForIdmConfigTool");

        assertTrue(out.contains("LDAP Configuration Completed Successfully"), out);
        try (Stream<Path> files = Files.list(CONFIG)) {
            // Seven backups, one for each rewritten command config file, matching the seven
            // AutomationProperties enums.
            assertEquals(7, files.filter(f -> f.getFileName().toString().contains(".config.bak_")).count());
        }
        String prepare = Files.readString(CONFIG.resolve("prepareIDStore.all.config"));
        // Checks a value carried over from ssointg-config.properties, an optional key written
        // commented as "#KEY: " (here with no value), the LDAP_ name used in
        // configureWLSAuthnProviders.config, and that the old file is replaced rather than merged.
        assertTrue(prepare.contains("IDSTORE_WLSADMINGROUP: IDM Administrators\n"), prepare);
        assertTrue(prepare.contains("#IDSTORE_BINDDN_PWD: \n"), prepare);
        assertTrue(Files.readString(CONFIG.resolve("configureWLSAuthnProviders.config")).contains("LDAP_HOST: localhost\n"));
        assertFalse(Files.readString(CONFIG.resolve("configOAM.config")).contains("OLD"));
    }

    @Test
    void convertPropertiesReportsAMissingConfigFileAsAFailure() throws Exception {
        // Without configOAM.config, the run must print IAM-0079000's text with
        // PrepareIdStoreFailedException in its argument, and no success line.
        Files.delete(CONFIG.resolve("configOAM.config"));

        String out = runInNewProcess(Map.of("GENERATE_CONF", "true"), "-convertPropertiesForIdmConfigTool");

        assertTrue(out.contains("LDAP configuration failed: " + PrepareIdStoreFailedException.class.getName()), out);
        assertFalse(out.contains("Completed Successfully"), out);
    }

    @Test
    void updateXelsysadmRewritesItsEntryAndLogsNoPassword() throws Exception {
        run("-prepareIDStore", "pwd_file=" + passwordFile("A"));
        setConfig("prepareIDStore.all.config", "IDSTORE_EMAIL_DOMAIN", "@corp.example");
        setConfig("prepareIDStore.all.config", "IDSTORE_BINDDN_PWD", "adminpass");

        // There is no password file here; the bind password comes from the config value set above.
        String out = run("-updateXelsysadm");

        assertEquals("xelsysadm@corp.example", directory.getEntry("cn=xelsysadm," + USERS).getAttributeValue("mail"));
        assertFalse(out.contains("adminpass"), out);
    }

    @Test
    void validatePassesOnAPreparedStoreAndNamesAMissingContainer() throws Exception {
        // Parameters are passed straight to validate, without config files; the user search base
        // is named, but its container does not exist until prepareIDStore runs.
        Map<String, Object> params = connectionParams();
        params.put("IDSTORE_DIRECTORYTYPE", "OUD");
        params.put("IDSTORE_SEARCHBASE", "dc=example,dc=com");
        params.put("IDSTORE_GROUPSEARCHBASE", GROUPS);

        ValidationFailedException e =
            assertThrows(ValidationFailedException.class, () -> new LDAPConfigAutomationTool().validate(params));
        assertTrue(e.getMessage().contains("LDAP User Container:" + USERS + " does not exist"), e.getMessage());

        run("-prepareIDStore", "pwd_file=" + passwordFile("A"));
        // After prepareIDStore, the same parameters pass, and validate returns true instead of
        // throwing.
        assertTrue(new LDAPConfigAutomationTool().validate(params));
    }

    /**
     * Holds only the connection settings and the user search base; callers add the directory type
     * and the other bases they need.
     */
    private Map<String, Object> connectionParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ORACLE_HOME", ORACLE_HOME.toString());
        params.put("IDSTORE_HOST", "localhost");
        params.put("IDSTORE_PORT", String.valueOf(server.getListenPort()));
        params.put("IDSTORE_BINDDN", "cn=admin");
        params.put("IDSTORE_BINDDN_PWD", "adminpass");
        params.put("IDSTORE_USERSEARCHBASE", USERS);
        return params;
    }

    private Path passwordFile(String password) throws Exception {
        Path file = tmp.resolve("pwd-" + password + ".txt");
        // Each line has the form NAME: value, as read by the pwd_file option; the bind password is
        // always the server's adminpass, and the nine user passwords take the given value.
        StringBuilder sb = new StringBuilder("IDSTORE_BINDDN_PWD: adminpass\n");
        for (String user : new String[] { "WLSADMINUSER", "XELSYSADMUSER", "READONLYUSER", "READWRITEUSER",
                                          "SUPERUSER", "OAMSOFTWAREUSER", "OAMADMINUSER", "OIMADMINUSER", "OAAMADMINUSER" }) {
            sb.append("IDSTORE_").append(user).append("_PWD: ").append(password).append('\n');
        }
        return Files.writeString(file, sb);
    }

    private void setConfig(String file, String key, String value) throws Exception {
        Path path = CONFIG.resolve(file);
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(path)) {
            // Drops only lines that start with "key:", so a commented "#key:" line stays, and the
            // new setting always goes last: setConfig(f, "IDSTORE_DIRECTORYTYPE", "OUD") removes
            // "IDSTORE_DIRECTORYTYPE: OID" and appends "IDSTORE_DIRECTORYTYPE: OUD".
            if (!line.startsWith(key + ":")) {
                lines.add(line);
            }
        }
        lines.add(key + ": " + value);
        Files.write(path, lines);
    }

    private String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush and UTF-8 ensure that everything the tool prints is in the buffer when it is
        // decoded.
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            LDAPConfigAutomationTool.main(args);
        } finally {
            System.setOut(out);
        }
        String text = captured.toString(StandardCharsets.UTF_8);
        // The captured text is echoed to the real console so the run's output still appears in the
        // test log.
        out.print(text);
        return text;
    }

    /** For what a run keeps in static state (-v) or reads from the environment. */
    private String runInNewProcess(Map<String, String> env, String... args) throws Exception {
        List<String> command = new ArrayList<String>(List.of(
            Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), LDAPConfigAutomationTool.class.getName()));
        command.addAll(List.of(args));
        // Error output is merged into the returned text, so the checks see both streams.
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        // The entries are added to a copy of this process's environment, so ORACLE_HOME is
        // inherited.
        builder.environment().putAll(env);
        Process process = builder.start();
        // All output is read before waiting, so the child cannot stall on a full pipe; the exit
        // code is not checked.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        System.out.print(out);
        return out;
    }

    private boolean binds(String dn, String password) {
        try (LDAPConnection c = server.getConnection()) {
            // A successful bind shows that the entry exists with this password; any LDAP failure,
            // including a missing entry, counts as false.
            c.bind(dn, password);
            return true;
        } catch (LDAPException e) {
            return false;
        }
    }

    private void assertMembers(String group, String... members) throws Exception {
        Entry entry = directory.getEntry(group);
        assertNotNull(entry, group);
        // The uniqueMember values are compared as an ordered list, so the group must hold exactly
        // these members, in this order.
        assertEquals(List.of(members), List.of(entry.getAttributeValues("uniqueMember")), group);
    }
}
