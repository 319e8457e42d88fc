/*
 * Holds a user token, access key id and secret access key, read-only after construction, so
 * desktop activation can return all three as one value.
 */
package com.amazon.shell;

public class Credentials {
  private String userToken_;
  private String awsAccessKeyId_;
  private String secretAccessKey_;


  public Credentials(String userToken, String accessKeyId, String secretKey) {
    userToken_ = userToken;
    awsAccessKeyId_ = accessKeyId;
    secretAccessKey_ = secretKey;
  }

  public String getUserToken() {
    return userToken_;
  }

  public String getAWSAccessKeyId() {
    return awsAccessKeyId_;
  }

  public String getSecretAccessKey() {
    return secretAccessKey_;
  }

}
