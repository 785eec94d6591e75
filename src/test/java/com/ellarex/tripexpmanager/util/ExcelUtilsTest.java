/*
 * Covers the trip's spreadsheet export, share and import. The export layout round-trips a trip
 * exactly through the home FAB import. The readable share layout imports as a new trip under a
 * name the user types. A file in neither layout is refused. seed stores one INR trip with two
 * expenses, one of them with an EUR rate, before each test. dump flattens a trip from the database
 * into one string, so a before and after comparison covers persons, expenses and, optionally,
 * currencies, rates and times.
 */
package com.ellarex.tripexpmanager.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.RoboBase;
import com.ellarex.tripexpmanager.activity.CurrentTripActivity;
import com.ellarex.tripexpmanager.activity.HomeActivity;
import com.ellarex.tripexpmanager.db.ConversionTableHandler;
import com.ellarex.tripexpmanager.db.TripDetailTableHandler;
import com.ellarex.tripexpmanager.db.TripExpTableHandler;
import com.ellarex.tripexpmanager.db.TripPersonTableHandler;
import com.ellarex.tripexpmanager.model.ExpDetail;
import com.ellarex.tripexpmanager.model.Person;
import com.ellarex.tripexpmanager.model.TripDetail;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExcelUtilsTest extends RoboBase {

    private TripDetail trip;

    /** Goa (INR): Ann the admin, Bob with a deposit of 12.5; a hotel for all and Bob's taxi paid in EUR. */
    @Before
    public void seed() {
        // Before each test, stores currency index 0 and backup_later true in the "settings"
        // preferences.
        context.getSharedPreferences("settings", 0).edit().putInt("currency", 0).putBoolean("backup_later", true).commit();
        // "Bob:12.5" gives Bob a deposit of 12.5; "Ann:0" gives Ann none.
        trip = trip("T1", "Goa", CurrencyID.getCurrencyIndex("INR"), "Ann:0", "Bob:12.5");
        // Real times, which a float could not hold to the millisecond.
        new TripExpTableHandler(context).insert("E1", "T1", "10-Jan-2024", "Ann", "Hotel", 300, "Stay", "all", 1704880800123L);
        new TripExpTableHandler(context).insert("E2", "T1", "10-Jan-2024", "Bob", "Taxi", 50, "Travel", "Bob", 1704967200456L);
        // E2 gets a rate of 80 in EUR, so the export must write currency columns.
        new ConversionTableHandler(context).insert("E2", 80f, CurrencyID.getCurrencyIndex("EUR"));
    }

    /** The trip screen as the home grid opens it. */
    private CurrentTripActivity openTrip() {
        Intent intent = new Intent(context, CurrentTripActivity.class)
                .putExtra("is_from_saved_list", false).putExtra("trip_detail", trip);
        return Robolectric.buildActivity(CurrentTripActivity.class, intent).setup().get();
    }

    private File exportedFile() {
        // Leaving the trip screen with back writes the export file, named from trip name and id as
        // "Goa_T1.xls".
        openTrip().onBackPressed();
        return new File(context.getExternalFilesDir("export"), "Goa_T1.xls");
    }

    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** FAB, its import button, then the file picked in the chooser, handed back as a content Uri. */
    private void importFromFab(HomeActivity home, File file) {
        // The file is wrapped as a content Uri through the app's FileProvider authority, as a
        // picker would return it.
        importFromFab(home, FileProvider.getUriForFile(context, "com.ellarex.tripexpmanager.fileprovider", file));
    }

    private void importFromFab(HomeActivity home, Uri picked) {
        home.findViewById(R.id.fab).performClick();
        home.findViewById(R.id.fab1).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The picked Uri comes back as the chooser's result, and the looper runs so the import can
        // finish.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
    }

    /** The trip as the database gives it back: persons, expenses and, if asked, currencies and rates. */
    private String dump(String id, boolean currencies) {
        TripDetail t = new TripDetailTableHandler(context).getTripDetail(id);
        if (t == null)
            return null;
        // With currencies, the trip's currency position follows its date.
        StringBuilder s = new StringBuilder(t.getDate() + (currencies ? " " + t.getCurrPos() : ""));
        for (Person p : new TripPersonTableHandler(context).getPersonsData(id))
            s.append(" | ").append(p.getName()).append(' ').append(p.getDepositAmt()).append(' ').append(p.getAdmin());
        for (ExpDetail e : new TripExpTableHandler(context).getAllRecord(t)) {
            s.append(" | ").append(e.getDesc()).append(' ').append(e.getAmount()).append(' ').append(e.getExpenseBy())
                    .append(' ').append(e.getCategory()).append(' ').append(e.getShareBy());
            if (currencies)
                s.append(' ').append(e.value).append(' ').append(e.curr).append(' ').append(e.getDateValue());
        }
        return s.toString();
    }

    @Test
    public void exportFromTripMenuWritesFileAndOffersToShareIt() {
        CurrentTripActivity activity = openTrip();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionExport));

        // Export writes under the "export" directory; share, below, writes to the root of external
        // files.
        assertTrue(new File(context.getExternalFilesDir("export"), "Goa_T1.xls").exists());
        assertTrue(message(lastDialog()).contains("Goa_T1.xls"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ellarex.tripexpmanager.fileprovider", uri.getAuthority());
        // The send intent shares the file through the FileProvider authority, not a raw file path.
        assertTrue(uri.getPath().endsWith("/Goa_T1.xls"));

        // Storage gone: the error shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionExport));
        assertEquals(context.getString(R.string.error_in_exporting_exp), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareFromTripMenuSendsReadableSheetWithDueRefund() {
        CurrentTripActivity activity = openTrip();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionShare));

        assertTrue(new File(context.getExternalFilesDir(null), "Goa_T1.xls").exists());
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.ellarex.tripexpmanager.fileprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // Shares 150 + 150 and 50; Ann paid 300 and holds Bob's 12.5, Bob paid 50 and deposited 12.5.
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Ann: 300 paid minus her 150 share minus Bob's 12.5 she holds gives 137.5. Bob: 50 paid
        // minus 150 and 50 in shares plus his 12.5 deposit gives -137.5.
        assertTrue(text, text.contains("Ann: 137.5 (Refund)"));
        assertTrue(text, text.contains("Bob: -137.5 (Due)"));
    }

    @Test
    public void exportedTripImportedFromFabComesBackTheSame() {
        String before = dump("T1", true);
        File file = exportedFile();
        // The trip and its rows are removed, so the import has to rebuild everything from the
        // file.
        new TripDetailTableHandler(context).delete("T1");
        // Deleting a trip leaves its rates behind; drop them so the rate must come from the file.
        new ConversionTableHandler(context).delete("E2");
        assertNull(dump("T1", true));

        HomeActivity home = home();
        importFromFab(home, file);

        assertEquals(context.getString(R.string.msg_trip_imported_succ), message(lastDialog()));
        assertEquals("Goa", new TripDetailTableHandler(context).getTripDetail("T1").getName());
        assertEquals(before, dump("T1", true));
        // Bob's deposit 12.5 and admin flag 0 survive the round trip.
        assertTrue(before.contains("Bob 12.5 0"));
        assertTrue(before.contains(" 1704967200456"));
        assertEquals(80f, new ConversionTableHandler(context).getRate("E2").value, 0f);
    }

    @Test
    public void importOfAnExistingTripAsksBeforeReplacingIt() {
        File file = exportedFile();
        // E3 is added after the export, so the database now holds three expenses and the file
        // holds two.
        expense(trip, "E3", "Lunch", 40, "Ann", "Food", "all");
        HomeActivity home = home();

        importFromFab(home, file);
        AlertDialog ask = (AlertDialog) lastDialog();
        assertEquals(context.getString(R.string.msg_this_trip_already_exist), title(ask));
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // Declining the replacement keeps all three expenses.
        assertEquals(3, new TripExpTableHandler(context).getAllRecord(trip).size());

        importFromFab(home, file);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Accepting replaces the trip with the file's contents: two expenses and two persons.
        assertEquals(2, new TripExpTableHandler(context).getAllRecord(trip).size());
        assertEquals(2, new TripPersonTableHandler(context).getPersonsData("T1").size());
    }

    @Test
    public void readableSheetImportAsksForTripNameAndMakesNewTrip() {
        // Without another currency the sheet has no currency columns: the expenses start after "Share by".
        new ConversionTableHandler(context).delete("E2");
        String before = dump("T1", false);
        openTrip().onOptionsItemSelected(new RoboMenuItem(R.id.actionShare));
        HomeActivity home = home();

        File sheet = new File(context.getExternalFilesDir(null), "Goa_T1.xls");
        importFromFab(home, sheet);
        AlertDialog ask = (AlertDialog) lastDialog();
        // A readable sheet has no trip id to match, so the import asks for a name and makes a new
        // trip.
        assertEquals("Enter Trip Name", title(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView error = ask.findViewById(R.id.txtErrorName);
        // Confirming with no name shows the category-name message and adds no trip.
        assertEquals(context.getString(R.string.plz_enter_category_name), error.getText().toString());
        assertEquals(1, new TripDetailTableHandler(context).getAllSavedList(1).size());

        ((EditText) ask.findViewById(R.id.editTextName)).setText("Goa Again");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(ask.isShowing());
        ArrayList<TripDetail> trips = new TripDetailTableHandler(context).getAllSavedList(1);
        assertEquals(2, trips.size());
        // The imported trip gets an id other than T1; whichever of the two is not T1 is taken as
        // the new one.
        TripDetail imported = trips.get(0).getId().equals("T1") ? trips.get(1) : trips.get(0);
        assertEquals("Goa Again", imported.getName());
        assertEquals(before, dump(imported.getId(), false));

        // A file Uri is read by path, with the same readable-layout reader.
        importFromFab(home, Uri.fromFile(sheet));
        ask = (AlertDialog) lastDialog();
        ((EditText) ask.findViewById(R.id.editTextName)).setText("Goa File");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        for (TripDetail t : new TripDetailTableHandler(context).getAllSavedList(1))
            if (t.getName().equals("Goa File"))
                assertEquals(before, dump(t.getId(), false));
        // One more trip per readable import: T1, "Goa Again" and "Goa File".
        assertEquals(3, new TripDetailTableHandler(context).getAllSavedList(1).size());
    }

    @Test
    public void fileInNeitherLayoutShowsError() throws Exception {
        File file = new File(context.getExternalFilesDir(null), "notes.xls");
        // Plain text bytes that neither reader can parse.
        Files.write(file.toPath(), "not a sheet".getBytes());
        HomeActivity home = home();

        importFromFab(home, file);
        assertEquals(context.getString(R.string.error_in_importing_trip), ShadowToast.getTextOfLatestToast());
        // The failed import leaves only the seeded trip.
        assertEquals(1, new TripDetailTableHandler(context).getAllSavedList(1).size());
    }
}
