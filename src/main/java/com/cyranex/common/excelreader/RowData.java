/*
 * Holds one row mapped to an object of type T with its sheet row index, which is 1 for the first
 * row under a header.
 */
package com.cyranex.common.excelreader;

import lombok.Data;

/**
 * @description: 一行数据及其在工作表中的行号
 */
@Data
public class RowData<T> {

    private T data;

    private int rowIndex;
}
