/*
 * Supplies the texts behind the LDAP configuration tool's message codes; these are resolved by the
 * ldapconfig logger and by code that formats them through SuperResourceBundle, which fills
 * {0}-style placeholders with MessageFormat.
 */
package oracle.iam.platform.utils.resources;

import oracle.iam.platform.utils.SuperResourceBundle;

/**
 * Texts of the LDAP configuration tool's messages. Some are formatted twice, so they hold no
 * single quotes. An exception built from a text lists its arguments after it, so only the
 * prompts and the text logged with an argument hold placeholders.
 */
public class LRB extends SuperResourceBundle {

    /**
     * A shared instance for formatting a code's text directly with getString(key, args).
     */
    public static final LRB DEFAULT = new LRB();

    /**
     * Each row is a code and its text, and the codes are not consecutive. IAM-0079000 reports a
     * failed run, with the exception's class name at the start of {0}. IAM-0079013 is the whole
     * usage text, printed for -help; its rows are joined with \n and its option column is aligned
     * with spaces. In the tool's output, a code such as IAM-0079016 is followed by its text and
     * its argument, separated by colons: IAM-0079016:The search base does not exist in the
     * directory.:dc=missing,dc=com.
     */
    private static final Object[][] CONTENTS = {
        { "IAM-0079000", "LDAP configuration failed: {0}" },
        { "IAM-0079001", "Preparing the identity store failed." },
        { "IAM-0079002", "The identity store is not prepared and the bind DN is a directory administrator. Run prepareIDStore first." },
        { "IAM-0079003", "The identity store is not prepared. Run prepareIDStore first." },
        { "IAM-0079004", "The bind DN is a directory administrator. Use a bind DN that is not one." },
        { "IAM-0079007", "Enter the password of {0}: " },
        { "IAM-0079008", "Confirm the password of {0}: " },
        { "IAM-0079009", "The passwords do not match. Try again." },
        { "IAM-0079010", "The file does not exist." },
        { "IAM-0079011", "The file could not be read." },
        { "IAM-0079012", "Invalid command line option." },
        { "IAM-0079013",
          "Usage: LDAPConfigAutomationTool -command [pwd_file=FILE] [-v]\n"
          + "Commands:\n"
          + "  -prepareIDStore                     prepare the identity store (prepareIDStore.all.config)\n"
          + "  -configureOAMRestUser               add the OAM users to the Session REST API User group (enableOAMSessionDeletion.config)\n"
          + "  -indexSchemaAttributes              create the attribute indexes (configureLDAPConnector.config)\n"
          + "  -updateXelsysadm                    update the mail of the xelsysadm user (prepareIDStore.all.config)\n"
          + "  -convertPropertiesForIdmConfigTool  with GENERATE_CONF=true, write the config files from ssointg-config.properties\n"
          + "Options:\n"
          + "  pwd_file=FILE                       read the passwords from FILE, one NAME: value per line\n"
          + "  -v                                  verbose mode: change no password" },
        { "IAM-0079014", "Validation failed." },
        { "IAM-0079016", "The search base does not exist in the directory." },
        { "IAM-0079020", "The directory host, port, bind DN and bind password must all be given." },
        { "IAM-0079021", "The search base, user search base and group search base must all be given." },
        { "IAM-0079022", "The identity store containers are not valid." },
        { "IAM-0079023", "The Active Directory identity store is not prepared. Run prepareIDStore first." },
        { "IAM-0079032", "Enter {0}: " },
        { "IAM-0079033", "Confirm {0}: " },
        { "IAM-0079034", "The values do not match. Try again." },
        { "IAM-0079035", "These parameters are empty." },
        { "IAM-0079036", "Adding the OAM users to the Session REST API User group failed." },
        { "IAM-0079037", "Reading the properties of the command failed." },
        { "IAM-0079038", "Indexing the schema attributes failed." },
        { "IAM-0079039", "Updating the xelsysadm user failed." },
    };

    @Override
    protected Object[][] getContents() {
        // Returns the array itself, not a copy.
        return CONTENTS;
    }
}
