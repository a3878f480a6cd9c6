/*
 * Command-line tool that prepares an LDAP identity store and runs related follow-up tasks. main
 * parses the arguments into a Command plus the static password-file and verbose options, then
 * processCommand loads the command's properties file into the params map and calls the matching
 * public method. Each command method normalises params with composeParams, collects missing
 * passwords from the password file or the console, checks the directory where needed, and hands
 * the map to an IDStoreConfigHandler chosen by directory type. The default branch can regenerate
 * every config file from the enum-defined property lists. State is shared through params, dirType,
 * automationPropertiesFile and the two static option fields, so parsing must run before
 * processing.
 */
package oracle.iam.platform.utils.ldapconfig;

import static oracle.iam.platform.utils.ldapconfig.__.LOGGER;
import static oracle.iam.platform.utils.ldapconfig.util.Utils.createException;
import static oracle.iam.platform.utils.ldapconfig.util.Utils.debug;
import static oracle.iam.platform.utils.ldapconfig.util.Utils.log;
import static oracle.iam.platform.utils.ldapconfig.util.Utils.readProperty;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.naming.InvalidNameException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

import oracle.iam.platform.utils.ldapconfig.exception.PrepareIdStoreFailedException;
import oracle.iam.platform.utils.ldapconfig.exception.PrepareIdStoreNotExecutedException;
import oracle.iam.platform.utils.ldapconfig.exception.ValidationFailedException;
import oracle.iam.platform.utils.ldapconfig.handler.IDStoreConfigHandler;
import oracle.iam.platform.utils.ldapconfig.util.LDAPUtil;
import oracle.iam.platform.utils.ldapconfig.util.SSOIntegrationConstants;
import oracle.iam.platform.utils.ldapconfig.util.Utils;

/**
 * Holds one run's working state; commands read and write the shared params map rather than passing
 * values between methods, so each command method relies on params and automationPropertiesFile
 * having been set by processCommand or by its caller.
 */
public class LDAPConfigAutomationTool {
  
  /**
   * Working parameter map shared by all steps; values are read back with String casts throughout,
   * so anything else stored here makes those casts throw ClassCastException.
   */
  protected Map<String, Object> params;
  private String dirType;
  /**
   * Bind DNs that isSystemAdmin treats as directory system administrators, keyed by directory
   * type; keys are compared case-insensitively, so an upper-cased type such as OID still matches.
   */
  private Map<String, String> restrictedSysAdm= new HashMap<String, String>(4);
  /**
   * Read once per class load; if the variable is unset, string concatenation puts the text null at
   * the start of every path built from it.
   */
  private static String oracleHome= System.getenv("ORACLE_HOME");
  protected String oimOracleHome= System.getenv("OIM_ORACLE_HOME");
  /**
   * Starts as the general config file and is replaced by processCommand with a command-specific
   * file, so isPrepareIdStoreDone reads its completion flag from whichever file is current.
   */
  private String automationPropertiesFile= oracleHome+SSOIntegrationConstants.SSOINTG_CONFIG_PATH+File.separator+"ssointg-config.properties";
  
  /**
   * Static and set only by handleCmdInputOption during parseCmdLine, so these options apply to
   * every later call in the same JVM.
   */
  private static String pwdFile= null;
  private static String isVerbose="false";


  /**
   * Fills the restricted administrator table used by isSystemAdmin and starts with an empty params
   * map for the default branch of processCommand.
   */
  public LDAPConfigAutomationTool() {   
    this.params=new HashMap<String, Object>();
    restrictedSysAdm.put("oid", "cn=orcladmin");
    restrictedSysAdm.put("oud", "cn=oudadmin");
    restrictedSysAdm.put("ODSEE", "cn=Directory Manager");
  }

  /**
   * The first argument names the command with a leading dash; pwd_file and v are options. Lookups
   * use valueOf, so names must match case exactly.
   */
  public enum Command {
    convertPropertiesForIdmConfigTool,
    prepareIDStore,
    configureOAMRestUser,
    indexSchemaAttributes,
    updateXelsysadm,
    help,
    pwd_file,
    v
  }

  
  public void execute(Map<String, Object> params) throws Exception {
  }
  
