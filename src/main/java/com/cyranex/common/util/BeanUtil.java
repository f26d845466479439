/*
 * Converts a value to a simple target type, such as a primitive, wrapper or String, through one
 * shared Spring DataBinder, returning null for null input.
 */
package com.cyranex.common.util;

import org.springframework.beans.BeanUtils;
import org.springframework.validation.DataBinder;

public class BeanUtil {

	private static final DataBinder dataBinder = new DataBinder(null);

	@SuppressWarnings("unchecked")
	public static <T> T convert(Object sourceObj, Class<T> targetType) {
		// Non-simple targets like ordinary beans or collections yield null without attempting
		// conversion.
		if (!BeanUtils.isSimpleProperty(targetType)) {
			return null;
		}
		T convertedSource = null;
		if (sourceObj != null) {
			convertedSource = (T) dataBinder.convertIfNecessary(sourceObj, targetType);
		}
		return convertedSource;
	}
}
