package com.amazon.s3;

import java.util.List;
import java.util.Map;

/** Stand-in for the S3 client's object: its bytes and its metadata. */
public class S3Object {
  public byte[] data;
  public Map<String, List<String>> metadata;

  public S3Object(byte[] data, Map<String, List<String>> metadata) {
    this.data = data;
    this.metadata = metadata;
  }
}
