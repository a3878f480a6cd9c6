package oracle.iam.platform.utils.ldapconfig.util;

import java.io.File;

/**
 * Paths below ORACLE_HOME and the properties that each command reads from its config file.
 */
public final class SSOIntegrationConstants {

    /** Folder of ssointg-config.properties and of the commands' config files. */
    public static final String SSOINTG_CONFIG_PATH = File.separator + "idmtools" + File.separator + "config";

    /** Folder of the LDIF templates; each directory type has a folder of its own below it. */
    public static final String LDIF_PATH = File.separator + "idmtools" + File.separator + "templates";

    /** Install properties, below LDIF_PATH. */
    public static final String INSTALL_PROPERTIES_FILE = File.separator + "install.properties";

    private SSOIntegrationConstants() {
    }

    /**
     * A property of a command's config file. getValue() is its name in that file; the enum
     * constant's own name is its key in ssointg-config.properties. An optional property is
     * commented: it may be left out of the file, and a generated file writes it with "#".
     */
    public interface AutomationProperties {

        /**
         * The name in the file defaults to the constant's name. Only ConfigureWLSAuthnProviders
         * overrides it.
         */
        default String getValue() {
            return toString();
        }

        /**
         * A generated file writes a commented property as "#NAME: ", as in "#IDSTORE_BINDDN_PWD:
         * ".
         */
        boolean isCommented();
    }

    /** prepareIDStore.all.config */
    public enum PrepareIDStore implements AutomationProperties {
        IDSTORE_HOST, IDSTORE_PORT, IDSTORE_BINDDN, IDSTORE_DIRECTORYTYPE, IDSTORE_SEARCHBASE,
        /**
         * The system ID base, the passwords, the email domain, the user name attribute and
         * IS_LDAP_SECURE are optional. Passwords can also come from a pwd_file.
         */
        IDSTORE_USERSEARCHBASE, IDSTORE_GROUPSEARCHBASE, IDSTORE_SYSTEMIDBASE(true),
        IDSTORE_READONLYUSER, IDSTORE_READWRITEUSER, IDSTORE_SUPERUSER, IDSTORE_OAMSOFTWAREUSER,
        IDSTORE_OAMADMINUSER, IDSTORE_OIMADMINUSER, IDSTORE_OIMADMINGROUP, IDSTORE_WLSADMINUSER,
        IDSTORE_WLSADMINGROUP, IDSTORE_OAAMADMINUSER, OAM11G_IDSTORE_ROLE_SECURITY_ADMIN,
        IDSTORE_BINDDN_PWD(true), IDSTORE_WLSADMINUSER_PWD(true), IDSTORE_XELSYSADMUSER_PWD(true),
        IDSTORE_READONLYUSER_PWD(true), IDSTORE_READWRITEUSER_PWD(true), IDSTORE_SUPERUSER_PWD(true),
        IDSTORE_OAMSOFTWAREUSER_PWD(true), IDSTORE_OAMADMINUSER_PWD(true), IDSTORE_OIMADMINUSER_PWD(true),
        IDSTORE_OAAMADMINUSER_PWD(true), IDSTORE_EMAIL_DOMAIN(true), IDSTORE_USERNAMEATTRIBUTE(true),
        IS_LDAP_SECURE(true);

        private final boolean commented;

        /**
         * A constant without an argument is required.
         */
        PrepareIDStore() {
            this(false);
        }

        PrepareIDStore(boolean commented) {
            this.commented = commented;
        }

        public boolean isCommented() {
            return commented;
        }
    }

    /** enableOAMSessionDeletion.config, read by configureOAMRestUser. */
    public enum EnableOAMSessionDeletion implements AutomationProperties {
        /**
         * configureOAMRestUser groups the OAM users, so those users must already exist in the
         * directory.
         */
        IDSTORE_HOST, IDSTORE_PORT, IDSTORE_BINDDN, IDSTORE_DIRECTORYTYPE, IDSTORE_SEARCHBASE,
        IDSTORE_USERSEARCHBASE, IDSTORE_GROUPSEARCHBASE, IDSTORE_SYSTEMIDBASE(true),
        IDSTORE_OAMADMINUSER, IDSTORE_OAMSOFTWAREUSER, IDSTORE_BINDDN_PWD(true),
        IDSTORE_USERNAMEATTRIBUTE(true), IS_LDAP_SECURE(true);

