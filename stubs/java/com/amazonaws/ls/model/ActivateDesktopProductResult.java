package com.amazonaws.ls.model;

/** Stand-in for the licence service client: it always refuses activation. */
public class ActivateDesktopProductResult {
  private String userToken_;
  private String awsAccessKeyId_;
  private String secretAccessKey_;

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
