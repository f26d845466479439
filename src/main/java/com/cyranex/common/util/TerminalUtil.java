package com.cyranex.common.util;

public class TerminalUtil {
	/**
	 * 传入用户账号、线类型、索引类型、索引的唯一标示返回hash
	 * @param username
	 * @param linkType
	 * @param linkIndexType
	 * @param linkIndex
	 * @return
	 */
	public static String getOIDIndex(String username, String linkType, String linkIndexType, String linkIndex) {
		// Parts are joined with no separator; a null argument becomes the text null.
		String plainText = username + linkType + linkIndexType + linkIndex;
		// The quotes are part of the hashed text; dropping them changes every result.
		return CryptUtil.toMD5Hex("\"" + plainText + "\"");
	}
	/**
	 * lora井盖专用
	 * @param username
	 * @param linkIndex
	 * @return
	 */
	public static String getLoraManholeCoverOIDIndex(String username, String linkIndex) {
		return TerminalUtil.getOIDIndex(username, "lora", "deveui", linkIndex);
	}
	public static void main(String[] args) {
		String result = TerminalUtil.getOIDIndex("null", "lora", "deveui","0095690000000074");
		System.out.println(result);
	}
}
