package com.amazon.shell;

import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Starts s3rver from stubs/node_modules on a free port, once for all tests, and points the S3
 * client at it through the system property s3.port.
 */
class TestS3rver {
  private static String port_;

  static synchronized String port() throws Exception {
    if (port_ == null) {
      try (ServerSocket socket = new ServerSocket(0)) {
        port_ = String.valueOf(socket.getLocalPort());
      }
      Process server = new ProcessBuilder("node", "stubs/node_modules/s3rver/bin/s3rver.js",
          "-d", Files.createTempDirectory("s3rver").toString(), "-p", port_,
          "--allow-mismatched-signatures").redirectOutput(Redirect.DISCARD)
          .redirectError(Redirect.INHERIT).start();
      Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
      for (int tries = 0; ; tries++) {
        try (Socket socket = new Socket("localhost", Integer.parseInt(port_))) {
          break;
        } catch (IOException e) {
          if (tries == 100) {
            throw e;
          }
          Thread.sleep(100);
        }
      }
      System.setProperty("s3.port", port_);
    }
    return port_;
  }
}
