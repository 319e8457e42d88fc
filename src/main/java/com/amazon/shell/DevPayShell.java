package com.amazon.shell;

import com.amazon.credentials.CredentialStoreException;
import com.amazon.credentials.FileCredentialStore;
import com.amazonaws.ls.AmazonLSException;

import java.util.Scanner;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * The DevPayShell class presents a command line interface to an AmazonS3
 * endpoint.  It runs in three modes: developer, desktop or
 * webapp.  
 */
public class DevPayShell {

  private Services services_;
  // One scanner for all of standard input, so that input it has buffered is not lost.
  private final Scanner scanner_ = new Scanner(System.in);
  private static final String PROMPT_ = "> ";
  
  // Product token of this sample application.
  private static final String PRODUCT_TOKEN = "{ProductToken}YOUR_PRODUCT_TOKEN"; 

  private static final String LOG4J_PROPERTIES = "log4j.properties";
  private static final String DEBUG_LOG4J_PROPERTIES = "debug.properties";
  private static final String WEB_CREDENTIAL_FILE = "DevPayWebAppCredentialsJava.xml";
  private static final String DESKTOP_CREDENTIAL_FILE = "DevPayDesktopCredentialsJava.xml";
  private static final int ERROR_EXIT_CODE = 1;
  private static final Logger log_ = Logger.getLogger(DevPayShell.class);

  private enum AppType { developer, desktop, web };
    
  /**
   * Constructor takes an AppType which configures it to one of three run 
   * configurations: "developer", "desktop", and "webapp".  For desktop and
   * webapp modes we attempt to initialize security credentials and user
   * token from FileCredentialStore.
   */
  public DevPayShell(AppType runAs) {
    FileCredentialStore store = null;
    String passphrase = null;
    String userToken = null;
    String accessKeyId = null;
    String secretAccessKey = null;

    // Desktop mode reads the keys and user token from its store. Web mode reads only the user
    // token here, because the keys are typed in below.
    if (runAs == AppType.desktop || runAs == AppType.web) {
      System.out.print("Please enter your application password: ");
      passphrase = scanner_.next();
      try {
        if (runAs == AppType.web) {
          store = new FileCredentialStore(passphrase, WEB_CREDENTIAL_FILE);
        } else {
          store = new FileCredentialStore(passphrase, DESKTOP_CREDENTIAL_FILE);
          accessKeyId = store.getAccessKeyId();
          secretAccessKey = store.getSecretAccessKey();
        }
      } catch(CredentialStoreException cse) {
        log_.error("There was an error reading the Credential Store: ",cse);
        // The process ends here on a store error, so store is non-null when the token is read
        // below.
        System.exit(ERROR_EXIT_CODE);
      }
      log_.debug("Got back from credential store: " + store);
      // If the store has no user token, userToken stays null, and the activation block below runs.
      userToken = store.getUserToken();
    }

    // Web and developer modes always prompt for keys. Desktop mode gets them from its store or
    // from activation.
    if(runAs == AppType.web || runAs == AppType.developer) {
      // Get access key id and secret
      System.out.print("Access Key Id: ");
      accessKeyId = scanner_.next();
      System.out.print("Secret Access Key: ");
      secretAccessKey = scanner_.next();
    }

    // Activation runs only when the store gave no user token. The token written here is what the
    // store returns on later runs with the same file and passphrase.
    if((runAs == AppType.web || runAs == AppType.desktop) && userToken == null) {
      // Get activation key and call AmazonLS to obtain a user token based on
      // the specific product token hardcoded into this sample app
      System.out.print("Activation key: ");
      String activationKey = scanner_.next();
      try {
        if (runAs == AppType.web) {
          userToken = Services.activateHostedProduct(accessKeyId, secretAccessKey,
              activationKey, PRODUCT_TOKEN);
          // Write the user token back to the credential store
          store = new FileCredentialStore(passphrase, WEB_CREDENTIAL_FILE);
          store.setUserToken(userToken);
          store.store();
        } else {
          // Desktop activation returns the key pair as well as the token, so the user is never
          // asked for keys. All three values are saved together.
          Credentials credentials = Services.activateDesktopProduct(
              activationKey, PRODUCT_TOKEN);
          store = new FileCredentialStore(passphrase, DESKTOP_CREDENTIAL_FILE);
          userToken = credentials.getUserToken();
          accessKeyId = credentials.getAWSAccessKeyId();
          secretAccessKey = credentials.getSecretAccessKey();
          store.setUserToken(userToken);
          store.setAccessKeyId(accessKeyId);
          store.setSecretAccessKey(secretAccessKey);
          store.store();
        }
      } catch(AmazonLSException amlse) {
        log_.error("There was an error while communicating with AmazonLS: ", amlse);
        System.exit(ERROR_EXIT_CODE);
      } catch(CredentialStoreException cse) {
        log_.error("There was an error writing to the Credential Store: ", cse);
        System.exit(ERROR_EXIT_CODE);
      }
    }

    if(log_.isDebugEnabled()) {
      log_.debug("Using Access Key Id: " + accessKeyId);
      // The secret itself is never logged. Only whether it is null shows.
      log_.debug("Using Secret Key: " + (secretAccessKey == null ? null : "********"));
    }
    // Developer mode never sets a user token, so it always gets a plain connection. The other
    // modes reach here with a token and sign with both DevPay tokens.
    if (userToken == null) {
      services_ = new Services(accessKeyId, secretAccessKey);
    } else {
      if(log_.isDebugEnabled()) {
        log_.debug("Using User Token: " + userToken);
        log_.debug("Using Product Token: " + PRODUCT_TOKEN);
      }
      services_ = new Services(accessKeyId, secretAccessKey, 
        userToken, PRODUCT_TOKEN);
    }
  }

