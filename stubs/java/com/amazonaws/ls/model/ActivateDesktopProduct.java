package com.amazonaws.ls.model;

/** Stand-in for the licence service client: it always refuses activation. */
public class ActivateDesktopProduct {
  private String activationKey_;
  private String productToken_;

  public ActivateDesktopProduct withActivationKey(String activationKey) {
    activationKey_ = activationKey;
    return this;
  }

  public ActivateDesktopProduct withProductToken(String productToken) {
    productToken_ = productToken;
    return this;
  }
}
