package com.amazon.s3;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

/** Stand-in for the S3 client's bucket listing: on 200, entries holds the object keys. */
public class ListBucketResponse extends Response {
  public List<String> entries;

  public ListBucketResponse(HttpURLConnection connection) throws IOException {
    super(connection);
    entries = elementTexts("Key");
  }
}
