package com.amazonaws.ls;

/** Stand-in for the licence service client: it always refuses activation. */
public class AmazonLSConfig {
  private String serviceURL_;

  public void setServiceURL(String serviceURL) {
    serviceURL_ = serviceURL;
  }
}
