package com.amazonaws.ls.model;

/** Stand-in for the licence service client: it always refuses activation. */
public class ActivateHostedProductResult {
  private String userToken_;

  public String getUserToken() {
    return userToken_;
  }
}
