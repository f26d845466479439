/*
 * Holds a shared constant naming UTF-8 as the default charset.
 */
package com.cyranex.common.util;

public class Constant {

	public static final String DEFAULT_CHARSET = "UTF-8";
}
