/*
 * Seeds a directory server with containers, administrative users, groups, password changes and
 * access-control entries by loading LDIF template files whose placeholders are filled from the
 * shared inputParams map. A static factory picks a directory-specific subclass from a type name,
 * and subclasses implement prepareIDStore and getPrepareIDStoreLDIFFilePath. Each step builds a
 * substitution vector of alternating placeholder and value entries and hands it to loadLdifFile,
 * which runs the loader against dirCtx and reruns some failures with errors ignored. initDirCtx
 * must open dirCtx before any load, search or password update. Some steps write defaults back into
 * inputParams that later steps read, so the IDSTORE_WLSADMINUSER user must be set up before the
 * admin group or the role memberships that look up its DN.
 */
package oracle.iam.platform.utils.ldapconfig.handler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;

import oracle.iam.platform.utils.ldapconfig.exception.LdifLoadingException;
import oracle.iam.platform.utils.ldapconfig.exception.PrepareIdStoreFailedException;
import oracle.iam.platform.utils.ldapconfig.util.LDAPUtil;
import oracle.iam.platform.utils.ldapconfig.util.SSOIntegrationConstants;
import oracle.iam.platform.utils.ldapconfig.util.Utils;
import oracle.ldap.util.LDIFLoader;
import oracle.ldap.util.UtilException;

/**
 * This class provides basic feature to prepare Identity Store like seeding
 * schema, containers, users, groups and access control entries.
 */

public abstract class IDStoreConfigHandler {

    /**
     * Keyed by placeholder-style names such as IDSTORE_USERSEARCHBASE and read with String casts,
     * except IDSTORE_BINDDN_PWD, which may also be a char array. createWeblogicAdminUser and
     * createWebLogicAdminGroup write defaults back into this map, so later steps see those
     * defaults.
     */
    protected Map<String, Object> inputParams;

    /**
     * Holds the loader built by the most recent loadLdifFile call; each call replaces it.
     */
    protected LDIFLoader ldifLoader;
    protected String oracleHome;
    protected String oimOracleHome;
    /**
     * Connection opened by initDirCtx and used by every LDIF load, user search and password
     * update; it stays null until initDirCtx succeeds.
     */
    protected DirContext dirCtx;
    /**
     * Starts true and is cleared only when initDirCtx fails to open the connection, just before
     * the NamingException is rethrown.
     */
    protected boolean connect = true;
    /**
     * Filled lazily by getInstallProperty from the install properties file and reused for every
     * later lookup.
     */
    protected Map<String, String> installProps;
    /**
     * Attribute that addUser, updatePassword and getDNFromUserLogin match the login value against
     * when searching for a user.
     */
    protected String userLoginAttr = "uid";
    /**
     * Attribute that updatePassword writes the new password value to.
     */
    protected String userPasswdAttr = "userpassword";
    /**
     * When true, addUsers skips every password change, and updatePassword only looks the user up
     * without writing anything.
     */
    protected boolean isVerboseMode = false;

    /**
     * Prepare Identity store.
     */
    public abstract void prepareIDStore()
        throws PrepareIdStoreFailedException;

