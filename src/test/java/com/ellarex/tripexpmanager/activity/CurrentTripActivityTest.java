/*
 * Tests the trip detail screen against data seeded straight into the tables with the inherited
 * trip and expense helpers. The screen is opened three ways: from a tile on the home grid, with
 * tripScreen, or from a pinned shortcut intent. Each test reads the person rows and their summary
 * dialogs, works a menu action, then checks both the views and the stored rows. In the seeded
 * trips the admin holds every deposit: a row shows what the person spent and, in brackets, deposit
 * plus spent minus share, less all deposits for the admin. For example, Ana gets 90 − 30 − 40 =
 * +20.
 */
package com.ellarex.tripexpmanager.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.RoboBase;
import com.ellarex.tripexpmanager.db.TripDetailTableHandler;
import com.ellarex.tripexpmanager.db.TripExpTableHandler;
import com.ellarex.tripexpmanager.db.TripPersonTableHandler;
import com.ellarex.tripexpmanager.model.Person;
import com.ellarex.tripexpmanager.model.TripDetail;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CurrentTripActivityTest extends RoboBase {

    /**
     * home is kept so results from the trip screen can be handed back to the same grid; list is
     * set again each time a screen is shown.
     */
    private HomeActivity home;
    private ListView list;

    /** Starts the home screen, taps the trip's tile in the grid and returns the intent it sends. */
    private Intent openFromGrid(String name) {
        // idle lets the grid load the seeded trips before the tiles are searched.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        GridView grid = home.findViewById(R.id.listView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((TripDetail) grid.getAdapter().getItem(i)).getName().equals(name)) {
                // Every tile whose name matches is clicked. If none matches, nothing is started
                // and the method returns null.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        // The intent that home started is returned, so the caller can both open the trip and later
        // match its result.
        return shadowOf(home).getNextStartedActivity();
    }

    private CurrentTripActivity open(Intent intent) {
        return shown(Robolectric.buildActivity(CurrentTripActivity.class, intent).setup().get());
    }

    private CurrentTripActivity shown(CurrentTripActivity trip) {
        // Pending work must run before the list is read, or the rows may still be missing.
        idle();
        list = trip.findViewById(R.id.listView);
        return trip;
    }

    private String row(int position) {
        // Builds a fresh row view with no convertView, so the text does not depend on the list
        // having been laid out.
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.textViewPersonName) + " | " + text(row, R.id.textViewDetail);
    }

    private AlertDialog tapRow(int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The row click opens the person's summary dialog, which holds the edit, admin and delete
        // actions.
        return (AlertDialog) lastDialog();
    }

    private static void tap(AlertDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // idle lets the dialog or update that the tap starts appear before the caller reads
        // lastDialog or the rows.
        idle();
    }

    private Person person(String name) {
        // Looks only in trip T1, the id every test here seeds, and returns null once the person
        // has been deleted.
        for (Person p : new TripPersonTableHandler(context).getPersonsData("T1")) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    /** Waits for the image loader to put a picture of the given width into the view. */
    private static boolean showsPicture(ImageView view, int width) throws InterruptedException {
        // The image loader works off the main thread, so this polls up to 100 times with 50 ms
        // sleeps, about five seconds in total. It matches on bitmap width to tell the wanted
        // picture apart from any earlier one.
        for (int i = 0; i < 100; i++) {
            idle();
            if (view.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void tripFromGridShowsBalancesTotalDetailsBannerAndParallax() {
        TripDetail t = trip("T1", "Goa", 0, "ana:0", "bob:40", "cid:0");
        // Hotel is split three ways, 30 each, and Taxi is split between Bob and Cid, 15 each. So
        // Bob's share is 45 and Cid's share is 30 + 15 = 45.
        expense(t, "E1", "Hotel", 90, "Ana", "Hotel", "all");
        expense(t, "E2", "Taxi", 30, "Bob", "Travel", "Bob,Cid");
        CurrentTripActivity trip = open(openFromGrid("Goa"));

        assertEquals("Goa", trip.getSupportActionBar().getTitle().toString());
        // The total is 90 + 30; the three balances +20, +25 and −45 sum to zero.
        assertEquals("Total ($120)", text(trip, R.id.textViewTotal));
        assertEquals("Ana (Admin) | 90 (+20)", row(0));
        assertEquals("Bob | 30 (+25)", row(1));
        assertEquals("Cid | 0 (-45)", row(2));

        AlertDialog dialog = tapRow(1);
        assertEquals("30", text(dialog, R.id.textViewExpend));
        assertEquals("45", text(dialog, R.id.textViewShareBy));
        assertEquals("40", text(dialog, R.id.textViewDeposit));
        // Bob's balance is 30 spent + 40 deposit − 45 share = +25.
        assertEquals("+25", text(dialog, R.id.textViewAmount));
        tap(dialog, R.id.iv_close);
        dialog = tapRow(0);
        // Only the admin's dialog shows the deposits of everyone, here Bob's 40, which are taken
        // from her balance.
        assertEquals("Deposit By All", text(dialog, R.id.textViewDepositTitle));
        assertEquals("40", text(dialog, R.id.textViewDeposit));
        assertEquals("+20", text(dialog, R.id.textViewAmount));

        AdView ad = (AdView) ((FrameLayout) trip.findViewById(R.id.adLayout)).getChildAt(0);
        assertEquals(trip.getString(R.string.ad_unit_id_banner), ad.getAdUnitId());
        // The banner AdView is the only child added to adLayout, and it has been given a request.
        assertTrue(ad.getAdRequest() != null);
        ScrollView scroll = trip.findViewById(R.id.scroll);
        scroll.scrollTo(0, 80);
        // A frame tells the scroll listeners; the host here draws no frames.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        // The header image moves by half the scroll, so scrolling 80 gives a translation of 40.
        assertEquals(40f, trip.findViewById(R.id.image).getTranslationY(), 0);
    }

    @Test
    public void addedPersonKeepsEarlierAllSharesAndMistakesAreRefused() {
        TripDetail t = trip("T1", "Goa", 0, "ana:0", "bob:0");
        // The 60 is split between Ana and Bob, 30 each.
        expense(t, "E1", "Hotel", 60, "Ana", "Hotel", "all");
        CurrentTripActivity trip = shown(tripScreen(t).get());

        trip.onOptionsItemSelected(new RoboMenuItem(R.id.actionAddPerson));
        AlertDialog dialog = fillPerson(" ", "");
        assertEquals(trip.getString(R.string.plz_enter_name), text(dialog, R.id.txtErrorName));
        dialog = fillPerson("BOB", "");
        assertTrue(dialog.isShowing());
        assertEquals(trip.getString(R.string.msg_this_person_already_added), text(dialog, R.id.txtErrorName));
        // Both refused names leave the person table untouched.
        assertEquals(2, new TripPersonTableHandler(context).getPersonsData("T1").size());

        fillPerson("dan", "10");
        assertFalse(dialog.isShowing());
        assertTrue(message(lastDialog()).startsWith("New person added successfully."));
        assertEquals(10f, person("Dan").getDepositAmt(), 0);
        // An earlier expense shared by "all" is stored with the names of the persons at that time,
        // so Dan added later is not charged for it.
        assertEquals("Ana,Bob", new TripExpTableHandler(context).getAllRecord(t).get(0).getShareBy());
        // Ana: 60 spent − 30 share − Dan's 10 deposit = +20. Dan: 0 spent + 10 deposit = +10.
        assertEquals("Ana (Admin) | 60 (+20)", row(0));
        assertEquals("Dan | 0 (+10)", row(2));
        // The added person is kept as stored, so an edit reaches the database row.
        tap(tapRow(2), R.id.tv_edit);
        fillPerson(null, "35");
        assertEquals(35f, person("Dan").getDepositAmt(), 0);
    }

    @Test
    public void personEditedMadeAdminAndDeletedOnlyWhenNotInvolved() {
        TripDetail t = trip("T1", "Goa", 0, "ana:0", "bob:20", "cid:0");
        // Bob alone shares his own taxi, so his share is the full 30.
        expense(t, "E1", "Taxi", 30, "Bob", "Travel", "Bob");
        CurrentTripActivity trip = shown(tripScreen(t).get());

        tap(tapRow(1), R.id.tv_edit);
        // When a person is edited on this screen the name field is hidden, so only the deposit can
        // change.
        assertEquals(View.GONE, lastDialog().findViewById(R.id.til_name).getVisibility());
        fillPerson(null, "35");
        assertEquals(35f, person("Bob").getDepositAmt(), 0);
        // Bob: 30 spent + 35 deposit − 30 share = +35.
        assertEquals("Bob | 30 (+35)", row(1));

        tap(tapRow(2), R.id.tv_make_admin);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, person("Cid").getAdmin());
        assertEquals(0, person("Ana").getAdmin());
        // Cid now holds Bob's 35 deposit, so his balance is 0 − 35 = −35.
        assertEquals("Cid (Admin) | 0 (-35)", row(2));

        tap(tapRow(1), R.id.tv_delete);
        // Bob paid an expense, so deleting him is refused with a message instead of a
        // confirmation.
        assertTrue(message(lastDialog()).startsWith("You cannot delete this person"));
        tap(tapRow(0), R.id.tv_delete);
        // Ana is in no expense, so the delete goes through once confirmed.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(person("Ana"));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void editTripGoesThroughCreateScreenAndComesBack() {
        // The display date format is read from the settings prefs, so it is written before the
        // screen is built.
        context.getSharedPreferences("settings", 0).edit().putInt("date_format", 1).commit();
        TripDetail t = trip("T1", "Goa", 0, "ana:0", "bob:0");
        CurrentTripActivity trip = shown(tripScreen(t).get());
        trip.onOptionsItemSelected(new RoboMenuItem(R.id.actionEdit));
        Intent editIntent = shadowOf(trip).getNextStartedActivity();
        // This flag makes CreateNewTripActivity open in edit mode with the trip's data filled in.
        assertTrue(editIntent.getBooleanExtra("is_from_curr_list", false));

        CreateNewTripActivity edit = Robolectric.buildActivity(CreateNewTripActivity.class, editIntent).setup().get();
        assertEquals("Edit Trip Detail", edit.getSupportActionBar().getTitle().toString());
        assertEquals("Goa", text(edit, R.id.edtTripName));
        ((TextView) edit.findViewById(R.id.edtTripName)).setText("Goa 2024");
        edit.findViewById(R.id.tv_save_trip).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // The edit screen's own result intent is passed back, as the trip screen would get it, so
        // the new name reaches the title.
        shadowOf(trip).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        idle();
        assertEquals("Goa 2024", trip.getSupportActionBar().getTitle().toString());
        assertEquals("Goa 2024", new TripDetailTableHandler(context).getTripDetail("T1").getName());
        // The date is shown as dd/MM/yyyy but kept in the stored form.
        assertEquals("10/01/2024", trip.getSupportActionBar().getSubtitle().toString());
        assertEquals("10-Jan-2024", new TripDetailTableHandler(context).getTripDetail("T1").getDate());
    }

    @Test
    public void deletedTripLeavesTheGrid() {
        trip("T1", "Goa", 0, "ana:0");
        trip("T2", "Pune", 0, "ana:0");
        Intent openIntent = openFromGrid("Goa");
        CurrentTripActivity trip = open(openIntent);
        trip.onOptionsItemSelected(new RoboMenuItem(R.id.actionDelete));
        // Deleting the trip needs confirmation; the positive button removes it and finishes the
        // screen.
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertTrue(trip.isFinishing());
        Intent result = shadowOf(trip).getResultIntent();
        assertTrue(result.getBooleanExtra("is_deleted", false));
        assertFalse(new TripDetailTableHandler(context).isAnyTripWithThisId("T1"));
        // The result carries is_deleted, so home drops the trip from its grid and Pune stays.
        shadowOf(home).receiveResult(openIntent, Activity.RESULT_OK, result);
        idle();
        GridView grid = home.findViewById(R.id.listView);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Pune", ((TripDetail) grid.getAdapter().getItem(0)).getName());
    }

    @Test
    public void pinnedShortcutOpensTheTripFromItsIdAlone() {
        TripDetail t = trip("T1", "Goa", 0, "ana:0");
        CurrentTripActivity trip = shown(tripScreen(t).get());
        trip.onOptionsItemSelected(new RoboMenuItem(R.id.actionAddShortCut));

        // The add-shortcut action pins exactly one shortcut for this trip.
        List<ShortcutInfo> pinned = context.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent shortcut = pinned.get(0).getIntent();
        assertEquals("T1", shortcut.getStringExtra("trip_id"));
        // The shortcut holds only the id, so the screen must load the trip from the table by that
        // id.
        assertFalse(shortcut.hasExtra("trip_detail"));
        CurrentTripActivity fromShortcut = open(shortcut);
        assertEquals("Goa", fromShortcut.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void changedPictureShowsOnTripScreenFullScreenAndInGrid() throws Exception {
        trip("T1", "Goa", 0, "ana:0");
        Intent openIntent = openFromGrid("Goa");
        CurrentTripActivity trip = open(openIntent);
        trip.onOptionsItemSelected(new RoboMenuItem(R.id.actionChangePic));
        Intent pick = shadowOf(trip).getNextStartedActivity();
        // Changing the picture starts a chooser, whose result is then sent on to a crop step.
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());

        File photo = new File(context.getCacheDir(), "photo.png");
        // The picked picture is 8 pixels wide and the cropped one is 6, so a width of 6 later
        // proves the crop output is shown.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(trip).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(trip).getNextStartedActivity();
        assertEquals(Uri.fromFile(photo), crop.getData());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop output goes to a file named after the trip id in the app's external files
        // folder.
        assertEquals(new File(context.getExternalFilesDir(null), "T1").getPath(), output.getPath());
        // The crop screen writes its result there.
        ImageIO.write(new BufferedImage(6, 6, BufferedImage.TYPE_INT_RGB), "png", new File(output.getPath()));
        shadowOf(trip).receiveResult(crop, Activity.RESULT_OK, new Intent());
        ImageView header = trip.findViewById(R.id.image);
        assertTrue(showsPicture(header, 6));

        // Tapping the header opens ImageActivity with the same picture, and a tap on the big image
        // closes it.
        header.performClick();
        Intent full = shadowOf(trip).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), full.getComponent().getClassName());
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, full).setup().get();
        ImageView big = image.findViewById(R.id.image);
        assertTrue(showsPicture(big, 6));
        big.performClick();
        assertTrue(image.isFinishing());

        // Leaving with Back returns a result that makes home reload, and the grid tile then shows
        // the new picture.
        trip.onBackPressed();
        shadowOf(home).receiveResult(openIntent, Activity.RESULT_OK, shadowOf(trip).getResultIntent());
        idle();
        GridView grid = home.findViewById(R.id.listView);
        View tile = grid.getAdapter().getView(0, null, grid);
        assertTrue(showsPicture(tile.findViewById(R.id.imageView), 6));
    }
}
