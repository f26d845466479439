/*
 * Marks a bean field with the header text to look for, an optional fixed zero-based column, and
 * the date pattern used for String fields.
 */
package com.cyranex.common.excelreader;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: 代表excel里的某一字段
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ExcelField {
    String fieldName();

    int column() default -1;

    String timeFormat() default "yyyy-MM-dd HH:mm:ss";
}
