package com.tordenia.utility;

import android.util.Base64;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES encoding of the backend's q= parameter and of the cached song headers. Each message is
 * encrypted under a random suffix: the AES key and the CBC IV are the SHA-256 of the shared
 * secret followed by the suffix, and the suffix is appended to the URL-safe Base64 text, so the
 * other side can decrypt it and answer under the same suffix. The secret is the setting
 * cipher.key in AesCipher.properties on the class path.
 */
public class AesCipher {
  public static final int RAND_LENGTH = 8;
  private static final String RAND_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
  private static final SecureRandom RANDOM = new SecureRandom();
  private static String secret;

  public static String getRandSuffix() {
    StringBuilder builder = new StringBuilder(RAND_LENGTH);
    for (int i = 0; i < RAND_LENGTH; i++) {
      builder.append(RAND_CHARS.charAt(RANDOM.nextInt(RAND_CHARS.length())));
    }
    return builder.toString();
  }

  /**
   * A fresh suffix for the report calls, which encrypt with ECB and so use only the key part.
   */
  public static String getOtherRandSuffix() {
    return getRandSuffix();
  }

  public static String encrypt(String transformation, String text) {
    return encrypt(transformation, text, getRandSuffix());
  }

  public static String encryptWithRand(String transformation, String text) {
    return encrypt(transformation, text, getRandSuffix());
  }

  public static String encrypt(String transformation, String text, String rand) {
    try {
      byte[] bytes = newCipher(Cipher.ENCRYPT_MODE, transformation, rand).doFinal(text.getBytes(StandardCharsets.UTF_8));
      return toUrlSafe(Base64.encodeToString(bytes, Base64.NO_WRAP)) + rand;
    } catch (Exception e) {
      throw new IllegalStateException("encrypt failed: " + transformation, e);
    }
  }

  /**
   * Reads a text whose last RAND_LENGTH characters are the suffix it was encrypted under.
   */
  public static String decryptWithRand(String transformation, String text) {
    if (text == null || text.trim().length() <= RAND_LENGTH) {
      throw new IllegalArgumentException("not an encrypted text");
    }
    text = text.trim();
    return decrypt(transformation, text, text.substring(text.length() - RAND_LENGTH));
  }

  public static String decrypt(String transformation, String text, String rand) {
    String body = text.trim();
    if (!body.endsWith(rand)) {
      throw new IllegalArgumentException("text is not encrypted under this suffix");
    }
    body = body.substring(0, body.length() - rand.length());
    try {
      byte[] bytes = newCipher(Cipher.DECRYPT_MODE, transformation, rand).doFinal(Base64.decode(body, Base64.URL_SAFE));
      return new String(bytes, StandardCharsets.UTF_8);
    } catch (Exception e) {
      throw new IllegalStateException("decrypt failed: " + transformation, e);
    }
  }

  /**
   * Standard Base64 to the URL-safe alphabet, without line breaks, so it can stand in a query.
   */
  public static String toUrlSafe(String base64) {
    return base64.replace('+', '-').replace('/', '_').replace("\n", "").replace("\r", "");
  }

  private static Cipher newCipher(int mode, String transformation, String rand) throws Exception {
    byte[] digest = MessageDigest.getInstance("SHA-256").digest((getSecret() + rand).getBytes(StandardCharsets.UTF_8));
    SecretKeySpec key = new SecretKeySpec(digest, 0, 16, "AES");
    Cipher cipher = Cipher.getInstance(transformation);
    if (transformation.contains("/CBC/")) {
      cipher.init(mode, key, new IvParameterSpec(digest, 16, 16));
    } else {
      cipher.init(mode, key);
    }
    return cipher;
  }

  private static synchronized String getSecret() throws Exception {
    if (secret == null) {
      Properties properties = new Properties();
      InputStream in = AesCipher.class.getResourceAsStream("AesCipher.properties");
      if (in == null) {
        throw new IllegalStateException("AesCipher.properties is missing");
      }
      try {
        properties.load(in);
      } finally {
        in.close();
      }
      secret = properties.getProperty("cipher.key");
    }
    return secret;
  }
}
