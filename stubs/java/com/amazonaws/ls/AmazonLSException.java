package com.amazonaws.ls;

/** Stand-in for the licence service client: it always refuses activation. */
public class AmazonLSException extends Exception {
  public AmazonLSException(String message) {
    super(message);
  }
}