  /**
   * Main run loop.
   */
  public void run() {
    boolean finished = false;

    while (!finished) {
      System.out.print(PROMPT_);
      String input = scanner_.nextLine();
      // Empty lines are skipped without a call. The loop ends only when processS3Operation reports
      // exit.
      if (input.length() > 0) {
         finished = services_.processS3Operation(input);
      }
    }
  }

  public static void printHelpAndExit() {
    System.out.println("Usage: " + DevPayShell.class.getName() 
      + " [apptype] [options]\n" 
      + "  Valid application types:\n" 
      + "    --developer    Run the application as a developer\n" 
      + "    --web          Run the application as a DevPay webapp\n" 
      + "    --desktop      Run the application as a DevPay desktop app\n"
      + "  Valid options:\n"
      + "    --debug        Turns debug on\n"
      + "    --help         Show this help and exit");
    // This exits with ERROR_EXIT_CODE even when help was asked for.
    System.exit(ERROR_EXIT_CODE);
  }

  /**
   * main sets up logging, validates command line arguments, and creates a new
   * DevPayShell
   */
  public static void main(String args[]) {

    // Desktop is the mode when no app type flag is given.
    AppType runAs = AppType.desktop;

    String logPropertiesFile = LOG4J_PROPERTIES;

    // Flags are read in order, so the last app type wins: "--developer --web" runs as web. An
    // unknown argument prints usage and exits before logging is set up.
    for (String arg : args) {
      if (arg.equalsIgnoreCase("--debug")) {
        logPropertiesFile = DEBUG_LOG4J_PROPERTIES;
      } else if (arg.equalsIgnoreCase("--developer")) {
        runAs = AppType.developer;
      } else if (arg.equalsIgnoreCase("--desktop")) {
        runAs = AppType.desktop;
      } else if (arg.equalsIgnoreCase("--web")) {
        runAs = AppType.web;
      } else if (arg.equalsIgnoreCase("--help") || arg.equalsIgnoreCase("-h")) {
        printHelpAndExit();
      } else {
        System.out.println(arg + " is an unrecognized option");
        printHelpAndExit();
      }
    }

    // Logging is configured before the shell is built, so the constructor's debug output follows
    // the chosen properties file.
    PropertyConfigurator.configure(logPropertiesFile);

    // Any exception from construction or the run loop ends the program with only a stack trace.
    try {
      new DevPayShell(runAs).run();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
