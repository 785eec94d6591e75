/*
 * Runs HomeActivity under Robolectric from a plain main method and prints what its first screen
 * shows. It prints the toolbar title, then either the no-trip message or each grid row's trip name
 * and total. Last, it prints the title and message of each AlertDialog still showing. Background
 * tasks run inline and the main looper is drained before any view is read, so data loaded by that
 * work is already on screen.
 */
package com.ellarex.tripexpmanager;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ellarex.tripexpmanager.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start (not a test): opens the launcher activity under Robolectric, the Android host here,
 * and prints what its first screen shows. Run with `mvn -q test-compile exec:exec`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        // Going through JUnitCore lets the Robolectric runner set up the Android environment that
        // start needs; calling start directly would skip it.
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The process exit code follows the run: 0 when start passed, 1 on any failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        // Some table handlers leave cursors to the collector; keep their leak
        // warnings out of what the screen shows.
        dalvik.system.CloseGuard.setEnabled(false);
        // AsyncTasks run on the calling thread, so their results are in place before the looper is
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drains posted messages, such as UI updates from the tasks and dialog shows, before
        // reading views.
        ShadowLooper.idleMainLooper();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("== " + toolbar.getTitle());
        GridView grid = activity.findViewById(R.id.listView);
        // With no adapter set or an empty one, the screen's noTripFound text is printed instead of
        // rows.
        if (grid.getAdapter() == null || grid.getAdapter().getCount() == 0) {
            System.out.println(((TextView) activity.findViewById(R.id.noTripFound)).getText());
        } else {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // A null convertView makes the adapter inflate a fresh row for each position.
                android.view.View row = grid.getAdapter().getView(i, null, grid);
                System.out.println("- " + ((TextView) row.findViewById(R.id.textViewTripName)).getText()
                        + "  " + ((TextView) row.findViewById(R.id.textViewTotalExp)).getText());
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs that are still showing are printed.
            if (dialog instanceof android.app.AlertDialog && dialog.isShowing()) {
                // A dialog without a standard message view prints an empty message.
                TextView message = dialog.findViewById(android.R.id.message);
                System.out.println("[dialog] " + org.robolectric.Shadows.shadowOf((android.app.AlertDialog) dialog).getTitle()
                        + ": " + (message != null ? message.getText() : ""));
            }
        }
    }
}
