/*
 * Drives the trip-creation screen the way a user reaches it, by building HomeActivity and tapping
 * its two FABs, then starting CreateNewTripActivity with the intent home sent. The first test
 * fills in every field, builds and edits the person list through its dialogs and row popups,
 * saves, and then reads the stored trip and persons back through the table handlers. It also hands
 * the result to the same home instance to check that the grid reloads. The second test triggers
 * each validation message in turn and confirms that nothing reached the database.
 */
package com.ellarex.tripexpmanager.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.RoboBase;
import com.ellarex.tripexpmanager.db.TripDetailTableHandler;
import com.ellarex.tripexpmanager.db.TripPersonTableHandler;
import com.ellarex.tripexpmanager.model.Person;
import com.ellarex.tripexpmanager.model.TripDetail;
import com.ellarex.tripexpmanager.util.CurrencyID;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateNewTripActivityTest extends RoboBase {

    /**
     * Kept in fields so a test can later hand the create screen's result back to this same
     * HomeActivity; receiveResult needs the exact intent that home started.
     */
    private HomeActivity home;
    private Intent createIntent;

    /** Taps the home FAB, then its "new trip" button, and starts the screen that asks for. */
    private CreateNewTripActivity openFromFab() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets work posted during setup finish before the FAB is touched.
        idle();
        home.findViewById(R.id.fab).performClick();
        home.findViewById(R.id.fab2).performClick();
        // Takes whatever home started last, so this helper depends on the fab then fab2 clicks
        // starting the create screen and nothing else.
        createIntent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(CreateNewTripActivity.class, createIntent).setup().get();
    }

    /** Opens the row popup of the person at position and taps one of its entries. */
    private static void rowMenu(ListView list, int position, int entry) {
        // Under Robolectric the list has no child views until this lays them out; without it
        // getChildAt returns null.
        shadowOf(list).populateItems();
        list.getChildAt(position).findViewById(R.id.imageViewIconArrow).performClick();
        popup(entry);
    }

    @Test
    public void tripCreatedFromFabOpensTripScreenAndShowsInGrid() {
        CreateNewTripActivity create = openFromFab();
        ((EditText) create.findViewById(R.id.edtTripName)).setText("Goa");
        ((EditText) create.findViewById(R.id.edtDesc)).setText("Beach week");
        create.findViewById(R.id.datePicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) lastDialog();
        // The date only reaches the screen once the positive button is pressed. The first test
        // later checks it stored as 05-Mar-2024.
        picker.updateDate(2024, Calendar.MARCH, 5);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        ((Spinner) create.findViewById(R.id.spinnerCurrency)).setSelection(CurrencyID.getCurrencyIndex("EUR"));

        create.findViewById(R.id.buttonAddPerson).performClick();
        // Names are typed in lower case and later come back capitalised ("Ana"), so the screen
        // formats names before storing them.
        fillPerson("bob", "50");
        create.findViewById(R.id.buttonAddPerson).performClick();
        fillPerson("ana", "");
        create.findViewById(R.id.buttonAddPerson).performClick();
        fillPerson("cid", "");
        // Rows are sorted by name: ana, bob, cid. Bob's deposit is edited, cid deleted.
        ListView list = create.findViewById(R.id.listViewPerson);
        rowMenu(list, 1, R.id.tv_edit);
        // A null name leaves the name field as it is, so only Bob's deposit changes from 50 to 75.
        fillPerson(null, "75");
        rowMenu(list, 2, R.id.tv_delete);
        // Deleting a row asks for confirmation, and only the positive button removes cid.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        // Tapping a row makes that person admin, which shows as the "(Admin)" suffix. Saving
        // without an admin is refused, as the second test shows.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Ana (Admin)", text(list.getAdapter().getView(0, null, list), R.id.textViewPersonName));

        // Save opens CurrentTripActivity for the new trip id and finishes this screen; the id in
        // that intent is the key used for both table lookups.
        create.findViewById(R.id.tv_save_trip).performClick();
        Intent opened = shadowOf(create).getNextStartedActivity();
        assertEquals(CurrentTripActivity.class.getName(), opened.getComponent().getClassName());
        String id = opened.getStringExtra("trip_id");
        TripDetail saved = new TripDetailTableHandler(context).getTripDetail(id);
        assertEquals("Goa", saved.getName());
        assertEquals("Beach week", saved.getDesc());
        assertEquals("05-Mar-2024", saved.getDate());
        assertEquals(CurrencyID.getCurrencyIndex("EUR"), saved.getCurrPos());
        ArrayList<Person> persons = new TripPersonTableHandler(context).getPersonList(id);
        assertEquals(2, persons.size());
        for (Person p : persons) {
            // Exactly one stored person is admin. Ana's empty deposit is stored as 0, and Bob
            // keeps the 75 from the edit rather than the 50 he was added with.
            assertEquals(p.getName().equals("Ana") ? 1 : 0, p.getAdmin());
            assertEquals(p.getName().equals("Ana") ? 0f : 75f, p.getDepositAmt(), 0);
        }
        assertTrue(create.isFinishing());

        // RESULT_OK for createIntent makes home reload its grid, and idle lets that reload finish
        // before the count is read.
        shadowOf(home).receiveResult(createIntent, Activity.RESULT_OK, null);
        idle();
        GridView grid = home.findViewById(R.id.listView);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(id, ((TripDetail) grid.getAdapter().getItem(0)).getId());
    }

    @Test
    public void mistakesShowTheirErrorAndSaveNothing() {
        CreateNewTripActivity create = openFromFab();
        View save = create.findViewById(R.id.tv_save_trip);
        // With every field empty only the name error is expected, so the checks run one at a time
        // and each fix exposes the next.
        save.performClick();
        assertEquals(create.getString(R.string.error_plz_enter_name), text(create, R.id.txtErrorTripName));

        ((EditText) create.findViewById(R.id.edtTripName)).setText("Goa");
        save.performClick();
        assertEquals(create.getString(R.string.error_plz_add_person), text(create, R.id.txtErrorPerson));

        create.findViewById(R.id.buttonAddPerson).performClick();
        // A name of only spaces is refused and the dialog stays open, so the next fillPerson call
        // fills this same dialog.
        AlertDialog dialog = fillPerson("  ", "");
        assertTrue(dialog.isShowing());
        assertEquals(create.getString(R.string.plz_enter_name), text(dialog, R.id.txtErrorName));
        fillPerson("Ana", "");
        assertFalse(dialog.isShowing());
        create.findViewById(R.id.buttonAddPerson).performClick();
        fillPerson("Bob", "");
        create.findViewById(R.id.buttonAddPerson).performClick();
        // "ANA" clashes with the stored "Ana", so duplicate names are matched without regard to
        // case.
        dialog = fillPerson("ANA", "");
        assertTrue(dialog.isShowing());
        assertEquals(create.getString(R.string.msg_this_person_already_added), text(dialog, R.id.txtErrorName));
        // Dismissed so that the edit dialog opened next is the one fillPerson finds.
        dialog.dismiss();
        // Editing Bob into "ana" is refused too; keeping his own name in another case is not.
        ListView list = create.findViewById(R.id.listViewPerson);
        // Row 1 is Bob, since the rows are sorted as Ana, Bob.
        rowMenu(list, 1, R.id.tv_edit);
        dialog = fillPerson("ana", "");
        assertTrue(dialog.isShowing());
        dialog = fillPerson("BOB", "");
        assertFalse(dialog.isShowing());

        // With persons present but no admin chosen, save shows the admin error, keeps the screen
        // open, starts nothing and stores no trip.
        save.performClick();
        assertEquals(create.getString(R.string.msg_plz_select_one_person_for_admin), text(create, R.id.txtErrorPerson));
        assertFalse(create.isFinishing());
        assertNull(shadowOf(create).getNextStartedActivity());
        assertTrue(new TripDetailTableHandler(context).getAllSavedList(1).isEmpty());
    }
}
