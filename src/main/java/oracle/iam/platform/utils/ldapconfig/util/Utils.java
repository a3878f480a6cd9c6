package oracle.iam.platform.utils.ldapconfig.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Console;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.platform.utils.resources.LRB;

/**
 * Utility class
 * 
 */
public class Utils
{
    public Utils()
    {
        super();
    }
    
    
    /**
     * Produces e.g. "[2024-01-05 09:03:07] text\n"; the trailing newline lets callers print and
     * append it without adding one.
     */
    public static String addTimeStampToMessage(String message) {
        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter formatter= DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        String formatDateTime = now.format(formatter);
        StringBuilder timeStampedMessage = new StringBuilder();
        timeStampedMessage.append("[").append(formatDateTime).append("] ").append(message).append("\n");
        return timeStampedMessage.toString();
    }
    
    /**
     * Appends only when the LOG_FILE environment variable is set; the file is created if absent.
     * Failures are printed and swallowed, so logging never throws to the caller.
     */
    public static void logToFile(String message) {
        try {
            String LOG_FILE = System.getenv("LOG_FILE");
            if (LOG_FILE != null) {
                Path logFile  = Paths.get(LOG_FILE);
                if (Files.notExists(logFile)) {
                    logFile = Files.createFile(logFile);
                }
                try (BufferedWriter writer = Files.newBufferedWriter(logFile, StandardOpenOption.APPEND)) {
                    writer.write(message);
                }
            }
        } catch (Exception e) {
             e.printStackTrace();
        }
   }
    
    /**
     * Writes to standard out and also to the LOG_FILE file if one is set.
     */
    public static void log(String message){
        String timeStampedMessage = addTimeStampToMessage(message);
        System.out.print(timeStampedMessage);
        logToFile(timeStampedMessage);
    }
    
    /**
     * A null object is silently ignored.
     */
    public static void log(Object obj) {
        if (obj != null) {
            log(obj.toString());
        }
    }
    
    /**
     * Only the stack trace goes through log and so is timestamped and written to the file; the
     * banner lines go to standard out only.
     */
    public static void debug(Throwable t) {
        System.out.println();
        System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++");
        System.out.println(t.toString());
        System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++");
        log(getStackTraceAsString(t));
    }
    
    /**
     * Goes only to the LOG_FILE file, never to the console.
     */
    public static void debug(String message) {
       String timeStampedMessage = addTimeStampToMessage(message);
       logToFile(timeStampedMessage);
    }
    
    /**
     * Get the string representation of a Throwable
     * @param t the throwable
     * @return the stack trace as a string
     */
    public static String getStackTraceAsString(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        return sw.toString();
    }

   /**
    * The file must already exist and be writable. It is truncated and rewritten with only the
    * given entries, so any key that is not in the map is lost. A null value in the map makes
    * setProperty throw NullPointerException.
    */
   public static void updateProperties( Map<String, String> properties, String propertyFilePath ) throws IOException {
      Properties props = new Properties();
      OutputStream out = null;

      try {
         File file = new File( propertyFilePath );
         if ( !file.exists() || file.isDirectory() || !file.canWrite() )
            throw new IOException( "The properties file " + propertyFilePath + " does not exist or is write protected or is a directory" );

         // Opening the stream truncates the file, so a failure after this point leaves it empty or
         // partly written.
         out = new FileOutputStream( file );


         for ( Map.Entry<String, String> entry : properties.entrySet() ) {
            props.setProperty( entry.getKey(), entry.getValue() );
         }

         props.store( out, null );
      }
      catch ( IOException e ) {
    	  throw e;
      }
      finally {
         if ( out != null ) {
            try {
               out.close();
            }
            catch ( IOException e ) {
               throw e;
            }
         }
      }
   }

