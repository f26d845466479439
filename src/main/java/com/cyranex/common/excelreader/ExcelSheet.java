/*
 * Marks a bean class with the worksheet name, the zero-based first data row (rows above it hold
 * headers) and an optional row limit.
 */
package com.cyranex.common.excelreader;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: excel工作表注解
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ExcelSheet {

    String sheetName();

    int valueStartRow() default 1;

    int maxDataRow() default -1;

}
