/*
 * Prepares a directory from the LDIF templates in one folder below ORACLE_HOME. The constructor
 * copies the mode and home settings from the parameter map into inherited fields and then calls
 * initDirCtx. prepareIDStore runs the inherited loading steps in a fixed order and skips the
 * schema and ACI files when the folder lacks them; indexSchemaAttributes does the same for the
 * index file. The subclasses shown change only the folder name.
 */
package oracle.iam.platform.utils.ldapconfig.handler;

import java.io.File;
import java.util.Map;

import javax.naming.NamingException;

import oracle.iam.platform.utils.ldapconfig.exception.LdifLoadingException;
import oracle.iam.platform.utils.ldapconfig.exception.PrepareIdStoreFailedException;
import oracle.iam.platform.utils.ldapconfig.util.SSOIntegrationConstants;
import oracle.iam.platform.utils.ldapconfig.util.Utils;

/**
 * Prepares an OID identity store from the templates in the oid folder. The other directory types
 * take the same steps over their own folder; a type whose folder has no schema, ACI or index file
 * skips that step.
 */
public class OIDConfigHandler extends IDStoreConfigHandler {

    private final String templateFolder;

    public OIDConfigHandler(Map<String, Object> params)
        throws NamingException {
        this(params, "oid");
    }

    protected OIDConfigHandler(Map<String, Object> params, String templateFolder)
        throws NamingException {
        this.templateFolder = templateFolder;
        inputParams = params;
        oracleHome = (String) params.get("ORACLE_HOME");
        oimOracleHome = (String) params.get("OIM_ORACLE_HOME");
        // parseBoolean gives true only for the text "true", in any case; a missing IS_VERBOSE
        // gives false.
        isVerboseMode = Boolean.parseBoolean((String) params.get("IS_VERBOSE"));
        initDirCtx();
    }

    @Override
    protected String getPrepareIDStoreLDIFFilePath() {
        // The path ends with a separator so that file names can be appended directly: with
        // ORACLE_HOME /u01/oh on a Unix host and folder oud, it gives
        // /u01/oh/idmtools/templates/oud/.
        return oracleHome + SSOIntegrationConstants.LDIF_PATH + File.separator + templateFolder + File.separator;
    }

    @Override
    public void prepareIDStore()
        throws PrepareIdStoreFailedException {
        String schema = getPrepareIDStoreLDIFFilePath() + "oim_schema.ldif";
        String aci = getPrepareIDStoreLDIFFilePath() + "oim_aci.ldif";
        try {
            // The schema step comes first, so the entries loaded after it can use the object
            // classes it adds.
            if (Utils.isFileExists(schema)) {
                seedObjectClass(schema);
            }
            loadOtherLDIFs();
            createWebLogicAdminGroup();
            addUsers();
            addRoles();
            // This step runs after every other step, and only when the folder holds oim_aci.ldif.
            if (Utils.isFileExists(aci)) {
                addACItoAdminGroup(aci);
            }
        } catch (LdifLoadingException | NamingException e) {
            // Only these two exception types are wrapped; the message is the cause's toString, so
            // it begins with the cause's class name.
            throw new PrepareIdStoreFailedException(e.toString(), e);
        }
    }

    @Override
    public void indexSchemaAttributes()
        throws LdifLoadingException {
        String index = getPrepareIDStoreLDIFFilePath() + "oim_index.ldif";
        // Without oim_index.ldif the method returns without error, so a directory type with no
        // index file succeeds and does nothing.
        if (Utils.isFileExists(index)) {
            createAttributeIndexes(index);
        }
    }
}