   /**
    * Unlike updateProperties, readability is not checked up front; an unreadable file fails when
    * it is opened.
    */
   public static Map<String, String> readProperties( String propertyFilePath ) throws IOException {
      Map<String, String> properties = new HashMap<String, String>();
      Properties props = new Properties();
      InputStream in = null;

      try {
         File file = new File( propertyFilePath );
         if ( !file.exists() || file.isDirectory() )
            throw new IOException( "The properties file " + propertyFilePath + " does not exist or is read protected or is a directory" );

         in = new FileInputStream( file );

         props.load( in );

         for ( String key : props.stringPropertyNames() ) {
            properties.put( key, props.getProperty( key ) );
         }
      }
      catch ( IOException e ) {
    	 throw e;
      }
      finally {
         if ( in != null ) {
            try {
               in.close();
            }
            catch ( IOException e ) {
               throw e;
            }
         }
      }
      return properties;
   }
   
   public static String readProperty( String propFilePath, String propName) throws IOException {
	   Map<String, String> props = readProperties( propFilePath );
	   // Returns null both when the key is absent and when its value is null.
	   if (props != null && props.keySet().contains( propName ))
		   return props.get( propName );
	   return null;
}
   
   /**
    * Standard error is merged into standard out, so neither pipe can fill while the other is read.
    * The exit status is awaited but not checked.
    */
   public static void exec( String cmd) throws Exception {
	   Process proc = new ProcessBuilder(cmd.trim().split("\\s+")).redirectErrorStream(true).start();

       // Read the output

       BufferedReader in= new BufferedReader( new InputStreamReader( proc.getInputStream()));

       String s = null;

       while ((s = in.readLine()) != null)
           System.out.println(s);

       // The errors came with the output above
       in.close();
       proc.waitFor();
   }
   
   /**
    * The params as they are logged: the value of each key ending in "_PWD" is masked.
    */
   public static Map<String, Object> maskPasswords(Map<String, ?> params) {
       Map<String, Object> masked = new HashMap<String, Object>(params);
       masked.replaceAll((key, value) -> key.endsWith("_PWD") ? "********" : value);
       return masked;
   }
   
   /**
    * Returns the value of the first RDN, e.g. "cn=jdoe,ou=x" gives "jdoe". Because the split is on
    * "=" with no limit, "cn=a=b" yields only "a". Escaped commas are not handled.
    */
   public static String getRdnValue(String dn) throws IllegalArgumentException {
	   if (dn != null) {
	   String[] rdn = dn.split(",");
	   String[] cn;
	   // String.split never returns an empty array for a non-null input, so this else branch
	   // cannot be reached.
	   if (rdn.length > 0) {
			   cn = rdn[0].split("=");
			   if (cn.length > 1) {
				   return cn[1];
			   }
			   throw new IllegalArgumentException("String " + dn + " is not a valid dn");
	   } else {
		   throw new IllegalArgumentException("String " + dn + " is not a valid dn");
	   }
	   } else {
		   throw new IllegalArgumentException("oracle.iam.platform.utils.ldapconfig.Utils.getRdn: Input argument null");
	   }
	   
   }
   
   /**
    * Drops the last character, which assumes delimit is exactly one character. An empty array
    * makes substring(0,-1) throw StringIndexOutOfBoundsException.
    */
   public static String toString(String[] strArr, String delimit) {
	   
	   if (strArr == null)
		   return null;
	   
	   StringBuilder strBuilder = new StringBuilder();
	   
	   for (String element : strArr) {
		    strBuilder.append(element + delimit);
		}
	   
	   return strBuilder.toString().substring(0,strBuilder.toString().length()-1);
   }
   
   /**
    * Create an exception with the specified underlying cause and error code
    * @param cause   The underlying exception thrown
    * @param errCode The error code
    * @param errData The data associated the error code
    * @return the created exception
    */
   public static Exception createException ( Throwable cause,
                                             String errCode,
                                             Object[] errData )
   {
       return createException( cause, errCode, errData, LRB.DEFAULT );
   }

