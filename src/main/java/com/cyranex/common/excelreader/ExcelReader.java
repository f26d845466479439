/*
 * Reads one worksheet of a .xls or .xlsx file into one bean per data row, driven by the
 * @ExcelSheet and @ExcelField annotations on a class. get builds the class metadata once; each
 * read opens the workbook, finds the sheet by name, checks the row limit, resolves header columns,
 * and then fills a new bean for each row present. The column indexes are stored in the cached
 * BeanFieldInfo objects, which every read of this reader shares, so readHeader must run before
 * readValue for each file. Cell values reach field types through convert, and failures there are
 * logged rather than thrown.
 */
package com.cyranex.common.excelreader;

import com.cyranex.common.exception.ExcelDefinitionException;
import com.cyranex.common.util.BeanUtil;
import com.cyranex.common.util.StringUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

/**
 * @description: excel generic type reader
 */
public class ExcelReader<T> {

    private static final Logger log = LoggerFactory.getLogger(ExcelReader.class);

    /**
     * Both suffixes are compared against the lower-cased path, and a name ending in .xlsx does not
     * end in .xls, so the two checks never overlap.
     */
    private static final String XLS = ".xls";
    private static final String XLSX = ".xlsx";

    // 元数据
    private SheetMetaData sheetMetaDataCache;

    private Class<T> clazz;

    private ExcelReader() {
    }

    /********
     * 获取一个ExcelReader
     * @param clazz
     * @return com.cyranex.common.excelreader.ExcelReader<T>
     * @throws  ExcelDefinitionException
    */
    public static <T> ExcelReader<T> get(Class<T> clazz) throws ExcelDefinitionException {
        // Metadata is built once here and reused by every read; readHeader resolves the column
        // indexes again for each file.
        ExcelReader<T> tExcelReader = new ExcelReader<>();
        tExcelReader.clazz = clazz;
        tExcelReader.sheetMetaDataCache = SheetMetaData.get(clazz);
        return tExcelReader;
    }

    /********
     * 读取
     *
     * @param filePath
     * @return java.util.List<RowData<T>>
     */
    public <T> List<RowData<T>> read(String filePath) throws IOException, ExcelDefinitionException {
        // The workbook is closed when the read returns; by then the rows are already copied into
        // beans, so the returned list holds no POI objects.
        try (Workbook workBook = getWorkBook(filePath)) {
            // The lookup uses the exact name from @ExcelSheet, and null means no sheet by that
            // name.
            Sheet sheet = workBook.getSheet(sheetMetaDataCache.getSheetName());
            if (sheet == null) {
                throw new ExcelDefinitionException("sheet named " + sheetMetaDataCache.getSheetName() + " doesn't exist");
            }

            //校验
            isValid(sheet);
            // Order matters: readHeader resets and fills the column indexes that readValue then
            // reads through the same BeanFieldInfo objects.
            readHeader(sheet);
            return readValue(sheet);
        }
    }


    /********
     * 检查工作表限制
     *
     * @param sheet
     * @throws ExcelDefinitionException
     */
    private void isValid(Sheet sheet) throws ExcelDefinitionException {
        // A value of -1, the annotation default, turns the limit off.
        int maxRow = sheetMetaDataCache.getExcelSheet().maxDataRow();
        // 当前行数
        int currentRowNum = sheet.getLastRowNum() - sheet.getFirstRowNum() + 1;
        // The count spans the first to the last row index, so header rows and empty gaps are
        // included: rows 0 to 14 give 15, which exceeds a maxDataRow of 14.
        if (maxRow != -1 && currentRowNum > maxRow) {
            throw new ExcelDefinitionException("当前行数" + currentRowNum + " 超过行数限制" + maxRow);
        }
    }

    /********
     * @param sheet
     * @throws ExcelDefinitionException
     */
    private void readHeader(Sheet sheet) throws ExcelDefinitionException {
        ExcelSheet excelSheet = sheetMetaDataCache.getExcelSheet();
        int valueStartRow = excelSheet.valueStartRow();
        // At least row 0 must be a header row, because the loop below scans rows 0 to
        // valueStartRow - 1 for header names.
        if (valueStartRow < 1) {
            throw new ExcelDefinitionException("value start row must >= 1");
        }
        Collection<BeanFieldInfo> values = sheetMetaDataCache.getBeanFieldMap().values();
        // 上一个文件找到的列不沿用
        values.forEach(beanFieldInfo -> beanFieldInfo.setColumnIndex(-1));

        // Every row above valueStartRow is scanned, rows absent from the sheet skipped. A later header
        // row that also matches overwrites the column found in an earlier one.
        for (int i = 0; i < valueStartRow; i++) {
            Row row = sheet.getRow(i);
            for (BeanFieldInfo beanFieldInfo : values) {
                // A fixed column from the annotation takes precedence over header matching, and it
                // is set again on each header row, so it survives the reset above.
                int column = beanFieldInfo.getExcelField().column();
                if (column != -1) {
                    beanFieldInfo.setColumnIndex(column);
                } else if (row != null) {
                    resolveHeaderField(row, beanFieldInfo);
                }
            }
        }
    }

