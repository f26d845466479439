/*
 * Writes small workbooks into a temporary directory, as .xlsx through XSSFWorkbook and as .xls
 * through HSSFWorkbook, then reads them back with ExcelReader into annotated classes. The cases
 * cover fields found by header text or by explicit column, a date cell read both as epoch
 * milliseconds and as formatted text, and empty cells. They also cover header lookup done anew for
 * each file and the definition errors for a sheet that is too long, a sheet that is missing, and
 * classes lacking the annotations.
 */
package com.cyranex.common.excelreader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cyranex.common.exception.ExcelDefinitionException;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import lombok.Data;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelReaderTest {

    @TempDir
    Path dir;

    /**
     * Maps onto sheet s with maxDataRow 3. name and inSchoolTime are found by header text, and age
     * through column 1, since its header text matches no cell. schoolDay reads the same date
     * column as inSchoolTime, but as text in yyyy-MM-dd.
     */
    @Data
    @ExcelSheet(sheetName = "s", maxDataRow = 3)
    public static class Pupil {
        @ExcelField(fieldName = "姓名")
        private String name;
        @ExcelField(fieldName = "不是表头", column = 1)
        private int age;
        @ExcelField(fieldName = "入学时间")
        private long inSchoolTime;
        @ExcelField(fieldName = "入学时间", timeFormat = "yyyy-MM-dd")
        private String schoolDay;
    }

    /**
     * Names a sheet that the written workbooks never contain, so reading fails.
     */
    @ExcelSheet(sheetName = "none")
    public static class NoSheet {
        @ExcelField(fieldName = "姓名")
        private String name;
    }

    @ExcelSheet(sheetName = "s")
    public static class Unmarked {
        private String name;
    }

    /** 表头一行，之后每个数据行：姓名、年龄（空则不写）、入学时间 */
    private String write(Workbook workbook, String file, Date day, int dataRows) throws Exception {
        Sheet sheet = workbook.createSheet("s");
        Row header = sheet.createRow(0);
        header.createCell(0).setCellValue("姓名");
        header.createCell(1).setCellValue("年龄");
        header.createCell(2).setCellValue("入学时间");
        // The date format turns the date cells into date-formatted numeric cells; mm after yyyy-
        // is the month in an Excel format code.
        CellStyle dateStyle = workbook.createCellStyle();
        dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
        for (int i = 1; i <= dataRows; i++) {
            Row row = sheet.createRow(i);
            row.createCell(0).setCellValue("p" + i);
            // Only the first data row gets an age, so column 1 is empty from row 2 on.
            if (i == 1) {
                row.createCell(1).setCellValue(7);
            }
            row.createCell(2).setCellValue(day);
            row.getCell(2).setCellStyle(dateStyle);
        }
        return save(workbook, file);
    }

    private String save(Workbook workbook, String file) throws Exception {
        String path = dir.resolve(file).toString();
        // try-with-resources closes the stream, so the file is complete before it is read.
        try (OutputStream out = new FileOutputStream(path)) {
            workbook.write(out);
        }
        return path;
    }

    @Test
    void readsXlsxAndXlsByHeaderAndColumn() throws Exception {
        Date day = new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02");
        // The same checks run on both formats, each written with two data rows.
        for (String path : new String[]{write(new XSSFWorkbook(), "t.xlsx", day, 2), write(new HSSFWorkbook(), "t.xls", day, 2)}) {
            List<RowData<Pupil>> rows = ExcelReader.get(Pupil.class).read(path);
            assertEquals(2, rows.size(), path);
            Pupil first = rows.get(0).getData();
            // Row index 1 is the first row under the header at index 0.
            assertEquals(1, rows.get(0).getRowIndex());
            assertEquals("p1", first.getName());
            assertEquals(7, first.getAge());
            // The date cell comes back as the same epoch milliseconds that Date.getTime gives,
            // with both sides in the default time zone.
            assertEquals(day.getTime(), first.getInSchoolTime());
            assertEquals("2020-01-02", first.getSchoolDay());
            // 空单元格：基本类型保持默认值
            assertEquals(0, rows.get(1).getData().getAge());
        }
    }

    @Test
    void eachFileFindsItsOwnHeadersAndAnEmptyHeaderRowIsSkipped() throws Exception {
        Date day = new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02");
        ExcelReader<Pupil> reader = ExcelReader.get(Pupil.class);
        // The first file has a header row, so the reader resolves inSchoolTime from it.
        List<RowData<Pupil>> first = reader.read(write(new XSSFWorkbook(), "first.xlsx", day, 1));
        assertEquals(day.getTime(), first.get(0).getData().getInSchoolTime());
        // 第二个文件没有表头行：只有显式列能读到
        Workbook workbook = new XSSFWorkbook();
        // Row 0 is never created, so the data row at index 1 is the first row present.
        Row row = workbook.createSheet("s").createRow(1);
        row.createCell(0).setCellValue("q");
        row.createCell(1).setCellValue(9);
        row.createCell(2).setCellValue(day);
        List<RowData<Pupil>> rows = reader.read(save(workbook, "second.xlsx"));
        Pupil second = rows.get(0).getData();
        assertEquals(9, second.getAge());
        // Header-bound fields get nothing here: name stays null and inSchoolTime stays 0, so
        // header positions from the first file are not reused.
        assertNull(second.getName());
        assertEquals(0, second.getInSchoolTime());
    }

    @Test
    void definitionErrors() throws Exception {
        // A sheet with three data rows under its header, which Pupil with maxDataRow 3 rejects;
        // the file also lacks NoSheet's sheet none.
        String tooLong = write(new XSSFWorkbook(), "long.xlsx", new Date(), 3);
        assertThrows(ExcelDefinitionException.class, () -> ExcelReader.get(Pupil.class).read(tooLong));
        assertThrows(ExcelDefinitionException.class, () -> ExcelReader.get(NoSheet.class).read(tooLong));
        // Object has no @ExcelSheet, so get fails before any file is read.
        assertThrows(ExcelDefinitionException.class, () -> ExcelReader.get(Object.class));
        assertThrows(ExcelDefinitionException.class, () -> ExcelReader.get(Unmarked.class));
    }
}
