/*
 * Each command goes through processS3Operation while System.out is swapped for a buffer, so a test
 * sees just what that command printed, trimmed. Every command but exit must return false. All
 * tests share one Services, with the S3RVER keys, against the single s3rver that TestS3rver
 * starts, so buckets made by one test remain for the others.
 */
package com.amazon.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sends shell commands through Services to s3rver and checks what they print.
 */
public class ServicesTest {
  private static final Services services_ = new Services("S3RVER", "S3RVER");

  @BeforeClass
  public static void startServer() throws Exception {
    TestS3rver.port();
  }

  private static String run(Services services, String input) {
    PrintStream stdout = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Autoflush sends each println straight into the buffer.
    System.setOut(new PrintStream(printed, true));
    try {
      assertFalse(services.processS3Operation(input));
    } finally {
      // Restoring in finally keeps a failed assertion from leaving System.out redirected for later
      // tests.
      System.setOut(stdout);
    }
    return printed.toString().trim();
  }

  @Test
  public void bucketAndObjectLifecycle() throws Exception {
    Path file = Files.createTempFile("object", ".txt");
    Files.writeString(file, "hello from a file");
    assertEquals("OK", run(services_, "createBucket lifecycle-bucket"));
    assertEquals("OK", run(services_, "createObject lifecycle-bucket notes.txt " + file));
    assertEquals("[notes.txt]", run(services_, "listBucket lifecycle-bucket"));
    assertEquals("hello from a file", run(services_, "listObject lifecycle-bucket notes.txt"));
    assertTrue(run(services_, "listAllMyBuckets").contains("lifecycle-bucket"));
    // The bucket still holds notes.txt, so the server answers Conflict; once the object is
    // deleted, the bucket delete prints nothing.
    assertEquals("Conflict", run(services_, "deleteBucket lifecycle-bucket"));
    assertEquals("", run(services_, "deleteObject lifecycle-bucket notes.txt"));
    assertEquals("", run(services_, "deleteBucket lifecycle-bucket"));
    assertEquals("Not Found", run(services_, "listBucket lifecycle-bucket"));
  }

  @Test
  public void serverErrorsArePrinted() {
    assertEquals("OK", run(services_, "createBucket taken-bucket"));
    assertEquals("Conflict", run(services_, "createBucket taken-bucket"));
    assertEquals("Not Found", run(services_, "listObject taken-bucket missing-key"));
    // A Services with an access key id the server does not know gets Forbidden.
    assertEquals("Forbidden", run(new Services("WRONG", "S3RVER"), "listAllMyBuckets"));
  }

  @Test
  public void commandErrorsArePrinted() {
    assertEquals("Error during createObject",
        run(services_, "createObject taken-bucket key no-such-local-file"));
    assertEquals("createbucket is an invalid operation.", run(services_, "createbucket name"));
    assertEquals("Invalid parameters for createBucket", run(services_, "createBucket"));
    assertTrue(run(services_, "help").startsWith("Command Options:"));
    // Called directly because run() asserts false, while exit returns true.
    assertTrue(services_.processS3Operation("exit"));
  }
}
