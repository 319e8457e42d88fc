/*
 * Turns one line of shell input into a call on an S3 connection and prints the result, and
 * separately wraps the AmazonLS activation calls. A constructor builds the one AWSAuthConnection
 * that every later processS3Operation call reuses, adding user and product tokens when a user
 * token is given. Each static activation method builds its own AmazonLS client, sends one request
 * and unpacks the result. processS3Operation prints a message for each failure it catches and
 * returns true only for exit, so the caller's loop keeps going after errors.
 */
package com.amazon.shell;

import com.amazon.s3.AWSAuthConnection;
import com.amazon.s3.GetResponse;
import com.amazon.s3.ListAllMyBucketsResponse;
import com.amazon.s3.ListBucketResponse;
import com.amazon.s3.Response;
import com.amazon.s3.S3Object;
import com.amazonaws.ls.AmazonLS;
import com.amazonaws.ls.AmazonLSConfig;
import com.amazonaws.ls.AmazonLSException;
import com.amazonaws.ls.http.AmazonLSQuery;
import com.amazonaws.ls.model.ActivateDesktopProduct;
import com.amazonaws.ls.model.ActivateDesktopProductResponse;
import com.amazonaws.ls.model.ActivateDesktopProductResult;
import com.amazonaws.ls.model.ActivateHostedProduct;
import com.amazonaws.ls.model.ActivateHostedProductResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * The Services class encapsulates the action of processing requests from the 
 * shell.  It can be used as a way to make standard S3 requests or 
 * standard AmazonLS requests.
 */
public class Services {

  /**
   * Commands that can be sent from through the Services' S3 services.
   */
  public enum S3Operations {
    /**
     * These constant names are the command words: valueOf matches the first input token exactly,
     * so createbucket is rejected while createBucket works.
     */
    createBucket, listBucket, deleteBucket, createObject, listObject, 
    deleteObject, listAllMyBuckets, help, exit
  };

  private static final Logger log_ = Logger.getLogger(Services.class);
  /**
   * Set once by a constructor and used by every command handled afterwards.
   */
  private AWSAuthConnection conn_;
  private static final String AMAZON_LS_ENDPOINT = 
      "https://ls.amazonaws.com";


  /**
   * Alternate constructor.
   */
  public Services(String accessKeyId, String secretAccessKey) {
    // A null user token sends construction down the branch that adds no tokens.
    this(accessKeyId, secretAccessKey, null, null);
  }

  /**
   * Constructor with an access key and secret, and optionally a user token
   * and product token.
   */
  public Services(String accessKeyId, String secretAccessKey,
      String userToken, String productToken) {

    // Only the user token picks the branch; the product token is added as given, even if null.
    if (userToken != null) {
      List<String> userTokens = new ArrayList<String>();
      userTokens.add(userToken);
      userTokens.add(productToken);
      // The list holds the user token followed by the product token.
      conn_ = new AWSAuthConnection(accessKeyId, secretAccessKey, userTokens);
    } else {
      conn_ = new AWSAuthConnection(accessKeyId, secretAccessKey);
    }
  }

  /**
   * Creates an AmazonLS instance for the ls.amazonaws.com endpoint
   */
  private static AmazonLS getAmazonLsService(String accessKeyId, String secretAccessKey) {
    // Each call builds a fresh config and client; nothing is kept between activations.
    AmazonLSConfig config = new AmazonLSConfig();
    config.setServiceURL(AMAZON_LS_ENDPOINT);
    return new AmazonLSQuery(accessKeyId, secretAccessKey, config);
  }

  /**
   * Invoke the AmazonLS service ActivateHostedProduct API and return the 
   * resulting user token
   */
  public static String activateHostedProduct(String accessKeyId,
      String secretAccessKey, String activationKey, String productToken)
      throws AmazonLSException {

    // The caller's own keys sign this request, and any service failure reaches the caller as
    // AmazonLSException.
    AmazonLS service = getAmazonLsService(accessKeyId, secretAccessKey);
    ActivateHostedProductResponse response = service
        .activateHostedProduct(new ActivateHostedProduct().withActivationKey(
            activationKey).withProductToken(productToken));
    // Only the user token is returned; the caller keeps its own access key and secret.
    return response.getActivateHostedProductResult().getUserToken();
  }

  /**
   * Invoke the AmazonLS service ActivateDesktopProduct API and return the 
   * resulting user token, AWS access key and secret key
   */
  public static Credentials activateDesktopProduct(String activationKey, String productToken)
      throws AmazonLSException {

    AmazonLS service = getAmazonLsService("dummy", "dummy");
    ActivateDesktopProductResponse response = service
        .activateDesktopProduct(new ActivateDesktopProduct().withActivationKey(
            activationKey).withProductToken(productToken));
    // The result carries the user token and both keys, which desktop mode needs to store together.
    ActivateDesktopProductResult result = response.getActivateDesktopProductResult();
    return new Credentials(result.getUserToken(),
        result.getAWSAccessKeyId(), result.getSecretAccessKey());
  }

