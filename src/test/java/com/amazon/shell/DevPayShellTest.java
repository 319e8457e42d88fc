/*
 * Each test launches DevPayShell in a child JVM with this JVM's java binary and class path, writes
 * all of stdin in one go, closes it, then reads the combined output before checking the exit code.
 * The shared state is the temporary folder made before each test, which is the child's working
 * directory, so a credential file a test writes there sits in the shell's working directory. Exit
 * code 1 marks the usage, refusal and error paths, and 0 the developer session that ends with
 * exit.
 */
package com.amazon.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.credentials.FileCredentialStore;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs the shell as a separate process, as a user does, in a folder of its own that holds the
 * logging properties.
 */
public class DevPayShellTest {
  private Path dir_;

  @Before
  public void makeFolder() throws Exception {
    dir_ = Files.createTempDirectory("devpayshell");
    // The files are copied from this test's working directory; if either is missing, Files.copy
    // throws and the test fails in setup.
    for (String name : new String[] { "log4j.properties", "debug.properties" }) {
      Files.copy(Paths.get(name), dir_.resolve(name));
    }
  }

  private Process start(String... args) throws Exception {
    // If no test has started s3rver yet, the property is unset and the child gets the text null as
    // s3.port.
    List<String> command = new ArrayList<String>(List.of(
        Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"),
        "-Ds3.port=" + System.getProperty("s3.port"), DevPayShell.class.getName()));
    command.addAll(List.of(args));
    // Merging stderr into stdout gives one string, in the order the shell wrote it, for the
    // assertions to search.
    return new ProcessBuilder(command).directory(dir_.toFile()).redirectErrorStream(true).start();
  }

  /** Sends all input at once, and returns what the shell printed once it has exited with 1. */
  private String runAndFail(String input, String... args) throws Exception {
    Process shell = start(args);
    // Closing stdin gives the shell end of input, so it cannot wait forever for another line.
    try (OutputStream in = shell.getOutputStream()) {
      in.write(input.getBytes(StandardCharsets.UTF_8));
    }
    // Reading to end of stream before waitFor keeps the child from blocking on a full output pipe.
    String output = new String(shell.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(output, 1, shell.waitFor());
    return output;
  }

  @Test(timeout = 60000)
  public void helpAndUnknownOptionPrintUsageAndExitWithOne() throws Exception {
    String usage = "Usage: com.amazon.shell.DevPayShell [apptype] [options]";
    assertTrue(runAndFail("", "--help").startsWith(usage));
    // The unknown option is reported on its own line, followed by the same usage text.
    assertTrue(runAndFail("", "--developer", "--bogus")
        .startsWith("--bogus is an unrecognized option\n" + usage));
  }

  @Test(timeout = 60000)
  public void desktopAndWebActivationIsRefused() throws Exception {
    String refusal = "ERROR DevPayShell - There was an error while communicating with AmazonLS";
    // Prompts print without newlines, so they run together right before the error logged when
    // AmazonLSQuery refuses the activation.
    String output = runAndFail("secret\nactivation\n", "--desktop");
    assertTrue(output, output.startsWith("Please enter your application password: "
        + "Activation key: " + refusal));
    output = runAndFail("secret\nS3RVER\nS3RVER\nactivation\n", "--web");
    assertTrue(output, output.startsWith("Please enter your application password: "
        + "Access Key Id: Secret Access Key: Activation key: " + refusal));
  }

  @Test(timeout = 60000)
  public void wrongPassphraseForTheStoreExitsWithOne() throws Exception {
    // Sealed under the passphrase right, so the shell, given wrong on stdin, fails the GCM tag
    // check while reading this file.
    FileCredentialStore store = new FileCredentialStore("right",
        new File(dir_.toFile(), "DevPayWebAppCredentialsJava.xml").getPath());
    store.setUserToken("token");
    store.store();
    String output = runAndFail("wrong\n", "--web");
    assertTrue(output, output.contains("There was an error reading the Credential Store"));
  }

  @Test(timeout = 60000)
  public void developerModeRunsCommandsWithDebugLogging() throws Exception {
    // Starts s3rver and sets s3.port before start() copies that property into the child's command
    // line.
    TestS3rver.port();
    Process shell = start("--developer", "--debug");
    // The keys and the commands are piped in at once.
    try (OutputStream in = shell.getOutputStream()) {
      in.write("S3RVER\nS3RVER\ncreateBucket developer-bucket\nlistAllMyBuckets\nexit\n"
          .getBytes(StandardCharsets.UTF_8));
    }
    String printed = new String(shell.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(printed, 0, shell.waitFor());
    assertTrue(printed, printed.contains("DEBUG DevPayShell - Using Access Key Id: S3RVER"));
    // Each command's output follows the "> " prompt, so OK is the createBucket reply and the
    // bracketed list the bucket listing.
    assertTrue(printed, printed.contains("> OK\n> [") && printed.contains("developer-bucket"));
  }
}
