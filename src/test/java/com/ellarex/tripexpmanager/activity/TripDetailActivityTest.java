/*
 * Drives the trip details screen end to end: each test opens the trip screen for a stored trip,
 * taps its details row and builds the started details activity from that same intent. openDetails
 * keeps both activities in fields, so fill, placeMenu and the back-press handoff act on the pair
 * it last opened. The first test adds, refuses, edits and deletes places, checks what the database
 * stores after each step, and then feeds the details result back into the trip screen. The second
 * test does the same for the description through its add, append, replace and delete paths.
 */
package com.ellarex.tripexpmanager.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.RoboBase;
import com.ellarex.tripexpmanager.db.TripDetailTableHandler;
import com.ellarex.tripexpmanager.model.TripDetail;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TripDetailActivityTest extends RoboBase {

    private CurrentTripActivity trip;
    private TripDetailActivity detail;

    /** Opens the trip screen, taps its "trip details" row and starts the screen that asks for. */
    private Intent openDetails(TripDetail t) {
        trip = tripScreen(t).get();
        trip.findViewById(R.id.layoutViewDetails).performClick();
        // The started intent is kept and returned so the test can later pass it to receiveResult
        // as the request being answered.
        Intent intent = shadowOf(trip).getNextStartedActivity();
        // setup() runs the details activity through create, start and resume, so its views and
        // menus exist before any click.
        detail = Robolectric.buildActivity(TripDetailActivity.class, intent).setup().get();
        return intent;
    }

    /** Types into the dialog that is showing and taps OK; returns the dialog. */
    private static AlertDialog fill(int field, String value) {
        AlertDialog dialog = (AlertDialog) lastDialog();
        ((TextView) dialog.findViewById(field)).setText(value);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }

    private void placeMenu(int position, int entry) {
        ListView list = detail.findViewById(R.id.listView);
        // Without laying out the rows, getChildAt would return null for rows that have not been
        // drawn.
        shadowOf(list).populateItems();
        list.getChildAt(position).findViewById(R.id.iv_menu).performClick();
        popup(entry);
    }

    private String storedPlaces() {
        // Reads the places column fresh from the database, so the assertions check what was saved
        // and not what the list shows.
        return new TripDetailTableHandler(context).getTripDetail("T1").getPlaces();
    }

    @Test
    public void placesAddedEditedDeletedAndHandedBackToTripScreen() {
        Intent intent = openDetails(trip("T1", "Goa", 0, "ana:0"));
        assertEquals("Goa", detail.getSupportActionBar().getTitle().toString());

        detail.findViewById(R.id.iv_menu_place).performClick();
        // A single space counts as empty, so the name appears to be trimmed before the check.
        AlertDialog dialog = fill(R.id.editTextName, " ");
        assertEquals(detail.getString(R.string.plz_enter_place_name), text(dialog, R.id.txtErrorName));
        // A comma is refused because places are stored as one comma-joined string, as storedPlaces
        // shows.
        fill(R.id.editTextName, "Panjim, Baga");
        assertEquals(detail.getString(R.string.msg_commo_not_allow), text(dialog, R.id.txtErrorName));
        fill(R.id.editTextName, "panjim");
        assertFalse(dialog.isShowing());
        detail.findViewById(R.id.iv_menu_place).performClick();
        fill(R.id.editTextName, "calangute");
        detail.findViewById(R.id.iv_menu_place).performClick();
        // The duplicate check ignores case: "PANJIM" clashes with the stored "Panjim", and the
        // dialog stays open.
        dialog = fill(R.id.editTextName, "PANJIM");
        assertTrue(dialog.isShowing());
        assertEquals(detail.getString(R.string.msg_this_place_already_added), text(dialog, R.id.txtErrorName));
        dialog.dismiss();
        // Names are stored with a capital first letter and in the order they were added: panjim,
        // then calangute.
        assertEquals("Panjim,Calangute", storedPlaces());

        // Rows are sorted: Calangute, Panjim. Panjim may not become Calangute, but may become Baga.
        placeMenu(1, R.id.tv_edit);
        dialog = fill(R.id.editTextName, "calangute");
        assertTrue(dialog.isShowing());
        fill(R.id.editTextName, "baga");
        // The edited place is not replaced in place: Panjim is removed and Baga is appended, so
        // "Panjim,Calangute" becomes "Calangute,Baga".
        assertEquals("Calangute,Baga", storedPlaces());
        // Sorted rows are now Baga, Calangute, so row 0 is Baga, and confirming the delete leaves
        // "Calangute".
        placeMenu(0, R.id.tv_delete);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Calangute", storedPlaces());
        assertEquals(1, ((ListView) detail.findViewById(R.id.listView)).getAdapter().getCount());

        AdView ad = (AdView) ((FrameLayout) detail.findViewById(R.id.adLayout)).getChildAt(0);
        assertEquals(detail.getString(R.string.ad_unit_id_banner), ad.getAdUnitId());
        assertTrue(ad.getAdRequest() != null);

        detail.onBackPressed();
        // onBackPressed set the details result; it is handed to the trip screen as the answer to
        // the intent that openDetails returned.
        shadowOf(trip).receiveResult(intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        idle();
        trip.findViewById(R.id.layoutViewDetails).performClick();
        // The next details intent carries the trip the screen got back, so its places prove the
        // edits reached the trip screen.
        TripDetail handedOn = shadowOf(trip).getNextStartedActivity().getParcelableExtra("trip_detail");
        assertEquals("Calangute", handedOn.getPlaces());
    }

    @Test
    public void descriptionAddedAppendedEditedAndDeleted() {
        openDetails(trip("T1", "Goa", 0, "ana:0"));
        // With no description the button opens the add dialog at once.
        detail.findViewById(R.id.iv_menu_desc).performClick();
        AlertDialog dialog = fill(R.id.editTextDesc, " ");
        // A blank description keeps the dialog open with its error.
        assertTrue(dialog.isShowing());
        assertEquals(detail.getString(R.string.error_plz_enter_desc), text(dialog, R.id.txtErrorDesc));
        fill(R.id.editTextDesc, "Beach day");
        assertEquals("Beach day", text(detail, R.id.textViewDesc));

        // From now on it opens a menu of Add, Edit and Delete.
        detail.findViewById(R.id.iv_menu_desc).performClick();
        // Judged by the stored text, the tv_edit entry opens an empty dialog, and its text is
        // appended after a blank line.
        popup(R.id.tv_edit);
        fill(R.id.editTextDesc, "Dinner");
        assertEquals("Beach day\n\nDinner", new TripDetailTableHandler(context).getTripDetail("T1").getDesc());
        detail.findViewById(R.id.iv_menu_desc).performClick();
        popup(R.id.tv_delete);
        // The tv_delete entry opens a dialog prefilled with the whole current description, and its
        // text replaces that description.
        assertEquals("Beach day\n\nDinner", text(lastDialog(), R.id.editTextDesc));
        fill(R.id.editTextDesc, "Sunset");
        assertEquals("Sunset", text(detail, R.id.textViewDesc));
        assertEquals("Sunset", new TripDetailTableHandler(context).getTripDetail("T1").getDesc());
        detail.findViewById(R.id.iv_menu_desc).performClick();
        // The tv_make_admin entry asks for confirmation and then clears the description, both on
        // screen and in the database.
        popup(R.id.tv_make_admin);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", text(detail, R.id.textViewDesc));
        assertEquals("", new TripDetailTableHandler(context).getTripDetail("T1").getDesc());
    }
}
