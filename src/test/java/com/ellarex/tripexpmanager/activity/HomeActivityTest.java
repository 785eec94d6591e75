package com.ellarex.tripexpmanager.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.RoboBase;
import com.ellarex.tripexpmanager.db.DataTableHandler;
import com.ellarex.tripexpmanager.fragment.SettingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeActivityTest extends RoboBase {

    @Test
    public void firstLaunchSeedsCategoriesStoresCurrencyAndOffersSettingsAndBackup() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();

        assertEquals(Arrays.asList(context.getResources().getStringArray(R.array.category)).size(),
                new DataTableHandler(context).getAllList(3).size());
        SharedPreferences sp = context.getSharedPreferences("settings", 0);
        assertEquals("USD", com.ellarex.tripexpmanager.util.CurrencyID.getCurrencyCode(sp.getInt("currency", -1)));
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // The backup prompt is on top: "later" is remembered. Under it, the currency prompt's
        // "yes" opens Settings.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(sp.getBoolean("backup_later", false));
        AlertDialog currency = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertTrue(message(currency).contains("USD"));
        currency.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.getCurrentVisibleFragment() instanceof SettingsFragment);
    }
}
