/*
 * Produces the hex-encoded MD5 digest of a string.
 */
package com.cyranex.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptUtil {

	/**
	 * md5加密
	 * 
	 * @param plainText
	 * @return
	 */
	public static String toMD5Hex(String plainText) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so non-ASCII input may hash
			// differently on different machines.
			return StringUtil.bytes2Hex(md5.digest(plainText.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
}
