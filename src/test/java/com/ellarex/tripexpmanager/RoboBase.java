package com.ellarex.tripexpmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.ellarex.tripexpmanager.activity.CurrentTripActivity;
import com.ellarex.tripexpmanager.db.TripDetailTableHandler;
import com.ellarex.tripexpmanager.db.TripExpTableHandler;
import com.ellarex.tripexpmanager.db.TripPersonTableHandler;
import com.ellarex.tripexpmanager.model.TripDetail;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the tests: Robolectric is the device. Background work (Utils.fetchData) runs
 * at once, storage is mounted, and trips are seeded through the app's own table handlers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RoboBase {

    protected Context context;

    @Before
    public void setUpHost() {
        dalvik.system.CloseGuard.setEnabled(false);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
        // FileProvider caches its roots statically, but each test has new files folders.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Inserts a trip dated 10-Jan-2024 with persons given as "name:deposit", the first of them the
     * admin, and returns it as the database gives it back.
     */
    protected TripDetail trip(String id, String name, int currPos, String... persons) {
        new TripDetailTableHandler(context).insert(id, name, "10-Jan-2024", "", "", currPos, true, 1L);
        TripPersonTableHandler personTable = new TripPersonTableHandler(context);
        for (int i = 0; i < persons.length; i++) {
            String[] p = persons[i].split(":");
            personTable.insert(id, p[0], "", "", Float.parseFloat(p[1]), i == 0 ? 1 : 0);
        }
        return new TripDetailTableHandler(context).getTripDetail(id);
    }

    /** Inserts an expense of the trip dated 10-Jan-2024; shareBy is "all" or names joined by commas. */
    protected void expense(TripDetail trip, String id, String desc, float amount, String by, String category, String shareBy) {
        new TripExpTableHandler(context).insert(id, trip.getId(), "10-Jan-2024", by, desc, amount, category, shareBy, 1L);
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The dialog shown last, or null. */
    protected static Dialog lastDialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    protected static String message(Dialog dialog) {
        TextView view = dialog.findViewById(android.R.id.message);
        return view == null ? "" : view.getText().toString();
    }

    protected static String title(Dialog dialog) {
        return String.valueOf(shadowOf((AlertDialog) dialog).getTitle());
    }

    /** Clicks a button (DialogInterface.BUTTON_*) of the dialog shown last. */
    protected static void clickDialog(int which) {
        ((AlertDialog) lastDialog()).getButton(which).performClick();
        idle();
    }

    protected static String text(AppCompatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps an entry (by id) of the popup window shown last. */
    protected static void popup(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        idle();
    }

    /** Fills the add/edit person dialog shown last (a null name is left as it is), taps OK, returns it. */
    protected static AlertDialog fillPerson(String name, String deposit) {
        AlertDialog dialog = (AlertDialog) lastDialog();
        if (name != null) {
            ((TextView) dialog.findViewById(R.id.editTextName)).setText(name);
        }
        ((TextView) dialog.findViewById(R.id.editTextAmt)).setText(deposit);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        return dialog;
    }

    /** The trip screen as the home grid opens it, with its persons loaded. */
    protected ActivityController<CurrentTripActivity> tripScreen(TripDetail trip) {
        ActivityController<CurrentTripActivity> controller = Robolectric.buildActivity(CurrentTripActivity.class,
                new Intent(context, CurrentTripActivity.class).putExtra("trip_detail", trip)).setup();
        idle();
        return controller;
    }
}