  /**
   * Process S3 operations for the command shell.
   */
  public boolean processS3Operation(String input) {
    boolean done = false;
    String commandName = "";
    // Defaulting to help keeps the error messages meaningful before valueOf runs: input of only
    // spaces makes nextToken throw at once, and the user sees "Invalid parameters for help".
    S3Operations command = S3Operations.help;
    try {
      // Splits on whitespace only, so names or paths containing spaces cannot be given; tokens
      // beyond those a command needs are ignored.
      StringTokenizer st = new StringTokenizer(input);
      commandName = st.nextToken();
      // An unknown word throws IllegalArgumentException, and commandName still holds it for the
      // message below.
      command = S3Operations.valueOf(commandName);

      switch (command) {
      case createBucket: {
        // A missing argument makes nextToken throw NoSuchElementException, reported as invalid
        // parameters; this holds for every nextToken below.
        String bucketName = st.nextToken();

        Response res = conn_.createBucket(bucketName, null);
        System.out.println(res.connection.getResponseMessage());
      }
        break;

      case listBucket: {
        String bucketName = st.nextToken();
        ListBucketResponse res = conn_.listBucket(bucketName, null, null,
            null, null);

        if (res.connection.getResponseCode() == 200) {
          System.out.println(res.entries);
        } else {
          System.out.println(res.connection.getResponseMessage());
        }
      }
        break;

      case deleteBucket: {
        String bucketName = st.nextToken();

        Response res = conn_.deleteBucket(bucketName, null);
        // A successful delete answers 204, so nothing is printed on success.
        if (res.connection.getResponseCode() != 204) {
          System.out.println(res.connection.getResponseMessage());
        }
      }
        break;

      case createObject: {
        String bucketName = st.nextToken();
        String objectName = st.nextToken();
        // The file is read before any request is sent, so a missing or unreadable file ends the
        // command with an IOException and no upload.
        byte[] fileContents = getLocalFileContents(st.nextToken());

        S3Object object = new S3Object(fileContents, null);
        // Every upload is labelled text/plain, whatever the file holds.
        Map<String, List<String>> metadata = new TreeMap<String, List<String>>();
        metadata.put("Content-Type",
            Arrays.asList(new String[] { "text/plain" }));

        Response res = conn_.put(bucketName, objectName, object, 
            metadata);

        System.out.println(res.connection.getResponseMessage());
      }
        break;

      case listObject: {
        String bucketName = st.nextToken();
        String objectName = st.nextToken();
        Map<String, List<String>> headers = null;

        GetResponse res = conn_.get(bucketName, objectName, headers);

        if (res.connection.getResponseCode() != 200) {
          System.out.println(res.connection.getResponseMessage());
        } else {
          S3Object object = res.object;
          if (object != null) {
            // Decodes the bytes with the platform default charset.
            System.out.println(new String(object.data));
          } else {
            System.out.println("Object empty");
          }
        }
      }
        break;

      case deleteObject: {
        String bucketName = st.nextToken();
        String objectName = st.nextToken();
        Map<String, List<String>> headers = null;

        Response res = conn_.delete(bucketName, objectName, headers);

        if (res.connection.getResponseCode() != 204) {
          System.out.println("Error: "
              + res.connection.getResponseMessage());
        }
      }
        break;

      case listAllMyBuckets: {
        ListAllMyBucketsResponse res = conn_.listAllMyBuckets(null);
        if (res.connection.getResponseCode() == 200) {
          System.out.println(conn_.listAllMyBuckets(null).entries);
        } else {
          System.out.println(res.connection.getResponseMessage());
        }
      }
        break;

      case help:
        printS3Help();
        break;

      case exit:
        done = true;
        break;

      default:
        printS3Help();
      }

    } catch (IllegalArgumentException iae) {
      System.out.println(commandName + " is an invalid operation.");
    } catch (NoSuchElementException nsee) {
      System.out.println("Invalid parameters for " + command);
    } catch (MalformedURLException mue) {
      // MalformedURLException is a subclass of IOException, so its handler must come first; both
      // log the exception only at debug level.
      System.out.println("Error during " + command);
      log_.debug(mue);
    } catch (IOException ioe) {
      System.out.println("Error during " + command);
      log_.debug(ioe);
    }
    return done;
  }

  /**
   * print out the S3 commands available.
   */
  public void printS3Help() {
    System.out
        .println("Command Options:\ncreateBucket <bucket name>\nlistBucket <bucket name>\n"
            + "deleteBucket <bucket name>\ncreateObject <bucket name> <object name> < file name>\n"
            + "deleteObject <bucket name> <object name>\nlistObject <bucket name> <object name>\nlistAllMyBuckets\nexit");
  }

  /**
   * load the contents of a local file into byte[].
   */
  private static byte[] getLocalFileContents(String fileName)
      throws IOException {
    File file = new File(fileName);
    // Opened before the try, so a failed open has nothing to close and its exception goes straight
    // to the caller.
    FileInputStream fis = new FileInputStream(file);

    byte[] fileContents = new byte[(int) file.length()];
    try {
      int offset = 0;
      // read may return fewer bytes than asked, so the loop advances the offset: a 10-byte file
      // read as 6 then 4 bytes fills 0-5 then 6-9. If read returns -1 early, the rest of the
      // buffer stays zero.
      while (offset < fileContents.length) {
        int count = fis.read(fileContents, offset, fileContents.length - offset);
        if (count == -1)
          break;
        offset += count;
      }
    } finally {
      // Closing in finally releases the file even when a read throws.
      fis.close();
    }
    return fileContents;
  }

}
