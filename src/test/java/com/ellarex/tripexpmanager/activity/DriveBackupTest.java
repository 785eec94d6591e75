/*
 * Tests the Google Drive backup paths from the home screen and its settings fragment. Sign-in is
 * answered by sending the sign-in screen a result that carries a display name, email and photo URL
 * extras. Backups are written as files under a JUnit temporary folder named by a system property,
 * in a per-email "Trip Expense Manager Backup" folder that the tests inspect directly. The tests
 * cover the first-run prompt and drawer header, the settings switch, uploads when a trip is left
 * with at most one run a day, and importing a listed backup file.
 */
package com.ellarex.tripexpmanager.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.RoboBase;
import com.ellarex.tripexpmanager.db.BackupTableHandler;
import com.ellarex.tripexpmanager.db.TripDetailTableHandler;
import com.ellarex.tripexpmanager.db.TripPersonTableHandler;
import com.ellarex.tripexpmanager.fragment.SettingsFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DriveBackupTest extends RoboBase {

    private static final String EMAIL = "ann@example.com";

    @Rule
    public TemporaryFolder drive = new TemporaryFolder();
    private SharedPreferences sp;

    @Before
    public void setUp() {
        // Set before any HomeActivity is built so the backup code writes under this test's folder.
        // tearDown clears it so it cannot leak into later tests.
        System.setProperty("drive.standin.dir", drive.getRoot().getPath());
        sp = context.getSharedPreferences("settings", 0);
        // Stores a currency choice before home starts, so each test begins with one already set.
        sp.edit().putInt("currency", 0).commit();
    }

    @After
    public void tearDown() {
        System.clearProperty("drive.standin.dir");
    }

    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Answers the sign-in screen that the app started last; no email means it failed. */
    private void answerSignIn(HomeActivity home, String email) {
        // Fails at once if the app did not start the sign-in screen just before this call.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, started.getAction());
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ann Lee").putExtra(GoogleSignIn.EXTRA_EMAIL, email)
                .putExtra(GoogleSignIn.EXTRA_PHOTO_URL, "file:///no/photo.png"));
        // idle lets the sign-in result handling, and any folder creation it starts, finish before
        // the test checks them.
        idle();
    }

    private File backupFolder() {
        // The account email names the top folder, so files only appear here after signing in with
        // EMAIL.
        return new File(drive.getRoot(), EMAIL + "/Trip Expense Manager Backup");
    }

    private SettingsFragment openSettings(HomeActivity home) {
        // The nav_currency drawer item opens SettingsFragment, which holds the backup switch and
        // the import row.
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_currency));
        idle();
        return (SettingsFragment) home.getCurrentVisibleFragment();
    }

    /** Opens the first trip of the grid, leaves it with Back and hands its result to the home screen. */
    private Intent leaveFirstTrip(HomeActivity home) {
        GridView grid = home.findViewById(R.id.listView);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        CurrentTripActivity trip = Robolectric.buildActivity(CurrentTripActivity.class, open).setup().get();
        trip.onBackPressed();
        Intent result = shadowOf(trip).getResultIntent();
        // The trip screen's own result code and intent are passed on unchanged, so home handles
        // exactly what Back returned.
        shadowOf(home).receiveResult(open, shadowOf(trip).getResultCode(), result);
        idle();
        return result;
    }

    @Test
    public void signInFromBackupPromptAndDrawerHeaderShowsAccount() {
        HomeActivity home = home();
        // Without backup_later set, home asks about Drive backup when it starts; the positive
        // button starts sign-in.
        assertEquals("Enable Google Drive Backup", title(lastDialog()));
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // The sign-in screen returns no account: nothing is stored.
        answerSignIn(home, null);
        assertEquals("Google sign in failed.", ShadowToast.getTextOfLatestToast());
        assertNull(sp.getString("name", null));

        // The drawer header is the second way in: while signed out, tapping it starts sign-in.
        View header = ((NavigationView) home.findViewById(R.id.navigation)).getHeaderView(0);
        header.performClick();
        answerSignIn(home, EMAIL);
        assertEquals("Ann Lee", sp.getString("name", null));
        assertEquals(EMAIL, sp.getString("email", null));
        assertEquals("file:///no/photo.png", sp.getString("photo_url", null));
        assertEquals("Ann Lee", text(home, R.id.tv_name));
        assertEquals(EMAIL, text(home, R.id.tv_title));
        // A successful sign-in stores the account in the settings prefs, shows it in the header
        // and creates the backup folder.
        assertTrue(backupFolder().isDirectory());

        // Signed in, the header no longer starts sign-in.
        header.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void settingsSwitchSignsInAndOut() {
        // backup_later keeps the startup prompt away, so the only dialogs that appear come from
        // the settings fragment.
        sp.edit().putBoolean("backup_later", true).commit();
        HomeActivity home = home();
        View settings = openSettings(home).getView();
        Switch backup = settings.findViewById(R.id.switchGoogleBackup);

        settings.findViewById(R.id.layoutImport).performClick();
        // Import is refused with a toast until backup is enabled.
        assertEquals(context.getString(R.string.plz_enable_drive_backup_msg), ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.layoutGoogleBackup).performClick();
        answerSignIn(home, EMAIL);
        assertTrue(backup.isChecked());
        assertTrue(backupFolder().isDirectory());
        assertEquals("Ann Lee", text(home, R.id.tv_name));

        settings.findViewById(R.id.layoutGoogleBackup).performClick();
        assertEquals("Disable Google Drive Backup", title(lastDialog()));
        // Turning the switch off needs confirmation; it then clears the stored account, signs out
        // of Google and resets the header text.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(backup.isChecked());
        assertNull(sp.getString("name", null));
        assertNull(GoogleSignIn.getLastSignedInAccount(context));
        assertEquals(context.getString(R.string.login_with_google), text(home, R.id.tv_name));
    }

    @Test
    public void leavingTripUploadsItsExportAndDailyBackupSkipsWithinADay() throws Exception {
        trip("T1", "Goa", 0, "Ann:0", "Bob:12.5");
        sp.edit().putBoolean("backup_later", true).commit();
        HomeActivity home = home();
        // Starts sign-in directly, without going through the prompt or the settings fragment.
        home.signIn();
        answerSignIn(home, EMAIL);

        Intent result = leaveFirstTrip(home);
        assertEquals("T1", result.getStringExtra("trip_id"));
        // The export file is named from the trip name and id, as Goa_T1.xls.
        assertEquals("Goa_T1.xls", result.getStringExtra("file_name"));
        File export = new File(context.getExternalFilesDir("export"), "Goa_T1.xls");
        File uploaded = new File(backupFolder(), "Goa_T1.xls");
        // The uploaded file must match the local export byte for byte.
        assertArrayEquals(Files.readAllBytes(export.toPath()), Files.readAllBytes(uploaded.toPath()));

        // Within a day of the last run nothing is uploaded, nor for a trip backed up within a day.
        assertTrue(uploaded.delete());
        // last_backup was set less than a day ago, so this run uploads nothing.
        home.refreshData();
        assertFalse(uploaded.exists());
        long twoDaysAgo = System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS;
        // With the daily check passed, T1 is still skipped because its own backup record is
        // recent.
        sp.edit().putLong("last_backup", twoDaysAgo).commit();
        home.refreshData();
        assertFalse(uploaded.exists());

        BackupTableHandler backups = new BackupTableHandler(context);
        // last_backup is reset before the third run so the daily check passes whatever the
        // previous run stored. The older record for T1 then makes its upload due.
        sp.edit().putLong("last_backup", twoDaysAgo).commit();
        backups.insert("T1", twoDaysAgo);
        home.refreshData();
        assertTrue(uploaded.exists());
        // The upload refreshes T1's backup record, so another upload is not yet required.
        assertFalse(backups.isBackupRequired("T1"));
    }

    @Test
    public void settingsImportListsBackupsAndImportsThePickedOne() throws Exception {
        trip("T1", "Goa", 0, "Ann:0", "Bob:12.5");
        sp.edit().putBoolean("backup_later", true).commit();
        HomeActivity home = home();
        View settings = openSettings(home).getView();
        settings.findViewById(R.id.layoutGoogleBackup).performClick();
        answerSignIn(home, EMAIL);

        settings.findViewById(R.id.layoutImport).performClick();
        // With the backup folder still empty, import only shows a toast.
        assertEquals("No backup found on Google Drive.", ShadowToast.getTextOfLatestToast());

        leaveFirstTrip(home);
        Files.write(new File(backupFolder(), "junk.xls").toPath(), "not a sheet".getBytes());
        // Deleting T1 locally shows that the import rebuilds it from the file.
        new TripDetailTableHandler(context).delete("T1");

        settings.findViewById(R.id.layoutImport).performClick();
        ListView list = ((AlertDialog) lastDialog()).getListView();
        assertEquals(2, list.getCount());
        // Both files in the folder are listed, the real export at index 0 and the junk file at
        // index 1.
        assertEquals("junk.xls", list.getItemAtPosition(1));
        shadowOf(list).performItemClick(1);
        idle();
        // A file that is not a valid sheet gives an error toast and restores nothing.
        assertEquals(context.getString(R.string.error_in_importing_trip), ShadowToast.getTextOfLatestToast());
        assertNull(new TripDetailTableHandler(context).getTripDetail("T1"));

        settings.findViewById(R.id.layoutImport).performClick();
        list = ((AlertDialog) lastDialog()).getListView();
        assertEquals("Goa_T1.xls", list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        assertEquals(context.getString(R.string.msg_trip_imported_succ), message(lastDialog()));
        assertEquals("Goa", new TripDetailTableHandler(context).getTripDetail("T1").getName());
        // The import restores the trip row and both of its persons from the exported sheet.
        assertEquals(2, new TripPersonTableHandler(context).getPersonsData("T1").size());
    }
}
