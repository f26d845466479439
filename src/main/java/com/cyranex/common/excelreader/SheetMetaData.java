/*
 * Builds, from a class's single @ExcelSheet and its declared fields, the metadata an ExcelReader
 * caches for that class: the annotation, the sheet name, and a map from field name to
 * BeanFieldInfo.
 */
package com.cyranex.common.excelreader;

import com.cyranex.common.exception.ExcelDefinitionException;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * @description: 拓展元数据
 */
public class SheetMetaData {

    private ExcelSheet excelSheet;

    private Map<String, BeanFieldInfo> beanFieldMap;

    private String sheetName;

    private Class clazz;

    public Class getClazz() {
        return clazz;
    }

    public ExcelSheet getExcelSheet() {
        return excelSheet;
    }

    private SheetMetaData() throws ExcelDefinitionException {
    }

    public static SheetMetaData get(Class clazz) throws ExcelDefinitionException {
        SheetMetaData sheetMetaData = new SheetMetaData();
        sheetMetaData.clazz = clazz;
        ExcelSheet[] excelSheets = (ExcelSheet[]) clazz.getDeclaredAnnotationsByType(ExcelSheet.class);
        // Only annotations declared directly on the class count here, so one inherited from a
        // superclass does not pass this check.
        if (excelSheets.length != 1) {
            throw new ExcelDefinitionException("@ExcelSheet注解不能为空！");
        }
        sheetMetaData.excelSheet = excelSheets[0];
        sheetMetaData.sheetName = sheetMetaData.excelSheet.sheetName();
        //获取ExcelField
        Field[] declaredFields = clazz.getDeclaredFields();
        Map<String, BeanFieldInfo> excelFieldMap = new HashMap<>();

        // Every declared field, static ones included, goes through BeanFieldInfo.get, which
        // rejects any field without exactly one @ExcelField, so a single unannotated field makes
        // the whole class fail.
        for (Field declaredField : declaredFields) {
            String fieldName = declaredField.getName();

            BeanFieldInfo beanFieldInfo = BeanFieldInfo.get(declaredField);

            excelFieldMap.put(fieldName, beanFieldInfo);
        }
        sheetMetaData.beanFieldMap = excelFieldMap;

        return sheetMetaData;
    }

    /********
     * 获取工作表字段信息
     * @return java.util.Map<String, BeanFieldInfo>
     */
    public Map<String, BeanFieldInfo> getBeanFieldMap() {
        // This is a read-only view of the same map; the BeanFieldInfo values in it stay mutable,
        // which is how readHeader stores column indexes.
        return Collections.unmodifiableMap(beanFieldMap);
    }

    /********
     * 获取工作表名称（唯一）
    */
    public String getSheetName() {
        return sheetName;
    }
}
