/*
 * Wraps symmetric encryption with Base64 text encoding and offers a hex digest helper.
 * encryptWithKey and decryptWithKey use the bytes of PayConstants.KEY_RESERVED_C as the key, while
 * encrypt and decrypt first pass a fixed Base64 string through decryptWithKey to get their key, so
 * all four depend on that constant. Encryption builds the key through DESedeKeySpec and a
 * SecretKeyFactory with a transformation made of two PayConstants values; decryption wraps the raw
 * key bytes in a SecretKeySpec and uses only the first value. Failures are printed and return
 * null, which the public wrappers pass on unchecked to Base64 or new String, so a failure surfaces
 * there as an exception.
 */
package com.dravavik.unicompay.lib.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;

import com.dravavik.unicompay.lib.PayConstants;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

	public CryptoUtil() {

	}

	/**
	 * 返回当前方法名
	 * 
	 * @return
	 */
	public static String getCurrentMethodName() {
		// Index 0 is this method's own frame, so index 1 is its caller's.
		int currentLevel = 1;
		StackTraceElement[] stacks = new Throwable().getStackTrace();
		return stacks[currentLevel].getMethodName();
	}

	/**
	 * 返回当前文件名
	 * 
	 * @return
	 */
	public static String getCurrentFileName() {
		int currentLevel = 1;
		StackTraceElement[] stacks = new Throwable().getStackTrace();
		return stacks[currentLevel].getFileName();
	}

	/**
	 * 使用解密得到的密钥加密
	 * 
	 * @param plainText 
	 * @return 加密后经过base64处理的数据
	 */
	public static String encrypt(String plainText) {
		// The key is stored encrypted and recovered with the built-in key on every call; its
		// String bytes go to DESedeKeySpec, which needs at least 24 bytes.
		String base64Key = CryptoUtil.decryptWithKey("eXo/n1p5u8pkOUilC/mW69AGgWFZU8vTMVTmYguYUHU=");
		byte[] encryptedData = CryptoUtil.desEncrypt(base64Key.getBytes(),
				plainText.getBytes());
		// Base64.DEFAULT inserts line breaks and ends with a newline, so the returned text can
		// contain them.
		return Base64.encodeToString(encryptedData, Base64.DEFAULT);
	}

	/**
	 * 使用解密得到的密钥解密
	 * 
	 * @param srcData 需要解密的数据
	 * @return 解密后的数据
	 */
	public static String decrypt(String srcData) {
		String key = CryptoUtil.decryptWithKey("eXo/n1p5u8pkOUilC/mW69AGgWFZU8vTMVTmYguYUHU=");
		byte[] result = CryptoUtil
				.desDecrypt(key.getBytes(),
						Base64.decode(srcData.getBytes(), Base64.DEFAULT));
		// Both getBytes and new String use the platform default charset, so non-ASCII text
		// round-trips only when both sides use the same one.
		return new String(result);
	}

	/**
	 * 使用内置密钥加密
	 * 
	 * @param plainText 需要加密的数据
	 * @return 经过加密再经过base64处理的数据
	 */
	public static String encryptWithKey(String plainText) {
		byte[] encryptedData = CryptoUtil.desEncrypt(PayConstants.KEY_RESERVED_C.getBytes(),
				plainText.getBytes());
		return Base64.encodeToString(encryptedData, Base64.DEFAULT);
	}

	/**
	 * 使用内置密钥解密
	 * 
	 * @param srcData 需要解密的数据
	 * @return 解密后的原数据
	 */
	public static String decryptWithKey(String srcData) {
		byte[] result = CryptoUtil
				.desDecrypt(PayConstants.KEY_RESERVED_C.getBytes(),
						Base64.decode(srcData.getBytes(), Base64.DEFAULT));
		return new String(result);
	}

	@SuppressLint("TrulyRandom")
	private static byte[] desEncrypt(byte[] key, byte[] input) {
		SecretKey deskey = null;
		try {
			// DESedeKeySpec uses the first 24 key bytes and throws InvalidKeyException, caught
			// below, when fewer are given.
			DESedeKeySpec spec = new DESedeKeySpec(key);
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance(PayConstants.KEY_RESERVED_CAP_D);
			deskey = keyfactory.generateSecret(spec);

			// The transformation is the algorithm constant followed by KEY_RESERVED_CAP_F, while
			// desDecrypt names the algorithm constant alone and takes the provider's default mode
			// and padding.
			Cipher cipher = Cipher.getInstance(PayConstants.KEY_RESERVED_CAP_D + PayConstants.KEY_RESERVED_CAP_F);
			cipher.init(Cipher.ENCRYPT_MODE, deskey);
			return cipher.doFinal(input);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static byte[] desDecrypt(byte[] key, byte[] src) {
		try {
			// SecretKeySpec takes the bytes as given with no length check; a key the cipher
			// rejects fails at init and is caught by the general handler.
			SecretKeySpec secretKey = new SecretKeySpec(key, PayConstants.KEY_RESERVED_CAP_D);
			// Cipher对象实际完成解密操作
			Cipher cipher = Cipher.getInstance(PayConstants.KEY_RESERVED_CAP_D);
			// 用密匙初始化Cipher对象
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			// 真正开始解密操作
			return cipher.doFinal(src);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NoSuchPaddingException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@SuppressLint("DefaultLocale")
	private static String toColonHex(byte[] hash) {
		// 自定义输出格式：以冒号分隔的大写十六进制
		String result = "";
		for (int i = 0; i < hash.length; i++) {
			// Masking with 0xFF keeps negative bytes positive, one-digit values are padded with 0,
			// and colons join the pairs; bytes 0x0A and 0xFF give 0A:FF.
			String s = Integer.toHexString(0xFF & hash[i]);

			if (s.length() == 1) {
				result += "0" + s;
			} else {
				result += s;
			}
			if (i < (hash.length - 1)) {
				result += ":";
			}
		}

		return result.toUpperCase();
	}

	/**
	 * 计算摘要并转为十六进制字符串
	 * 
	 * @param inStr
	 * @return
	 */
	public static String digestToHex(String inStr) {
		String result = "";
		// Null or empty input returns an empty string instead of a digest.
		if (TextUtils.isEmpty(inStr)) {
			result = "";
		} else {
			try {
				MessageDigest md = MessageDigest.getInstance(PayConstants.KEY_RESERVED_CAP_E);
				byte[] messageDigest = md.digest(inStr.getBytes());
				for (byte b : messageDigest) {

					// Each digest byte becomes two lowercase hex digits with no separator, so byte
					// 0x0A gives 0a; a missing algorithm also returns an empty string.
					String s = Integer.toHexString(0xFF & b);

					if (s.length() == 1) {
						result += "0" + s;
					} else {
						result += s;
					}
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				result = "";
			}
		}
		return result;
	}
}