    /**
     * Loads oim_update_xelsysadm.ldif from the subclass LDIF directory, with the user search base
     * and email domain filled in, only when the file exists. When the file is absent the method
     * does nothing. Any failure during the load is logged at debug level and swallowed, so the
     * method returns normally even though it declares checked exceptions.
     */
    public void updateXelsysadm()
        throws LdifLoadingException, NamingException {
        String fileName = getPrepareIDStoreLDIFFilePath() + "oim_update_xelsysadm.ldif";
        if (Utils.isFileExists(fileName)) {
            Vector<String> substitutionVector = new Vector<String>();
            substitutionVector.add("IDSTORE_USERSEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_USERSEARCHBASE"));
            substitutionVector.add("IDSTORE_EMAIL_DOMAIN");
            substitutionVector.add((String) inputParams.get("IDSTORE_EMAIL_DOMAIN"));
            try {
                loadLdifFile(fileName, substitutionVector, true);
            } catch (Exception e) {
                Utils.debug(e);
            }
        }
    }

    /**
     * Loads oam_rest_group.ldif with six placeholders filled from inputParams and ignoreError
     * true. Unlike updateXelsysadm, it does not check that the file exists, and an
     * LdifLoadingException from loadLdifFile reaches the caller.
     */
    public void grantOAMRestGroupToOIMSysAdmin()
        throws LdifLoadingException {

        String fileName = getPrepareIDStoreLDIFFilePath() + "oam_rest_group.ldif";
        Vector<String> substitutionVector = new Vector<String>();
        substitutionVector.add("IDSTORE_USERSEARCHBASE");
        substitutionVector.add((String) inputParams.get("IDSTORE_USERSEARCHBASE"));
        substitutionVector.add("IDSTORE_SYSTEMIDBASE");
        substitutionVector.add((String) inputParams.get("IDSTORE_SYSTEMIDBASE"));
        substitutionVector.add("IDSTORE_GROUPSEARCHBASE");
        substitutionVector.add((String) inputParams.get("IDSTORE_GROUPSEARCHBASE"));
        substitutionVector.add("IDSTORE_GROUPNAME");
        substitutionVector.add((String) inputParams.get("IDSTORE_GROUPNAME"));
        substitutionVector.add("IDSTORE_OAMADMINUSER");
        substitutionVector.add((String) inputParams.get("IDSTORE_OAMADMINUSER"));
        substitutionVector.add("IDSTORE_OAMSOFTWAREUSER");
        substitutionVector.add((String) inputParams.get("IDSTORE_OAMSOFTWAREUSER"));

        loadLdifFile(fileName, substitutionVector, true);
    }

    /**
     * Does nothing here; subclasses may override it to index attributes for their directory type.
     */
    public void indexSchemaAttributes()
        throws LdifLoadingException {
    }

    /**
     * Maps dirType to a handler subclass built with the same params map. DirType.valueOf needs the
     * exact constant name, so "OUD" returns an OUDConfigHandler, "oud" throws
     * IllegalArgumentException, and a null dirType throws NullPointerException.
     */
    public static IDStoreConfigHandler getHandler(Map<String, Object> params, String dirType)
        throws NamingException {
        Utils.log("IDStoreConfigHandler.getHandler...");

        DirType type = DirType.valueOf(dirType);
        switch (type) {
        case OID:
            return new OIDConfigHandler(params);
        case OUD:
            return new OUDConfigHandler(params);
        case ODSEE:
            return new ODSEEConfigHandler(params);
        case AD:
            return new ADConfigHandler(params);
        }

        // Each of the four DirType constants returns inside the switch above, so this line is
        // reached only if a constant is added without a matching case.
        return null;
    }

    /**
     * Names accepted by getHandler; a new constant needs a matching case there, or getHandler
     * returns null for it.
     */
    private enum DirType {
        OID, OUD, ODSEE, AD;
    }

    /**
     * Opens dirCtx from the host, port, bind DN, bind password and IS_LDAP_SECURE entries of
     * inputParams. It must run before any method that loads LDIF or searches users, because all of
     * them use dirCtx.
     */
    protected void initDirCtx()
        throws NamingException {
        Utils.log("IDStoreConfigHandler.initDirCtx...");
        Object bindPwd = inputParams.get("IDSTORE_BINDDN_PWD");
        // The bind password may arrive as a char array. It is turned into a String because the
        // (String) cast in the call below would throw ClassCastException on a char array.
        if (bindPwd instanceof char[]) {
            bindPwd = new String((char[]) bindPwd);
        }

        try {
            dirCtx = LDAPUtil.getDirContext((String) inputParams.get("IDSTORE_HOST"),
                (String) inputParams.get("IDSTORE_PORT"), (String) inputParams.get("IDSTORE_BINDDN"),
                (String) bindPwd, (String) inputParams.get("IS_LDAP_SECURE"));

            Utils.log("IDStoreConfigHandler.initDirCtx: dirCtx: " + dirCtx);
        } catch (NamingException e) {
            // Clears connect before rethrowing, so the failure stays recorded in the handler after
            // the caller handles the exception.
            connect = false;
            throw e;
        }
    }

    /**
     * All sub classes should provide ldif file path.
     */
    protected abstract String getPrepareIDStoreLDIFFilePath();

    /**
     * Runs one LDIF file against dirCtx, replacing placeholders with the values paired in
     * substitutionVector. When the loader reports LDAP error code 68 or 20, the whole file is
     * loaded again with ignoreError true, so a file first run with ignoreError false still gets a
     * second pass. Any other loader failure becomes an LdifLoadingException that carries the
     * original exception as its cause.
     */
    protected void loadLdifFile(String fileName, Vector<String> substitutionVector, boolean ignoreError)
        throws LdifLoadingException {
        Utils.log("-----------------------------------------------------------------------------------------------------");
        // The vector is logged through maskPasswords, so values paired with keys ending in _PWD
        // appear as asterisks in the debug output.
        Utils.debug("IDStoreConfigHandler.loadLdifFile: fileName: " + fileName + "\nwith substitutionVector = " +
                    maskPasswords(substitutionVector));

        try {
            // A new loader is built on every call and kept in the ldifLoader field.
            ldifLoader = new LDIFLoader(dirCtx, fileName, substitutionVector);

            // Loader progress is written to standard output.
            ldifLoader.load(ignoreError, System.out);
        } catch (UtilException e) {
            // Logs the detailed text of the wrapped NamingException when the loader supplies one,
            // and otherwise the exception's own text.
            Utils.log("IDStoreConfigHandler.loadLdifFile: Exception occured: " +
                      ((e.returnNamingException() != null) ? e.returnNamingException().toString(true) :
                       e.toString()));
            int ldapErrorCode = e.getLDAPErrorCode();
            Utils.log("IDStoreConfigHandler::loadLdifFile::ldapErrorCode::" + ldapErrorCode);
            // Example: a first load with ignoreError false that fails with code 68 reruns the same
            // file and vector with ignoreError true. An exception from that rerun propagates out
            // of this call.
            if (ldapErrorCode == 68) {
                Utils.log(e.toString());
                Utils.log("Error 68 Loading with ignoreerror set to true");
                loadLdifFile(fileName, substitutionVector, true);
            } else if (ldapErrorCode == 20) {
                Utils.log(e.toString());
                Utils.log("Error 20 Loading with ignoreerror set to true");
                loadLdifFile(fileName, substitutionVector, true);
            } else {
                // Any other code ends the load here. Callers that wrap loadLdifFile in a catch of
                // Exception only log this and carry on.
                throw new LdifLoadingException(e.toString(), e);
            }
        }
    }

    /**
     * Copy of the substitution vector with values of password keys hidden, for logging.
     */
    private static Vector<Object> maskPasswords(Vector<?> substitutionVector) {
        // A null vector is logged as null rather than copied.
        if (substitutionVector == null) {
            return null;
        }
        // Masks a copy, so the vector handed to the loader keeps the real passwords.
        Vector<Object> masked = new Vector<Object>(substitutionVector);
        // Walks the vector as key, value pairs at even and odd indexes, and the i + 1 bound leaves
        // a trailing unpaired key untouched. Example: [IDSTORE_SYSTEMIDBASE, base,
        // IDSTORE_OIMADMINUSER_PWD, pw] becomes [IDSTORE_SYSTEMIDBASE, base,
        // IDSTORE_OIMADMINUSER_PWD, ********].
        for (int i = 0; i + 1 < masked.size(); i += 2) {
            Object key = masked.get(i);
            // Only String keys are checked, and the suffix test is case-sensitive, so a key ending
            // in _pwd is not masked.
            if (key instanceof String && ((String) key).endsWith("_PWD")) {
                masked.set(i + 1, "********");
            }
        }
        return masked;
    }

    /**
     * Returns the value of propName from the install properties file under oracleHome, or null
     * when the file has no such entry. The file is read on the first call only; later calls reuse
     * installProps, so edits made to the file after that are not seen.
     */
    protected String getInstallProperty(String propName)
        throws IOException {
        // oracleHome must be set before the first call, because the file path is built from it.
        if (installProps == null) {
            installProps =
                    Utils.readProperties(oracleHome + SSOIntegrationConstants.LDIF_PATH + SSOIntegrationConstants.INSTALL_PROPERTIES_FILE);
        }

        // The looked-up value is written to the log exactly as read.
        Utils.log("IDStoreConfigHandler.getInstallProperty: return: " + installProps.get(propName) + " for " +
                  propName);
        return installProps.get(propName);
    }

    /**
     * Seed given objectclass in identity store.
     */
    protected void seedObjectClass(String fileName)
        throws LdifLoadingException {
        Utils.log("IDStoreConfigHandler.seedObjectClass: fileName: " + fileName);
        // An empty substitution vector loads the file as written, with no placeholders replaced,
        // and ignoreError true is passed to the loader.
        loadLdifFile(fileName, new Vector<String>(), true);
    }

    /**
     * Create attribute indexes in identity store.
     */
    protected void createAttributeIndexes(String fileName)
        throws LdifLoadingException {
        Utils.log("IDStoreConfigHandler.createAttributeIndexes: fileName: " + fileName);
        // Loads the same way as seedObjectClass: no substitutions and ignoreError true.
        loadLdifFile(fileName, new Vector<String>(), true);
    }

    /**
     * Create users and groups container.
     */
    protected void createContainers(String fileName)
        throws LdifLoadingException {
        Utils.log("IDStoreConfigHandler.createContainers: fileName: " + fileName);

        // Fills the user and group base DNs and the USR_CN and GRP_CN names.
        Vector<String> substitutionVector = new Vector<String>();
        substitutionVector.add("IDSTORE_USERSEARCHBASE");
        substitutionVector.add((String) inputParams.get("IDSTORE_USERSEARCHBASE"));
        substitutionVector.add("USR_CN");
        substitutionVector.add((String) inputParams.get("USR_CN"));
        substitutionVector.add("IDSTORE_GROUPSEARCHBASE");
        substitutionVector.add((String) inputParams.get("IDSTORE_GROUPSEARCHBASE"));
        substitutionVector.add("GRP_CN");
        substitutionVector.add((String) inputParams.get("GRP_CN"));

        // Loaded with ignoreError false. A loader error first triggers the rerun for codes 68 and
        // 20 in loadLdifFile; any other error reaches the caller as LdifLoadingException.
        loadLdifFile(fileName, substitutionVector, false);
    }

    /**
     * Loads the system-ID base, admin user and admin group entries with seven placeholder values,
     * including the admin user password. That pair is masked in the debug log because its key ends
     * in _PWD, and any load error other than codes 68 and 20 reaches the caller.
     */
    protected void createOIMAdminEntries(String fileName)
        throws LdifLoadingException {
        Utils.log("IDStoreConfigHandler.createOIMAdminEntries: fileName: " + fileName);

        Vector<String> substitutionVector = new Vector<String>();
        substitutionVector.add("IDSTORE_SYSTEMIDBASE");
        substitutionVector.add((String) inputParams.get("IDSTORE_SYSTEMIDBASE"));
        substitutionVector.add("IDSTORE_SYSTEMIDBASE_CN");
        substitutionVector.add((String) inputParams.get("IDSTORE_SYSTEMIDBASE_CN"));
        substitutionVector.add("IDSTORE_OIMADMINUSER");
        substitutionVector.add((String) inputParams.get("IDSTORE_OIMADMINUSER"));
        substitutionVector.add("IDSTORE_OIMADMINUSER_CN");
        substitutionVector.add((String) inputParams.get("IDSTORE_OIMADMINUSER_CN"));
        substitutionVector.add("IDSTORE_OIMADMINGROUP");
        substitutionVector.add((String) inputParams.get("IDSTORE_OIMADMINGROUP"));
        substitutionVector.add("IDSTORE_OIMADMINGROUP_CN");
        substitutionVector.add((String) inputParams.get("IDSTORE_OIMADMINGROUP_CN"));
        substitutionVector.add("IDSTORE_OIMADMINUSER_PWD");
        substitutionVector.add((String) inputParams.get("IDSTORE_OIMADMINUSER_PWD"));

        loadLdifFile(fileName, substitutionVector, false);
    }

    /**
     * add aci (access control info) to groups.
     */
    protected void addACItoAdminGroup(String fileName)
        throws LdifLoadingException {
        Utils.log("IDStoreConfigHandler.addACItoAdminGroup: fileName: " + fileName);

        // Only IDSTORE_SEARCHBASE is substituted into the ACI file.
        Vector<String> substitutionVector = new Vector<String>();
        substitutionVector.add("IDSTORE_SEARCHBASE");
        substitutionVector.add((String) inputParams.get("IDSTORE_SEARCHBASE"));

        loadLdifFile(fileName, substitutionVector, false);
    }

    /**
     * Gathers every optional LDIF template that exists in the subclass LDIF directory, with its
     * substitutions, then creates the containers and the admin user, then loads each gathered
     * template. Templates load in the order they are checked below. A template with entries in
     * ldifData loads once per entry, each time with one extra placeholder pair appended. A failed
     * template load is logged at debug level and the rest continue, but failures in
     * createContainers or createWeblogicAdminUser end the method.
     */
    protected void loadOtherLDIFs()
        throws LdifLoadingException, NamingException {
        // Paths of the templates found, in load order; a file that does not exist is never added.
        List<String> listOfLdifs = new ArrayList<String>();
        // Base substitution vector for each found path. Every branch assigns a fresh vector to
        // substitutionVector before storing it, so no two paths share one.
        Map<String, Vector<String>> ldifFiles = new HashMap<String, Vector<String>>();
        // Holds templates that load several times. Each key is a value to substitute and each
        // entry is the placeholder name. Because the value is the map key, two inputs with the
        // same value collapse into one load, and those loads follow HashMap iteration order.
        Map<String, Map<String, String>> ldifData = new HashMap<String, Map<String, String>>();
        Vector<String> substitutionVector = new Vector<String>();

        String oim_systemids_template = getPrepareIDStoreLDIFFilePath() + "oim_systemids_template.ldif";
        if (Utils.isFileExists(oim_systemids_template)) {
            substitutionVector = new Vector<String>();
            substitutionVector.add("IDSTORE_SYSTEMIDBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_SYSTEMIDBASE"));
            substitutionVector.add("IDSTORE_SYSTEMIDBASE_CN");
            substitutionVector.add((String) inputParams.get("IDSTORE_SYSTEMIDBASE_CN"));
            substitutionVector.add("IDSTORE_OIMADMINUSER");
            substitutionVector.add((String) inputParams.get("IDSTORE_OIMADMINUSER"));
            substitutionVector.add("IDSTORE_OIMADMINUSER_CN");
            substitutionVector.add((String) inputParams.get("IDSTORE_OIMADMINUSER_CN"));
            substitutionVector.add("IDSTORE_OIMADMINUSER_PWD");
            substitutionVector.add((String) inputParams.get("IDSTORE_OIMADMINUSER_PWD"));
            substitutionVector.add("IDSTORE_OIMADMINGROUP");
            substitutionVector.add((String) inputParams.get("IDSTORE_OIMADMINGROUP"));
            substitutionVector.add("IDSTORE_OIMADMINGROUP_CN");
            substitutionVector.add((String) inputParams.get("IDSTORE_OIMADMINGROUP_CN"));
            listOfLdifs.add(oim_systemids_template);
            ldifFiles.put(oim_systemids_template, substitutionVector);
        }

        String systemid_pwdpolicy = getPrepareIDStoreLDIFFilePath() + "systemid_pwdpolicy.ldif";
        if (Utils.isFileExists(systemid_pwdpolicy)) {
            substitutionVector = new Vector<String>();
            substitutionVector.add("IDSTORE_SYSTEMIDBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_SYSTEMIDBASE"));
            substitutionVector.add("IDSTORE_SEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_SEARCHBASE"));
            listOfLdifs.add(systemid_pwdpolicy);
            ldifFiles.put(systemid_pwdpolicy, substitutionVector);
        }

        String idm_xelsysadmin_user = getPrepareIDStoreLDIFFilePath() + "idm_xelsysadmin_user.ldif";
        if (Utils.isFileExists(idm_xelsysadmin_user)) {
            substitutionVector = new Vector<String>();
            substitutionVector.add("IDSTORE_USERSEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_USERSEARCHBASE"));
            substitutionVector.add("IDSTORE_USERNAMEATTRIBUTE");
            substitutionVector.add((String) inputParams.get("IDSTORE_USERNAMEATTRIBUTE"));
            substitutionVector.add("IDSTORE_EMAIL_DOMAIN");
            substitutionVector.add((String) inputParams.get("IDSTORE_EMAIL_DOMAIN"));
            listOfLdifs.add(idm_xelsysadmin_user);
            ldifFiles.put(idm_xelsysadmin_user, substitutionVector);
            // idm_xelsysadmin_user.ldif is loaded once, with IDSTORE_USERNAME set to the literal
            // xelsysadm.
            Map<String, String> additionalSubstitutions = new HashMap<String, String>();
            additionalSubstitutions.put("xelsysadm", "IDSTORE_USERNAME");
            ldifData.put(idm_xelsysadmin_user, additionalSubstitutions);
        }

        String oam_user_template = getPrepareIDStoreLDIFFilePath() + "oam_user_template.ldif";
        if (Utils.isFileExists(oam_user_template)) {
            substitutionVector = new Vector<String>();
            substitutionVector.add("IDSTORE_USERSEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_USERSEARCHBASE"));
            substitutionVector.add("IDSTORE_USERNAMEATTRIBUTE");
            substitutionVector.add((String) inputParams.get("IDSTORE_USERNAMEATTRIBUTE"));
            substitutionVector.add("IDSTORE_EMAIL_DOMAIN");
            substitutionVector.add((String) inputParams.get("IDSTORE_EMAIL_DOMAIN"));
            listOfLdifs.add(oam_user_template);
            ldifFiles.put(oam_user_template, substitutionVector);
            Map<String, String> additionalSubstitutions = new HashMap<String, String>();
            // Up to five loads of oam_user_template.ldif, one per distinct user CN from
            // inputParams. A missing CN enters the map as a null key, and that run's vector ends
            // with a null value.
            additionalSubstitutions.put((String) inputParams.get("IDSTORE_READONLYUSER_CN"), "IDSTORE_USERNAME");
            additionalSubstitutions.put((String) inputParams.get("IDSTORE_READWRITEUSER_CN"), "IDSTORE_USERNAME");
            additionalSubstitutions.put((String) inputParams.get("IDSTORE_OAAMADMINUSER_CN"), "IDSTORE_USERNAME");
            additionalSubstitutions.put((String) inputParams.get("IDSTORE_SUPERUSER_CN"), "IDSTORE_USERNAME");
            additionalSubstitutions.put((String) inputParams.get("IDSTORE_OAMADMINUSER_CN"), "IDSTORE_USERNAME");
            ldifData.put(oam_user_template, additionalSubstitutions);
        }

        String oim_user_template = getPrepareIDStoreLDIFFilePath() + "oim_user_template.ldif";
        if (Utils.isFileExists(oim_user_template)) {
            substitutionVector = new Vector<String>();
            substitutionVector.add("IDSTORE_SYSTEMIDBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_SYSTEMIDBASE"));
            substitutionVector.add("IDSTORE_USERNAMEATTRIBUTE");
            substitutionVector.add((String) inputParams.get("IDSTORE_USERNAMEATTRIBUTE"));
            substitutionVector.add("IDSTORE_EMAIL_DOMAIN");
            substitutionVector.add((String) inputParams.get("IDSTORE_EMAIL_DOMAIN"));
            listOfLdifs.add(oim_user_template);
            ldifFiles.put(oim_user_template, substitutionVector);
            Map<String, String> additionalSubstitutions = new HashMap<String, String>();
            // oim_user_template.ldif is filled with IDSTORE_SYSTEMIDBASE rather than the user
            // search base, once, for the OAM software user CN.
            additionalSubstitutions.put((String) inputParams.get("IDSTORE_OAMSOFTWAREUSER_CN"), "IDSTORE_USERNAME");
            ldifData.put(oim_user_template, additionalSubstitutions);
        }

        String oam_10g_anonymous_user_template =
            getPrepareIDStoreLDIFFilePath() + "oam_10g_anonymous_user_template.ldif";
        if (Utils.isFileExists(oam_10g_anonymous_user_template)) {
            substitutionVector = new Vector<String>();
            substitutionVector.add("IDSTORE_SEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_SEARCHBASE"));
            substitutionVector.add("IDSTORE_EMAIL_DOMAIN");
            substitutionVector.add((String) inputParams.get("IDSTORE_EMAIL_DOMAIN"));
            listOfLdifs.add(oam_10g_anonymous_user_template);
            ldifFiles.put(oam_10g_anonymous_user_template, substitutionVector);
        }

        String oid_schemaadmin = getPrepareIDStoreLDIFFilePath() + "oid_schemaadmin.ldif";
        if (Utils.isFileExists(oid_schemaadmin)) {
            substitutionVector = new Vector<String>();
            substitutionVector.add("IDSTORE_USER_DN");
            // IDSTORE_USER_DN joins the software user's RDN to the system-ID base with a comma:
            // cn=oamsw and cn=systemids,dc=x give cn=oamsw,cn=systemids,dc=x. The values are
            // concatenated without a cast, so a missing entry appears as the text null.
            substitutionVector.add(inputParams.get("IDSTORE_OAMSOFTWAREUSER") + "," +
                                   inputParams.get("IDSTORE_SYSTEMIDBASE"));
            listOfLdifs.add(oid_schemaadmin);
            ldifFiles.put(oid_schemaadmin, substitutionVector);
        }

        String idstore_tuning = getPrepareIDStoreLDIFFilePath() + "idstore_tuning.ldif";
        if (Utils.isFileExists(idstore_tuning)) {
            substitutionVector = new Vector<String>();
            substitutionVector.add("IDSTORE_GROUPSEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_GROUPSEARCHBASE"));
            substitutionVector.add("IDSTORE_USERSEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_USERSEARCHBASE"));
            listOfLdifs.add(idstore_tuning);
            ldifFiles.put(idstore_tuning, substitutionVector);
        }

        String idm_idstore_groups_template = getPrepareIDStoreLDIFFilePath() + "idm_idstore_groups_template.ldif";
        if (Utils.isFileExists(idm_idstore_groups_template)) {
            substitutionVector = new Vector<String>();
            substitutionVector.add("IDSTORE_GROUPSEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_GROUPSEARCHBASE"));
            listOfLdifs.add(idm_idstore_groups_template);
            ldifFiles.put(idm_idstore_groups_template, substitutionVector);
        }

        String oaam_group = getPrepareIDStoreLDIFFilePath() + "oaam_group.ldif";
        if (Utils.isFileExists(oaam_group)) {
            substitutionVector = new Vector<String>();
            substitutionVector.add("IDSTORE_GROUPSEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_GROUPSEARCHBASE"));
            listOfLdifs.add(oaam_group);
            ldifFiles.put(oaam_group, substitutionVector);
        }

        String oim_group_template = getPrepareIDStoreLDIFFilePath() + "oim_group_template.ldif";
        if (Utils.isFileExists(oim_group_template)) {
            substitutionVector = new Vector<String>();
            substitutionVector.add("IDSTORE_GROUPSEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_GROUPSEARCHBASE"));
            listOfLdifs.add(oim_group_template);
            ldifFiles.put(oim_group_template, substitutionVector);
            Map<String, String> additionalSubstitutions = new HashMap<String, String>();
            // oim_group_template.ldif runs once per distinct group name: the literal
            // BIReportAdministrator, the OIM admin group CN and the security-admin role CN.
            additionalSubstitutions.put("BIReportAdministrator", "IDSTORE_GROUPNAME");
            additionalSubstitutions.put((String) inputParams.get("IDSTORE_OIMADMINGROUP_CN"), "IDSTORE_GROUPNAME");
            additionalSubstitutions.put((String) inputParams.get("OAM11G_IDSTORE_ROLE_SECURITY_ADMIN_CN"),
                "IDSTORE_GROUPNAME");
            ldifData.put(oim_group_template, additionalSubstitutions);
        }

        String weblogic_admin_group = getPrepareIDStoreLDIFFilePath() + "weblogic_admin_group.ldif";
        if (Utils.isFileExists(weblogic_admin_group)) {
            substitutionVector = new Vector<String>();
            substitutionVector.add("IDSTORE_GROUPSEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_GROUPSEARCHBASE"));
            substitutionVector.add("IDSTORE_USERSEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_USERSEARCHBASE"));
            substitutionVector.add("IDSTORE_GROUPNAME");
            // Here IDSTORE_GROUPNAME is filled from IDSTORE_WLSADMINGROUP_CN, not from the
            // IDSTORE_GROUPNAME entry of inputParams.
            substitutionVector.add((String) inputParams.get("IDSTORE_WLSADMINGROUP_CN"));
            substitutionVector.add("IDSTORE_WLSADMINUSER");
            substitutionVector.add((String) inputParams.get("IDSTORE_WLSADMINUSER"));
            substitutionVector.add("OAM11G_IDSTORE_ROLE_SECURITY_ADMIN");
            substitutionVector.add((String) inputParams.get("OAM11G_IDSTORE_ROLE_SECURITY_ADMIN"));
            listOfLdifs.add(weblogic_admin_group);
            ldifFiles.put(weblogic_admin_group, substitutionVector);
        }

        String appid_pwdpolicy = getPrepareIDStoreLDIFFilePath() + "appid_pwdpolicy.ldif";
        if (Utils.isFileExists(appid_pwdpolicy)) {
            substitutionVector = new Vector<String>();
            substitutionVector.add("IDSTORE_SEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_SEARCHBASE"));
            listOfLdifs.add(appid_pwdpolicy);
            ldifFiles.put(appid_pwdpolicy, substitutionVector);
        }

        String esso_acl = getPrepareIDStoreLDIFFilePath() + "esso_acl.ldif";
        if (Utils.isFileExists(esso_acl)) {
            substitutionVector = new Vector<String>();
            substitutionVector.add("IDSTORE_SEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_SEARCHBASE"));
            substitutionVector.add("IDSTORE_GROUPSEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_GROUPSEARCHBASE"));
            listOfLdifs.add(esso_acl);
            ldifFiles.put(esso_acl, substitutionVector);
        }

        String fa_pwdpolicy = getPrepareIDStoreLDIFFilePath() + "fa_pwdpolicy.ldif";
        if (Utils.isFileExists(fa_pwdpolicy)) {
            substitutionVector = new Vector<String>();
            substitutionVector.add("IDSTORE_SEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_SEARCHBASE"));
            listOfLdifs.add(fa_pwdpolicy);
            ldifFiles.put(fa_pwdpolicy, substitutionVector);
        }

        String fa_add_permission = getPrepareIDStoreLDIFFilePath() + "fa_add_permission.ldif";
        if (Utils.isFileExists(fa_add_permission)) {
            substitutionVector = new Vector<String>();
            substitutionVector.add("IDSTORE_SEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_SEARCHBASE"));
            substitutionVector.add("IDSTORE_USERSEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_USERSEARCHBASE"));
            substitutionVector.add("IDSTORE_USERNAMEATTRIBUTE");
            substitutionVector.add((String) inputParams.get("IDSTORE_USERNAMEATTRIBUTE"));
            listOfLdifs.add(fa_add_permission);
            ldifFiles.put(fa_add_permission, substitutionVector);
            Map<String, String> additionalSubstitutions = new HashMap<String, String>();
            additionalSubstitutions.put((String) inputParams.get("IDSTORE_READWRITEUSER_CN"), "IDSTORE_USERNAME");
            ldifData.put(fa_add_permission, additionalSubstitutions);
        }

        String fa_add_pwdpolicy = getPrepareIDStoreLDIFFilePath() + "fa_add_pwdpolicy.ldif";
        if (Utils.isFileExists(fa_add_pwdpolicy)) {
            substitutionVector = new Vector<String>();
            substitutionVector.add("IDSTORE_SEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_SEARCHBASE"));
            listOfLdifs.add(fa_add_pwdpolicy);
            ldifFiles.put(fa_add_pwdpolicy, substitutionVector);
            Map<String, String> additionalSubstitutions = new HashMap<String, String>();
            // Each of the six DNs below joins an RDN from inputParams to a base with a comma. Five
            // use the user search base and the OAM software user uses the system-ID base. Each
            // distinct DN gets its own load of fa_add_pwdpolicy.ldif as IDSTORE_USER_DN.
            additionalSubstitutions.put(inputParams.get("IDSTORE_WLSADMINUSER") + "," +
                                        inputParams.get("IDSTORE_USERSEARCHBASE"), "IDSTORE_USER_DN");
            additionalSubstitutions.put(inputParams.get("IDSTORE_SUPERUSER") + "," +
                                        inputParams.get("IDSTORE_USERSEARCHBASE"), "IDSTORE_USER_DN");
            additionalSubstitutions.put(inputParams.get("IDSTORE_OAMADMINUSER") + "," +
                                        inputParams.get("IDSTORE_USERSEARCHBASE"), "IDSTORE_USER_DN");
            additionalSubstitutions.put(inputParams.get("IDSTORE_READONLYUSER") + "," +
                                        inputParams.get("IDSTORE_USERSEARCHBASE"), "IDSTORE_USER_DN");
            additionalSubstitutions.put(inputParams.get("IDSTORE_READWRITEUSER") + "," +
                                        inputParams.get("IDSTORE_USERSEARCHBASE"), "IDSTORE_USER_DN");
            additionalSubstitutions.put(inputParams.get("IDSTORE_OAMSOFTWAREUSER") + "," +
                                        inputParams.get("IDSTORE_SYSTEMIDBASE"), "IDSTORE_USER_DN");
            ldifData.put(fa_add_pwdpolicy, additionalSubstitutions);
        }

        String oam_config_acl = getPrepareIDStoreLDIFFilePath() + "oam_config_acl.ldif";
        if (Utils.isFileExists(oam_config_acl)) {
            substitutionVector = new Vector<String>();
            substitutionVector.add("IDSTORE_SYSTEMIDBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_SYSTEMIDBASE"));
            substitutionVector.add("IDSTORE_USERNAMEATTRIBUTE");
            substitutionVector.add((String) inputParams.get("IDSTORE_USERNAMEATTRIBUTE"));
            substitutionVector.add("IDSTORE_USERNAME");
            // IDSTORE_USERNAME here takes the OAM software user CN.
            substitutionVector.add((String) inputParams.get("IDSTORE_OAMSOFTWAREUSER_CN"));
            listOfLdifs.add(oam_config_acl);
            ldifFiles.put(oam_config_acl, substitutionVector);
        }

        String idm_idstore_groups_acl_template =
            getPrepareIDStoreLDIFFilePath() + "idm_idstore_groups_acl_template.ldif";
        if (Utils.isFileExists(idm_idstore_groups_acl_template)) {
            substitutionVector = new Vector<String>();
            substitutionVector.add("IDSTORE_SEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_SEARCHBASE"));
            substitutionVector.add("IDSTORE_USERSEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_USERSEARCHBASE"));
            substitutionVector.add("IDSTORE_GROUPSEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_GROUPSEARCHBASE"));
            listOfLdifs.add(idm_idstore_groups_acl_template);
            ldifFiles.put(idm_idstore_groups_acl_template, substitutionVector);
        }

        String oam_group_acl_template = getPrepareIDStoreLDIFFilePath() + "oam_group_acl_template.ldif";
        if (Utils.isFileExists(oam_group_acl_template)) {
            substitutionVector = new Vector<String>();
            substitutionVector.add("IDSTORE_SEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_SEARCHBASE"));
            substitutionVector.add("IDSTORE_GROUPNAME");
            // IDSTORE_GROUPNAME takes the inputParams entry named vgoLocator.
            substitutionVector.add((String) inputParams.get("vgoLocator"));
            substitutionVector.add("IDSTORE_GROUPSEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_GROUPSEARCHBASE"));
            listOfLdifs.add(oam_group_acl_template);
            ldifFiles.put(oam_group_acl_template, substitutionVector);
        }

        String oam_user_write_acl = getPrepareIDStoreLDIFFilePath() + "oam_user_write_acl.ldif";
        if (Utils.isFileExists(oam_user_write_acl)) {
            substitutionVector = new Vector<String>();
            substitutionVector.add("IDSTORE_SYSTEMIDBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_SYSTEMIDBASE"));
            substitutionVector.add("IDSTORE_OAMSOFTWAREUSER");
            substitutionVector.add((String) inputParams.get("IDSTORE_OAMSOFTWAREUSER"));
            substitutionVector.add("IDSTORE_USERSEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_USERSEARCHBASE"));
            substitutionVector.add("IDSTORE_GROUPSEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_GROUPSEARCHBASE"));
            listOfLdifs.add(oam_user_write_acl);
            ldifFiles.put(oam_user_write_acl, substitutionVector);
        }

        String oim_acl_template = getPrepareIDStoreLDIFFilePath() + "oim_acl_template.ldif";
        if (Utils.isFileExists(oim_acl_template)) {
            substitutionVector = new Vector<String>();
            substitutionVector.add("IDSTORE_SYSTEMIDBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_SYSTEMIDBASE"));
            substitutionVector.add("IDSTORE_OIMADMINGROUP");
            substitutionVector.add((String) inputParams.get("IDSTORE_OIMADMINGROUP"));
            substitutionVector.add("IDSTORE_SEARCHBASE");
            substitutionVector.add((String) inputParams.get("IDSTORE_SEARCHBASE"));
            listOfLdifs.add(oim_acl_template);
            ldifFiles.put(oim_acl_template, substitutionVector);
        }

        // Containers and the admin user are created before any gathered template is loaded. Their
        // exceptions are not caught here, so a failure stops the method before the loop.
        createContainers(getPrepareIDStoreLDIFFilePath() + "oim_containers.ldif");
        createWeblogicAdminUser();

        // Loads run in listOfLdifs order, which is the order of the existence checks above.
        for (String ldifPath : listOfLdifs) {
            if (ldifData.containsKey(ldifPath)) {
                Map<String, String> additionalSubstitutions = ldifData.get(ldifPath);
                // Example: oim_group_template with three distinct group names gives three loads.
                // Each load has the IDSTORE_GROUPSEARCHBASE pair followed by one IDSTORE_GROUPNAME
                // pair.
                for (String val : additionalSubstitutions.keySet()) {
                    // A fresh copy on each iteration keeps the stored base vector from collecting
                    // the extra pairs of earlier iterations.
                    Vector<String> tempSubstitutionVector = new Vector<String>();
                    tempSubstitutionVector.addAll(ldifFiles.get(ldifPath));
                    // Appended placeholder first and value second, matching the key, value order
                    // of every other vector in this class.
                    tempSubstitutionVector.add(additionalSubstitutions.get(val));
                    tempSubstitutionVector.add(val);
                    // ignoreError false, so codes 68 and 20 still trigger the rerun inside
                    // loadLdifFile. Any remaining error is logged, and the next value is tried.
                    try {
                        loadLdifFile(ldifPath, tempSubstitutionVector, false);
                    } catch (Exception e) {
                        Utils.debug(e);
                    }
                }
            } else {
                // Templates without extra substitutions load once, with a copy of their base
                // vector.
                Vector<String> tempSubstitutionVector = new Vector<String>();
                tempSubstitutionVector.addAll(ldifFiles.get(ldifPath));
                try {
                    loadLdifFile(ldifPath, tempSubstitutionVector, false);
                } catch (Exception e) {
                    Utils.debug(e);
                }
            }
        }
    }

    /**
     * Update passwords of xelsysadm and other IDM administrative users.
     */
    protected void addUsers()
        throws LdifLoadingException, NamingException {

        // Sets passwords for up to nine administrative users, each only when Utils.isEmpty reports
        // its _PWD entry as non-empty. Each update has its own try block, so a missing user or
        // failed write is logged at debug level and the remaining users are still tried.
        Utils.log("IDStoreConfigHandler.addUsers...");

        Vector<String> substitutionVector = new Vector<String>();
        substitutionVector.add("IDSTORE_USERSEARCHBASE");
        substitutionVector.add((String) inputParams.get("IDSTORE_USERSEARCHBASE"));

        // In verbose mode no password is touched.
        if (!isVerboseMode) {
            try {
                if (!Utils.isEmpty((String) inputParams.get("IDSTORE_WLSADMINUSER_PWD"))) {
                    // The IDSTORE_WLSADMINUSER user is found by its CN under the user search base;
                    // that CN may have been defaulted earlier by createWeblogicAdminUser.
                    updatePassword((String) inputParams.get("IDSTORE_WLSADMINUSER_CN"),
                        (String) inputParams.get("IDSTORE_WLSADMINUSER_PWD"),
                        (String) inputParams.get("IDSTORE_USERSEARCHBASE"));
                }
            } catch (Exception e) {
                Utils.debug(e);
            }

            try {
                if (!Utils.isEmpty((String) inputParams.get("IDSTORE_XELSYSADMUSER_PWD"))) {
                    // xelsysadm is a fixed login here, not read from inputParams.
                    updatePassword("xelsysadm", (String) inputParams.get("IDSTORE_XELSYSADMUSER_PWD"),
                        (String) inputParams.get("IDSTORE_USERSEARCHBASE"));
                }
            } catch (Exception e) {
                Utils.debug(e);
            }

            try {
                if (!Utils.isEmpty((String) inputParams.get("IDSTORE_OIMADMINUSER_PWD"))) {
                    // The OIM admin user and, below, the OAM software user are searched under the
                    // system-ID base; the other users are searched under the user search base.
                    updatePassword((String) inputParams.get("IDSTORE_OIMADMINUSER_CN"),
                        (String) inputParams.get("IDSTORE_OIMADMINUSER_PWD"),
                        (String) inputParams.get("IDSTORE_SYSTEMIDBASE"));
                }
            } catch (Exception e) {
                Utils.debug(e);
            }

            try {
                if (!Utils.isEmpty((String) inputParams.get("IDSTORE_OAMADMINUSER_PWD"))) {
                    updatePassword((String) inputParams.get("IDSTORE_OAMADMINUSER_CN"),
                        (String) inputParams.get("IDSTORE_OAMADMINUSER_PWD"),
                        (String) inputParams.get("IDSTORE_USERSEARCHBASE"));
                }
            } catch (Exception e) {
                Utils.debug(e);
            }

            try {
                if (!Utils.isEmpty((String) inputParams.get("IDSTORE_OAMSOFTWAREUSER_PWD"))) {
                    updatePassword((String) inputParams.get("IDSTORE_OAMSOFTWAREUSER_CN"),
                        (String) inputParams.get("IDSTORE_OAMSOFTWAREUSER_PWD"),
                        (String) inputParams.get("IDSTORE_SYSTEMIDBASE"));
                }
            } catch (Exception e) {
                Utils.debug(e);
            }

            try {
                if (!Utils.isEmpty((String) inputParams.get("IDSTORE_OAAMADMINUSER_PWD"))) {
                    updatePassword((String) inputParams.get("IDSTORE_OAAMADMINUSER_CN"),
                        (String) inputParams.get("IDSTORE_OAAMADMINUSER_PWD"),
                        (String) inputParams.get("IDSTORE_USERSEARCHBASE"));
                }
            } catch (Exception e) {
                Utils.debug(e);
            }

            try {
                if (!Utils.isEmpty((String) inputParams.get("IDSTORE_SUPERUSER_PWD"))) {
                    updatePassword((String) inputParams.get("IDSTORE_SUPERUSER_CN"),
                        (String) inputParams.get("IDSTORE_SUPERUSER_PWD"),
                        (String) inputParams.get("IDSTORE_USERSEARCHBASE"));
                }
            } catch (Exception e) {
                Utils.debug(e);
            }

            try {
                if (!Utils.isEmpty((String) inputParams.get("IDSTORE_READONLYUSER_PWD"))) {
                    updatePassword((String) inputParams.get("IDSTORE_READONLYUSER_CN"),
                        (String) inputParams.get("IDSTORE_READONLYUSER_PWD"),
                        (String) inputParams.get("IDSTORE_USERSEARCHBASE"));
                }
            } catch (Exception e) {
                Utils.debug(e);
            }

            try {
                if (!Utils.isEmpty((String) inputParams.get("IDSTORE_READWRITEUSER_PWD"))) {
                    updatePassword((String) inputParams.get("IDSTORE_READWRITEUSER_CN"),
                        (String) inputParams.get("IDSTORE_READWRITEUSER_PWD"),
                        (String) inputParams.get("IDSTORE_USERSEARCHBASE"));
                }
            } catch (Exception e) {
                Utils.debug(e);
            }
        }
    }

    /**
     * add user to roles and groups.
     */
    protected void addRoles()
        throws LdifLoadingException, NamingException {
        // OIM_Roles.ldif comes from the install LDIF directory under oracleHome, not from the
        // subclass directory given by getPrepareIDStoreLDIFFilePath.
        String fileName = oracleHome + SSOIntegrationConstants.LDIF_PATH + File.separator + "OIM_Roles.ldif";
        Utils.log("IDStoreConfigHandler.addRoles: fileName: " + fileName);

        Vector<String> substitutionVector = new Vector<String>();
        substitutionVector.add("IDSTORE_GROUPSEARCHBASE");
        substitutionVector.add((String) inputParams.get("IDSTORE_GROUPSEARCHBASE"));
        substitutionVector.add("IDSTORE_USERSEARCHBASE");
        substitutionVector.add((String) inputParams.get("IDSTORE_USERSEARCHBASE"));
        substitutionVector.add("IDSTORE_XELSYSADMUSER_DN");
        // Both DN lookups run before the load and outside the try below. If xelsysadm or the admin
        // user is missing under the user search base, the NamingException ends addRoles before
        // anything is loaded.
        substitutionVector.add(getDNFromUserLogin("xelsysadm"));
        substitutionVector.add("IDSTORE_WLSADMINUSER_DN");
        substitutionVector.add(getDNFromUserLogin((String) inputParams.get("IDSTORE_WLSADMINUSER_CN")));

        // Errors while loading the roles file are only logged, and the membership steps below
        // still run.
        try {
            loadLdifFile(fileName, substitutionVector, false);
        } catch (Exception e) {
            Utils.debug(e);
        }

        // Five membership loads follow, each resolving the user's DN first. A login that cannot be
        // found throws NamingException and skips the remaining calls.
        addRoleMember("cn=Administrators", (String) inputParams.get("IDSTORE_WLSADMINUSER_CN"));
        addRoleMember("cn=Administrators", "xelsysadm");
        addRoleMember("cn=System Administrators", "xelsysadm");
        addRoleMember((String) inputParams.get("IDSTORE_WLSADMINGROUP"),
            (String) inputParams.get("IDSTORE_WLSADMINUSER_CN"));
        addRoleMember((String) inputParams.get("OAM11G_IDSTORE_ROLE_SECURITY_ADMIN"),
            (String) inputParams.get("IDSTORE_OAMADMINUSER_CN"));
    }

    /**
     * add user to idm users, unless it already exists.
     */
    protected void addUser(String userLogin, String fileName, Vector substitutionVector)
        throws LdifLoadingException, NamingException {
        Utils.log("IDStoreConfigHandler.addUser: userLogin: " + userLogin + " fileName: " + fileName);
        Utils.log("IDStoreConfigHandler.addUser: substitutionVector: " + substitutionVector);

        // The user is searched with userLoginAttr under IDSTORE_SEARCHBASE, and the file is loaded
        // only when no matching entry is found.
        SearchResult result =
            LDAPUtil.searchUserByUserLogin(dirCtx, userLoginAttr, userLogin,
                (String) inputParams.get("IDSTORE_SEARCHBASE"));
        boolean userExists = false;
        if (result != null) {
            // A hit counts as existing only when its uid attribute equals userLogin, ignoring
            // case. A result whose uid differs still leads to the file being loaded.
            if (((String) result.getAttributes().get("uid").get()).equalsIgnoreCase(userLogin)) {
                userExists = true;
                Utils.log(userLogin + " entry already exists");
            }
        }

        if (!userExists) {

            // ignoreError false: codes 68 and 20 trigger the rerun in loadLdifFile, and other
            // errors reach the caller.
            loadLdifFile(fileName, substitutionVector, false);
        }
    }

    /**
     * add users to IDM Groups.
     */
    protected void addRoleMember(String roleRDN, String userLogin)
        throws LdifLoadingException, NamingException {

        Utils.log("IDStoreConfigHandler.addRoleMember: roleRDN: " + roleRDN + " userLogin: " + userLogin);

        // Each call loads OIM_Role_Member.ldif once, filling LDAP_GRP_RDN, the group search base
        // and LDAP_MEMBER_DN with a single group RDN and member DN.
        String ldif = oracleHome + SSOIntegrationConstants.LDIF_PATH + File.separator + "OIM_Role_Member.ldif";
        Utils.log("IDStoreConfigHandler.addRoleMember: ldif: " + ldif);
        // Resolved before the try below, so an unknown login throws NamingException to the caller
        // instead of being logged.
        String userDN = getDNFromUserLogin(userLogin);
        Vector substitutionVector = new Vector();
        substitutionVector.add("LDAP_GRP_RDN");
        substitutionVector.add(roleRDN);
        substitutionVector.add("IDSTORE_GROUPSEARCHBASE");
        substitutionVector.add((String) inputParams.get("IDSTORE_GROUPSEARCHBASE"));
        substitutionVector.add("LDAP_MEMBER_DN");
        substitutionVector.add(userDN);

        // Load failures are only logged, and the message below is still written afterwards.
        try {
            loadLdifFile(ldif, substitutionVector, false);
        } catch (Exception e) {
            Utils.debug(e);
        }

        Utils.log(userDN + " added to group " + roleRDN + inputParams.get("IDSTORE_GROUPSEARCHBASE"));
    }

    /**
     * Finds userLogin through userLoginAttr under searchBase and writes passwdAttrVal to
     * userPasswdAttr on that entry's full DN. Throws NamingException when no entry is found, even
     * in verbose mode.
     */
    protected void updatePassword(String userLogin, String passwdAttrVal, String searchBase)
        throws NamingException {
        SearchResult result = LDAPUtil.searchUserByUserLogin(dirCtx, userLoginAttr, userLogin, searchBase);
        if (result == null) {
            Utils.log(userLogin + " user does not exist");
            throw new NamingException(userLoginAttr + "=" + userLogin + " not found under " + searchBase);
        }

        String dn = result.getNameInNamespace();

        // In verbose mode the lookup above still runs and can fail, but nothing is written.
        if (!isVerboseMode) {
            Utils.log("Updating password of user " + dn);
            LDAPUtil.updatePassword(dirCtx, dn, userPasswdAttr, passwdAttrVal);
        }
    }

    /**
     * Fills IDSTORE_WLSADMINUSER and IDSTORE_WLSADMINUSER_CN in inputParams when they are empty,
     * then creates that user from OIM_User_weblogic.ldif unless addUser finds it already.
     * addUsers, addRoles and createWebLogicAdminGroup later read the values written here.
     */
    protected void createWeblogicAdminUser()
        throws LdifLoadingException, NamingException {
        Utils.log("IDStoreConfigHandler.createWeblogicAdminUser...");

        if (Utils.isEmpty((String) inputParams.get("IDSTORE_WLSADMINUSER"))) {
            // Example: with IDSTORE_USERNAMEATTRIBUTE absent the default is cn=weblogic; with it
            // set to uid, the default is uid=weblogic.
            String defaultUser = getUsernameAttribute() + "=" + "weblogic";
            inputParams.put("IDSTORE_WLSADMINUSER", defaultUser);
        }

        if (Utils.isEmpty((String) inputParams.get("IDSTORE_WLSADMINUSER_CN"))) {
            // The CN is the text between the first and second equals sign, so cn=weblogic gives
            // weblogic. A value with nothing after an equals sign throws
            // ArrayIndexOutOfBoundsException.
            String weblogicCN = ((String) inputParams.get("IDSTORE_WLSADMINUSER")).split("=")[1];
            inputParams.put("IDSTORE_WLSADMINUSER_CN", weblogicCN);
        }

        String weblogicCN = (String) inputParams.get("IDSTORE_WLSADMINUSER_CN");

        Vector<String> substitutionVector = new Vector<String>();
        substitutionVector.add("IDSTORE_USERSEARCHBASE");
        substitutionVector.add((String) inputParams.get("IDSTORE_USERSEARCHBASE"));
        substitutionVector.add("IDSTORE_WLSADMINUSER");
        substitutionVector.add((String) inputParams.get("IDSTORE_WLSADMINUSER"));
        substitutionVector.add("IDSTORE_WLSADMINUSER_CN");
        substitutionVector.add(weblogicCN);

        // The user file is taken from the install LDIF directory under oracleHome.
        addUser(weblogicCN, oracleHome + SSOIntegrationConstants.LDIF_PATH + File.separator +
                            "OIM_User_weblogic.ldif", substitutionVector);
    }

    /**
     * Defaults IDSTORE_WLSADMINGROUP, then loads weblogic_admin_group.ldif from the install LDIF
     * directory under oracleHome with the group DN, its name and the admin user's DN.
     * IDSTORE_WLSADMINUSER_CN must name an existing user, as set up by createWeblogicAdminUser, or
     * getDNFromUserLogin throws before the load.
     */
    protected void createWebLogicAdminGroup()
        throws LdifLoadingException, NamingException {
        Utils.log("IDStoreConfigHandler.createWeblogicAdminGroup...");

        String fileName = oracleHome + SSOIntegrationConstants.LDIF_PATH + File.separator + "weblogic_admin_group.ldif";

        if (Utils.isEmpty((String) inputParams.get("IDSTORE_WLSADMINGROUP"))) {
            // The default group RDN uses the username attribute, for example cn=IDM
            // Administrators.
            String defaultVal = getUsernameAttribute() + "=" + "IDM Administrators";
            inputParams.put("IDSTORE_WLSADMINGROUP", defaultVal);
        }

        Vector<String> substitutionVector = new Vector<String>();
        substitutionVector.add("IDSTORE_GROUPSEARCHBASE");
        substitutionVector.add((String) inputParams.get("IDSTORE_GROUPSEARCHBASE"));
        substitutionVector.add("IDSTORE_WLSADMINGROUP");
        substitutionVector.add((String) inputParams.get("IDSTORE_WLSADMINGROUP"));
        substitutionVector.add("IDSTORE_WLSADMINGROUP_CN");
        // The group name is the part after the first equals sign, so cn=IDM Administrators gives
        // IDM Administrators. A value with nothing after an equals sign throws
        // ArrayIndexOutOfBoundsException.
        substitutionVector.add(((String) inputParams.get("IDSTORE_WLSADMINGROUP")).split("=")[1]);
        substitutionVector.add("IDSTORE_WLSADMINUSER_DN");
        substitutionVector.add(getDNFromUserLogin((String) inputParams.get("IDSTORE_WLSADMINUSER_CN")));

        loadLdifFile(fileName, substitutionVector, false);
    }

    /**
     * Returns the full DN of the entry whose userLoginAttr matches userLogin, searching from
     * IDSTORE_USERSEARCHBASE. When the search returns nothing, it throws NamingException instead
     * of returning null, so every caller stops at a missing user.
     */
    protected String getDNFromUserLogin(String userLogin)
        throws NamingException {
        Utils.log("IDStoreConfigHandler.getDNFromUserLogin: userLogin: " + userLogin);
        SearchResult result =
            LDAPUtil.searchUserByUserLogin(dirCtx, userLoginAttr, userLogin,
                (String) inputParams.get("IDSTORE_USERSEARCHBASE"));
        if (result == null) {
            Utils.log(userLogin + " user does not exist");
            throw new NamingException(userLogin + " user does not exist");
        }
        return result.getNameInNamespace();
    }

    /**
     * Returns IDSTORE_USERNAMEATTRIBUTE from inputParams, or cn when that entry is null. An empty
     * string is returned as it is, since only null triggers the default.
     */
    protected String getUsernameAttribute() {
        String usernameAttr = "cn";
        if (inputParams.get("IDSTORE_USERNAMEATTRIBUTE") != null) {
            usernameAttr = (String) inputParams.get("IDSTORE_USERNAMEATTRIBUTE");
        }
        return usernameAttr;
    }
}
