/*
 * Encrypts a string with AES under a key derived from a fixed built-in passphrase and returns the
 * ciphertext as uppercase hex, and decrypts such hex back to text. Both public entry points build
 * the same 16-byte key through getRawKey, so a value produced by encrypt can be read back by
 * decrypt. toHex and toByte convert between bytes and two-character hex pairs.
 */
package com.fenlevo.client.Util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesEncrypt
{
  private static final String HEX = "0123456789ABCDEF";
  private static final String MASTERPASSWORD = "MASTER_PASSWORD_PLACEHOLDER";

  private static void appendHex(StringBuffer buffer, byte b)
  {
    // The shift binds before the mask, so the mask removes sign extension: byte -1 (0xFF) gives
    // 0xF for both nibbles and appends "FF".
    buffer.append(HEX.charAt(0xF & b >> 4)).append(HEX.charAt(b & 0xF));
  }

  public static String decrypt(String password)
    throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
	  // The input must be hex as produced by encrypt. The plaintext bytes are turned back into a
	  // String with the platform default charset, which matches the getBytes call in encrypt.
	  return new String(decrypt(getRawKey(MASTERPASSWORD.getBytes()), toByte(password)));
  }

  private static byte[] decrypt(byte[] rawKeyData, byte[] password)
    throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
	  SecretKeySpec spec = new SecretKeySpec(rawKeyData, "AES");
	  // The bare "AES" transformation leaves mode and padding to the provider's default. encrypt
	  // uses the same string, so both directions agree.
	  Cipher instance = Cipher.getInstance("AES");
	  instance.init(Cipher.DECRYPT_MODE, spec);
      return instance.doFinal(password);
  }

  public static String encrypt(String password)
 		 throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
 	{
    return toHex(encrypt(getRawKey(MASTERPASSWORD.getBytes()), password.getBytes()));
  }

  private static byte[] encrypt(byte[] rawKey, byte[] clear)
    throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
	  SecretKeySpec spec = new SecretKeySpec(rawKey, "AES");
	  Cipher instance = Cipher.getInstance("AES");
	  instance.init(Cipher.ENCRYPT_MODE, spec);
	  return instance.doFinal(clear);
  }

  public static String fromHex(String hex) {
    // Inverse of toHex(String): the hex is decoded to bytes, then read as text in the default
    // charset.
    return new String(toByte(hex));
  }

  // Derives a 128-bit AES key from the given bytes, the same on every run (a seeded SHA1PRNG is not)
  private static byte[] getRawKey(byte[] seed) throws NoSuchAlgorithmException, NoSuchProviderException {
	return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
  }

  public static byte[] toByte(String hexString) {
	// Each output byte takes two hex characters, and a trailing odd character is ignored, so "ABC"
	// yields one byte, 0xAB. byteValue wraps values above 127, so "FF" becomes -1. A non-hex pair
	// throws NumberFormatException.
	byte[] bytes = new byte[hexString.length() / 2];
	for (int i = 0; i < bytes.length; i++) {
	      bytes[i] = Integer.valueOf(hexString.substring(i * 2, 2 + i * 2), 16).byteValue();
	    }
	return bytes;
  }
  
  public static String toHex(String txt) {
    return toHex(txt.getBytes());
  }

  public static String toHex(byte[] buf)
  {
    if (buf != null) {
      StringBuffer result = new StringBuffer(2 * buf.length);
      for (int i = 0; i < buf.length; i++){
    	  appendHex(result, buf[i]);
      }
      return result.toString();
    }
    // A null array gives an empty string instead of throwing.
    return "";
  }
}
