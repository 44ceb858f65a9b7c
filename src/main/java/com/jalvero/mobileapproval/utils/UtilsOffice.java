/*
 * Turns Word and Excel files into simple HTML pages and reads image files as Base64 strings.
 * initWord chooses the docx or doc reader by file extension and writes paragraph text, plus docx
 * tables, to a .html file beside the source, recording that path in htmlPath. The Excel methods
 * render each sheet as a table into a path the caller supplies. All output passes through escape
 * and writeHtml, which wrap the body in a UTF-8 page, and only text survives, not styles or
 * embedded images. Failures are logged and reported as false or an empty string rather than
 * thrown.
 */
package com.jalvero.mobileapproval.utils;

import android.text.TextUtils;
import android.util.Base64;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Office文件(doc/docx/xls/xlsx)转HTML，图片转Base64，供FileDisplayFragment在WebView中显示
 */
public class UtilsOffice {

    /** initWord生成的HTML文件路径 */
    public String htmlPath;

    /**
     * doc/docx按段落转为HTML，写到同目录下同名的.html文件
     */
    public boolean initWord(String docPath) {
        // The extension is cut at the last dot, so /a/b/report.v2.docx becomes
        // /a/b/report.v2.html. htmlPath is set before the try, so it holds this path even when
        // conversion fails.
        htmlPath = docPath.substring(0, docPath.lastIndexOf('.')) + ".html";
        StringBuilder body = new StringBuilder();
        try (InputStream in = new FileInputStream(docPath)) {
            // Only a .docx suffix, in any letter case, selects the OOXML reader. Every other name,
            // including .doc, goes to the binary Word reader.
            if (docPath.toLowerCase().endsWith(".docx")) {
                XWPFDocument doc = new XWPFDocument(in);
                // Body elements arrive in document order, so paragraphs and tables stay
                // interleaved as they are in the file. Other element kinds are skipped.
                for (IBodyElement element : doc.getBodyElements()) {
                    if (element instanceof XWPFParagraph) {
                        body.append("<p>").append(escape(((XWPFParagraph) element).getText())).append("</p>\n");
                    } else if (element instanceof XWPFTable) {
                        body.append("<table border='1' cellspacing='0'>\n");
                        for (XWPFTableRow row : ((XWPFTable) element).getRows()) {
                            body.append("<tr>");
                            for (XWPFTableCell cell : row.getTableCells()) {
                                // cell.getText joins all paragraphs in the cell. No colspan is
                                // written, so merged cells are not spanned.
                                body.append("<td>").append(escape(cell.getText())).append("</td>");
                            }
                            body.append("</tr>\n");
                        }
                        body.append("</table>\n");
                    }
                }
                doc.close();
            } else {
                WordExtractor extractor = new WordExtractor(in);
                for (String text : extractor.getParagraphText()) {
                    // 去掉域代码和段落/单元格结束符
                    text = WordExtractor.stripFields(text).replaceAll("[\\x00-\\x1F]", "");
                    body.append("<p>").append(escape(text)).append("</p>\n");
                }
                extractor.close();
            }
            // The file is written only after the whole body has been built, so a failure while
            // reading the document leaves no HTML file behind.
            writeHtml(htmlPath, body.toString());
            return true;
        } catch (Exception e) {
            UtilsLog.e("UtilsOffice", "initWord " + e.getMessage());
            return false;
        }
    }

    /**
     * xlsx转HTML表格
     */
    public static boolean excelToHtml07(String excelPath, String htmlPath) {
        // The stream and the workbook are both closed automatically, whether conversion succeeds
        // or not, and xlsx output always has borders.
        try (InputStream in = new FileInputStream(excelPath); Workbook workbook = new XSSFWorkbook(in)) {
            writeHtml(htmlPath, workbookToHtml(workbook, true));
            return true;
        } catch (Exception e) {
            UtilsLog.e("UtilsOffice", "excelToHtml07 " + e.getMessage());
            return false;
        }
    }

    /**
     * xls转HTML表格，isWithStyle为true时表格带边框
     */
    public static boolean excelToHtml03(String excelPath, String htmlPath, boolean isWithStyle) {
        // Only the xls path lets the caller turn the borders off.
        try (InputStream in = new FileInputStream(excelPath); Workbook workbook = new HSSFWorkbook(in)) {
            writeHtml(htmlPath, workbookToHtml(workbook, isWithStyle));
            return true;
        } catch (Exception e) {
            UtilsLog.e("UtilsOffice", "excelToHtml03 " + e.getMessage());
            return false;
        }
    }

    /**
     * 图片转Base64，失败返回空串
     */
    public static String imageToBase64(String path) {
        try (InputStream in = new FileInputStream(path)) {
            // The buffer is sized from the file's length on disk, so the whole image is held in
            // memory at once.
            byte[] data = new byte[(int) new File(path).length()];
            int off = 0;
            int n;
            // read can return fewer bytes than requested, so the loop keeps reading until the
            // buffer is full or the stream ends. off then holds the number of bytes actually read.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            // Encoding only the first off bytes keeps a file that shrank during reading from
            // producing trailing zero bytes.
            return Base64.encodeToString(data, 0, off, Base64.NO_WRAP);
        } catch (Exception e) {
            UtilsLog.e("UtilsOffice", "imageToBase64 " + e.getMessage());
            return "";
        }
    }

    /**
     * 每个sheet一个表格，单元格按Excel的显示格式取文本
     */
    private static String workbookToHtml(Workbook workbook, boolean isWithStyle) {
        // DataFormatter renders cells as Excel displays them, so 0.5 with a percent format shows
        // as 50%. Because no evaluator is passed, formula cells show their formula text.
        DataFormatter formatter = new DataFormatter();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
            Sheet sheet = workbook.getSheetAt(i);
            body.append("<h3>").append(escape(sheet.getSheetName())).append("</h3>\n");
            body.append(isWithStyle ? "<table border='1' cellspacing='0'>\n" : "<table>\n");
            // The row iterator skips rows that were never created, so blank rows in the sheet do
            // not appear in the output.
            for (Row row : sheet) {
                body.append("<tr>");
                // getLastCellNum is one past the last cell index, or -1 for a row with no cells,
                // which then yields an empty tr. Missing cells before the end become empty td
                // cells, which keeps columns aligned.
                for (int c = 0; c < row.getLastCellNum(); c++) {
                    Cell cell = row.getCell(c);
                    // A null cell is one that was never created in the row; it still gets an empty
                    // td so later cells stay in their columns.
                    body.append("<td>").append(cell == null ? "" : escape(formatter.formatCellValue(cell))).append("</td>");
                }
                body.append("</tr>\n");
            }
            body.append("</table>\n");
        }
        return body.toString();
    }

    private static void writeHtml(String htmlPath, String body) throws Exception {
        File file = new File(htmlPath);
        // Creates any missing parent folders first; mkdirs simply returns false when they already
        // exist.
        file.getParentFile().mkdirs();
        // The meta charset matches the UTF-8 bytes written below, so non-ASCII text is decoded
        // correctly when the page is displayed.
        String html = "<html><head><meta charset=\"utf-8\"/></head><body>\n" + body + "</body></html>";
        // An existing file at this path is overwritten, not appended to.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * null and empty text both become the empty string, so POI results can be passed straight in.
     */
    private static String escape(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // & is replaced first so the entities produced for < and > are not escaped a second time;
        // for example, "a<b&c" becomes "a&lt;b&amp;c". Quotes are left unchanged because the
        // output only goes between tags.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