   /**
    * Create an exception with the specified underlying cause and error code
    * @param cause   The underlying exception thrown
    * @param errCode The error code
    * @param errData The data associated the error code
    * @param bundle  The ResourceBundle to use
    * @return the created exception
    */
   public static Exception createException ( Throwable cause,
                                             String errCode,
                                             Object[] errData,
                                             SuperResourceBundle bundle )
   {
       String message;
       if ( errData != null ) {
           message = bundle.getString( errCode, errData );
       }
       else {
           message = bundle.getString( errCode );
       }

       // The bundle text is wrapped as "code:message:data", e.g. "E1:bad:f.txt".
       message = getErrorMessage( message, errCode, errData );

       Exception ex;
       if ( cause != null ) {
           ex = new Exception( message, cause );
       }
       else {
           ex = new Exception( message );
       }

       return ex;

   }


   /**
    * Get the error message associated with the error code and error data
    * @param message The error message
    * @param errCode The error code
    * @param errData The data associated the error code
    * @return the formatted error message
    */
   public static String getErrorMessage ( String message, String errCode, Object[] errData )
   {
       // Top-level entries are separated by ":" and elements of a nested array by ","; Date values
       // are formatted with the default DateFormat. For example {"a", {"b","c"}} gives "a:b,c".
       StringBuilder msg = new StringBuilder();
       msg.append(errCode).append(":");
       msg.append( message ).append(":");

       if ( errData != null ) {
           int count = 0;
           for ( Object errDatum : errData ) {
               if ( errDatum instanceof Object[] ) {
                   int count1 = 0;
                   Object[] errors = (Object[])errDatum;
                   for ( Object error : errors ) {
                       msg.append( error instanceof Date
                                   ? DateFormat.getInstance().format(error)
                                   : error );

                       if ( ++count1 < errors.length ) {
                           msg.append( "," );
                       }
                   }
               }
               else {
                   msg.append( errDatum instanceof Date
                               ? DateFormat.getInstance().format(errDatum)
                               : errDatum );
               }

               if ( ++count < errData.length ) {
                   msg.append( ":" );
               }

           }
       }

       return msg.toString();
   }

   public static boolean isEmpty(String value) {
       if ( (value == null) || (value != null && value.length() == 0) ) {
          return true;
       }else {
    	  return false;
       }
   }
   
   /**
    * Returns an one dimensional array for a given key from a 2 dimensional array
    * @param type - String value to the found
    * @param inputArray - 2 dimensional array
    * @return 1 dimensional array of string
    */
   //First element will have the key
   public static String[] getArrayFrom2DArrayForType(String type, String[][] inputArray) {
   	
   	// The first row whose key matches, ignoring case, wins. Rows with only a key are skipped, and
   	// null is returned when nothing matches.
   	String[] outputArray = null;
   	for(String[] arr : inputArray) {
   		if(arr.length > 1 && arr[0].equalsIgnoreCase(type)) {
   			outputArray = new String[arr.length-1];
   			System.arraycopy(arr, 1, outputArray, 0, arr.length-1);
   			break;
   		}
   	}
   	
   	return outputArray;
   
   }

   /**
    * Returns the error message for a given key and input values 
    * @param key error message key
    * @param args array of values needs to be substituted in error message
    * @return error message as string
    */
   public static String getMessage(String key, Object... args) {
   	
   	return LRB.DEFAULT.getString(key, args);
   }
   
    /**
    * Returns true if Linux OS, false otherwise.
    */
   public static boolean isLinuxOS()
   {
      // Any OS name that lacks "WINDOWS" counts as Linux, macOS included. A missing os.name
      // property would throw NullPointerException.
      String osName = System.getProperty("os.name");
      if (osName.toUpperCase().contains("WINDOWS"))
      {
         return false;
      }
      else
      {
         return true;
      }
   }
   
   public static String getSensitiveString(String label) {
	    // System.console() is null when there is no interactive terminal, so these prompts need
	    // one to run.
	    Console console = System.console();
	    String pwd1=null;
		String pwd2=null;
		
		// Re-prompts until both entries match. pwd1 cannot be null here, so the fallback to an
		// empty string never applies.
		while(true) {
			Object[] name = {label};
	
			MessageFormat pwdMsg = new MessageFormat(getMessage("IAM-0079032"));
			MessageFormat pwdConfirmMsg = new MessageFormat(getMessage("IAM-0079033"));
	
			pwd1=new String(console.readPassword(pwdMsg.format(name)));
			pwd2=new String(console.readPassword(pwdConfirmMsg.format(name)));
			
			if (pwd1.equals(pwd2))
			{
				break;
			}
			
			System.out.println(getMessage("IAM-0079034"));
		}
		return (pwd1==null)?"":pwd1;
   }
   
