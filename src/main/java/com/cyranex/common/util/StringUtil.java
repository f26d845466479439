/*
 * Static string helpers for null-aware equality and lowercase hex encoding.
 */
package com.cyranex.common.util;

public class StringUtil {

	/**
	 * null安全的比较，两个null相等
	 */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * 字节转小写十六进制，每个字节两位
	 */
	public static String bytes2Hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask after the shift undoes sign extension: byte -1 gives (-1 >> 4) & 0xf = 15
			// and -1 & 0xf = 15, written as ff.
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}
}