    /********
     * @param row
     * @param beanFieldInfo
     */
    private void resolveHeaderField(Row row, BeanFieldInfo beanFieldInfo) {
        ExcelField excelField = beanFieldInfo.getExcelField();
        String headerName = excelField.fieldName();
        // getLastCellNum is one past the last cell, hence the strict bound; on an empty row both
        // bounds are -1 and the loop does not run.
        for (int i = row.getFirstCellNum(); i < row.getLastCellNum(); i++) {
            Cell cell = row.getCell(i);
            if (cell == null) continue;

            String header = null;
            switch (cell.getCellTypeEnum()) {
                case STRING:
                    header = cell.getStringCellValue();
                    break;
                case NUMERIC:
                    // Numeric headers are matched through their double text, so a header cell
                    // holding 2020 only matches a fieldName of 2020.0.
                    header = String.valueOf(cell.getNumericCellValue());
                    break;
                default:
                    break;
            }
            // There is no break after a match, so if the name appears twice in a row, the
            // rightmost cell's column is kept.
            if (header != null && StringUtil.equals(header, headerName)) {
                beanFieldInfo.setColumnIndex(cell.getColumnIndex());
            }
        }
    }

    /********
     * @param sheet
     * @return java.util.List<RowData<T>>
     */
    private <T> List<RowData<T>> readValue(Sheet sheet) throws ExcelDefinitionException {
        List<RowData<T>> result = new ArrayList<>();
        int lastRowNum = sheet.getLastRowNum();
        // Data rows run from valueStartRow through getLastRowNum inclusive; rows missing from the
        // sheet add no entry, so list positions can differ from sheet rows, which RowData keeps as
        // rowIndex.
        for (int i = sheetMetaDataCache.getExcelSheet().valueStartRow(); i <= lastRowNum; i++) {
            Row row = sheet.getRow(i);
            if (row != null) {
                RowData<T> rowData = null;
                Class clazz = sheetMetaDataCache.getClazz();
                T targetBean = null;
                try {
                    // This needs an accessible no-argument constructor. On failure the error is
                    // logged and the read fails with it.
                    targetBean = (T) clazz.newInstance();
                } catch (InstantiationException e) {
                    log.error("targetBean init exception , className : {}", clazz.getName(), e);
                    throw new ExcelDefinitionException("targetBean init exception , className : " + clazz.getName(), e);
                } catch (IllegalAccessException e) {
                    log.error("targetBean init exception , className : {}", clazz.getName(), e);
                    throw new ExcelDefinitionException("targetBean init exception , className : " + clazz.getName(), e);
                }

                rowData = resolveValue(row, targetBean);
                result.add(rowData);
            }
        }
        return result;
    }

    /********
     * @param targetBean
     * @param row
     * @return RowData<T>
     */
    private <T> RowData<T> resolveValue(Row row, T targetBean) {
        Map<String, BeanFieldInfo> beanFieldMap = sheetMetaDataCache.getBeanFieldMap();
        Collection<BeanFieldInfo> beanFieldInfos = beanFieldMap.values();
        RowData<T> rowData = new RowData<>();
        // Each field is filled on its own; a field whose header was not found (column -1), or
        // whose type Spring's BeanUtils does not treat as a simple property, keeps the value the
        // new bean gave it.
        beanFieldInfos.forEach(beanFieldInfo -> {
            Class fieldClass = beanFieldInfo.getFieldClass();
            Field field = beanFieldInfo.getField();
            field.setAccessible(true);
            int columnIndex = beanFieldInfo.getColumnIndex();
            if (columnIndex != -1 && BeanUtils.isSimpleProperty(fieldClass)) {
                try {
                    // Data and rowIndex are set only inside this branch, so a row where no field
                    // has a resolved column returns a RowData with neither set.
                    rowData.setData(targetBean);
                    rowData.setRowIndex(row.getRowNum());
                    Cell cell = row.getCell(columnIndex);
                    Object converted = null;
                    // A missing cell leaves converted null, which sets a reference field to null.
                    if (cell != null) {
                        try {
                            converted = convert(beanFieldInfo, cell);
                        } catch (Exception e) {
                            log.error("type convert exception ,rowIndex: {}, columnIndex: {} ,fieldClass : {}, cellType: {} , message :{}",
                                    row.getRowNum(), columnIndex, fieldClass.getName(), cell.getCellTypeEnum(), e.getMessage()
                            );
                        }
                    }
                    // Setting null into a primitive field would throw IllegalArgumentException, so
                    // primitives keep their default; for example, age stays 0 for a blank cell.
                    if (fieldClass.isPrimitive() && converted == null) {
                        return;
                    }
                    field.set(targetBean, converted);

                } catch (IllegalAccessException e) {
                    log.error("resolve headerFieldRow exception , row num : {} , fieldName : {}", row.getRowNum(), field.getName(), e);
                } finally {
                    // Access is switched off again after each field, and it is switched back on
                    // before every set.
                    field.setAccessible(false);
                }
            }
        });
        return rowData;
    }

