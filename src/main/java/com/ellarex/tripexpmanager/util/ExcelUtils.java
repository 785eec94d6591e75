/*
 * Builds one-sheet .xls workbooks from a trip's expenses and people with Apache POI's HSSF
 * classes, and reads such sheets back. There are two layouts. saveExcelFile writes human-readable
 * headers plus computed totals and due/refund figures. exportExcelFile writes the KEY_* strings as
 * section headers, along with ids, currency indexes and trip fields, so importExcelFile can
 * rebuild the objects. Each importer walks the first sheet row by row, switches section flags on
 * the last header cell of a section and off at the next section's first header, and maps cells by
 * position into ExpDetail, Person and TripDetail, handing the lists to
 * ImportListener.doAfterImport. Every method that takes a Context checks the external storage
 * state first and shows a Toast when storage is missing or read-only.
 */
package com.ellarex.tripexpmanager.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.ellarex.tripexpmanager.listener.ImportListener;
import com.ellarex.tripexpmanager.model.ExpDetail;
import com.ellarex.tripexpmanager.model.Person;
import com.ellarex.tripexpmanager.model.TripDetail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Holds only static helpers and constants, so nothing needs an instance and no state is shared
 * between calls.
 */
public class ExcelUtils {

    /**
     * The KEY_* strings are written as header cells by exportExcelFile and matched exactly by
     * importExcelFile, so changing one breaks reading files written with the old text.
     */
    static final String KEY_ITEM = "key_item_name";
    static final String KEY_AMOUNT = "key_item_amt";
    static final String KEY_EXP_BY = "key_item_exp_by";
    static final String KEY_CATEGORY = "key_item_cat";
    static final String KEY_DATE = "key_item_date";
    static final String KEY_SHARE_BY = "key_item_share_by";
    /**
     * Found in column 0 of the person header, it turns the expense section off on import.
     */
    static final String KEY_PERSON = "key_person";
    static final String KEY_PERSON_MOBILE = "key_person_mobile";
    static final String KEY_PERSON_EMAIL = "key_person_email";
    static final String KEY_PERSON_DEPOSIT = "key_person_deposit";
    /**
     * Last cell of the person header; on import it turns the person section on for the rows below.
     */
    static final String KEY_PERSON_ADMIN = "key_person_admin";
    /**
     * First cell of the trip header; on import it turns the person section off, so that header row
     * is not added as a person.
     */
    static final String KEY_TRIP_NAME = "key_trip_name";
    static final String KEY_DESC = "key_trip_desc";
    static final String KEY_PLACES = "key_places";
    static final String KEY_ID_CURR = "key_item_curr";
    static final String KEY_CURR = "key_trip_curr";
    /**
     * Last cell the importer recognises in the trip header, which turns the trip section on; a
     * sheet without it makes importExcelFile throw.
     */
    static final String KEY_ID_TRIP = "key_trip_id";
    /**
     * KEY_ID_EXP and KEY_ID_VALUE sit in columns 7 and 9 of the expense header, and either one
     * turns the expense section on after that header row has been read.
     */
    static final String KEY_ID_EXP = "key_item_id";
    static final String KEY_ID_VALUE = "key_item_value";
    static final String KEY_TRIP_DATE = "key_trip_date";
    static final String KEY_DATE_VALUE = "key_item_date_value";
    static final String KEY_TOTAL_AMT = "key_total_amt";