   public static String getPasswordString(String label) {
	    Console console = System.console();
	    String pwd1=null;
		String pwd2=null;
		
		while(true) {
			Object[] name = {label};
	
			MessageFormat pwdMsg = new MessageFormat(getMessage("IAM-0079007"));
			MessageFormat pwdConfirmMsg = new MessageFormat(getMessage("IAM-0079008"));
	
			pwd1=new String(console.readPassword(pwdMsg.format(name)));
			pwd2=new String(console.readPassword(pwdConfirmMsg.format(name)));
			
			if (pwd1.equals(pwd2))
			{
				break;
			}
			
			System.out.println(getMessage("IAM-0079009"));
		}
		return (pwd1==null)?"":pwd1;
   }
   
   public static String getConsoleInput(String label) {
	   Console console = System.console();
	   String inputVal = null;
	   
	   Object[] name = {label};
	   // Reuses the same prompt key as getSensitiveString.
	   MessageFormat promptMsg = new MessageFormat(getMessage("IAM-0079032"));
	   inputVal = new String(console.readLine(promptMsg.format(name)));
	   return inputVal;
   }
   
   /**
    * <p>Reads the parameters from the command-line parameter file and stores them in the specified
    * <code>Map</code> object for returning to the caller.</p>
    *
    * @param fileName the file path to the command-line parameter file
    * @param destParams the map object to save the parameters
    * @throws Exception if the Map object is null or the passed file does not exist
    */
   public static void readParamsFromCmdLineFile(String fileName, Map<String, Object> destParams)
           throws Exception {

       int pos = -1;
       BufferedReader bReader = null;

       try {

           bReader = new BufferedReader(new FileReader(fileName));

           // ready() can return false before end of file on some streams, ending the read early.
           // readLine is trimmed before the null check, so the check never triggers.
           while (bReader.ready()) {

               String line = bReader.readLine().trim();

               // code to return back if line is null
               if (line == null)
                   return;

               // code to check if line is empty (or) whether the line is a comment
               // if it is so, just skip the line
               if ((line.length() == 0) || (line.charAt(0) == '#'))
                   continue;

               // get the key and value from each line
               pos = ((line.indexOf(':') != -1) ? line.indexOf(':') : line.indexOf('='));

               if (pos == -1)
                   throw new Exception("not valid property");

               String key = line.substring(0, pos).trim().toUpperCase();
               destParams.put(key, line.substring(pos + 1).trim());

           } // end while()
       }
       catch (FileNotFoundException e) {
           throw new Exception(
                   Utils.createException(e, "IAM-0079010",
                           new String[]{fileName}));
       }
       catch (Exception e) {
           // Every other failure, including "not valid property", is wrapped as the read-error
           // code for this file.
           throw new Exception(
                   Utils.createException(e, "IAM-0079011", new String[]{fileName}));
       } finally {
           // close the file if it is already open
           if (bReader != null) {
               try {
                   bReader.close();
               }
               catch (IOException ignored) {
               }
           }

       }
   }
   
   public static boolean isFileExists(String filePathString) {
       boolean isFileExists = false;
       Path path = Paths.get(filePathString);
       if (Files.exists(path) && Files.isRegularFile(path))
           isFileExists = true;
       // Every check is logged, and so also goes to the LOG_FILE file.
       log("Utils.log::isFileExists():"+filePathString + " ? " + isFileExists);
       return isFileExists;
   }
   
   public static boolean isDirExists(String dirPathString) {
       boolean isDirExists = false;
       Path path = Paths.get(dirPathString);
       if (Files.exists(path) && Files.isDirectory(path))
           isDirExists = true;
       log("Utils.log::isDirExists():"+dirPathString + " ? " + isDirExists);
       return isDirExists;
   }
}