  /**
   * Runs the full identity-store preparation on the given map, and does nothing to the directory
   * when the completion flag is already set.
   */
  public void prepareIDStore(Map<String, Object> params) throws PrepareIdStoreFailedException {
    try {
      // Stores the caller's map in the field because composeParams and the helpers it calls work
      // on the field, not on the argument.
      this.params=params;
      // composeParams must run before dirType is read, since it upper-cases the directory type and
      // maps IPLANET to ODSEE and ACTIVE_DIRECTORY to AD.
      composeParams();
      this.dirType= (String) params.get("IDSTORE_DIRECTORYTYPE");

      /** Read passwords from the password file or the console */
      handleInputPassword(params, pwdFile, "IDSTORE_BINDDN_PWD", 
                            (String) params.get("IDSTORE_BINDDN"));

      
      // The last argument is only the label shown at the password prompt; here it falls back to
      // weblogic when the user name value is empty.
      handleInputPassword(params, pwdFile, "IDSTORE_WLSADMINUSER_PWD", 
                          (Utils.isEmpty((String)params.get("IDSTORE_WLSADMINUSER"))?
                           "weblogic":(String) params.get("IDSTORE_WLSADMINUSER")) );
      
      //Password of xelsysadm
      handleInputPassword(params, pwdFile, "IDSTORE_XELSYSADMUSER_PWD", 
                           "xelsysadm");
      
      handleInputPassword(params, pwdFile, "IDSTORE_READONLYUSER_PWD", 
                          (String)params.get("IDSTORE_READONLYUSER"));
      
      handleInputPassword(params, pwdFile, "IDSTORE_READWRITEUSER_PWD", 
                          (String)params.get("IDSTORE_READWRITEUSER"));
      
      handleInputPassword(params, pwdFile, "IDSTORE_SUPERUSER_PWD", 
                          (String)params.get("IDSTORE_SUPERUSER"));
      
      handleInputPassword(params, pwdFile, "IDSTORE_OAMSOFTWAREUSER_PWD", 
                          (String)params.get("IDSTORE_OAMSOFTWAREUSER"));
      
      handleInputPassword(params, pwdFile, "IDSTORE_OAMADMINUSER_PWD", 
                          (String)params.get("IDSTORE_OAMADMINUSER"));

      handleInputPassword(params, pwdFile, "IDSTORE_OIMADMINUSER_PWD", 
                          (String)params.get("IDSTORE_OIMADMINUSER"));

      handleInputPassword(params, pwdFile, "IDSTORE_WLSADMINUSER_PWD", 
                          (String)params.get("IDSTORE_WLSADMINUSER"));

      handleInputPassword(params, pwdFile, "IDSTORE_OAAMADMINUSER_PWD", 
                          (String)params.get("IDSTORE_OAAMADMINUSER"));

      /* Read values from console */
      handleConsoleInput(params, "IDSTORE_EMAIL_DOMAIN", "Email domain [company.com]");
      // An empty answer at the prompt leaves the value empty, so a fixed default domain is stored
      // instead.
      if (Utils.isEmpty((String) params.get("IDSTORE_EMAIL_DOMAIN"))) {
        params.put("IDSTORE_EMAIL_DOMAIN", "@company.com");
      }

      // Runs after every password is gathered, because it binds with IDSTORE_BINDDN_PWD and then
      // rejects the map if any value is still empty.
      validatePrepareIDStoreParams(params);
      /* Ensure prepareidstore is not run yet */
      boolean prepareIDStoreDone= isPrepareIdStoreDone(params);
      // The completion flag comes from the current properties file; when it reads true the handler
      // is skipped, so repeating the command does not prepare the store again.
      if (!prepareIDStoreDone) {
        IDStoreConfigHandler idHandler= IDStoreConfigHandler.getHandler(params, dirType);
        idHandler.prepareIDStore();
      }
    } catch (Exception e) {
      // Every failure, including validation and prompt errors, is logged and rethrown as
      // PrepareIdStoreFailedException with the original exception wrapped as its cause.
      LOGGER.log(Level.SEVERE, "IAM-0079001", e);
      throw new PrepareIdStoreFailedException(e.toString(), createException(e, "IAM-0079001", new String[] { e.toString() }));
    }
  }
  
  /**
   * Boolean.valueOf yields true only for the text true in any case, so a missing property, a null
   * value or an unreadable file all count as not done.
   */
  private boolean isPrepareIdStoreDone(Map<String, Object> params) throws IOException{
    boolean isPrepIdStoreDone= false;
    try {
      String prepIdStoreDoneStringVal= readProperty(automationPropertiesFile, "prepareidstore.complete");
      isPrepIdStoreDone= Boolean.valueOf(prepIdStoreDoneStringVal).booleanValue();
    } catch (IOException e) {
      debug(e);
    }
    return isPrepIdStoreDone;
  }

