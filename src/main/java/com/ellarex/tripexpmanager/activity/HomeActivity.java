/*
 * Runs the app's main screen: a navigation drawer, a toolbar, a banner ad and a fragment area that
 * starts with HomeFragment and stacks category, help and settings fragments on top. The floating
 * button opens two actions. One imports a trip from a file the user picks. The other starts
 * CreateNewTripActivity. Both return through onActivityResult and end in refreshData, which
 * reloads the home fragment. Values in the "settings" SharedPreferences (name, photo_url, email,
 * backup_later, currency, date_format) drive the drawer header and the first-run prompts. The
 * isFabOpen flag is shared by the drawer listener, back handling and the button clicks, so the
 * expanded menu is collapsed before other navigation happens.
 */
package com.ellarex.tripexpmanager.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ellarex.tripexpmanager.ErrorTextWatcher;
import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.constant.Constants;
import com.ellarex.tripexpmanager.db.DataBaseHelper;
import com.ellarex.tripexpmanager.db.DataTableHandler;
import com.ellarex.tripexpmanager.fragment.CategoryFragment;
import com.ellarex.tripexpmanager.fragment.HelpFragment;
import com.ellarex.tripexpmanager.fragment.HomeFragment;
import com.ellarex.tripexpmanager.fragment.SettingsFragment;
import com.ellarex.tripexpmanager.listener.DataFetchListener;
import com.ellarex.tripexpmanager.listener.ImportListener;
import com.ellarex.tripexpmanager.model.ExpDetail;
import com.ellarex.tripexpmanager.model.Person;
import com.ellarex.tripexpmanager.model.TripDetail;
import com.ellarex.tripexpmanager.util.Crashlytics;
import com.ellarex.tripexpmanager.util.CurrencyID;
import com.ellarex.tripexpmanager.util.ExcelUtils;
import com.ellarex.tripexpmanager.util.Utils;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawer;
    private FloatingActionButton fab, fab1, fab2;
    private TextView fab1Hint, fab2Hint;
    /**
     * True only while fab1 and fab2 are expanded; animateFAB is the only method here that flips
     * it, so set it only by calling animateFAB.
     */
    public boolean isFabOpen = false;
    private Animation fabOpen, fabClose, fabRotateFwd, fabRotateBkd;
    private View layoutBtn, arrow;
    private TextView tvName, tvTitle;
    private ImageView ivName;
    private AdView mAdView;
    private SettingsFragment settingsFragment;
    private HomeFragment homeFragment;
    private Toolbar toolbar;
    private ActionBarDrawerToggle toggle;
    private BroadcastReceiver receiver;
    /**
     * The two request codes tell the import result apart from the new-trip result in
     * onActivityResult.
     */
    public final int REQUEST_CODE_SELECT_FILE = 1111;
    public final int REQUEST_CODE_CREATE_NEW_TRIP = 1112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The ads SDK is initialised here, before loadAd runs on the banner later in onCreate.
        MobileAds.initialize(this);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle subclass collapses the floating menu whenever the drawer opens, so the drawer
        // never covers an open menu.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                if (isFabOpen)// Used to animate only if it is opened.
                    animateFAB();
            }
        };
        drawer.addDrawerListener(toggle);
        // syncState puts the hamburger icon in the toolbar to match the drawer's current state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.navigation);
        navigationView.setNavigationItemSelectedListener(this);

        // Registered before any fragment is shown, so every later back-stack change updates the
        // toolbar, title and button.
        addFragmentChangeListener();

        layoutBtn = findViewById(R.id.layout_btn);
        fab = findViewById(R.id.fab);
        fab1 = findViewById(R.id.fab1);
        fab2 = findViewById(R.id.fab2);
        fab1Hint = findViewById(R.id.fab1hint);
        fab2Hint = findViewById(R.id.fab2hint);

        fabOpen = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fabClose = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        fabRotateFwd = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_rotate_fwd);
        fabRotateBkd = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_rotate_bkd);

        fab.setOnClickListener(this);
        fab1.setOnClickListener(this);
        fab2.setOnClickListener(this);

        // Initialize ImageLoader
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
        // ImageLoader must be initialised before setName runs below, because setName calls
        // ImageLoader.getInstance().displayImage when a photo URL is stored.
        ImageLoader.getInstance().init(configuration);

        // initApp runs before the stored settings are read; on first run it writes the currency
        // and date format.
        initApp();

        SharedPreferences sp = getSharedPreferences("settings", MODE_PRIVATE);
        String name = sp.getString("name", null);
        String photoUrl = sp.getString("photo_url", null);
        boolean backupLater = sp.getBoolean("backup_later", false);
        View header = navigationView.getHeaderView(0);

        tvName = header.findViewById(R.id.tv_name);
        tvTitle = header.findViewById(R.id.tv_title);
        ivName = header.findViewById(R.id.iv_name);
        arrow = header.findViewById(R.id.arrow);
        setName(name, photoUrl);

        header.setOnClickListener(v -> {
            // Reads the name again instead of using the one captured in onCreate, so a sign-in
            // finished after start-up is seen. When a name exists, the click only closes the
            // drawer.
            String name1 = getSharedPreferences("settings", MODE_PRIVATE).getString("name", null);
            if (name1 == null)
                signIn();
            drawer.closeDrawer(Gravity.START);
        });

        // The banner is built in code and kept in mAdView. onPause, onResume and onDestroy call
        // it, so they rely on onCreate having created it.
        mAdView = new AdView(this);
        FrameLayout adLayout = findViewById(R.id.adLayout);
        adLayout.addView(mAdView);
        loadAd(mAdView);

        // The prompt appears only when nobody is signed in and the user has not chosen "later".
        // Cancel stores backup_later=true, so it is not asked again. OK stores nothing, so if
        // sign-in does not set a name, the prompt comes back on the next launch.
        if (name == null && !backupLater) {
            Utils.showOkayCancelDialog(this,
                    "Enable Google Drive Backup",
                    "Please login with google account to backup your trips on google drive.",
                    () -> {
                        signIn();
                    }, () -> {
                        SharedPreferences.Editor editor = getSharedPreferences("settings", MODE_PRIVATE).edit();
                        editor.putBoolean("backup_later", true);
                        editor.apply();
                        Toast.makeText(HomeActivity.this, "You can enable google drive backup from navigation menu or settings.", Toast.LENGTH_LONG).show();
                    });
        }

        // Kept in a field so that refreshData and the broadcast receiver can reach the home list.
        homeFragment = HomeFragment.newInstance();
        replaceFragment(homeFragment);
        setImageLoadingBroadcast();
    }

    /**
     * Called after a trip is imported or created; it does nothing if the home fragment has not
     * been made.
     */
    public void refreshData() {
        if (homeFragment != null)
            homeFragment.getData();
    }

    /**
     * Listens for the local "image-download-done" broadcast and tells the home fragment to
     * refresh, but only while the fragment is attached. The receiver is unregistered in onDestroy.
     */
    private void setImageLoadingBroadcast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (homeFragment != null && homeFragment.isAdded())
                        homeFragment.notifyData();
                } catch (Exception e) {
                }
            }
        };
        LocalBroadcastManager.getInstance(this).
                registerReceiver(receiver,
                        new IntentFilter("image-download-done"));
    }


    /**
     * A null or empty name shows the login prompt, title and arrow with the default avatar.
     * Otherwise it shows the name, plus the stored email below it (hidden when there is none), and
     * hides the arrow. With a null photoUrl the image view keeps whatever it already showed.
     */
    public void setName(String name, String photoUrl) {
        if (name == null || name.isEmpty()) {
            tvName.setText(getString(R.string.login_with_google));
            tvTitle.setText(getString(R.string.login_with_title));
            arrow.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            ivName.setImageResource(R.drawable.ic_user_profile);
        } else {
            SharedPreferences sp = getSharedPreferences("settings", MODE_PRIVATE);
            String email = sp.getString("email", null);
            tvName.setText(name);
            if (email != null && !email.isEmpty()) {
                tvTitle.setText(email);
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setText("");
                tvTitle.setVisibility(View.GONE);
            }
            arrow.setVisibility(View.GONE);
            if (photoUrl != null) {
                // The default profile icon appears while the image loads, for an empty URI and on
                // failure; loaded bitmaps are cached in memory.
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                        .resetViewBeforeLoading(true)
                        .showImageOnLoading(R.drawable.ic_user_profile)
                        .showImageForEmptyUri(R.drawable.ic_user_profile)
                        .showImageOnFail(R.drawable.ic_user_profile)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .build();
                ImageLoader.getInstance().displayImage(photoUrl, ivName, options);
            }
        }
    }

    @Override
    protected void onPause() {
        // The ad is paused before the activity pauses and resumed before super.onResume, following
        // the activity lifecycle.
        mAdView.pause();
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    protected void onResume() {
        mAdView.resume();
        super.onResume();
    }

    /**
     * Makes sure the database exists, seeds the default categories, fixes the rupee symbol and
     * writes first-run currency and date settings.
     */
    private void initApp() {
        new DataBaseHelper(this);

        Utils.fetchData(this, new DataFetchListener() {
            @Override
            public void fetchData() {
                DataTableHandler db = new DataTableHandler(HomeActivity.this);
                // Seed the default categories on first run
                if (db.getAllList(DataTableHandler.TYPE_CATEGORY).size() == 0) {
                    String[] categoryNames = getResources().getStringArray(R.array.category);
                    for (String categoryName : categoryNames)
                        db.insert(categoryName, DataTableHandler.TYPE_CATEGORY);
                }
            }

            @Override
            public void doAfterFetchData() {
            }
        });


        // Overwrites the INR entry in the static currencySymbol array with the string resource;
        // every reader of that array sees the change.
        int index = CurrencyID.getCurrencyIndex("INR");
        CurrencyID.currencySymbol[index] = getString(R.string.rup);

        SharedPreferences sp = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // A value of -1 means no currency has been stored yet. In that case the index matching the
        // device locale is saved, and the user is offered the settings screen to change it.
        int currencyId = sp.getInt("currency", -1);
        SharedPreferences.Editor spEditor = sp.edit();
        if (currencyId == -1) {
            String locale = Utils.getLocale(this);
            spEditor.putInt("currency", CurrencyID.getCurrencyIndex(locale));


            Utils.showYesNoDialog(this, "Currency",
                    "Your default currency is set as <b>" + locale + "</b>. " +
                            "Do you wish to change this?", () -> {
                        settingsFragment = SettingsFragment.newInstance();
                        addFragment(settingsFragment);
                    }, null);
        }
        // The date format is written as DATE_FORMAT_3 on every launch, replacing any stored value.
        // apply() then saves it together with the currency.
        spEditor.putInt("date_format", Constants.DATE_FORMAT_3);
        spEditor.apply();
    }


    @Override
    protected void onDestroy() {
        // Destroys the banner and unregisters the receiver set up in setImageLoadingBroadcast
        // before the activity goes away.
        mAdView.destroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // fab toggles the menu. fab1 and fab2 are clickable only while the menu is open, so each
        // action also calls animateFAB to close it.
        switch (v.getId()) {
            case R.id.fab:
                animateFAB();
                break;
            case R.id.fab1:
                Utils.showFileChooser(this, REQUEST_CODE_SELECT_FILE);
                animateFAB();
                break;
            case R.id.fab2:
                Intent intent = new Intent(this, CreateNewTripActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CREATE_NEW_TRIP);
                animateFAB();
                break;
        }
    }

    /**
     * Each back-stack change switches the toolbar between an up arrow (entries on the stack) and
     * the drawer icon (empty stack). It then sets the title and button visibility for the visible
     * fragment.
     */
    private void addFragmentChangeListener() {
        getSupportFragmentManager().addOnBackStackChangedListener(
                () -> {
                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        int stackHeight = getSupportFragmentManager().getBackStackEntryCount();
                        if (stackHeight > 0) { // if we have something on the stack (doesn't include the current shown fragment)
                            actionBar.setDisplayHomeAsUpEnabled(true);
                            // The up arrow goes through onBackPressed, so it too closes an open
                            // floating menu or drawer before popping a fragment.
                            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onBackPressed();
                                }
                            });
                        } else {
                            actionBar.setDisplayHomeAsUpEnabled(false);
                            // syncState brings back the hamburger icon after the up arrow was
                            // shown.
                            toggle.syncState();
                            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    drawer.openDrawer(Gravity.START);
                                }
                            });
                        }
                        // Fragment types not listed here leave the title and button as they were.
                        Fragment fragment = getCurrentVisibleFragment();
                        if (fragment instanceof HomeFragment) {
                            fab.setVisibility(View.VISIBLE);
                            getSupportActionBar().setTitle(getString(R.string.app_name));
                        } else if (fragment instanceof SettingsFragment) {
                            // Clearing the button's animation before hiding it keeps a pending
                            // open or close animation from showing it again.
                            fab.setAnimation(null);
                            fab.setVisibility(View.INVISIBLE);
                            getSupportActionBar().setTitle(getString(R.string.title_activity_settings));
                        } else if (fragment instanceof CategoryFragment) {
                            fab.setAnimation(null);
                            fab.setVisibility(View.INVISIBLE);
                            getSupportActionBar().setTitle(getString(R.string.title_activity_category_list));
                        } else if (fragment instanceof HelpFragment) {
                            fab.setAnimation(null);
                            fab.setVisibility(View.INVISIBLE);
                            getSupportActionBar().setTitle(getString(R.string.title_activity_help));
                        }
                    }
                });
    }

    /**
     * Each call flips the menu. Closing hides layoutBtn, rotates fab back, plays the close
     * animation on both buttons and their hints, and makes the buttons unclickable. Opening does
     * the reverse with the forward animations.
     */
    public void animateFAB() {
        if (isFabOpen) {
            fabRotateBkd.setAnimationListener(null);
            layoutBtn.setVisibility(View.GONE);
            fab.startAnimation(fabRotateBkd);
            fab1.startAnimation(fabClose);
            fab2.startAnimation(fabClose);
            fab1Hint.startAnimation(fabClose);
            fab2Hint.startAnimation(fabClose);
            // Unclickable while collapsed, so the hidden buttons cannot start an import or a new
            // trip.
            fab1.setClickable(false);
            fab2.setClickable(false);
            isFabOpen = false;
        } else {
            fabRotateBkd.setAnimationListener(null);
            layoutBtn.setVisibility(View.VISIBLE);
            fab.startAnimation(fabRotateFwd);
            fab1.startAnimation(fabOpen);
            fab2.startAnimation(fabOpen);
            fab1Hint.startAnimation(fabOpen);
            fab2Hint.startAnimation(fabOpen);
            fab1.setClickable(true);
            fab2.setClickable(true);
            isFabOpen = true;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Category, help and settings are added only when that fragment is not already visible, so
        // repeated taps do not stack copies.
        if (id == R.id.nav_category) {
            if (!(getCurrentVisibleFragment() instanceof CategoryFragment))
                addFragment(CategoryFragment.newInstance());
        } else if (id == R.id.nav_faq) {
            if (!(getCurrentVisibleFragment() instanceof HelpFragment))
                addFragment(HelpFragment.newInstance());
        } else if (id == R.id.nav_currency) {
            if (!(getCurrentVisibleFragment() instanceof SettingsFragment)) {
                // Stored so that onDriveClientReady can refresh the settings screen after sign-in.
                settingsFragment = SettingsFragment.newInstance();
                addFragment(settingsFragment);
            }
        } else if (id == R.id.nav_send) {
            Utils.sendFeedback(this);
        } else if (id == R.id.nav_share) {
            Utils.shareApp(this);
        } else if (id == R.id.nav_rateit) {
            Utils.rateIt(this);
        }
        // The drawer closes for every item; returning true marks the item as handled.
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onDriveClientReady(String name, String photoUrl) {
        if (settingsFragment != null)
            settingsFragment.refreshData();

        setName(name, photoUrl);
        createAppFolder();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled picker or new-trip screen goes straight to super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_FILE:
                    // First tries the app's own import format. If that throws, it tries the
                    // readable format. If that also throws, the error is logged and a toast is
                    // shown. Only exceptions thrown while these calls run reach the catches.
                    try {
                        ExcelUtils.importExcelFile(this, data.getData(), new ImportListener() {
                            @Override
                            public void doAfterImport(ArrayList<ExpDetail> arrayExps, ArrayList<Person> arrayPerson, TripDetail tripDetail) {
                                doAfterExcelImport(arrayExps, arrayPerson, tripDetail);
                                refreshData();
                            }
                        });
                    } catch (Exception e) {
                        // Fall back to the alternative import format
                        try {
                            ExcelUtils.importReadableExcelFile(this, data.getData(), new ImportListener() {
                                @Override
                                public void doAfterImport(ArrayList<ExpDetail> arrayExps, ArrayList<Person> arrayPerson, TripDetail tripDetail) {
                                    TripDetail importedTrip = tripDetail;

                                    // The readable format may give no trip details. A default trip
                                    // is then built with empty places and description, the current
                                    // time, a currency taken from the expenses, a date from the
                                    // first expense or today, and a unique "TD" id.
                                    if (importedTrip == null) {
                                        importedTrip = new TripDetail();
                                        importedTrip.setPlaces("");
                                        importedTrip.setDesc("");
                                        importedTrip.setDateValue(System.currentTimeMillis());
                                        importedTrip.setCurrPos(getImportedTripCurr(arrayExps));

                                        if (arrayExps != null && arrayExps.size() > 0)
                                            importedTrip.setDate(Utils.formatDate(arrayExps.get(0).getDate(), Constants.DATE_FORMAT_3));
                                        else
                                            importedTrip.setDate(Utils.formatDate(Utils.getCurrDate(), Constants.DATE_FORMAT_3));

                                        importedTrip.setId(Utils.getUniqueId("TD"));
                                    }

                                    // An effectively final copy that the anonymous listener below
                                    // can capture.
                                    TripDetail finalTripDetail = importedTrip;
                                    // The user must name the imported trip before it is saved;
                                    // cancelling the dialog saves nothing.
                                    enterName(new EnterNameListener() {
                                        @Override
                                        public void doAfterEnterName(String tripName) {
                                            finalTripDetail.setName(tripName);
                                            doAfterExcelImport(arrayExps, arrayPerson, finalTripDetail);
                                            refreshData();
                                        }
                                    });
                                }
                            });
                        } catch (Exception e1) {
                            Crashlytics.logException(e1);
                            Toast.makeText(this, getString(R.string.error_in_importing_trip), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case REQUEST_CODE_CREATE_NEW_TRIP:
                    refreshData();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the curr of the first expense whose value is 0, or 0 if there is none. Example:
     * values 120, 0 (curr 5), 0 (curr 7) give 5. The list must not be null, since it is iterated
     * directly.
     */
    public int getImportedTripCurr(ArrayList<ExpDetail> arrayExp) {
        int currPos = 0;
        for (ExpDetail expDetail : arrayExp) {
            if (expDetail.value == 0) {
                currPos = expDetail.curr;
                break;
            }
        }

        return currPos;
    }

    /**
     * Asks for a trip name in the category dialog layout and hands a non-blank name to the
     * listener. The ErrorTextWatcher is attached to the error label.
     */
    private void enterName(EnterNameListener enterNameListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(this, R.style.DialogBaseTheme));
        View dialogView = inflater.inflate(R.layout.dialog_add_category, null);
        builder.setView(dialogView);

        final EditText editText = dialogView.findViewById(R.id.editTextName);
        final TextView txtError = dialogView.findViewById(R.id.txtErrorName);
        editText.addTextChangedListener(new ErrorTextWatcher(txtError));
        editText.setHint("Enter Trip Name");
        builder.setTitle("Enter Trip Name");
        // A placeholder listener; the real check is attached to the positive button after show().
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Overridden after show() so the dialog stays open when the name is empty
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input shows the error and keeps the dialog open. Otherwise the
                // untrimmed text is passed on, so " Goa " arrives as typed.
                if (!editText.getText().toString().trim().equals("")) {
                    enterNameListener.doAfterEnterName(editText.getText().toString());
                    dialog.dismiss();
                } else {
                    // The error text reuses the category-name message resource.
                    txtError.setText(getString(R.string.plz_enter_category_name));
                    txtError.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (isFabOpen)
            animateFAB();
        else if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Callback used by enterName to return the typed trip name to the import flow.
     */
    interface EnterNameListener {
        void doAfterEnterName(String name);
    }
}