    /**
     * A non-zero value marks an expense entered in a currency other than the trip's. A single such
     * entry makes saveExcelFile add the Currency and Conversion Rate columns; a null or empty list
     * gives false.
     */
    public static boolean isAnyOtherCurrExist(ArrayList<ExpDetail> expDetails){
        if(expDetails != null){
            for(ExpDetail expDetail : expDetails){
                if(expDetail.value != 0){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Treats the first expense whose value is exactly 0 as being in the trip currency and returns
     * its code. It returns "" when the list is null or no expense has value 0, and then the Amount
     * header carries no code.
     */
    public static String getTripCurr(ArrayList<ExpDetail> expDetails){
        if(expDetails != null){
            for(ExpDetail expDetail : expDetails){
                if(expDetail.value ==  0){
                    return CurrencyID.getCurrencyCode(expDetail.curr);
                }
            }
        }
        return "";
    }

    /**
     * Writes the readable sheet that importReadableExcelFile reads back. expDetails and persons must not
     * be null. The Toast call needs a thread with a Looper.
     */
    public static boolean saveExcelFile(Context context, String fileName, ArrayList<ExpDetail> expDetails, ArrayList<Person> persons) {

        // check if available and not read only
        if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
            Toast.makeText(context, "Storage not available or read only", Toast.LENGTH_SHORT).show();
            Log.w("FileUtils", "Storage not available or read only");
            return false;
        }

        boolean success = false;

        // Both flags are worked out once, before any row is built, so the header row and every
        // expense row agree on whether columns 6 and 7 exist.
        boolean isOthCurrExist = isAnyOtherCurrExist(expDetails);
        String tripCurrCode = getTripCurr(expDetails);

        //New Workbook
        Workbook wb = new HSSFWorkbook();

        // cellStyle is the plain white, thin-bordered style for data cells. cellStyle1 below is
        // the lime style for headers and the total row. Only the bottom border gets an explicit
        // colour.
        CellStyle cellStyle = wb.createCellStyle();
        cellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cellStyle.setBorderBottom(CellStyle.BORDER_THIN);
        cellStyle.setBorderLeft(CellStyle.BORDER_THIN);
        cellStyle.setBorderRight(CellStyle.BORDER_THIN);
        cellStyle.setBorderTop(CellStyle.BORDER_THIN);
        cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());

        CellStyle cellStyle1 = wb.createCellStyle();
        cellStyle1.setFillForegroundColor(IndexedColors.LIME.getIndex());
        cellStyle1.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cellStyle1.setBorderBottom(CellStyle.BORDER_THIN);
        cellStyle1.setBorderLeft(CellStyle.BORDER_THIN);
        cellStyle1.setBorderRight(CellStyle.BORDER_THIN);
        cellStyle1.setBorderTop(CellStyle.BORDER_THIN);
        cellStyle1.setBottomBorderColor(IndexedColors.BLACK.getIndex());


        // Both importers read only getSheetAt(0), so this must stay the first sheet.
        Sheet sheet1 = wb.createSheet("tripExpense");
        Row row = sheet1.createRow(0);
        Cell cell = row.createCell(0);
        cell.setCellValue("Item");
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(1);
        // The code is appended in brackets, e.g. "Amount (XYZ)". importReadableExcelFile never
        // matches this header text, so its wording is free to change.
        if ("".equalsIgnoreCase(tripCurrCode)) {
            cell.setCellValue("Amount");
        } else {
            cell.setCellValue("Amount" + " (" + tripCurrCode + ")");
        }
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(2);
        cell.setCellValue("Expense by");
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(3);
        cell.setCellValue("Category");
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(4);
        cell.setCellValue("Date");
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(5);
        cell.setCellValue("Share by");
        cell.setCellStyle(cellStyle1);

        // When the two extra columns are written, "Conversion Rate" is the last header cell, and
        // importReadableExcelFile uses it to detect where the expense rows start; otherwise it
        // uses "Share by" as the last cell.
        if (isOthCurrExist) {
            cell = row.createCell(6);
            cell.setCellValue("Currency");
            cell.setCellStyle(cellStyle1);

            cell = row.createCell(7);
            cell.setCellValue("Conversion Rate");
            cell.setCellStyle(cellStyle1);
        }

        // Summed as float while looping, then rounded once for the total row.
        float totAmt = 0;
        for (int i = 0; i < expDetails.size(); i++) {
            ExpDetail exp = expDetails.get(i);
            totAmt += exp.getAmount();
            // Expense i goes in row i + 1 because row 0 is the header.
            row = sheet1.createRow(i + 1);
            cell = row.createCell(0);
            cell.setCellValue(exp.getDesc());
            cell.setCellStyle(cellStyle);

            cell = row.createCell(1);
            cell.setCellValue(exp.getAmount());
            cell.setCellStyle(cellStyle);

            cell = row.createCell(2);
            cell.setCellValue(exp.getExpenseBy());
            cell.setCellStyle(cellStyle);

            cell = row.createCell(3);
            cell.setCellValue(exp.getCategory());
            cell.setCellStyle(cellStyle);

            cell = row.createCell(4);
            cell.setCellValue(exp.getDate());
            cell.setCellStyle(cellStyle);

            cell = row.createCell(5);
            // persons is dereferenced here for every expense, so it must be non-null even when the
            // list of expenses is empty.
            cell.setCellValue(exp.getShareBy(persons.size()));
            cell.setCellStyle(cellStyle);

            if (isOthCurrExist) {
                cell = row.createCell(6);
                // The readable sheet stores the currency code text, whereas exportExcelFile stores
                // the raw curr index; importReadableExcelFile converts the code back with
                // getCurrencyIndex.
                cell.setCellValue(CurrencyID.getCurrencyCode(exp.curr));
                cell.setCellStyle(cellStyle);

                cell = row.createCell(7);
                cell.setCellValue(exp.value);
                cell.setCellStyle(cellStyle);
            }
        }

        // tot amount
        row = sheet1.createRow(1 + expDetails.size() + 1);

        cell = row.createCell(0);
        cell.setCellValue("Total amount");
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(1);
        cell.setCellValue(Utils.round(totAmt,2));
        cell.setCellStyle(cellStyle1);

        // person
        row = sheet1.createRow(4 + expDetails.size() + 1);

        cell = row.createCell(0);
        cell.setCellValue("Person");
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(1);
        cell.setCellValue("Amount expend");
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(2);
        cell.setCellValue("Amount deposit");
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(3);
        cell.setCellValue("Amount share by");
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(4);
        cell.setCellValue("Amount due/refund");
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(5);
        cell.setCellValue("due/refund");
        cell.setCellStyle(cellStyle1);

        for (int i = 0; i < persons.size(); i++) {
            row = sheet1.createRow(5 + expDetails.size() + i + 1);
            Person p = persons.get(i);
            cell = row.createCell(0);
            // importReadableExcelFile relies on this " (Admin)" suffix to restore the admin flag.
            if (p.getAdmin() == 1) {
                cell.setCellValue(p.getName() + " (Admin)");
            } else {
                cell.setCellValue(p.getName());
            }
            cell.setCellStyle(cellStyle);

            cell = row.createCell(1);
            cell.setCellValue(p.getAmount());
            cell.setCellStyle(cellStyle);

            cell = row.createCell(2);
            // The admin's deposit cell always shows 0, whatever getDepositAmt holds.
            if (p.getAdmin() == 0) {
                cell.setCellValue(p.getDepositAmt());
            } else {
                cell.setCellValue(0);
            }
            cell.setCellStyle(cellStyle);

            // Each person's share of all expenses, as computed by Utils.getAmount from the full
            // expense and person lists.
            float amt = Utils.getAmount(p.getName(), expDetails, persons);
            cell = row.createCell(3);
            cell.setCellValue(Utils.round(amt,2));
            cell.setCellStyle(cellStyle);

            float depositAmt;
            cell = row.createCell(4);
            if(p.getAdmin() == 0){
                depositAmt = p.getDepositAmt();
            } else {
                // The admin's deposit term is the negated total from Utils.getAllDeposit, so the
                // money collected counts against the admin.
                depositAmt = -1 * Utils.getAllDeposit(persons);
            }
            // Balance = spent - share + deposit. For a member who spent 100, owes a share of 60
            // and deposited 50, that is 90, labelled "refund". For an admin who spent 200, owes 80
            // and holds 150 in deposits, it is 200 - 80 - 150 = -30, labelled "due".
            float dueRefundAmt = p.getAmount() - amt + depositAmt;
            cell.setCellValue(Utils.round(dueRefundAmt,2));
            cell.setCellStyle(cellStyle);

            cell = row.createCell(5);
            // Only a strictly positive balance is a refund; a balance of exactly 0 is labelled
            // "due".
            if (dueRefundAmt > 0) {
                cell.setCellValue("refund");
            } else {
                cell.setCellValue("due");
            }
            cell.setCellStyle(cellStyle);
        }

        // POI widths are in 1/256 of a character, so 3000 is about 11.7 characters and 5000 about
        // 19.5. Columns from index 5 on keep the default width.
        sheet1.setColumnWidth(0, 3000);
        sheet1.setColumnWidth(1, 5000);
        sheet1.setColumnWidth(2, 5000);
        sheet1.setColumnWidth(3, 5000);
        sheet1.setColumnWidth(4, 5000);

        FileOutputStream os = null;
        // Written into the app's own external files directory under the given name. An existing
        // file with that name is overwritten by the FileOutputStream.
        File file = new File(context.getExternalFilesDir(null), fileName);

        try {
            os = new FileOutputStream(file);
            wb.write(os);
            Log.w("FileUtils", "Writing file" + file);
            success = true;
        } catch (IOException e) {
            Log.w("FileUtils", "Error writing " + file, e);
        } catch (Exception e) {
            Log.w("FileUtils", "Failed to save file", e);
        } finally {
            // Errors while closing are ignored, so success reflects only whether wb.write
            // completed.
            try {
                if (null != os)
                    os.close();
            } catch (Exception ex) {
            }
        }

        // false means the workbook was not written completely; the failure has already been
        // logged.
        return success;
    }

    /**
     * Writes the machine layout that importExcelFile reads. For n expenses and p persons it uses:
     * header in row 0, expenses in rows 1..n, person header in row n + 2, persons in rows n + 3..n
     * + p + 2, trip header in row n + p + 4 and trip values in row n + p + 5. With n = 2 and p = 3
     * that gives 0, 1-2, 4, 5-7, 9 and 10, and the skipped rows 3 and 8 do not exist in the file.
     */
    public static boolean exportExcelFile(Context context, String fileName, ArrayList<ExpDetail> expDetails, ArrayList<Person> persons, TripDetail tripDetail) {

        // check if external Storage available and not read only
        if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
            // Toast needs a thread with a Looper, as in saveExcelFile.
            Toast.makeText(context, "Storage not available or read only", Toast.LENGTH_SHORT).show();
            Log.w("FileUtils", "Storage not available or read only");
            return false;
        }

        boolean success = false;

        //New Workbook
        Workbook wb = new HSSFWorkbook();

        CellStyle cellStyle = wb.createCellStyle();
        cellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cellStyle.setBorderBottom(CellStyle.BORDER_THIN);
        cellStyle.setBorderLeft(CellStyle.BORDER_THIN);
        cellStyle.setBorderRight(CellStyle.BORDER_THIN);
        cellStyle.setBorderTop(CellStyle.BORDER_THIN);
        cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());

        CellStyle cellStyle1 = wb.createCellStyle();
        cellStyle1.setFillForegroundColor(IndexedColors.LIME.getIndex());
        cellStyle1.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cellStyle1.setBorderBottom(CellStyle.BORDER_THIN);
        cellStyle1.setBorderLeft(CellStyle.BORDER_THIN);
        cellStyle1.setBorderRight(CellStyle.BORDER_THIN);
        cellStyle1.setBorderTop(CellStyle.BORDER_THIN);
        cellStyle1.setBottomBorderColor(IndexedColors.BLACK.getIndex());


        // All ten expense columns are always written, unlike the readable layout, so the
        // importer's 1-based cell positions 1 to 10 map to columns 0 to 9 without gaps.
        Sheet sheet1 = wb.createSheet("tripExpense");
        Row row = sheet1.createRow(0);
        Cell cell = row.createCell(0);
        cell.setCellValue(KEY_ITEM);
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(1);
        cell.setCellValue(KEY_AMOUNT);
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(2);
        cell.setCellValue(KEY_EXP_BY);
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(3);
        cell.setCellValue(KEY_CATEGORY);
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(4);
        cell.setCellValue(KEY_DATE);
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(5);
        cell.setCellValue(KEY_SHARE_BY);
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(6);
        cell.setCellValue(KEY_DATE_VALUE);
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(7);
        cell.setCellValue(KEY_ID_EXP);
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(8);
        cell.setCellValue(KEY_ID_CURR);
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(9);
        cell.setCellValue(KEY_ID_VALUE);
        cell.setCellStyle(cellStyle1);

        float totAmt = 0;
        for (int i = 0; i < expDetails.size(); i++) {
            ExpDetail exp = expDetails.get(i);
            totAmt += exp.getAmount();
            row = sheet1.createRow(i + 1);
            cell = row.createCell(0);
            cell.setCellValue(exp.getDesc());
            cell.setCellStyle(cellStyle);

            cell = row.createCell(1);
            cell.setCellValue(exp.getAmount());
            cell.setCellStyle(cellStyle);

            cell = row.createCell(2);
            cell.setCellValue(exp.getExpenseBy());
            cell.setCellStyle(cellStyle);

            cell = row.createCell(3);
            cell.setCellValue(exp.getCategory());
            cell.setCellStyle(cellStyle);

            cell = row.createCell(4);
            cell.setCellValue(exp.getDate());
            cell.setCellStyle(cellStyle);

            cell = row.createCell(5);
            cell.setCellValue(exp.getShareBy(persons.size()));
            cell.setCellStyle(cellStyle);

            cell = row.createCell(6);
            // Column 6 holds the numeric date value, which the importer parses as double in case
            // 7.
            cell.setCellValue(exp.getDateValue());
            cell.setCellStyle(cellStyle);

            cell = row.createCell(7);
            cell.setCellValue(exp.getId());
            cell.setCellStyle(cellStyle);

            cell = row.createCell(8);
            // Stores the numeric curr index itself, not a currency code, so it comes back as text
            // such as "3.0" and is cast to int on import.
            cell.setCellValue(exp.curr);
            cell.setCellStyle(cellStyle);

            cell = row.createCell(9);
            cell.setCellValue(exp.value);
            cell.setCellStyle(cellStyle);
        }

        // The row number must stay one past the expense rows plus a gap, because the persons and
        // trip rows below are computed from the same counts.
        row = sheet1.createRow(1 + expDetails.size() + 1);

        cell = row.createCell(0);
        cell.setCellValue(KEY_PERSON);
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(1);
        cell.setCellValue(KEY_PERSON_MOBILE);
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(2);
        cell.setCellValue(KEY_PERSON_EMAIL);
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(3);
        cell.setCellValue(KEY_PERSON_DEPOSIT);
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(4);
        cell.setCellValue(KEY_PERSON_ADMIN);
        cell.setCellStyle(cellStyle1);

        for (int i = 0; i < persons.size(); i++) {
            Person p = persons.get(i);
            // Person i lands at row n + 3 + i, directly under the person header.
            row = sheet1.createRow(2 + expDetails.size() + i + 1);

            cell = row.createCell(0);
            cell.setCellValue(p.getName());
            cell.setCellStyle(cellStyle);

            cell = row.createCell(1);
            cell.setCellValue(p.getMobile());
            cell.setCellStyle(cellStyle);

            cell = row.createCell(2);
            cell.setCellValue(p.getEmail());
            cell.setCellStyle(cellStyle);

            cell = row.createCell(3);
            // Admins get 0 in the deposit column, as in the readable sheet, so importing sets an
            // admin's depositAmt to 0.
            if(p.getAdmin() == 0) {
                cell.setCellValue(p.getDepositAmt());
            } else {
                cell.setCellValue(0);
            }
            cell.setCellStyle(cellStyle);

            cell = row.createCell(4);
            // Written as a number, 0 or 1, and read back by casting the parsed float.
            cell.setCellValue(p.getAdmin());
            cell.setCellStyle(cellStyle);
        }

        // Row n + p + 4 leaves an empty row after the last person.
        row = sheet1.createRow(expDetails.size() + persons.size() + 4);

        cell = row.createCell(0);
        cell.setCellValue(KEY_TRIP_NAME);
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(1);
        cell.setCellValue(KEY_DESC);
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(2);
        cell.setCellValue(KEY_DATE);
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(3);
        cell.setCellValue(KEY_PLACES);
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(4);
        cell.setCellValue(KEY_CURR);
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(5);
        cell.setCellValue(KEY_ID_TRIP);
        cell.setCellStyle(cellStyle1);

        cell = row.createCell(6);
        cell.setCellValue(KEY_TOTAL_AMT);
        cell.setCellStyle(cellStyle1);

        // The importer keeps only the TripDetail built from the last row it visits after the trip
        // header, so this must stay the final row of the sheet.
        row = sheet1.createRow(expDetails.size() + persons.size() + 5);

        cell = row.createCell(0);
        cell.setCellValue(tripDetail.getName());
        cell.setCellStyle(cellStyle);

        cell = row.createCell(1);
        cell.setCellValue(tripDetail.getDesc());
        cell.setCellStyle(cellStyle);

        cell = row.createCell(2);
        cell.setCellValue(tripDetail.getDate());
        cell.setCellStyle(cellStyle);

        cell = row.createCell(3);
        cell.setCellValue(tripDetail.getPlaces());
        cell.setCellStyle(cellStyle);

        cell = row.createCell(4);
        // Column 4 holds getCurrPos as a number, which the importer reads in case 5 and casts to
        // int.
        cell.setCellValue(tripDetail.getCurrPos());
        cell.setCellStyle(cellStyle);

        cell = row.createCell(5);
        cell.setCellValue(tripDetail.getId());
        cell.setCellStyle(cellStyle);

        sheet1.setColumnWidth(0, 3000);
        sheet1.setColumnWidth(1, 5000);
        sheet1.setColumnWidth(2, 5000);
        sheet1.setColumnWidth(3, 5000);
        sheet1.setColumnWidth(4, 5000);

        FileOutputStream os = null;
        // Goes into an "export" subdirectory of the app's external files directory, separate from
        // saveExcelFile's files.
        File file = new File(context.getExternalFilesDir("export"), fileName);

        try {
            os = new FileOutputStream(file);
            wb.write(os);
            Log.w("FileUtils", "Writing file" + file);
            success = true;
        } catch (IOException e) {
            Crashlytics.logException(e);
            Log.w("FileUtils", "Error writing " + file, e);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.w("FileUtils", "Failed to save file", e);
        } finally {
            try {
                if (null != os)
                    os.close();
            } catch (Exception ex) {
            }
        }

        return success;
    }

