/*
 * Opens the settings screen from the navigation menu and checks two things. A new default currency
 * reaches the "settings" preferences only after the save dialog is confirmed. The info and privacy
 * rows open the version dialog and a view intent. The save button is expected to show only while
 * the spinner differs from the saved currency.
 */
package com.ellarex.tripexpmanager.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.RoboBase;
import com.ellarex.tripexpmanager.activity.HomeActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsFragmentTest extends RoboBase {

    private HomeActivity activity;

    private View openSettings() {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        ((NavigationView) activity.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.nav_currency, 0);
        idle();
        return activity.getCurrentVisibleFragment().getView();
    }

    @Test
    public void defaultCurrencyIsSavedOnlyAfterConfirmation() {
        View view = openSettings();
        // The currency is kept as a spinner index under "currency" in the "settings" preferences.
        SharedPreferences sp = context.getSharedPreferences("settings", 0);
        Spinner spinner = view.findViewById(R.id.spinnerCurrency);
        View save = view.findViewById(R.id.tv_save);
        assertEquals("USD ($)", spinner.getSelectedItem());
        // Save stays hidden while the selection matches the saved currency.
        assertEquals(View.GONE, save.getVisibility());

        spinner.setSelection(1);
        // Selection callbacks are posted, so the looper must run before the save button's
        // visibility changes.
        idle();
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        assertEquals(activity.getString(R.string.save_changes), title(lastDialog()));
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling leaves the stored index at 0, even though the spinner now shows index 1.
        assertEquals(0, sp.getInt("currency", -1));

        save.performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, sp.getInt("currency", -1));
        // After saving, the spinner matches the saved value, so the button hides again.
        assertEquals(View.GONE, save.getVisibility());
        assertEquals("Changes saved successfully.", ShadowToast.getTextOfLatestToast());

        // The saved currency is the new baseline: going back to USD is a change again.
        spinner.setSelection(0);
        idle();
        assertEquals(View.VISIBLE, save.getVisibility());
    }

    @Test
    public void infoShowsTheVersionAndPrivacyOpensTheLink() {
        View view = openSettings();

        view.findViewById(R.id.layoutInfo).performClick();
        Dialog info = lastDialog();
        // The version text is found under the dialog's content view.
        assertEquals("Version 1.0", text(info.findViewById(android.R.id.content), R.id.tv_version));
        info.findViewById(R.id.iv_close).performClick();
        assertFalse(info.isShowing());

        view.findViewById(R.id.layoutPrivacy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The privacy row starts a view intent whose data string ends with the policy page's file
        // name.
        assertTrue(intent.getDataString().endsWith("/privacy_policy.html"));
    }
}