  /**
   * Uses the params field as loaded by processCommand; calling it on a fresh instance works on the
   * empty map from the constructor.
   */
  public void configureOAMRestUser() throws PrepareIdStoreFailedException {
    try {
      composeParams();
      debug("configureOAMRestUser::Updated params = " + Utils.maskPasswords(params));
      this.dirType= (String) params.get("IDSTORE_DIRECTORYTYPE");

      handleInputPassword(params, pwdFile, "IDSTORE_BINDDN_PWD", 
                          (String) params.get("IDSTORE_BINDDN"));

      // Fixed group name placed in params for the handler to grant; it is also the first argument
      // of the error message below.
      params.put("IDSTORE_GROUPNAME", "Session REST API User");
      IDStoreConfigHandler idHandler= IDStoreConfigHandler.getHandler(params, dirType);
      idHandler.grantOAMRestGroupToOIMSysAdmin();
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "IAM-0079036", e);
      throw new PrepareIdStoreFailedException(e.toString(), 
                                              createException(e, "IAM-0079036",
                                                              new String[] {"Session REST API User",e.toString()}));
    }
  }

  public void indexSchemaAttributes() throws PrepareIdStoreFailedException {
    try {
      composeParams();

      this.dirType= (String) params.get("IDSTORE_DIRECTORYTYPE");
      // composeParams has already mapped ACTIVE_DIRECTORY to AD, so both spellings return here
      // without binding; a missing directory type throws NullPointerException, which the catch
      // wraps.
      if(this.dirType.equalsIgnoreCase("AD")){
        return;
      }

      handleInputPassword(params, pwdFile, "IDSTORE_BINDDN_PWD", 
                          (String) params.get("IDSTORE_BINDDN"));
      
      validatePrepareIDStoreParams(params);
      IDStoreConfigHandler idHandler= IDStoreConfigHandler.getHandler(params, dirType);
      idHandler.indexSchemaAttributes();
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "IAM-0079038", e);
      throw new PrepareIdStoreFailedException(e.toString(), createException(e, "IAM-0079038", new String[] { e.toString() }));
    }
  }

  
  /**
   * Unlike the other commands this one skips composeParams, so user and group names reach the
   * handler exactly as read from the file.
   */
  public void updateXelsysadm(Map<String, Object> params) throws PrepareIdStoreFailedException {
    try {
      this.params=params;
      log("Params = "+Utils.maskPasswords(params));
      this.dirType= (String) params.get("IDSTORE_DIRECTORYTYPE");
      // With a bind DN key present that DN's password is gathered; otherwise the password for
      // IDSTORE_OIMADMINUSERDN is gathered instead.
      if(params.containsKey("IDSTORE_BINDDN")) {
        handleInputPassword(params, pwdFile, "IDSTORE_BINDDN_PWD", 
                            (String) params.get("IDSTORE_BINDDN"));
      }else{
        handleInputPassword(params, pwdFile, "IDSTORE_OIMADMINUSER_PWD", 
                            (String) params.get("IDSTORE_OIMADMINUSERDN"));
      }
      handleConsoleInput(params, "IDSTORE_EMAIL_DOMAIN", "Email Domain [company.com]");
      if (Utils.isEmpty((String) params.get("IDSTORE_EMAIL_DOMAIN"))) {
        params.put("IDSTORE_EMAIL_DOMAIN", "@company.com");
      }

      IDStoreConfigHandler idHandler= IDStoreConfigHandler.getHandler(params, dirType);
      idHandler.updateXelsysadm();
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "IAM-0079039", e);
      throw new PrepareIdStoreFailedException(e.toString(), createException(e, "IAM-0079039", new String[] { e.toString() }));
    }



  }

  /**
   * The command is the first argument without its first character, so -prepareIDStore gives
   * prepareIDStore; no arguments throws ArrayIndexOutOfBoundsException, which main logs.
   */
  private Command parseCmdLine(String[] args) throws Exception {
    int pos= 0;
    Command paramName= null;
    String paramValue= null;
    Command cmd= null;

    cmd= Command.valueOf(args[0].substring(1));

    for (int i= 1; i < args.length; i++) {
      try {
        // Options without = lose their first character, so -v gives v. Options with = keep the
        // text before it unchanged, so pwd_file=/tmp/p has pos 8, name pwd_file and value /tmp/p.
        pos= args[i].indexOf('=');
        if (pos < 0) {
          paramName= Command.valueOf(args[i].substring(1));
          paramValue= null;
        } else {
          paramName= Command.valueOf(args[i].substring(0, pos));
          paramValue= args[i].substring(pos + 1);
        }
      } catch (Exception e) {
        throw createException(e, "IAM-0079012", new String[] { e.toString() });
      }
      // Kept outside the try so only name lookup failures are wrapped with the option-parsing
      // message key.
      handleCmdInputOption(paramName, paramValue);
    }
    return cmd;
  }


  /**
   * Picks the properties file and property enum for the command, loads params from it, then calls
   * the command method; help and the two options fall to the default branch.
   */
  private void processCommand(Command command) throws ValidationFailedException, PrepareIdStoreFailedException {
    try {
      switch (command) {

        case prepareIDStore:
          // Set before loading so that isPrepareIdStoreDone, called later in prepareIDStore, reads
          // its completion flag from this same file.
          automationPropertiesFile= oracleHome+SSOIntegrationConstants.SSOINTG_CONFIG_PATH+File.separator+"prepareIDStore.all.config";
          log("LDAPConfigAutomationTool::installPropertyFile: "+automationPropertiesFile);
          params= getPropertiesForCommand(SSOIntegrationConstants.PrepareIDStore.class, 
                                          automationPropertiesFile);
          this.prepareIDStore(params);
          break;

        case configureOAMRestUser:
          automationPropertiesFile= oracleHome+SSOIntegrationConstants.SSOINTG_CONFIG_PATH+File.separator+"enableOAMSessionDeletion.config";
          log("installPropertyFile: "+automationPropertiesFile);
          params= getPropertiesForCommand(SSOIntegrationConstants.EnableOAMSessionDeletion.class, 
                                          automationPropertiesFile);
          configureOAMRestUser();
          break;

        case indexSchemaAttributes:
          automationPropertiesFile= oracleHome+SSOIntegrationConstants.SSOINTG_CONFIG_PATH+File.separator+"configureLDAPConnector.config";
          log("installPropertyFile: "+automationPropertiesFile);
          params= getPropertiesForCommand(SSOIntegrationConstants.ConfigureLDAPConnector.class, 
                                          automationPropertiesFile);
          indexSchemaAttributes();
          break;

        case updateXelsysadm:
          automationPropertiesFile= oracleHome+SSOIntegrationConstants.SSOINTG_CONFIG_PATH+File.separator+"prepareIDStore.all.config";
          log("installPropertyFile: "+automationPropertiesFile);
          params= getPropertiesForCommand(SSOIntegrationConstants.PrepareIDStore.class, 
                                          automationPropertiesFile);
          updateXelsysadm(params);
          break;
          
        default:
          // Runs only when the GENERATE_CONF variable is true in any case; otherwise the default
          // branch does nothing.
          if(Boolean.valueOf(System.getenv("GENERATE_CONF"))) {
            // The path is still the general config file from field initialisation, and its entries
            // are merged into the constructor's empty params map.
            Map<String, String> installProps= Utils.readProperties(automationPropertiesFile);
            installProps.forEach(params::put);
            // Maps each property enum to the file generated from it; HashMap order decides which
            // file is written first.
            Map<Class, String> idmConfigEnums= new HashMap<Class, String>();
            idmConfigEnums.put(SSOIntegrationConstants.PrepareIDStore.class, "prepareIDStore.all.config");
            idmConfigEnums.put(SSOIntegrationConstants.ConfigOAM.class, "configOAM.config");
            idmConfigEnums.put(SSOIntegrationConstants.ConfigureOHSConf.class, "populateOHSRedirectIdmConf.config");
            idmConfigEnums.put(SSOIntegrationConstants.ConfigureWLSAuthnProviders.class, "configureWLSAuthnProviders.config");
            idmConfigEnums.put(SSOIntegrationConstants.ConfigureLDAPConnector.class, "configureLDAPConnector.config");
            idmConfigEnums.put(SSOIntegrationConstants.ConfigureSSOIntegration.class, "configureSSOIntegration.config");
            idmConfigEnums.put(SSOIntegrationConstants.EnableOAMSessionDeletion.class, "enableOAMSessionDeletion.config");

            //Generate properties files

            for (Class enumClass : idmConfigEnums.keySet()) {
              StringBuilder sb = new StringBuilder();
              // Unchecked cast that assumes each enum class in the map implements
              // AutomationProperties.
              Set<SSOIntegrationConstants.AutomationProperties> enumValues= (Set<SSOIntegrationConstants.AutomationProperties>) EnumSet.allOf(enumClass);
              // EnumSet iterates in declaration order, so the generated file lists properties in
              // the order the enum declares them.
              enumValues.stream().forEachOrdered(enumAttr -> {
                                                  String propName = enumAttr.getValue();
                                                  //If property is marked commented and not in params, use param for comparison to
                                                  //make sure we retain a default uncommented value read from ssointg-config.properties file
                                                  if (enumAttr.isCommented() && !params.containsKey(propName)) {
                                                    // A property marked commented is written commented
                                                    // out unless a value for it was read, so values from
                                                    // the config file stay active.
                                                    sb.append("#");
                                                  }
                                                  // The value is looked up by property name, then by
                                                  // enum constant name, then defaults to empty, giving
                                                  // a line such as KEY: with nothing after it.
                                                  sb.append(propName).append(": ")
                                                  .append(params.getOrDefault(propName, params.getOrDefault(enumAttr.toString(), ""))).append("\n");
                                                  });
              Path configFile = Paths.get(oracleHome + SSOIntegrationConstants.SSOINTG_CONFIG_PATH + File.separator + idmConfigEnums.get(enumClass));
              LocalDateTime localDateTime = LocalDateTime.now();
              String dateExtn = localDateTime.format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"));
              Path backupConfigFile =
                Paths.get(configFile.toString() + ".bak_" + dateExtn);
              // The existing file is renamed with a .bak_ suffix and a yyyyMMdd-HHmmss timestamp;
              // a missing file makes move throw, which the catch wraps.
              Files.move(configFile, backupConfigFile);
              Files.deleteIfExists(configFile);
              // createFile fails if the path exists, so the rename above must come first.
              configFile = Files.createFile(configFile);
              try (BufferedWriter writer =
                     Files.newBufferedWriter(configFile)) {
                writer.write(sb.toString());
              }
              log("Created file " + configFile.toAbsolutePath());
            }
          }
          break;
      }
    } catch (IOException e) {
      // Only IOException is wrapped here; exceptions from the command methods propagate with their
      // own types.
      debug(e);
      throw new PrepareIdStoreFailedException(e.toString(), createException(e, "IAM-0079000", new String[] { e.toString() }));
    }
  }

  /**
   * First binds with the given credentials and checks that the search base exists, then requires
   * every value in the map to be non-empty.
   */
  private void validatePrepareIDStoreParams(Map<String, Object> params)
    throws ValidationFailedException {
    DirContext ctx= null;
    try {
      ctx =
        LDAPUtil.getDirContext((String) params.get("IDSTORE_HOST"),
                      (String) params.get("IDSTORE_PORT"),
                      (String) params.get("IDSTORE_BINDDN"),
                      (String) params.get("IDSTORE_BINDDN_PWD"),
                      (String) params.get("IS_LDAP_SECURE"));
      boolean isDNExists =
        LDAPUtil.isDNExists(ctx,
                   (String) params.get("IDSTORE_SEARCHBASE"),
                   "objectclass=*");

      if (!isDNExists) {
        // A missing search base is reported before the empty-value check runs.
        throw new ValidationFailedException(Utils.getMessage("IAM-0079016"),
                                            createException(null, "IAM-0079016",
                                                            new String[] { (String) params.get("IDSTORE_SEARCHBASE") }));
      }
    } catch (NamingException e) {
      throw new ValidationFailedException(Utils.getMessage("IAM-0079000"),
                                          createException(e, "IAM-0079000", new String[] { e.toString() }));
    } finally {
      // The connection is closed on success and on failure; a failing close is only written to the
      // debug log.
      if (ctx != null) {
        try {
          ctx.close();
        } catch (NamingException e) {
          debug(e);
        }
      }
    }
    boolean isValid= true;
    Set<String> emptyParams= new HashSet<String>();
    // Empty keys are collected rather than thrown on the first one, so the message lists every
    // empty parameter at once.
    for (String key : params.keySet()) {
      if (Utils.isEmpty((String) params.get(key))) {
        isValid= false;
        emptyParams.add(key);
      }
    }
    if (!isValid) {
      throw new ValidationFailedException(emptyParams.toString(),
                                          createException(null, "IAM-0079035",
                                                          new String[] { emptyParams.toString() }));
    }
  }
  
  /**
   * Checks run in order: connection fields, containers, directory type before preparation,
   * container hierarchy, container existence, completion flag, administrator bind. It returns true
   * only when all pass; each failed check throws instead of returning false.
   */
  public boolean validate(Map<String, Object> params) throws ValidationFailedException, PrepareIdStoreNotExecutedException {
    boolean isValid= true;
    DirContext context= null;
    String container= (String) params.get("IDSTORE_SEARCHBASE");
    String userContainer= (String) params.get("IDSTORE_USERSEARCHBASE");
    String roleContainer= (String) params.get("IDSTORE_GROUPSEARCHBASE");
    

    String ldapHost= (String) params.get("IDSTORE_HOST");
    String ldapPort= (String) params.get("IDSTORE_PORT");
    String ldapDN= (String) params.get("IDSTORE_BINDDN");
    String ldapPass= (String) params.get("IDSTORE_BINDDN_PWD");
    String isSSL=(String) params.get("IS_LDAP_SECURE");
    
    // Without host, port, bind DN and password no bind is attempted.
    if(Utils.isEmpty(ldapHost) || Utils.isEmpty(ldapPort) || Utils.isEmpty(ldapDN) || Utils.isEmpty(ldapPass)) {
      isValid= false;
      ValidationFailedException e = new ValidationFailedException(Utils.getMessage("IAM-0079020"),
                                                                  createException(null, "IAM-0079014",
                                                                                  new String[] { Utils.getMessage("IAM-0079020") }));
      LOGGER.log(Level.SEVERE, "IAM-0079014", e);
      throw e;
    }
    if((Utils.isEmpty(container)) || Utils.isEmpty(userContainer) || Utils.isEmpty(roleContainer)) {
      isValid= false;
      ValidationFailedException e = new ValidationFailedException(Utils.getMessage("IAM-0079021"),
                                                                  createException(null, "IAM-0079014",
                                                                                  new String[] { Utils.getMessage("IAM-0079021") }));
      LOGGER.log(Level.SEVERE, "IAM-0079014", e);
      throw e;
    }

    try {
      // Both spellings of the directory type are checked because validate may receive params that
      // composeParams never normalised; an unprepared AD store is rejected before any bind.
      if (!isPrepareIdStoreDone(params) && (((String) params.get("IDSTORE_DIRECTORYTYPE")).equalsIgnoreCase("ACTIVE_DIRECTORY") || ((String)params.get("IDSTORE_DIRECTORYTYPE")).equalsIgnoreCase("AD"))){
        LOGGER.log(Level.SEVERE, "IAM-0079023");
        throw new ValidationFailedException(Utils.getMessage("IAM-0079023"), createException(null, "IAM-0079023", null));
      }
      // Collects every hierarchy and existence problem so one exception reports all of them.
      StringBuffer errorMsg = new StringBuffer();
      //Step0: get Dircontext
      context=getDirContext(ldapHost,ldapPort,ldapDN, ldapPass,isSSL);

      //Step 1: Ensure userContainer, roleContainer are part of basecontainer
      if (!isChildDN(container, userContainer)) {
        // isChildDN compares parsed names, and a name counts as starting with itself, so a user
        // container equal to the base also passes.
        isValid= false;
        errorMsg.append("Base Container "+container+" does not contain User Container prefix "+userContainer+"\n");
      }
      if (!isChildDN(container, roleContainer)) {
        isValid= false;
        errorMsg.append("Base Container "+container+" does not contain Role Container prefix "+roleContainer+"\n");
      }
      
      // Thrown before any existence lookup, so containers outside the base are never searched.
      if(!isValid){
        ValidationFailedException e = new ValidationFailedException(errorMsg.toString(), createException(null, "IAM-0079014",
                                                                                                         new String[] { errorMsg.toString() }));
        LOGGER.log(Level.SEVERE, "IAM-0079014", e);
        throw e;
      }

      //Step 2: Ensure userContainer, roleContainer exists
      if(isPrepareIdStoreDone(params)){
        //Check if Base Container, userContainer and roleContainer exist
        if (!isDNExists(context, container, "objectclass=*")) {
          // After preparation all three containers must exist as entries.
          isValid= false;
          errorMsg.append("LDAP Base Container:"+container+" does not exist\n");
        }
        if (!isDNExists(context, userContainer, "objectclass=*")) {
          isValid= false;
          errorMsg.append("LDAP User Container:"+userContainer+" does not exist\n");
        }
        if (!isDNExists(context, roleContainer, "objectclass=*")) {
          isValid= false;
          errorMsg.append("LDAP Role Container:"+roleContainer+" does not exist\n");
        }

      }else{
        //Check that the base container and the parents of userContainer and roleContainer exist
        String userContainerPrefix= new LdapName(userContainer).getPrefix(new LdapName(userContainer).size()-1).toString();
        // LdapName numbers components from the right, so getPrefix(size-1) drops the leftmost RDN:
        // cn=Users,dc=example,dc=com gives dc=example,dc=com.
        String roleContainerPrefix= new LdapName(roleContainer).getPrefix(new LdapName(roleContainer).size()-1).toString();
        if (!isDNExists(context, (String)params.get("IDSTORE_SEARCHBASE"), "objectclass=*")) {
          isValid= false;
          errorMsg.append("LDAP Base Container:"+container+" does not exist\n");
        }
        // Before preparation the container itself need not exist, only its parent; a parent equal
        // to the base is skipped since the base was checked just above.
        if (!userContainerPrefix.equalsIgnoreCase(container) && !(isDNExists(context, userContainerPrefix, "objectclass=*"))) {
          isValid= false;
          errorMsg.append("The base of LDAP User Container:"+userContainerPrefix+" does not exist\n");
        }

        if (!roleContainerPrefix.equalsIgnoreCase(container) && !(isDNExists(context, roleContainerPrefix, "objectclass=*"))) {
          isValid= false;
          errorMsg.append("The base of LDAP Role Container:"+roleContainerPrefix+" does not exist\n");
        }
      }

      if(!isValid){
        if(!errorMsg.toString().equals("")){
          ValidationFailedException e = new ValidationFailedException(errorMsg.toString(), createException(null, "IAM-0079014",
                                                                                                           new String[] { errorMsg.toString() }));
          LOGGER.log(Level.SEVERE, "IAM-0079014", e);
          throw e;
        }else{
          ValidationFailedException e = new ValidationFailedException(Utils.getMessage("IAM-0079022"),
                                                                      createException(null, "IAM-0079014",
                                                                                      new String[] { Utils.getMessage("IAM-0079022") }));
          LOGGER.log(Level.SEVERE, "IAM-0079014", e);
          throw e;
        }
      }
      //Step 3: Ensure prepareidstore is complete
      if (!(isPrepareIdStoreDone(params)) && (isSystemAdmin(params))) {
        isValid= false;
        LOGGER.log(Level.SEVERE, "IAM-0079002");
        throw new PrepareIdStoreNotExecutedException(Utils.getMessage("IAM-0079002"),
                                                     createException(null, "IAM-0079002", null));
      }

      if (!(isPrepareIdStoreDone(params))) {
        isValid= false;
        LOGGER.log(Level.SEVERE, "IAM-0079003");
        throw new PrepareIdStoreNotExecutedException(Utils.getMessage("IAM-0079003"),
                                                     createException(null, "IAM-0079003", null));
      }

      //Step 4: Ensure bind credentials used are not system administrator credentials
      if (isSystemAdmin(params)) {
        isValid= false;
        LOGGER.log(Level.SEVERE, "IAM-0079004");
        throw new ValidationFailedException(Utils.getMessage("IAM-0079004"),
                                            createException(null, "IAM-0079004", null));
      }
      
    } catch (IOException e) {
      LOGGER.log(Level.SEVERE, "IAM-0079014", e);
      throw new ValidationFailedException(e.toString(), createException(e, "IAM-0079014", new String[] { e.toString() }));
    } catch (NamingException e) {
      // Covers bind failures, failed searches and DN parse errors from LdapName.
      LOGGER.log(Level.SEVERE, "IAM-0079014", e);
      throw new ValidationFailedException(e.toString(), createException(e, "IAM-0079014", new String[] { e.toString() }));
    } finally {
      // Closes the connection on every exit path, including thrown validation exceptions; a close
      // failure is only logged.
      if(context != null){
        try {
          context.close();
        } catch (NamingException e) {
          LOGGER.log(Level.SEVERE, "IAM-0079014", e);
        }
      }
    }
    return isValid;
  }
  /**
   * Converts password parameters to char arrays and sets defaults for the UM mode and native flag.
   * @param params
   */
  private void secureParams(Map<String, Object> params){

    if(params.containsKey("IDSTORE_BINDDN_PWD")){
      Object val =
        params.get("IDSTORE_BINDDN_PWD");
      if (val instanceof String) {
        char[] passwd= ((String) val).toCharArray();
        params.remove("IDSTORE_BINDDN_PWD");
        params.put("IDSTORE_BINDDN_PWD", passwd);
      }
    }
    if(params.containsKey("WLS_PASSWD")){
      Object val =
        params.get("WLS_PASSWD");
      if (val instanceof String) {
        char[] passwd= ((String) val).toCharArray();
        params.remove("WLS_PASSWD");
        params.put("WLS_PASSWD", passwd);
      }
    }
    if(!params.containsKey("UM_MODE"))
      params.put("UM_MODE", "oracle");

    if(!params.containsKey("IS_NATIVE"))
      params.put("IS_NATIVE", "true");    
    
  }

  /**
   * Any exception is logged with its stack trace and that of its direct cause; it is not rethrown.
   */
  public static void main(String args[]) {
    try {
      LDAPConfigAutomationTool tool= new LDAPConfigAutomationTool();
      Command cmd= tool.parseCmdLine(args);
      tool.processCommand(cmd);
      LOGGER.log(Level.INFO, "LDAP Configuration Completed Successfully");
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, Utils.getMessage("IAM-0079000"), e.toString());
      Writer sw= new StringWriter();
      PrintWriter pw= new PrintWriter(sw);
      e.printStackTrace(pw);
      log(sw.toString());
      if(e.getCause()!=null){
        sw= new StringWriter();
        pw= new PrintWriter(sw);
        e.getCause().printStackTrace(pw);
        log(sw.toString());
      }
    }

  }


  /**
   * Matches the whole bind DN string case-insensitively against the entry for the directory type,
   * so cn=orcladmin matches for oid but a longer DN does not.
   */
  private boolean isSystemAdmin(Map<String, Object> params) {
    String ldapDN= (String) params.get("IDSTORE_BINDDN");
    String dirType= (String) params.get("IDSTORE_DIRECTORYTYPE");
    for (Map.Entry<String, String> entry : restrictedSysAdm.entrySet()) {
      if (dirType.equalsIgnoreCase(entry.getKey()) && ldapDN.equalsIgnoreCase(entry.getValue())) {
        return true;
      }
    }
    return false;
  }

