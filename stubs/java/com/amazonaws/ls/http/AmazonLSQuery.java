package com.amazonaws.ls.http;

import com.amazonaws.ls.AmazonLS;
import com.amazonaws.ls.AmazonLSConfig;
import com.amazonaws.ls.AmazonLSException;
import com.amazonaws.ls.model.ActivateDesktopProduct;
import com.amazonaws.ls.model.ActivateDesktopProductResponse;
import com.amazonaws.ls.model.ActivateHostedProduct;
import com.amazonaws.ls.model.ActivateHostedProductResponse;

/**
 * Stand-in for the licence service client: it always refuses activation and makes no network
 * call, so the service URL is never reached.
 */
public class AmazonLSQuery implements AmazonLS {
  private static final String REFUSAL =
      "Activation refused: this licence service stand-in never activates";

  public AmazonLSQuery(String accessKeyId, String secretAccessKey, AmazonLSConfig config) {
  }

  public ActivateHostedProductResponse activateHostedProduct(ActivateHostedProduct request)
      throws AmazonLSException {
    throw new AmazonLSException(REFUSAL);
  }

  public ActivateDesktopProductResponse activateDesktopProduct(ActivateDesktopProduct request)
      throws AmazonLSException {
    throw new AmazonLSException(REFUSAL);
  }
}
