package com.amazonaws.ls.model;

/** Stand-in for the licence service client: it always refuses activation. */
public class ActivateDesktopProductResponse {
  private ActivateDesktopProductResult result_;

  public ActivateDesktopProductResult getActivateDesktopProductResult() {
    return result_;
  }
}
