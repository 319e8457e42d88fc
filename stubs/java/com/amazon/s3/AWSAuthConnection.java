/*
 * Unlike the S3 library's class, whose two-key constructor talks to the Amazon S3 endpoint and
 * which has constructors taking a host and port, no constructor here takes a host, port or secure
 * flag; the port comes only from s3.port, read again on every request.
 */
package com.amazon.s3;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the S3 client: path-style HTTP requests, signed with AWS signature version 2, to
 * the S3 server on this machine (s3rver, started from stubs/). The server is localhost:4568
 * unless the system property s3.port names another port.
 */
public class AWSAuthConnection {
  private String awsAccessKeyId_;
  private String awsSecretAccessKey_;
  private List<String> userTokens_;

  public AWSAuthConnection(String awsAccessKeyId, String awsSecretAccessKey) {
    this(awsAccessKeyId, awsSecretAccessKey, null);
  }

  /** With user tokens, every request carries them, comma-joined, in x-amz-security-token. */
  public AWSAuthConnection(String awsAccessKeyId, String awsSecretAccessKey,
      List<String> userTokens) {
    awsAccessKeyId_ = awsAccessKeyId;
    awsSecretAccessKey_ = awsSecretAccessKey;
    userTokens_ = userTokens;
  }

  public Response createBucket(String bucket, Map<String, List<String>> headers)
      throws IOException {
    return new Response(request("PUT", "/" + bucket, "", headers, null));
  }

  public Response deleteBucket(String bucket, Map<String, List<String>> headers)
      throws IOException {
    return new Response(request("DELETE", "/" + bucket, "", headers, null));
  }

  public ListBucketResponse listBucket(String bucket, String prefix, String marker,
      Integer maxKeys, Map<String, List<String>> headers) throws IOException {
    String query = "";
    String[][] params = { { "prefix", prefix }, { "marker", marker },
        { "max-keys", maxKeys == null ? null : maxKeys.toString() } };
    for (String[] param : params) {
      if (param[1] != null) {
        query += (query.isEmpty() ? "?" : "&") + param[0] + "="
            + URLEncoder.encode(param[1], StandardCharsets.UTF_8);
      }
    }
    return new ListBucketResponse(request("GET", "/" + bucket, query, headers, null));
  }

  public ListAllMyBucketsResponse listAllMyBuckets(Map<String, List<String>> headers)
      throws IOException {
    return new ListAllMyBucketsResponse(request("GET", "/", "", headers, null));
  }

  public Response put(String bucket, String key, S3Object object,
      Map<String, List<String>> headers) throws IOException {
    // object.metadata is not sent here, while the S3 library's put sends it as x-amz-meta-
    // headers.
    return new Response(request("PUT", "/" + bucket + "/" + key, "", headers, object.data));
  }

  public GetResponse get(String bucket, String key, Map<String, List<String>> headers)
      throws IOException {
    return new GetResponse(request("GET", "/" + bucket + "/" + key, "", headers, null));
  }

  public Response delete(String bucket, String key, Map<String, List<String>> headers)
      throws IOException {
    return new Response(request("DELETE", "/" + bucket + "/" + key, "", headers, null));
  }

  private HttpURLConnection request(String method, String resource, String query,
      Map<String, List<String>> headers, byte[] data) throws IOException {
    URL url = new URL("http://localhost:" + System.getProperty("s3.port", "4568") + resource
        + query);
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod(method);
    Map<String, List<String>> all = new TreeMap<String, List<String>>();
    if (headers != null) {
      all.putAll(headers);
    }
    if (userTokens_ != null) {
      all.put("x-amz-security-token", List.of(String.join(",", userTokens_)));
    }
    all.put("Date", List.of(DateTimeFormatter.RFC_1123_DATE_TIME.format(
        ZonedDateTime.now(ZoneOffset.UTC))));
    for (Map.Entry<String, List<String>> header : all.entrySet()) {
      connection.setRequestProperty(header.getKey(), String.join(",", header.getValue()));
    }
    connection.setRequestProperty("Authorization",
        "AWS " + awsAccessKeyId_ + ":" + sign(method, resource, all));
    if (data != null) {
      connection.setDoOutput(true);
      connection.setFixedLengthStreamingMode(data.length);
      try (OutputStream out = connection.getOutputStream()) {
        out.write(data);
      }
    }
    return connection;
  }

  /**
   * Signs the verb, Content-MD5, Content-Type, Date, the x-amz- headers and the resource with
   * HMAC-SHA1 under the secret key. Sorted by lower-case name, the x-amz- headers come last.
   */
  private String sign(String method, String resource, Map<String, List<String>> headers)
      throws IOException {
    Map<String, String> signed = new TreeMap<String, String>();
    signed.put("content-md5", "");
    signed.put("content-type", "");
    for (Map.Entry<String, List<String>> header : headers.entrySet()) {
      String name = header.getKey().toLowerCase(Locale.ROOT);
      if (signed.containsKey(name) || name.equals("date") || name.startsWith("x-amz-")) {
        signed.put(name, String.join(",", header.getValue()));
      }
    }
    StringBuilder toSign = new StringBuilder(method + "\n");
    for (Map.Entry<String, String> header : signed.entrySet()) {
      String name = header.getKey();
      toSign.append(name.startsWith("x-amz-") ? name + ":" : "").append(header.getValue())
          .append("\n");
    }
    toSign.append(resource);
    try {
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(new SecretKeySpec(awsSecretAccessKey_.getBytes(StandardCharsets.UTF_8),
          "HmacSHA1"));
      return Base64.getEncoder().encodeToString(
          mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
  }
}
