package com.amazon.s3;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** Stand-in for the S3 client's object download: on 200, object holds the body. */
public class GetResponse extends Response {
  public S3Object object;

  public GetResponse(HttpURLConnection connection) throws IOException {
    super(connection);
    if (connection.getResponseCode() == 200) {
      try (InputStream in = connection.getInputStream()) {
        object = new S3Object(in.readAllBytes(), null);
      }
    }
  }
}
