/*
 * Robolectric tests for the expense summary opened from the trip screen's Summary row. A
 * three-person trip is seeded, the trip screen starts ExpSummaryActivity for a result, and the
 * summary's columns are compared with the trip screen's person list. A second test follows the
 * share, rotate and back actions. It then hands the summary's result to the paused trip screen and
 * checks the rating prompt shown on resume.
 */
package com.ellarex.tripexpmanager.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.RoboBase;
import com.ellarex.tripexpmanager.model.TripDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExpSummaryActivityTest extends RoboBase {

    private static final int INR = 3;

    /** Ana, the admin, paid 300 for all; Ben, who deposited 100, paid 60 for Ben and Cy. */
    private ActivityController<CurrentTripActivity> goaScreen() {
        // The shares follow from these amounts. The 300 for all splits 100 each, and the 60 for
        // Ben and Cy splits 30 each. So Ana's share is 100, Ben's and Cy's are 130 each, and the
        // trip total is 360.
        TripDetail goa = trip("T1", "Goa", INR, "Ana:0", "Ben:100", "Cy:0");
        expense(goa, "E1", "Hotel", 300, "Ana", "Food", "all");
        expense(goa, "E2", "Taxi", 60, "Ben", "Travel", "Ben,Cy");
        return tripScreen(goa);
    }

    /** Taps the trip screen's Summary row and opens the summary it starts. */
    private ActivityController<ExpSummaryActivity> openSummary(CurrentTripActivity tripScreen) {
        tripScreen.findViewById(R.id.layoutExpSum).performClick();
        // The Summary row starts its activity for a result, so the intent is taken from
        // getNextStartedActivityForResult; setup() then brings the summary to resumed.
        return Robolectric.buildActivity(ExpSummaryActivity.class,
                shadowOf(tripScreen).getNextStartedActivityForResult().intent).setup();
    }

    /** The text of row i of a summary column; row 0 is its header. */
    private static String cell(Activity summary, int column, int i) {
        // Each column is a LinearLayout whose children are rows, each with a txt view. With three
        // persons, row 4 holds the totals.
        return text(((LinearLayout) summary.findViewById(column)).getChildAt(i), R.id.txt);
    }

    @Test
    public void summaryRowShowsTableThatAgreesWithTripScreen() {
        CurrentTripActivity tripScreen = goaScreen().get();
        ExpSummaryActivity summary = openSummary(tripScreen).get();

        assertEquals("Goa (10-Jan-2024)", text(summary, R.id.tv_trip_name));
        ListView persons = tripScreen.findViewById(R.id.listView);
        // Expected share per person in the trip screen's list order: Ana, Ben, Cy.
        String[] shares = {"100", "130", "130"};
        for (int i = 0; i < 3; i++) {
            // The trip screen shows "spent (balance)"; the summary has them in its own columns.
            assertEquals(text(persons.getAdapter().getView(i, null, persons), R.id.textViewDetail),
                    cell(summary, R.id.layoutAmtExpend, i + 1) + " (" + cell(summary, R.id.layoutAmtDueRef, i + 1) + ")");
            assertEquals(shares[i], cell(summary, R.id.layoutAmtShareBy, i + 1));
        }
        // Row 1 of the person column marks Ana as admin. The deposits read 0 for Ana and 100 for
        // Ben, the values given to trip().
        assertEquals("Ana (Admin) 0 100", cell(summary, R.id.layoutPerson, 1) + " "
                + cell(summary, R.id.layoutAmtDeposit, 1) + " " + cell(summary, R.id.layoutAmtDeposit, 2));
        assertTrue(text(tripScreen, R.id.textViewTotal).endsWith("360)"));
        // Row 4, after the header and three persons, is the totals row; its 360 matches the trip
        // screen's total.
        assertTrue(cell(summary, R.id.layoutAmtExpend, 4).endsWith(" 360"));

        // Leaving without a share returns no result, so no rating prompt follows.
        summary.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(summary).getResultCode());
    }

    @Test
    public void shareSendsImageRotateSwitchesAndBackBringsRateItPrompt() {
        ActivityController<CurrentTripActivity> controller = goaScreen();
        ActivityController<ExpSummaryActivity> summaryController = openSummary(controller.get());
        ExpSummaryActivity summary = summaryController.get();
        // The trip screen is paused as if covered by the summary, so resume() below replays the
        // return to it.
        controller.pause();

        shadowOf(summary).clickMenuItem(R.id.action_share);
        // Sharing first writes the summary as a JPEG in the app's external files directory; a
        // non-empty file shows the image was rendered.
        File image = new File(context.getExternalFilesDir(null), "trip-exp-summary.jpg");
        assertTrue(image.length() > 0);
        Intent chooser = shadowOf(summary).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's FileProvider authority, so the receiving app
        // is given the image through the provider, not a file path.
        assertEquals("content://com.ellarex.tripexpmanager.fileprovider", uri.getScheme() + "://" + uri.getAuthority());

        // The device turns the screen as asked; the summary lives through it.
        shadowOf(summary).clickMenuItem(R.id.action_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, summary.getRequestedOrientation());
        Configuration landscape = new Configuration(summary.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric recreates an activity on a configuration change it does not declare to
        // handle, so assertSame checks that the summary kept its instance.
        summaryController.configurationChange(landscape);
        idle();
        assertSame(summary, summaryController.get());
        Toolbar toolbar = summary.findViewById(R.id.toolbar);
        // In landscape the rotate action shows the portrait icon, and a second tap asks for
        // portrait again.
        assertEquals(R.drawable.ic_action_portrait,
                shadowOf(toolbar.getMenu().findItem(R.id.action_rotate).getIcon()).getCreatedFromResId());
        shadowOf(summary).clickMenuItem(R.id.action_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, summary.getRequestedOrientation());

        summary.onBackPressed();
        // Having shared, Back returns RESULT_OK, which is what leads the trip screen to show the
        // rating prompt.
        assertEquals(Activity.RESULT_OK, shadowOf(summary).getResultCode());
        // The result is delivered by hand because the two activities run under separate
        // controllers.
        shadowOf(controller.get()).receiveResult(summary.getIntent(), Activity.RESULT_OK, shadowOf(summary).getResultIntent());
        controller.resume();
        assertTrue(title(lastDialog()).startsWith("Rate "));
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // Choosing "later" on the prompt stores 1 under rate_it_later in the "settings"
        // preferences.
        assertEquals(1, context.getSharedPreferences("settings", 0).getInt("rate_it_later", 0));
    }
}
