/*
 * The constructor does all reading, key derivation and decryption at once into values_, the
 * getters and setters touch only that plaintext copy, and store() encrypts every value again and
 * rewrites the whole file, so nothing reaches disk until store() is called. The salt and key are
 * fixed for the object's life, so a store opened without a file keeps the salt it drew when it
 * first writes. Each sealed value is the IV followed by the GCM ciphertext and its 128-bit tag,
 * Base64-encoded as one property.
 */
package com.amazon.credentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the user token and key pair in an XML properties file. Each value is encrypted with
 * AES-GCM under a key derived from the passphrase and the file's salt, so a wrong passphrase is
 * refused instead of giving garbage. A missing file is an empty store.
 */
public class FileCredentialStore {
  private static final String SALT = "salt";
  private static final String USER_TOKEN = "userToken";
  private static final String ACCESS_KEY_ID = "accessKeyId";
  private static final String SECRET_ACCESS_KEY = "secretAccessKey";
  /**
   * GCM takes a 12-byte IV directly; the constructor's decrypt offset, cipher() and store() all
   * assume each sealed value starts with exactly this many IV bytes.
   */
  private static final int IV_LENGTH = 12;
  private static final SecureRandom random_ = new SecureRandom();

  private String fileName_;
  /**
   * Read from the file when it has one, else 16 fresh random bytes; store() writes it back so the
   * same passphrase derives the same key next time.
   */
  private byte[] salt_;
  private SecretKeySpec key_;
  /**
   * Plaintext values keyed by property name; the salt is never held here.
   */
  private Properties values_ = new Properties();

  /**
   * Reads and decrypts the file if it exists.
   */
  public FileCredentialStore(String passphrase, String fileName)
      throws CredentialStoreException {
    fileName_ = fileName;
    Properties file = new Properties();
    try {
      // With no file, Properties stays empty, so a new salt is drawn and the store starts with no
      // values.
      if (new File(fileName).exists()) {
        try (InputStream in = new FileInputStream(fileName)) {
          file.loadFromXML(in);
        }
      }
      String salt = file.getProperty(SALT);
      // A malformed Base64 salt throws IllegalArgumentException, which the catch below turns into
      // CredentialStoreException.
      salt_ = salt == null ? randomBytes(16) : Base64.getDecoder().decode(salt);
      SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
      // 65536 PBKDF2 iterations and a 256-bit output give an AES-256 key; changing either makes
      // existing files fail every tag check.
      key_ = new SecretKeySpec(factory.generateSecret(
          new PBEKeySpec(passphrase.toCharArray(), salt_, 65536, 256)).getEncoded(), "AES");
      for (String name : file.stringPropertyNames()) {
        // Every property except the salt is decrypted, including names the getters never ask for,
        // and store() writes them back.
        if (!name.equals(SALT)) {
          byte[] sealed = Base64.getDecoder().decode(file.getProperty(name));
          // A value shorter than 12 bytes makes GCMParameterSpec throw IllegalArgumentException,
          // which is one reason that exception is caught.
          Cipher cipher = cipher(Cipher.DECRYPT_MODE, sealed);
          // Only the bytes after the IV are decrypted; with a key from the wrong passphrase the
          // tag check in doFinal throws AEADBadTagException.
          byte[] plain = cipher.doFinal(sealed, IV_LENGTH, sealed.length - IV_LENGTH);
          values_.setProperty(name, new String(plain, StandardCharsets.UTF_8));
        }
      }
    } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
      throw new CredentialStoreException("Cannot read the credential store " + fileName, e);
    }
  }

  public String getUserToken() {
    return values_.getProperty(USER_TOKEN);
  }

  public String getAccessKeyId() {
    return values_.getProperty(ACCESS_KEY_ID);
  }

  public String getSecretAccessKey() {
    return values_.getProperty(SECRET_ACCESS_KEY);
  }

  public void setUserToken(String userToken) {
    // Properties rejects null, so passing null to any setter throws NullPointerException.
    values_.setProperty(USER_TOKEN, userToken);
  }

  public void setAccessKeyId(String accessKeyId) {
    values_.setProperty(ACCESS_KEY_ID, accessKeyId);
  }

  public void setSecretAccessKey(String secretAccessKey) {
    values_.setProperty(SECRET_ACCESS_KEY, secretAccessKey);
  }

  /**
   * Encrypts the values, each under a fresh IV, and writes them to the file.
   */
  public void store() throws CredentialStoreException {
    Properties file = new Properties();
    // The salt is stored unencrypted because it is needed before any key exists.
    file.setProperty(SALT, Base64.getEncoder().encodeToString(salt_));
    try {
      for (String name : values_.stringPropertyNames()) {
        // A fresh IV for each value on each call matters because reusing an IV under one GCM key
        // breaks both secrecy and the tag check.
        byte[] iv = randomBytes(IV_LENGTH);
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(
            values_.getProperty(name).getBytes(StandardCharsets.UTF_8));
        // Lays out IV then ciphertext, the order the constructor expects when it reads the IV from
        // offset 0.
        byte[] sealed = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, sealed, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, sealed, IV_LENGTH, encrypted.length);
        file.setProperty(name, Base64.getEncoder().encodeToString(sealed));
      }
      // FileOutputStream truncates the file, so each store() replaces all earlier content.
      try (OutputStream out = new FileOutputStream(fileName_)) {
        file.storeToXML(out, null);
      }
    } catch (IOException | GeneralSecurityException e) {
      throw new CredentialStoreException("Cannot write the credential store " + fileName_, e);
    }
  }

  /**
   * An AES-GCM cipher under the store's key, with the IV taken from the start of ivAndData.
   */
  private Cipher cipher(int mode, byte[] ivAndData) throws GeneralSecurityException {
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    // For encryption ivAndData is the bare IV; for decryption it is the whole sealed value, and
    // only its first 12 bytes are read here.
    cipher.init(mode, key_, new GCMParameterSpec(128, ivAndData, 0, IV_LENGTH));
    return cipher;
  }

  private static byte[] randomBytes(int length) {
    byte[] bytes = new byte[length];
    random_.nextBytes(bytes);
    return bytes;
  }
}