        private final boolean commented;

        EnableOAMSessionDeletion() {
            this(false);
        }

        EnableOAMSessionDeletion(boolean commented) {
            this.commented = commented;
        }

        public boolean isCommented() {
            return commented;
        }
    }

    /** configureLDAPConnector.config, read by indexSchemaAttributes. */
    public enum ConfigureLDAPConnector implements AutomationProperties {
        /**
         * Only connection and search base properties are listed, with no users or passwords.
         */
        IDSTORE_HOST, IDSTORE_PORT, IDSTORE_BINDDN, IDSTORE_DIRECTORYTYPE, IDSTORE_SEARCHBASE,
        IDSTORE_USERSEARCHBASE, IDSTORE_GROUPSEARCHBASE, IDSTORE_BINDDN_PWD(true),
        IDSTORE_USERNAMEATTRIBUTE(true), IS_LDAP_SECURE(true);

        private final boolean commented;

        ConfigureLDAPConnector() {
            this(false);
        }

        ConfigureLDAPConnector(boolean commented) {
            this.commented = commented;
        }

        public boolean isCommented() {
            return commented;
        }
    }

    /** configOAM.config */
    public enum ConfigOAM implements AutomationProperties {
        /**
         * Every property here is required.
         */
        WLSHOST, WLSPORT, WLSADMIN, IDSTORE_DIRECTORYTYPE, IDSTORE_OAMADMINUSER,
        OAM11G_IDSTORE_ROLE_SECURITY_ADMIN;

        public boolean isCommented() {
            return false;
        }
    }

    /** populateOHSRedirectIdmConf.config */
    public enum ConfigureOHSConf implements AutomationProperties {
        OHS_HOST, OHS_PORT, OAM_HOST, OAM_PORT;

        public boolean isCommented() {
            return false;
        }
    }

    /** configureWLSAuthnProviders.config, which names the directory's properties LDAP_*. */
    public enum ConfigureWLSAuthnProviders implements AutomationProperties {
        /**
         * The constant name is the key in ssointg-config.properties and the argument is the name
         * in the file, so IDSTORE_HOST is written as LDAP_HOST.
         */
        WLSHOST("WLSHOST"), WLSPORT("WLSPORT"), WLSADMIN("WLSADMIN"), IDSTORE_HOST("LDAP_HOST"),
        IDSTORE_PORT("LDAP_PORT"), IDSTORE_BINDDN("LDAP_BIND_DN"),
        IDSTORE_USERSEARCHBASE("LDAP_USER_SEARCH_BASE"), IDSTORE_GROUPSEARCHBASE("LDAP_GROUP_SEARCH_BASE");

        private final String value;

        ConfigureWLSAuthnProviders(String value) {
            this.value = value;
        }

        /**
         * Overrides the default, which would write the constant's name.
         */
        public String getValue() {
            return value;
        }

        public boolean isCommented() {
            return false;
        }
    }

    /** configureSSOIntegration.config */
    public enum ConfigureSSOIntegration implements AutomationProperties {
        OAM_HOST, OAM_PORT, WLSHOST, WLSPORT, OIM_HOST, OIM_PORT;

        public boolean isCommented() {
            return false;
        }
    }

    /** The user and group parameters whose values composeParams turns into RDNs. */
    public enum LDAPUserNames {
        /**
         * The search bases, passwords and other settings are not listed here.
         */
        IDSTORE_READONLYUSER, IDSTORE_READWRITEUSER, IDSTORE_SUPERUSER, IDSTORE_OAMSOFTWAREUSER,
        IDSTORE_OAMADMINUSER, IDSTORE_OIMADMINUSER, IDSTORE_OIMADMINGROUP, IDSTORE_WLSADMINUSER,
        IDSTORE_WLSADMINGROUP, IDSTORE_OAAMADMINUSER, OAM11G_IDSTORE_ROLE_SECURITY_ADMIN
    }
}
