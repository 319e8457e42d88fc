package com.amazonaws.ls;

import com.amazonaws.ls.model.ActivateDesktopProduct;
import com.amazonaws.ls.model.ActivateDesktopProductResponse;
import com.amazonaws.ls.model.ActivateHostedProduct;
import com.amazonaws.ls.model.ActivateHostedProductResponse;

/** Stand-in for the licence service client: it always refuses activation. */
public interface AmazonLS {
  ActivateHostedProductResponse activateHostedProduct(ActivateHostedProduct request)
      throws AmazonLSException;

  ActivateDesktopProductResponse activateDesktopProduct(ActivateDesktopProduct request)
      throws AmazonLSException;
}
