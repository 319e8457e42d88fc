package com.amazon.credentials;

/**
 * Thrown when the credential store cannot be read, decrypted or written.
 */
public class CredentialStoreException extends Exception {

  public CredentialStoreException(String message, Throwable cause) {
    super(message, cause);
  }

}
