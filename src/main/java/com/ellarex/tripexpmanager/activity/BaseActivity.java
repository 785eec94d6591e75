package com.ellarex.tripexpmanager.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.query.Query;
import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.constant.Constants;
import com.ellarex.tripexpmanager.db.ConversionTableHandler;
import com.ellarex.tripexpmanager.db.TripDetailTableHandler;
import com.ellarex.tripexpmanager.db.TripExpTableHandler;
import com.ellarex.tripexpmanager.db.TripPersonTableHandler;
import com.ellarex.tripexpmanager.model.ExpDetail;
import com.ellarex.tripexpmanager.model.Person;
import com.ellarex.tripexpmanager.model.TripDetail;
import com.ellarex.tripexpmanager.util.Crashlytics;
import com.ellarex.tripexpmanager.util.ExcelUtils;
import com.ellarex.tripexpmanager.util.NetworkUtils;
import com.ellarex.tripexpmanager.util.Utils;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Fragments over R.id.container, the banner, Google sign-in, the Drive backup folder and the
 * saving of imported trips.
 */
public class BaseActivity extends AppCompatActivity {

    // HomeActivity uses 1111 and 1112.
    private final int REQUEST_CODE_SIGN_IN = 1113;
    private boolean initialLayoutComplete = false;

    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    /**
     * The fragment goes over the current one, which stays added, and Back removes it again.
     */
    public void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public Fragment getCurrentVisibleFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    void loadAd(AdView adView) {
        // The ad size needs the container's width, so the ad is requested after its first layout.
        findViewById(R.id.adLayout).getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (!initialLayoutComplete) {
                initialLayoutComplete = true;
                loadGoogleAd(adView);
            }
        });
    }

    private void loadGoogleAd(AdView adView) {
        Bundle extras = new Bundle();
        // Asks for ads rated G only.
        extras.putString("max_ad_content_rating", "G");
        adView.setAdUnitId(getString(R.string.ad_unit_id_banner));
        adView.setAdSize(Utils.getAdSize(this, adView));
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        adView.loadAd(adRequest);
    }

    public void signIn() {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(Drive.SCOPE_FILE)
                .build();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
        startActivityForResult(signInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * Called once the signed-in account is stored in the "settings" preferences.
     */
    public void onDriveClientReady(String name, String photoUrl) {
    }

    /**
     * Reloads what the screen shows after an import has been saved.
     */
    public void refreshData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SIGN_IN && resultCode == RESULT_OK) {
            GoogleSignIn.getSignedInAccountFromIntent(data)
                    .addOnSuccessListener(account -> {
                        String name = account.getDisplayName();
                        String photoUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null;

                        SharedPreferences.Editor editor = getSharedPreferences(Constants.SHARED_PREFERENCES_FILE_NAME, MODE_PRIVATE).edit();
                        editor.putString(Constants.KEY_NAME, name);
                        editor.putString(Constants.KEY_EMAIL, account.getEmail());
                        editor.putString(Constants.KEY_PHOTO_URL, photoUrl);
                        editor.apply();

                        onDriveClientReady(name, photoUrl);
                    })
                    .addOnFailureListener(e -> {
                        Crashlytics.logException(e);
                        Toast.makeText(this, "Google sign in failed.", Toast.LENGTH_SHORT).show();
                    });
        }
    }

    /**
     * Makes the backup folder in the signed-in account's Drive unless it exists.
     */
    public void createAppFolder() {
        DriveResourceClient client = Drive.getDriveResourceClient(this, GoogleSignIn.getLastSignedInAccount(this));
        NetworkUtils.getAppFolder(client, folder -> {
        });
    }

    /**
     * Lists the files of the backup folder and imports the one the user picks.
     */
    public void query() {
        DriveResourceClient client = Drive.getDriveResourceClient(this, GoogleSignIn.getLastSignedInAccount(this));
        NetworkUtils.getAppFolder(client, folder -> client.queryChildren(folder, new Query.Builder().build())
                .addOnSuccessListener(buffer -> {
                    ArrayList<String> titles = new ArrayList<>();
                    ArrayList<DriveFile> files = new ArrayList<>();
                    for (Metadata metadata : buffer) {
                        titles.add(metadata.getTitle());
                        files.add(metadata.getDriveId().asDriveFile());
                    }
                    buffer.release();

                    if (files.isEmpty()) {
                        Toast.makeText(this, "No backup found on Google Drive.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Select a trip to import");
                    builder.setItems(titles.toArray(new String[0]), (dialog, which) -> importDriveFile(client, files.get(which)));
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.create().show();
                }));
    }

    private void importDriveFile(DriveResourceClient client, DriveFile file) {
        client.openFile(file, DriveFile.MODE_READ_ONLY)
                .addOnSuccessListener(contents -> {
                    try (InputStream stream = contents.getInputStream()) {
                        ExcelUtils.importExcelFile(stream, this::doAfterExcelImport);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Toast.makeText(this, getString(R.string.error_in_importing_trip), Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnFailureListener(e -> {
                    Crashlytics.logException(e);
                    Toast.makeText(this, getString(R.string.error_in_importing_trip), Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Saves an imported trip as SettingsFragment's import does, asking first when a trip with the
     * same id exists, and then calls refreshData.
     */
    public void doAfterExcelImport(ArrayList<ExpDetail> arrayExps, ArrayList<Person> arrayPerson, TripDetail tripDetail) {
        TripDetailTableHandler tripDetailTableHandler = new TripDetailTableHandler(this);

        if (tripDetailTableHandler.isAnyTripWithThisId(tripDetail.getId())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.msg_do_u_want_to_replace));
            builder.setTitle(getString(R.string.msg_this_trip_already_exist));
            builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                dialog.dismiss();
                tripDetailTableHandler.delete(tripDetail.getId());
                saveImportedTrip(arrayExps, arrayPerson, tripDetail);
            });
            builder.setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.dismiss());
            builder.create().show();
        } else {
            saveImportedTrip(arrayExps, arrayPerson, tripDetail);
        }
    }

    private void saveImportedTrip(ArrayList<ExpDetail> arrayExps, ArrayList<Person> arrayPerson, TripDetail tripDetail) {
        new TripDetailTableHandler(this).insert(tripDetail.getId(), tripDetail.getName(), tripDetail.getDate(),
                tripDetail.getPlaces(), tripDetail.getDesc(), tripDetail.getCurrPos(), true, System.currentTimeMillis());
        new TripExpTableHandler(this).insertAll(arrayExps, tripDetail.getId(), arrayPerson.size());
        new TripPersonTableHandler(this).insertAll(arrayPerson, tripDetail.getId());
        new ConversionTableHandler(this).insertAll(arrayExps);

        Utils.showErrorMessage(this, getString(R.string.msg_trip_imported_succ));
        refreshData();
    }
}