    /**
     * Opens the Uri and hands the stream to the InputStream overload; all parsing and the listener
     * callback happen there.
     */
    public static void importExcelFile(final Context context, final Uri data, ImportListener importListener) throws Exception {
        // check if external Storage available and not read only
        if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
            Toast.makeText(context, "Storage not available or read only", Toast.LENGTH_SHORT).show();
            Log.e("TripExpManager", "Storage not available or read only");
            return;
        }

        // Uses a real file path when Utils.getPath can resolve one, and otherwise reads the
        // content through the ContentResolver.
        String filePath = Utils.getPath(context, data);

        if (filePath != null) {
            File file = new File(filePath);
            FileInputStream fileInputStream = new FileInputStream(file);
            importExcelFile(fileInputStream, importListener);
        } else {
            FileInputStream fileInputStream = (FileInputStream) context.getContentResolver().openInputStream(data);
            importExcelFile(fileInputStream, importListener);
        }
    }

    /**
     * Parses the exportExcelFile layout from a stream holding an .xls (OLE2) file. It throws if
     * POI cannot read the stream or if no trip row was found. The listener is called only when
     * parsing succeeds.
     */
    public static void importExcelFile(InputStream stream, ImportListener importListener) throws Exception{
        POIFSFileSystem myFileSystem = new POIFSFileSystem(stream);

        HSSFWorkbook myWorkBook = new HSSFWorkbook(myFileSystem);

        // Only the first sheet is read; any other sheets are ignored.
        HSSFSheet mySheet = myWorkBook.getSheetAt(0);

        // HSSF's row iterator visits only rows that exist in the file, so the blank separator rows
        // the writer leaves are never seen.
        Iterator rowIter = mySheet.rowIterator();

        ArrayList<ExpDetail> expDetails = new ArrayList<ExpDetail>();
        ArrayList<Person> persons = new ArrayList<Person>();
        TripDetail tripDetail = null;

        // section flags, switched on by the header keys written in exportExcelFile
        boolean isExpSec = false;
        boolean isTripSec = false;
        boolean isPersonSec = false;
        while(rowIter.hasNext()){
            HSSFRow myRow = (HSSFRow) rowIter.next();
            Iterator cellIter = myRow.cellIterator();
            // A 1-based count of the cells the iterator returns, not a column index. It matches
            // column + 1 only because the writer creates every cell in each row.
            int cellIdx = 0;
            Log.d("TripExpManager","here: ");
            ExpDetail expDetail = null;
            Person person = null;
            // The object for a row is chosen from the flags left by earlier rows. The header row
            // of the next section therefore also gets an object, which is dropped because reading
            // that header clears the flag before the row ends.
            if(isExpSec){
                expDetail = new ExpDetail();
            } else if (isTripSec){
                tripDetail = new TripDetail();
            } else if (isPersonSec){
                person = new Person();
            }
            while(cellIter.hasNext()){
                cellIdx++;
                HSSFCell myCell = (HSSFCell) cellIter.next();
                String value = myCell.toString();
                Log.d("TripExpManager","Cell Value: " + value);
                // Closing markers are checked before the cell is mapped, so the KEY_PERSON and
                // KEY_TRIP_NAME header cells are never stored as data.
                if(value.equals(KEY_PERSON)){
                    isExpSec = false;
                } else if (value.equals(KEY_TRIP_NAME)){
                    isPersonSec = false;
                }
                if(isExpSec) {
                    switch (cellIdx){
                        case 1:
                            expDetail.setDesc(value);
                            break;
                        case 2:
                            try {
                                expDetail.setAmount(Float.parseFloat(value));
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                        case 3:
                            expDetail.setExpenseBy(value);
                            break;
                        case 4:
                            expDetail.setCategory(value);
                            break;
                        case 5:
                            expDetail.setDate(value);
                            break;
                        case 6:
                            expDetail.setShareBy(value);
                            break;
                        case 7:
                            try {
                                // Parsed as double, not float, because a float's 24-bit mantissa
                                // cannot hold a millisecond-sized value in the trillions exactly.
                                expDetail.setDateValue((long) Double.parseDouble(value));
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                        case 8:
                            expDetail.setId(value);
                            break;
                        case 9:
                            try {
                                // Reverses exportExcelFile's numeric curr: "3.0" parses to 3.0f
                                // and is cast to index 3.
                                expDetail.curr = (int) Float.parseFloat(value);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                        case 10:
                            try {
                                expDetail.value = Float.parseFloat(value);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                    }
                } else if(isTripSec && tripDetail != null) {
                    switch (cellIdx){
                        case 1:
                            tripDetail.setName(value);
                            break;
                        case 2:
                            tripDetail.setDesc(value);
                            break;
                        case 3:
                            tripDetail.setDate(value);
                            break;
                        case 4:
                            tripDetail.setPlaces(value);
                            break;
                        case 5:
                            try {
                                tripDetail.setCurrPos((int) Float.parseFloat(value));
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                        case 6:
                            tripDetail.setId(value);
                            break;
                    }
                } else if(isPersonSec && person != null){
                    switch (cellIdx){
                        case 1:
                            person.setName(value);
                            break;
                        case 2:
                            person.setMobile(value);
                            break;
                        case 3:
                            person.setEmail(value);
                            break;
                        case 4:
                            // Numeric cells come back from toString as text such as "2.0", so
                            // numeric fields are parsed as float; integer ones are then cast.
                            try {
                                person.setDepositAmt(Float.parseFloat(value));
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                        case 5:
                            person.setAdmin((int) Float.parseFloat(value));
                            break;
                    }
                }
                // Opening markers are checked after mapping, so a header row turns its section on
                // only for the rows that follow it.
                if(value.equals(KEY_ID_EXP) || value.equals(KEY_ID_VALUE)){
                    isExpSec = true;
                } else if (value.equals(KEY_PERSON_ADMIN)){
                    isPersonSec = true;
                } else if (value.equals(KEY_ID_TRIP)){
                    isTripSec = true;
                }
            }
            // A row is kept only if its section is still on after all its cells are read, which is
            // how header rows that close the section are discarded.
            if(isExpSec && expDetail != null) {
                expDetails.add(expDetail);
            }
            if(isPersonSec && person != null){
                persons.add(person);
            }
        }
        // A sheet with no KEY_ID_TRIP header is not in the export layout, so the caller can try
        // the readable layout instead.
        if (tripDetail == null) {
            throw new Exception("No trip section in the export layout");
        }
        // Lists may be empty, but tripDetail is non-null here because of the check above.
        importListener.doAfterImport(expDetails, persons, tripDetail);
    }

    /**
     * Reads sheets in the saveExcelFile layout.
     */
    public static void importReadableExcelFile(final Context context, final Uri data, ImportListener importListener) throws Exception {
        // check if external Storage available and not read only
        if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
            Toast.makeText(context, "Storage not available or read only", Toast.LENGTH_SHORT).show();
            Log.e("TripExpManager", "Storage not available or read only");
            return;
        }

        // Uses a real file path when one resolves, otherwise the ContentResolver stream, as in
        // importExcelFile.
        String filePath = Utils.getPath(context, data);

        if (filePath != null) {
            File file = new File(filePath);
            FileInputStream fileInputStream = new FileInputStream(file);
            importReadableExcelFile(fileInputStream, importListener);
        } else {
            FileInputStream fileInputStream = (FileInputStream) context.getContentResolver().openInputStream(data);
            importReadableExcelFile(fileInputStream, importListener);
        }
    }

    /**
     * Parses the saveExcelFile layout. It matches the English header texts written there, not the
     * KEY_* strings, and passes whatever it gathered to the listener without checking for a trip.
     */
    public static void importReadableExcelFile(FileInputStream stream, ImportListener importListener) throws Exception{
        POIFSFileSystem myFileSystem = new POIFSFileSystem(stream);

        HSSFWorkbook myWorkBook = new HSSFWorkbook(myFileSystem);

        HSSFSheet mySheet = myWorkBook.getSheetAt(0);

        Iterator rowIter = mySheet.rowIterator();

        ArrayList<ExpDetail> expDetails = new ArrayList<ExpDetail>();
        ArrayList<Person> persons = new ArrayList<Person>();
        TripDetail tripDetail = null;

        // section flags, switched on by the readable headers written in saveExcelFile
        boolean isExpSec = false;
        boolean isTripSec = false;
        boolean isPersonSec = false;
        while(rowIter.hasNext()){
            HSSFRow myRow = (HSSFRow) rowIter.next();
            Iterator cellIter = myRow.cellIterator();
            int cellIdx = 0;
            Log.d("TripExpManager","here: ");
            ExpDetail expDetail = null;
            Person person = null;
            if(isExpSec){
                expDetail = new ExpDetail();
                // The readable sheet holds no expense ids, so each imported expense gets a new one
                // from Utils.getUniqueId.
                expDetail.setId(Utils.getUniqueId("EXP"));
            } else if (isTripSec){
                tripDetail = new TripDetail();
            } else if (isPersonSec){
                person = new Person();
            }
            while(cellIter.hasNext()){
                cellIdx++;
                HSSFCell myCell = (HSSFCell) cellIter.next();
                String value = myCell.toString();
                Log.d("TripExpManager","Cell Value: " + value);
                // "Total amount" closes the expense section right after the last expense, and
                // "Person" does the same again at the person header.
                if(value.equals("Person") || value.equals("Total amount")){
                    isExpSec = false;
                } else if (value.equals(KEY_TRIP_NAME)){
                    isPersonSec = false;
                }
                if(isExpSec) {
                    switch (cellIdx){
                        case 1:
                            expDetail.setDesc(value);
                            break;
                        case 2:
                            try {
                                expDetail.setAmount(Float.parseFloat(value));
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                        case 3:
                            expDetail.setExpenseBy(value);
                            break;
                        case 4:
                            expDetail.setCategory(value);
                            break;
                        case 5:
                            expDetail.setDate(value);
                            try {
                                // The readable sheet has no numeric date, so the import time is
                                // stored as the date value while the date text is kept as written.
                                expDetail.setDateValue(System.currentTimeMillis());
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                        case 6:
                            expDetail.setShareBy(value);
                            break;
                        case 7:
                            try {
                                // Turns the code text written by saveExcelFile back into a
                                // currency index.
                                expDetail.curr = CurrencyID.getCurrencyIndex(value);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                        case 8:
                            try {
                                expDetail.value = Float.parseFloat(value);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                    }
                } else if(isTripSec && tripDetail != null) {
                    switch (cellIdx){
                        case 1:
                            tripDetail.setName(value);
                            break;
                        case 2:
                            tripDetail.setDesc(value);
                            break;
                        case 3:
                            tripDetail.setDate(value);
                            break;
                        case 4:
                            tripDetail.setPlaces(value);
                            break;
                        case 5:
                            try {
                                tripDetail.setCurrPos((int) Float.parseFloat(value));
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                        case 6:
                            tripDetail.setId(value);
                            break;
                    }
                } else if(isPersonSec && person != null){
                    switch (cellIdx){
                        case 1:
                            // admin names carry a " (Admin)" suffix
                            String[] s = value.split(Pattern.quote(" ("));
                            person.setName(s[0]);
                            if(s.length > 1){
                                person.setAdmin(1);
                            }
                            break;
                        // Position 3 is the "Amount deposit" column. The spent, share and balance
                        // columns are skipped because they are recalculated rather than stored.
                        case 3:
                            try {
                                person.setDepositAmt(Float.parseFloat(value));
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                    }
                }
                // Expense rows start after the header's last cell: "Conversion Rate" when some
                // expense has a non-zero value, else "Share by".
                if(value.equals("Conversion Rate") || (value.equals("Share by") && !cellIter.hasNext())){
                    isExpSec = true;
                } else if (value.equals("due/refund")){
                    isPersonSec = true;
                } else if (value.equals(KEY_ID_TRIP)){
                    isTripSec = true;
                }
            }
            if(isExpSec && expDetail != null) {
                expDetails.add(expDetail);
            }
            if(isPersonSec && person != null){
                persons.add(person);
            }
        }
        // saveExcelFile writes no KEY_ID_TRIP header, so for its sheets tripDetail reaches the
        // listener as null.
        importListener.doAfterImport(expDetails, persons, tripDetail);
    }

    /* Checks if external storage is mounted read only */
    public static boolean isExternalStorageReadOnly() {
        // True only for the MEDIA_MOUNTED_READ_ONLY state; every other state, including unmounted,
        // returns false.
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageAvailable() {
        // Only the fully mounted read-write state counts as available. Combined with the read-only
        // check, the callers proceed only when storage is MEDIA_MOUNTED.
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }
}
