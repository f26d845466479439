package com.cyranex.common.excelreader;

import com.cyranex.common.exception.ExcelDefinitionException;

import java.lang.reflect.Field;

/**
 * Maps one bean field to a worksheet column. The same instance is reused by every read of an
 * ExcelReader, and each read resolves the column index again.
 */
public class BeanFieldInfo {

  private Field field;
  private ExcelField excelField;
  private Class fieldClass;

  public ExcelField getExcelField() {
    return excelField;
  }

  private BeanFieldInfo() {
  }

  public int getColumnIndex() {
    return columnIndex;
  }



  public void setColumnIndex(final int columnIndex) {
    this.columnIndex = columnIndex;
  }

  //enhance : to an worksheet column
  private int columnIndex = -1;



  /********
   * 由字段初始化bean
   *
   * @param field
   * @return com.cyranex.common.excelreader.BeanFieldInfo
   * @throws ExcelDefinitionException
   */
  public static BeanFieldInfo get(Field field) throws ExcelDefinitionException {
    BeanFieldInfo beanFieldInfo = new BeanFieldInfo();
    ExcelField[] annotationsByType = field.getAnnotationsByType(ExcelField.class);
    // Exactly one @ExcelField is required, so a field with no annotation fails here too.
    if (annotationsByType.length != 1) {
      throw new ExcelDefinitionException("@ExcelField注解仅允许存在一个！");
    }
    beanFieldInfo.excelField = annotationsByType[0];
    beanFieldInfo.field = field;
    beanFieldInfo.fieldClass = field.getType();
    return beanFieldInfo;
  }

  public Field getField() {
    return field;
  }

  public Class getFieldClass() {
    return fieldClass;
  }
}
