/*
 * Encrypts and decrypts byte arrays and strings with DES using a key string, and converts between
 * bytes and uppercase hex text. The string helpers wrap the byte methods: encryptToString
 * hex-encodes the output of encrypt, and decryptToString turns decrypt's output into UTF-8 text.
 * hexStringToBytes reverses bytesToHexString. Most failures are caught and turned into null,
 * except in encrypt(byte[], String), which rethrows them as IllegalStateException.
 */
package cn.telvebex.gamecommunity.utility;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtils
{

  /**
   * byte数组转换成十六进制数值
   */
  public static String bytesToHexString(byte[] b)
  {
    // Each byte yields two uppercase hex digits. For example, 0x0A gives "a", which is padded and
    // uppercased to "0A". The mask 0xff & b[i] keeps negative bytes positive, so (byte) -1 becomes
    // "FF". The capacity b.length is only a starting size; the buffer grows to 2 * b.length.
    StringBuffer hexString = new StringBuffer(b.length);
    for (int i = 0; i < b.length; i++)
    {
      String plainText = Integer.toHexString(0xff & b[i]);
      if (plainText.length() < 2)
        hexString.append(0);
      hexString.append(plainText.toUpperCase());
    }
    return hexString.toString();
  }

  /**
   * Returns null when the key is rejected or the data can't be decrypted, since every exception is
   * caught and only printed.
   */
  public static byte[] decrypt(byte[] src, String key)
  {
    SecureRandom sr = new SecureRandom();
    byte[] encryptedData = null;
    try
    {
      // getBytes() uses the platform default charset. DESKeySpec reads the first 8 bytes and
      // rejects keys shorter than that.
      byte[] rawKey = key.getBytes();
      DESKeySpec dks = new DESKeySpec(rawKey);
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      SecretKey securekey = keyFactory.generateSecret(dks);
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
      encryptedData = cipher.doFinal(src);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return encryptedData;
  }

  /**
   * A null src and a failed decrypt both end as null. A null from decrypt makes the String
   * constructor throw, and that exception is caught here.
   */
  public static String decryptToString(byte[] src, String key)
  {
    if (src == null)
      return null;
    String result = null;
    try
    {
      result = new String(decrypt(src, key), Const.DEFAULT_CHAR_CODE);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return result;
  }

  public static byte[] encrypt(String src, String key)
  {
    // Null or empty text returns null without encrypting.
    if (src == null || "".equals(src))
      return null;
    return encrypt(getBytes(src, Const.DEFAULT_CHAR_CODE), key);
  }

  /**
   * Unlike decrypt, any failure here propagates as IllegalStateException.
   */
  public static byte[] encrypt(byte[] src, String key)
  {
    SecureRandom sr = new SecureRandom();
    byte[] encryptedData = null;
    try
    {
      byte[] rawKey = key.getBytes();
      DESKeySpec dks = new DESKeySpec(rawKey);
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      SecretKey securekey = keyFactory.generateSecret(dks);
      Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
      encryptedData = cipher.doFinal(src);
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
    return encryptedData;
  }

  public static String encryptToString(byte[] src, String key)
  {
    String result = null;
    try
    {
      // A null src gives null. An exception from encrypt is caught here and also yields null.
      result = (src == null) ? null : bytesToHexString(encrypt(src, key));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * An unsupported charset name prints the stack trace and returns null.
   */
  public static byte[] getBytes(String str, String charset)
  {
    byte[] result = null;
    try
    {
      result = (str == null) ? null : str.getBytes(charset);
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Each pair of characters forms one byte. The first digit's position in the uppercase digit
   * string is the high nibble and the second digit's is the low one, so "0A" gives 0<<4 | 10 = 10.
   * The length is halved and rounded down, so an odd trailing character is ignored.
   */
  public static byte[] hexStringToBytes(String hexString)
  {
    byte[] ret = new byte[hexString.length() / 2];
    char[] tmp = hexString.toCharArray();
    for (int i = 0; i < ret.length; i++)
    {
      ret[i] = (byte) ("0123456789ABCDEF".indexOf(tmp[2 * i]) << 4 | "0123456789ABCDEF"
          .indexOf(tmp[2 * i + 1]));
    }
    return ret;
  }
}
