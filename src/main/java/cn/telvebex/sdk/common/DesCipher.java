/*
 * DES encryption and decryption of byte data under a string key, with hex encoding. encryptToHex
 * runs encrypt in ECB mode and then writes two upper-case hex digits per byte. decryptToString
 * runs decrypt and decodes the result as UTF-8. decryptHex parses hex itself and decrypts in CBC
 * mode with the fixed iv, so it does not take encryptToHex output as its input. Each method
 * catches its exceptions, prints the stack trace and returns null.
 */
package cn.telvebex.sdk.common;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DesCipher {
	/**
	 * Eight bytes, the DES block size that CBC needs for its IV; only decryptHex uses it.
	 */
	private static byte[] iv = { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 };

	/**
	 * Returns null for null data, and also when encrypt fails: encrypt returns null, s.length then
	 * throws, and the catch returns null.
	 */
	public static String encryptToHex(byte[] data, String key) {
		if (data == null) {
			return null;
		}
		try {
			byte[] s = encrypt(data, key);
			StringBuffer srcs = new StringBuffer(s.length);
			for (int m = 0; m < s.length; m++) {
				// The mask maps each signed byte into 0..255, and the pad keeps two digits per
				// byte. For example, byte -1 becomes "FF" and byte 10 becomes "a", written as
				// "0A".
				String tmp = Integer.toHexString(0xFF & s[m]);
				if (tmp.length() < 2)
					srcs.append(0);
				srcs.append(tmp.toUpperCase());
			}
			return srcs.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Expects upper-case digits as encryptToHex writes them, because lower-case letters are
	 * missing from the lookup string. An odd trailing character is dropped, since length/2 rounds
	 * down. Example: "3F" gives 3<<4 | 15 = 0x3F.
	 */
	public static byte[] hexToBytes(String hexString) {
		byte[] retVal = new byte[hexString.length() / 2];
		char[] sret = hexString.toCharArray();
		for (int j = 0, i = 0; i < retVal.length; i++) {
			retVal[i] = (byte) ((byte) "0123456789ABCDEF".indexOf(sret[j++]) << 4);
			retVal[i] |= (byte) "0123456789ABCDEF".indexOf(sret[j++]);
		}
		return retVal;
	}

	public static byte[] decryptHex(String hex, String key) {
		try {
			String strTmp = "";
			byte[] buf = new byte[hex.length() / 2];
			for (int i = 0; i < buf.length; i++) {
				strTmp = hex.substring(i * 2, (i * 2 + 2));
				// Radix-16 parsing accepts either letter case, and byteValue wraps the result, so
				// "FF" gives 255 and then -1.
				buf[i] = Integer.valueOf(strTmp, 16).byteValue();
			}
			IvParameterSpec zeroIv = new IvParameterSpec(iv);

			// Converts the key with the platform default charset, while encrypt and decrypt use
			// DEFAULT_CHAR_CODE.
			SecretKeySpec key2 = new SecretKeySpec(key.getBytes(), "DES");
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key2, zeroIv);
			return cipher.doFinal(buf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String decryptToString(byte[] data, String key) {
		if (data == null) {
			return null;
		}
		try {
			byte[] dec = decrypt(data, key);

			if (dec != null) {
				return new String(dec, Constants.DEFAULT_CHAR_CODE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * DESKeySpec reads the first 8 key bytes and throws InvalidKeyException when there are fewer;
	 * that exception is caught here and turned into a null result.
	 */
	private static byte[] encrypt(byte[] data, String key) {
		SecureRandom sr = new SecureRandom();
		byte rawKeyData[];
		try {
			rawKeyData = key.getBytes(Constants.DEFAULT_CHAR_CODE);
			DESKeySpec dks = new DESKeySpec(rawKeyData);

			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key2 = keyFactory.generateSecret(dks);

			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key2, sr);

			byte[] encryptedData = cipher.doFinal(data);
			return encryptedData;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static byte[] decrypt(byte[] src, String key) {
		SecureRandom sr = new SecureRandom();
		byte rawKeyData[];
		try {
			rawKeyData = key.getBytes(Constants.DEFAULT_CHAR_CODE);

			DESKeySpec dks = new DESKeySpec(rawKeyData);

			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key2 = keyFactory.generateSecret(dks);

			// The bare "DES" name leaves the mode and padding to the provider's default, so
			// decrypt reverses encrypt only when that default matches ECB with PKCS5 padding.
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key2, sr);

			byte[] encryptedData = cipher.doFinal(src);
			return encryptedData;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
