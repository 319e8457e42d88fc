package com.amazonaws.ls.model;

/** Stand-in for the licence service client: it always refuses activation. */
public class ActivateHostedProduct {
  private String activationKey_;
  private String productToken_;

  public ActivateHostedProduct withActivationKey(String activationKey) {
    activationKey_ = activationKey;
    return this;
  }

  public ActivateHostedProduct withProductToken(String productToken) {
    productToken_ = productToken;
    return this;
  }
}