    /********
     * 单元格类型转换
     * @param cell
     * @param beanFieldInfo
     * @return java.lang.Object
    */
    private Object convert(BeanFieldInfo beanFieldInfo, Cell cell) {
        Class fieldClass = beanFieldInfo.getFieldClass();
        Object converted = null;
        // Cell types other than STRING, NUMERIC and BOOLEAN, such as BLANK or FORMULA, yield null.
        switch (cell.getCellTypeEnum()) {
            case STRING:
                converted = BeanUtil.convert(cell.getStringCellValue(), fieldClass);
                break;
            case NUMERIC:
                // Date-formatted cells convert only to a String, using the field's timeFormat, or
                // to long or Long epoch milliseconds; other field types get null. In Student,
                // inSchoolTime and schoolDay share one header, so one date cell gives the first
                // milliseconds and the second formatted text.
                if (DateUtil.isCellDateFormatted(cell)) {
                    Date dateCellValue = cell.getDateCellValue();
                    if (fieldClass == String.class) {
                        converted = com.cyranex.common.util.DateUtil.getFormatDate(dateCellValue.getTime(),
                                beanFieldInfo.getExcelField().timeFormat());
                    } else if (fieldClass == long.class || fieldClass == Long.class) {
                        converted = dateCellValue.getTime();
                    }
                } else {
                    //判断单元格字段是否为字符串，因为数字型、日期型在cell.getStringCellValue()时会抛异常。
                    if (CharSequence.class.isAssignableFrom(beanFieldInfo.getFieldClass())) {
                        // Switching the cell to STRING lets POI render the number as text, so 12
                        // becomes "12" rather than "12.0"; this changes only the in-memory
                        // workbook.
                        cell.setCellType(CellType.STRING);
                        converted = BeanUtil.convert(cell.getStringCellValue(), fieldClass);
                    } else {
                        converted = BeanUtil.convert(cell.getNumericCellValue(), fieldClass);
                    }
                }
                break;
            case BOOLEAN:
                converted = BeanUtil.convert(cell.getBooleanCellValue(), fieldClass);
                break;
        }
        return converted;
    }


    /********
     * 生成SheetMetaData
     * @param clazz
     * @return com.cyranex.common.excelreader.SheetMetaData
     * @throws ExcelDefinitionException
    */
    private <T> SheetMetaData generateSheetMetaData(Class<T> clazz) throws ExcelDefinitionException {
        return SheetMetaData.get(clazz);
    }

    /********
     * 获取workBook
     *
     * @param localFilePath
     * @return org.apache.poi.ss.usermodel.Workbook
     * @throws IOException
     */
    private Workbook getWorkBook(String localFilePath) throws IOException {
        // The stream is opened before the suffix check, so a missing file raises
        // FileNotFoundException even when the suffix is wrong.
        try (FileInputStream fileInputStream = new FileInputStream(localFilePath)) {

            // Only .xls (HSSF) and .xlsx (XSSF) are recognised, in any case; any other name is an
            // IOException. The stream can be closed on return because both constructors read the
            // whole stream.
            if (localFilePath.toLowerCase().endsWith(XLS)) {
                return new HSSFWorkbook(fileInputStream);
            }
            if (localFilePath.toLowerCase().endsWith(XLSX)) {
                return new XSSFWorkbook(fileInputStream);
            }

            throw new IOException("not an " + XLS + " or " + XLSX + " file : " + localFilePath);
        }
    }

    /**
     * Sample bean: reads the sheet named a, allows at most 14 rows as counted by isValid, and by
     * default takes the header from row 0 and data from row 1 on.
     */
    @Data
    @ExcelSheet(sheetName = "a", maxDataRow = 14)
    public static class Student {
        @ExcelField(fieldName = "姓名")
        private String name;
        /**
         * Because age is primitive, blank or unconvertible cells leave it at 0.
         */
        @ExcelField(fieldName = "年龄")
        private int age;
        @ExcelField(fieldName = "节点")
        private String node;
        @ExcelField(fieldName = "入学时间")
        private long inSchoolTime;
        @ExcelField(fieldName = "入学时间")
        private String schoolDay;
    }

    /**
     * Demo entry point that reads a fixed local path and prints each RowData.
     */
    public static void main(String[] args) {
        try {
            ExcelReader<Student> reader = ExcelReader.get(Student.class);
            List<RowData<Student>> result = reader.read("d:\\test.xlsx");
            result.forEach(System.out::println);
        } catch (ExcelDefinitionException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println(CellType.STRING);
    }

}
