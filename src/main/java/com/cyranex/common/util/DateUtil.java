/*
 * Formats epoch milliseconds with a given pattern in the JVM default time zone.
 */
package com.cyranex.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 按pattern格式化毫秒时间
	 */
	public static String getFormatDate(long millis, String pattern) {
		// A new SimpleDateFormat on each call, since that class keeps mutable state and cannot be
		// shared between threads.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
