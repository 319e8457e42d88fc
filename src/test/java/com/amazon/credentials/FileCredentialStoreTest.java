/*
 * Round-trips two of the three values through a new file and a second store opened with the same
 * passphrase, and checks that the unset value stays null.
 */
package com.amazon.credentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

public class FileCredentialStoreTest {

  @Test
  public void storedValuesAreReadBackWithTheSamePassphrase() throws Exception {
    File file = File.createTempFile("credentials", ".xml");
    // Deleting the temp file makes the first store start empty, with a newly drawn salt.
    file.delete();
    FileCredentialStore store = new FileCredentialStore("passphrase", file.getPath());
    assertNull(store.getUserToken());
    store.setUserToken("user-token");
    store.setAccessKeyId("key-id");
    store.store();
    FileCredentialStore reopened = new FileCredentialStore("passphrase", file.getPath());
    assertEquals("user-token", reopened.getUserToken());
    assertEquals("key-id", reopened.getAccessKeyId());
    assertNull(reopened.getSecretAccessKey());
  }
}
