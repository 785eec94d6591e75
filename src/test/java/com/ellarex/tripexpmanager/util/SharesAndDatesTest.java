/*
 * Builds one three-person trip with deposits, then reads the due or refund figures from four
 * places: the trip screen rows, the summary table, the shared text and the written sheet. All four
 * must agree. The summary is started from the trip screen's intent after a parcel round trip, as a
 * device would deliver it. The second test sets another date format and checks that the date saved
 * with a new trip uses the stored form.
 */
package com.ellarex.tripexpmanager.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.RoboBase;
import com.ellarex.tripexpmanager.activity.CreateNewTripActivity;
import com.ellarex.tripexpmanager.activity.CurrentTripActivity;
import com.ellarex.tripexpmanager.activity.ExpSummaryActivity;
import com.ellarex.tripexpmanager.db.TripDetailTableHandler;
import com.ellarex.tripexpmanager.model.TripDetail;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share, deposit and due/refund rules as the trip screen, the summary and the readable sheet
 * show them, and dates kept in the stored form whatever the display format.
 */
public class SharesAndDatesTest extends RoboBase {

    /** An intent as the device delivers it: written to a parcel and read back. */
    private static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        // Writing to a parcel and reading back shows whether the extras survive the round trip, as
        // they would between processes.
        intent.writeToParcel(parcel, 0);
        // The read position must be rewound to 0, or createFromParcel would start after the
        // written data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static String column(AppCompatActivity activity, int id, int row) {
        // Each summary column is a LinearLayout whose row-th child holds the cell's text.
        return ((TextView) ((LinearLayout) activity.findViewById(id)).getChildAt(row).findViewById(R.id.txt)).getText().toString();
    }

    @Test
    public void sharesOfAllAndOfNamedPersonsWithDepositsGiveTheSameDueRefundEverywhere() throws Exception {
        // Ann is the admin; Bob and Cid deposited 100 and 50. Shares: 300 by all (100 each) and
        // 90 by Ann and Bob (45 each), so Ann 145, Bob 145, Cid 100. Due/refund: Ann
        // 300-145-150 = +5, Bob 90-145+100 = +45, Cid 0-100+50 = -50.
        TripDetail trip = trip("TD1", "Goa", 3, "Ann:0", "Bob:100", "Cid:50");
        expense(trip, "E1", "Hotel", 300, "Ann", "Stay", "all");
        expense(trip, "E2", "Dinner", 90, "Bob", "Food", "Ann,Bob");

        CurrentTripActivity tripScreen = Robolectric.buildActivity(CurrentTripActivity.class,
                new Intent(context, CurrentTripActivity.class).putExtra("trip_id", "TD1")).setup().get();
        idle();
        ListView persons = tripScreen.findViewById(R.id.listView);
        // Each row shows the amount paid, then the signed due or refund in brackets.
        String[] rows = {"300 (+5)", "90 (+45)", "0 (-50)"};
        for (int i = 0; i < rows.length; i++) {
            TextView detail = persons.getAdapter().getView(i, null, persons).findViewById(R.id.textViewDetail);
            assertEquals(rows[i], detail.getText().toString());
        }

        tripScreen.findViewById(R.id.layoutExpSum).performClick();
        ExpSummaryActivity summary = Robolectric.buildActivity(ExpSummaryActivity.class,
                delivered(shadowOf(tripScreen).getNextStartedActivity())).setup().get();
        // Row 0 of every column is its header, so table row i is read from child i + 1.
        String[][] table = {{"Ann (Admin)", "300", "0", "145", "+5"}, {"Bob", "90", "100", "145", "+45"}, {"Cid", "0", "50", "100", "-50"}};
        int[] columns = {R.id.layoutPerson, R.id.layoutAmtExpend, R.id.layoutAmtDeposit, R.id.layoutAmtShareBy, R.id.layoutAmtDueRef};
        for (int i = 0; i < table.length; i++) {
            for (int c = 0; c < columns.length; c++) {
                assertEquals(table[i][c], column(summary, columns[c], i + 1));
            }
        }

        shadowOf(tripScreen).clickMenuItem(R.id.actionShare);
        Intent send = shadowOf(tripScreen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text prints figures as floats: 5.0, 45.0, -50.0.
        assertTrue(text, text.contains("Ann: 5.0 (Refund)") && text.contains("Bob: 45.0 (Refund)") && text.contains("Cid: -50.0 (Due)"));
        Sheet sheet = new HSSFWorkbook(new FileInputStream(new File(context.getExternalFilesDir(null), "Goa_TD1.xls"))).getSheetAt(0);
        // Two expenses: the person header is row 7, the persons follow.
        double[][] sheetRows = {{145, 5}, {145, 45}, {100, -50}};
        for (int i = 0; i < sheetRows.length; i++) {
            Row row = sheet.getRow(8 + i);
            // Column 3 holds the share, column 4 the signed due or refund, and column 5 the word
            // "refund" or "due" by sign.
            assertEquals(sheetRows[i][0], row.getCell(3).getNumericCellValue(), 0.001);
            assertEquals(sheetRows[i][1], row.getCell(4).getNumericCellValue(), 0.001);
            assertEquals(sheetRows[i][1] > 0 ? "refund" : "due", row.getCell(5).getStringCellValue());
        }
    }

    @Test
    public void aTripDateShownInAnotherFormatIsStoredAsDdMmmYyyy() {
        // Date format 1 shows dates as dd/MM/yyyy, as the next assert confirms.
        context.getSharedPreferences("settings", 0).edit().putInt("date_format", 1).apply();
        CreateNewTripActivity create = Robolectric.buildActivity(CreateNewTripActivity.class).setup().get();
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date()), text(create, R.id.textViewDateValue));

        ((TextView) create.findViewById(R.id.edtTripName)).setText("Pune");
        create.findViewById(R.id.buttonAddPerson).performClick();
        ((TextView) lastDialog().findViewById(R.id.editTextName)).setText("Ann");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        ListView persons = create.findViewById(R.id.listViewPerson);
        // A row click on the only person, Ann, before saving the trip.
        persons.performItemClick(persons.getAdapter().getView(0, null, persons), 0, 0);
        create.findViewById(R.id.tv_save_trip).performClick();

        // Saving starts the next screen with the new trip's id as "trip_id".
        String id = shadowOf(create).getNextStartedActivity().getStringExtra("trip_id");
        // The stored date uses the dd-MMM-yyyy English form, whatever format the screen showed.
        String stored = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date());
        assertEquals(stored, new TripDetailTableHandler(context).getTripDetail(id).getDate());
    }
}