/**
 * Compose params. 
 * composeParams needs to happen in the beginning before params are used later
 * because we need to update the RDN and add prefixes to rdn's
 */
  private void composeParams() throws InvalidNameException {

    // Runs first so bare user and group names already carry the username attribute prefix before
    // the RDN computations below.
    updateUserGroupRDN();

    // USR_CN is filled from the user search base only when it is absent or null, so a value from
    // the properties file is kept.
    if (params.containsKey("IDSTORE_USERSEARCHBASE") && 
        (!params.containsKey("USR_CN") || params.get("USR_CN") == null)) {
      params.put("USR_CN",
                 LDAPUtil.getRDNValue((String) params.get("IDSTORE_USERSEARCHBASE")));
    }

    if (params.containsKey("IDSTORE_GROUPSEARCHBASE") && 
        (!params.containsKey("GRP_CN") || params.get("GRP_CN") == null)) {
      params.put("GRP_CN",
                 LDAPUtil.getRDNValue((String) params.get("IDSTORE_GROUPSEARCHBASE")));
    }

    // Defaults the system ID base under the search base; with attribute uid and base
    // dc=example,dc=com it becomes uid=systemIDs,dc=example,dc=com.
    if (params.get("IDSTORE_SYSTEMIDBASE")== null) {
      StringBuffer systemIDBase= new StringBuffer();
      if (params.get("IDSTORE_USERNAMEATTRIBUTE")!= null) {
        systemIDBase.append(params.get("IDSTORE_USERNAMEATTRIBUTE"));
      } else {
        systemIDBase.append("cn");
      }
      systemIDBase.append("=");
      systemIDBase.append("systemIDs");
      systemIDBase.append(",");
      systemIDBase.append(params.get("IDSTORE_SEARCHBASE"));
      params.put("IDSTORE_SYSTEMIDBASE",
                 systemIDBase.toString());

    }
    if (params.containsKey("IDSTORE_SYSTEMIDBASE")) {
      params.put("IDSTORE_SYSTEMIDBASE_CN",
                 LDAPUtil.getRDNValue((String) params.get("IDSTORE_SYSTEMIDBASE")));
    }
    // Each user or group key is reduced to an RDN, with the given default name when absent, and
    // its CN key receives the RDN's value.
    computeRDNAndName("IDSTORE_READONLYUSER", 
                      "IDSTORE_READONLYUSER_CN", 
                          "IDROUser");
    computeRDNAndName("IDSTORE_READWRITEUSER", 
                      "IDSTORE_READWRITEUSER_CN", 
                          "IDRWUser");
    computeRDNAndName("IDSTORE_SUPERUSER", 
                      "IDSTORE_SUPERUSER_CN", 
                          "weblogic_fa");
    computeRDNAndName("IDSTORE_OAMSOFTWAREUSER", 
                      "IDSTORE_OAMSOFTWAREUSER_CN", 
                          "oamLDAP");
    computeRDNAndName("IDSTORE_OAMADMINUSER", 
                      "IDSTORE_OAMADMINUSER_CN", 
                          "oamAdmin");

    computeRDNAndName("IDSTORE_OIMADMINUSER", 
                      "IDSTORE_OIMADMINUSER_CN", 
                          "oimLDAP");

    computeRDNAndName("IDSTORE_OIMADMINGROUP", 
                      "IDSTORE_OIMADMINGROUP_CN", 
                          "OIMAdministrators");

    computeRDNAndName("IDSTORE_WLSADMINUSER", 
                      "IDSTORE_WLSADMINUSER_CN", 
                          "weblogic");
    computeRDNAndName("IDSTORE_WLSADMINGROUP", 
                      "IDSTORE_WLSADMINGROUP_CN", 
                          "IDM Administrators");

    computeRDNAndName("IDSTORE_OAAMADMINUSER", 
                      "IDSTORE_OAAMADMINUSER_CN", 
                          "oaamAdminUser");
    
    computeRDNAndName("OAM11G_IDSTORE_ROLE_SECURITY_ADMIN", 
                      "OAM11G_IDSTORE_ROLE_SECURITY_ADMIN_CN", 
                          "OAMAdministrators");
    
    // Stores the type upper-cased and maps the IPLANET and ACTIVE_DIRECTORY aliases, so later
    // checks can compare against ODSEE and AD.
    if (params.get("IDSTORE_DIRECTORYTYPE")!= null) {
      String dirType= (String) params.get("IDSTORE_DIRECTORYTYPE");
      params.put("IDSTORE_DIRECTORYTYPE",
                 dirType.toUpperCase());
      if (dirType.equalsIgnoreCase("IPLANET")) 
        params.put("IDSTORE_DIRECTORYTYPE",
                   "ODSEE");
      else if (dirType.equalsIgnoreCase("ACTIVE_DIRECTORY")) 
        params.put("IDSTORE_DIRECTORYTYPE",
                   "AD");
    }
    // Any value other than true, including null, becomes false.
    if (params.get("IS_LDAP_SECURE")==null ||
        !((String) params.get("IS_LDAP_SECURE")).equalsIgnoreCase("true")) {
      params.put("IS_LDAP_SECURE", "false");
    }

    // Overwrites any verbose value from the file with the command-line option.
    params.put("IS_VERBOSE", isVerbose);
  }

  /**
   * A value containing = after its first character goes through LDAPUtil.getRDN; any other value
   * is prefixed, so oamLDAP with attribute cn becomes cn=oamLDAP with CN oamLDAP. The RDN replaces
   * the original value under attrRDN.
   */
  private void computeRDNAndName(String attrRDN, String attrCN, String defaultVal) throws InvalidNameException {
    String userRDN= (params.get(attrRDN)!= null)? (String) params.get(attrRDN): defaultVal;

    if(userRDN.indexOf('=')>0){
      userRDN= LDAPUtil.getRDN(userRDN);
    }else{
      StringBuffer userRDNBuffer= new StringBuffer();
      userRDNBuffer.append(getUsernameAttribute());
      userRDNBuffer.append("=");
      userRDNBuffer.append(userRDN);
      userRDN= userRDNBuffer.toString();
    }

    params.put(attrRDN , userRDN);
    params.put(attrCN, LDAPUtil.getRDNValue(userRDN));
  }

  /**
   * Find user name attribute
   * @return String user name attribute
   */
  private String getUsernameAttribute() {
    String usernameAttr= "cn";
    if (params.get("IDSTORE_USERNAMEATTRIBUTE")!= null) {
      usernameAttr= (String) params.get("IDSTORE_USERNAMEATTRIBUTE");
    }else{
      //Set the default username attribute as cn
      params.put("IDSTORE_USERNAMEATTRIBUTE", usernameAttr);
    }
    return usernameAttr;
  }
  /**
   * Sets the static option fields; any other command given as an option only logs a message and is
   * otherwise ignored.
   */
  private static void handleCmdInputOption(Command cmd, String value) throws Exception {
    switch (cmd) {
      case pwd_file:
        pwdFile= value;
        break;
      case v:
          isVerbose= "true";
          break;
      default:
        log(Utils.getMessage("IAM-0079013"));
        break;
    }
  }

  /**
   * Reads a password from the password file, or prompts for it when still missing.
   */
  private void handleInputPassword(Map<String, Object> params, String fileName, String paramName,
                                   String promptMsg) throws Exception {
    // The literal <password> is treated like a missing value; the password file is read only when
    // the value is missing.
    if (Utils.isEmpty((String) params.get(paramName)) ||
        ((String) params.get(paramName)).equalsIgnoreCase("<password>")) {
      if (fileName != null) {
        // Loads the whole password file into params, so one read can also supply values that later
        // calls would look for.
        Utils.readParamsFromCmdLineFile(fileName, params);
      }
      if (Utils.isEmpty((String) params.get(paramName)) ||
          ((String) params.get(paramName)).equalsIgnoreCase("<password>")) {
        // Prompts only when the file did not supply the value; the stored value is whatever
        // getPasswordString returns.
        params.put(paramName, Utils.getPasswordString(promptMsg));
      }
    }
  }

  protected static void handleConsoleInput(Map<String, Object> params, String paramName,
                                           String promptMsg) throws Exception {
    // A value already present is never prompted for again.
    if (Utils.isEmpty((String) params.get(paramName))) {
      params.put(paramName, Utils.getConsoleInput(promptMsg));
    }
  }

  /**
   * Prefixes user and group name params with the username attribute.
   */
  private void updateUserGroupRDN() {
    String userNameAttribute= getUsernameAttribute();
    Set<SSOIntegrationConstants.LDAPUserNames> ldapUserGroups= EnumSet.allOf(SSOIntegrationConstants.LDAPUserNames.class);
    Set<String> ldapUserGroupProps= new HashSet<String>();
    ldapUserGroups.forEach(e -> ldapUserGroupProps.add(e.toString()));
    // put only replaces values of existing keys, which is not a structural change, so calling it
    // inside HashMap.forEach does not raise ConcurrentModificationException.
    params.forEach((k, v) -> {
      // Only keys named by LDAPUserNames constants are changed; with attribute uid, oamAdmin
      // becomes uid=oamAdmin while uid=oamAdmin stays as it is.
      if (!Utils.isEmpty((String) v) && ldapUserGroupProps.contains(k) &&
          !((String) v).startsWith(userNameAttribute + "=")) {
        params.put(k, userNameAttribute + "=" + v);
      }
    });
  }

  @Deprecated
  private static boolean isChildDN(String parent, String child) throws NamingException {
    // Parsed-name comparison from the rightmost RDN, so a parent equal to the child also returns
    // true.
    return new LdapName(child).startsWith(new LdapName(parent));
  }

  @Deprecated
  private static boolean isDNExists(DirContext context, String base, String filter) throws NamingException {
    boolean isExists= false;
    SearchControls controls = new SearchControls();
    // Object scope searches only the base entry itself; the returned name is still compared with
    // the base as parsed names.
    controls.setSearchScope(SearchControls.OBJECT_SCOPE);

    try {
      NamingEnumeration<SearchResult> namingEnum = context.search(base, filter, controls);
      while (namingEnum.hasMore()) {
        SearchResult result = namingEnum.next();
        if(new LdapName(result.getNameInNamespace()).equals(new LdapName(base))){
          isExists= true;
          break;
        }
      }
    }catch (NamingException e) {
      // A search error whose text contains code 32 is treated as a missing entry; any other naming
      // error is rethrown to the caller.
      if (e.toString().contains("error code 32 - ")) {
        isExists= false;
      } else {
        throw e;
      }
    }
    return isExists;
  }
  
  @Deprecated
  private static DirContext getDirContext(String host, String port, String binddn, String bindpwd,
                                          String isSSL) throws NamingException {
    // Delegates to LDAPUtil with the same arguments.
    return LDAPUtil.getDirContext(host, port, binddn, bindpwd, isSSL);
  }
  /**
   * Builds a fresh map from the file: each enum constant's getValue names a property, found ones
   * are copied and removed from the file map, and leftovers are added as extra params. Missing
   * properties not marked commented are only logged, not rejected.
   */
  protected Map<String, Object> getPropertiesForCommand(Class commandEnumClass, String propertiesFile) {
    Map<String, Object> params= new HashMap<String, Object>();
    Set<String> missingProps= new HashSet<String>();
    try {
      Map<String, String> configProperties= Utils.readProperties(propertiesFile);
      Set<SSOIntegrationConstants.AutomationProperties> enumPropNames= (Set<SSOIntegrationConstants.AutomationProperties>) EnumSet.allOf(commandEnumClass);
      enumPropNames.stream().forEach(validPropEnum -> {
                                     String propName = validPropEnum.getValue();
                                     if(!configProperties.containsKey(propName)){
                                       if(!validPropEnum.isCommented()){
                                         //Property is required but not in the file
                                         missingProps.add(propName);
                                       }
                                     }else{
                                       //Read value from config properties file
                                       String value= configProperties.remove(propName);
                                       // Removing the entry as it is copied leaves
                                       // configProperties holding only the properties the enum
                                       // does not name, which putAll then adds.
                                       params.put(propName, value);
                                     }
                                     });
      //Add any additional properties found in propertiesFile
      params.putAll(configProperties);
      //Adding a few params most likely available in env.
      params.put("ORACLE_HOME", oracleHome);
      // Environment values are put after the file entries, so they override any file entries with
      // the same names.
      params.put("OIM_ORACLE_HOME", oimOracleHome);
      params.put("IS_COMMAND_EXECUTION", "true");
      params.put("IS_VERBOSE", isVerbose);
      debug(commandEnumClass.getName()+":Params:\n"+Utils.maskPasswords(params));
      debug(commandEnumClass.getName()+":Additional params:\n"+Utils.maskPasswords(configProperties));
      debug(commandEnumClass.getName()+":Missing params:\n"+missingProps);
      return params;
    } catch (IOException e) {
      debug(e);
      // Failure to read the file surfaces as an unchecked exception naming the enum class and the
      // file path.
      throw new RuntimeException(e.toString(), 
                                 createException(e, "IAM-0079037",
                                                 new String[] {commandEnumClass.getName(),
                                                               propertiesFile,e.toString()}));
    }
  }
}
