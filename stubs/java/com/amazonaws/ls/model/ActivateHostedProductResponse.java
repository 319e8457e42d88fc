package com.amazonaws.ls.model;

/** Stand-in for the licence service client: it always refuses activation. */
public class ActivateHostedProductResponse {
  private ActivateHostedProductResult result_;

  public ActivateHostedProductResult getActivateHostedProductResult() {
    return result_;
  }
}
