package com.amazon.s3;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

/** Stand-in for the S3 client's listing of buckets: on 200, entries holds the bucket names. */
public class ListAllMyBucketsResponse extends Response {
  public List<String> entries;

  public ListAllMyBucketsResponse(HttpURLConnection connection) throws IOException {
    super(connection);
    entries = elementTexts("Name");
  }
}
