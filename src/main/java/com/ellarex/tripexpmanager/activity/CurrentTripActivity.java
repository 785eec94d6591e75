/*
 * Shows one trip: the trip is taken from the intent, or looked up by id when only "trip_id" is
 * passed, and its persons and saved autocomplete lists are then loaded through Utils.fetchData.
 * setData rebuilds each person's spent amount from the expense table, the rounded trip total and
 * the share address list, then refreshes the sorted person list and turns the total, stats and
 * summary tiles on or off. Person dialogs let the user add, edit, delete or make an admin, and
 * each change is written to the person table and then to the in-memory list. The menu edits,
 * deletes, exports or shares the trip as a spreadsheet, pins a shortcut, or picks and crops a
 * header image, which is reloaded on a local broadcast or after cropping. Leaving through back or
 * up always exports the trip first and returns its id and file name.
 */
package com.ellarex.tripexpmanager.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.soundcloud.android.crop.Crop;
import com.ellarex.tripexpmanager.ErrorTextWatcher;
import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.adapter.PersonListAdapter;
import com.ellarex.tripexpmanager.constant.Constants;
import com.ellarex.tripexpmanager.db.DataTableHandler;
import com.ellarex.tripexpmanager.db.TripDetailTableHandler;
import com.ellarex.tripexpmanager.db.TripExpTableHandler;
import com.ellarex.tripexpmanager.db.TripPersonTableHandler;
import com.ellarex.tripexpmanager.listener.DataFetchListener;
import com.ellarex.tripexpmanager.listener.DialogListener;
import com.ellarex.tripexpmanager.model.ExpDetail;
import com.ellarex.tripexpmanager.model.Person;
import com.ellarex.tripexpmanager.model.TripDetail;
import com.ellarex.tripexpmanager.util.Crashlytics;
import com.ellarex.tripexpmanager.util.CurrencyID;
import com.ellarex.tripexpmanager.util.ExcelUtils;
import com.ellarex.tripexpmanager.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * mImageView, loadAd and initParallax are not declared here, so they come from
 * ParallaxBaseActivity. Click handling for the four tiles is done by this class itself as the
 * View.OnClickListener.
 */
public class CurrentTripActivity extends ParallaxBaseActivity implements View.OnClickListener {
    /**
     * Null until the background fetch in onCreate finishes. setListData sorts it in place by name,
     * and list view positions index straight into it, so the adapter and the detail dialog must
     * see the same sorted order.
     */
    private ArrayList<Person> arrayListPerson;
    private TextView textViewTripName, textViewTripDate, textViewTotalAmount;
    private Bitmap bg;
    private ListView listView;
    private PersonListAdapter adapter;
    private ArrayList<ExpDetail> expDetails;
    /**
     * Recipient list for the share intents, rebuilt on every getPersonDetail call from the
     * persons' non-empty emails.
     */
    String[] emails;
    private View layoutTotal, layoutStats, layoutSummary;
    private BroadcastReceiver receiver;

    private static final int REQUEST_CODE_EDIT = 1;
    private static final int REQUEST_CODE_CHANGE_IMAGE = 2;
    /**
     * Despite its name, this code marks the gallery pick started by selectPhoto; its result starts
     * the crop library, which reports back under Crop.REQUEST_CROP.
     */
    private static final int REQUEST_CODE_DO_CROP = 3;
    private static final int REQUEST_CODE_TRIP_DETAIL = 4;
    private static final int REQUEST_CODE_TRIP_SUMM = 5;

    private String currency;
    /**
     * Rounded trip total from getPersonDetail; onClick checks it is above zero before opening any
     * of the total, summary or stats screens.
     */
    private float totalAmount;
    /**
     * Holds the picked image's URI between the pick result and starting the crop.
     */
    private Uri mImageCaptureUri;
    private ArrayList<String> arrayListAllName, arrayListAllEmail, arrayListAllMobile;
    private TripDetail tripDetail;
    private DataTableHandler dataTableHandler;
    private AdView mAdView;
    private TripPersonTableHandler tripPersonTableHandler;
    /**
     * isFromSavedList is forwarded to the expense detail and trip detail screens; isAnyCurrTrip is
     * only read and logged here.
     */
    private boolean isFromSavedList, isAnyCurrTrip;

    public static final int ADD_EXP = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_trip);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Overwrites the shared currency symbol table entry for the INR code with the string
        // resource, so every later lookup through CurrencyID sees that text.
        int pos = CurrencyID.getCurrencyIndex("INR");
        CurrencyID.currencySymbol[pos] = getString(R.string.rup);

        // ImageLoader is a process-wide singleton and must be initialised before any displayImage
        // call below.
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(config);

        textViewTripName = findViewById(R.id.textViewTripName);
        textViewTripDate = findViewById(R.id.textViewDate);
        textViewTotalAmount = findViewById(R.id.textViewTotal);
        listView = findViewById(R.id.listView);

        // A full trip parcel is preferred; shortcuts built in addShortcut carry only "trip_id", so
        // that path falls back to a database lookup.
        tripDetail = getIntent().getParcelableExtra("trip_detail");
        findViewById(R.id.layoutViewDetails).setOnClickListener(this);
        Log.i("TripExpManager", "tripDetail: " + tripDetail);
        String tripId = getIntent().getStringExtra("trip_id");
        if (tripDetail == null) {
            TripDetailTableHandler detailTableHandler = new TripDetailTableHandler(this);
            tripDetail = detailTableHandler.getTripDetail(tripId);
        }
        if (tripDetail != null) {
            setBackgroundImage();
            isFromSavedList = getIntent().getBooleanExtra("is_from_saved_list", false);
            isAnyCurrTrip = getIntent().getBooleanExtra("is_any_curr_trip", false);
            Log.i("TripExpManager", "isAnyCurrTrip: " + isAnyCurrTrip);
            // fetchData loads the persons and the saved names, emails and phone numbers used by
            // the add-person autocomplete; doAfterFetchData then sets the toolbar and runs
            // setData, which needs arrayListPerson to be loaded to produce totals.
            Utils.fetchData(this, new DataFetchListener() {
                @Override
                public void fetchData() {
                    tripPersonTableHandler = new TripPersonTableHandler(CurrentTripActivity.this);
                    arrayListPerson = tripPersonTableHandler.getPersonsData(tripDetail.getId());
                    dataTableHandler = new DataTableHandler(CurrentTripActivity.this);
                    arrayListAllName = dataTableHandler.getAllList(DataTableHandler.TYPE_NAME);
                    arrayListAllEmail = dataTableHandler.getAllList(DataTableHandler.TYPE_EMAIL);
                    arrayListAllMobile = dataTableHandler.getAllList(DataTableHandler.TYPE_PHONE);
                }

                @Override
                public void doAfterFetchData() {
                    setData(tripDetail.getName(), tripDetail.getDate());
                    getIntent().getBooleanExtra("is_first_time", false);
                    setData();
                }
            });
            // Expense records are reloaded on each tap so the dialog's share amounts reflect the
            // latest table contents; the position is valid because the adapter holds the same
            // sorted list.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TripExpTableHandler handler = new TripExpTableHandler(CurrentTripActivity.this);
                    final ArrayList<ExpDetail> expDetails = handler.getAllRecord(tripDetail);
                    detailDialog(arrayListPerson.get(position), expDetails, arrayListPerson, position);
                }
            });
            // These tiles must be bound before setData runs, since setData changes their alpha and
            // clickability.
            layoutTotal = findViewById(R.id.layoutTotal);
            layoutStats = findViewById(R.id.layoutStats);
            layoutSummary = findViewById(R.id.layoutExpSum);
            layoutTotal.setOnClickListener(this);
            layoutStats.setOnClickListener(this);
            layoutSummary.setOnClickListener(this);
        } else {
            Toast.makeText(this, getString(R.string.error_trip_not_found), Toast.LENGTH_SHORT).show();
            finish();
        }
        // The ad view is created in code and placed into the adLayout frame; onPause, onResume and
        // onDestroy forward the lifecycle to it.
        mAdView = new AdView(this);
        FrameLayout frame = findViewById(R.id.adLayout);
        frame.addView(mAdView);
        loadAd(mAdView);

        initParallax();

        // Tints the four tile icons with the toolbar colour; the same variable is reused for each
        // lookup.
        ImageView viewTotalIcon = findViewById(R.id.textViewTotalIconLeft);
        setIconColor(viewTotalIcon);
        viewTotalIcon = findViewById(R.id.textViewViewDetailsIconLeft);
        setIconColor(viewTotalIcon);
        viewTotalIcon = findViewById(R.id.textViewStatsIconLeft);
        setIconColor(viewTotalIcon);
        viewTotalIcon = findViewById(R.id.textViewExpSumIconLeft);
        setIconColor(viewTotalIcon);

        // Runs when an "image-download-done" broadcast arrives: it shows the trip's image file in
        // the parallax header, makes it open ImageActivity, then evicts the file's memory cache
        // entry so a later load reads the file from disk. Any exception here is ignored.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    File file = Utils.getImageFile(tripDetail.getId(), CurrentTripActivity.this);
                    if (file != null) {
                        ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), mImageView);
                    }
                    mImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CurrentTripActivity.this, ImageActivity.class);
                            intent.putExtra("trip_id", tripDetail.getId());
                            // Shared-element options are built only on JELLY_BEAN and later; older
                            // versions start ImageActivity without an animation.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(CurrentTripActivity.this,
                                        mImageView,   // The view which starts the transition
                                        ViewCompat.getTransitionName(mImageView)    // The transitionName of the view we’re transitioning to
                                );
                                startActivity(intent, options.toBundle());
                            } else {
                                startActivity(intent);
                            }
                        }
                    });
                    removeCache();
                } catch (Exception e) {

                }
            }
        };
        // Registered with the local broadcast manager only, so only broadcasts sent inside this
        // app reach it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("image-download-done"));
        ScrollView scroll = findViewById(R.id.scroll);
        // Resets the scroll view to the top after layout setup.
        scroll.smoothScrollTo(0, 0);
    }

    private void setIconColor(ImageView view) {
        // MULTIPLY keeps the icon's shape and shading while tinting it with the toolbar colour.
        view.setColorFilter(getResources().getColor(R.color.toolbar), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    protected void onPause() {
        // Pauses the ad before the base pause, the reverse of onResume's order.
        mAdView.pause();
        super.onPause();
    }

    /**
     * Shows the trip's stored image in the header view, or the default bg_home drawable when
     * Utils.getImageFile returns null. Only when an image exists does the header open
     * ImageActivity on tap. Errors are printed and the view is left as it was.
     */
    private void setBackgroundImage() {
        try {
            final ImageView img = findViewById(R.id.image);
            File file = Utils.getImageFile(tripDetail.getId(), this);
            if (file != null) {
                ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), img);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CurrentTripActivity.this, ImageActivity.class);
                        intent.putExtra("trip_id", tripDetail.getId());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(CurrentTripActivity.this,
                                    img,   // The view which starts the transition
                                    ViewCompat.getTransitionName(img)    // The transitionName of the view we’re transitioning to
                            );
                            startActivity(intent, options.toBundle());
                        } else {
                            startActivity(intent);
                        }
                    }
                });

            } else {
                img.setImageResource(R.drawable.bg_home);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeCache() {
        try {
            File file = Utils.getImageFile(tripDetail.getId(), this);
            if (file != null) {
                MemoryCacheUtils.removeFromCache("file://" + file.getAbsolutePath(), ImageLoader.getInstance().getMemoryCache());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        mAdView.resume();
        // Recomputes totals each time the screen returns to the front, so expenses changed on
        // other screens show up. Before the first fetch finishes, arrayListPerson is null and the
        // total comes out as zero.
        setData();
        super.onResume();
    }

    /**
     * Builds the total label and gates the tiles. Example: a symbol index pointing at the rupee
     * entry and a total of 150 give "<b>Total</b> (" + symbol + formatted 150 + ")"; a total of 0
     * gives "...0)" with the three tiles dimmed to 0.4 alpha, made non-clickable and their
     * trailing icons hidden.
     */
    private void setData() {
        if (tripDetail != null) {
            currency = "" + CurrencyID.currencySymbol[tripDetail.getCurrPos()];
            // getPersonDetail must run before setListData, because it writes each person's amount
            // that the adapter displays.
            totalAmount = getPersonDetail();
            setListData();
            String textViewText = "<b>Total</b> (" + currency;
            if (totalAmount > 0) {
                layoutTotal.setAlpha(1);
                layoutSummary.setAlpha(1);
                layoutStats.setAlpha(1);

                layoutTotal.setClickable(true);
                layoutSummary.setClickable(true);
                layoutStats.setClickable(true);
                textViewText += Utils.formatNumber(totalAmount) + ")";
                findViewById(R.id.textViewTotalIcon).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewStatsIcon).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewExpSumIcon).setVisibility(View.VISIBLE);
            } else {
                textViewText += "0)";
                layoutTotal.setClickable(false);
                layoutSummary.setClickable(false);
                layoutStats.setClickable(false);

                layoutTotal.setAlpha(0.4f);
                layoutSummary.setAlpha(0.4f);
                layoutStats.setAlpha(0.4f);

                findViewById(R.id.textViewTotalIcon).setVisibility(View.INVISIBLE);
                findViewById(R.id.textViewStatsIcon).setVisibility(View.INVISIBLE);
                findViewById(R.id.textViewExpSumIcon).setVisibility(View.INVISIBLE);
            }
            textViewTotalAmount.setText(Html.fromHtml(textViewText));
            // The total is stored back into the trip so the parcels sent to other screens and the
            // edit screen carry the current amount.
            tripDetail.setAmount(totalAmount);
        }
    }

    /**
     * Case-insensitive lookup of a person's amount by name; the first match wins, and a null list
     * or no match gives 0.
     */
    private float getAmount(String name, ArrayList<Person> personArrayList) {
        if (personArrayList != null) {
            for (Person p : personArrayList) {
                if (name.equalsIgnoreCase(p.getName()))
                    return p.getAmount();
            }
        }
        return 0;
    }

    /**
     * Copies the spent amounts from the expense table's per-person list onto the trip's persons by
     * name, sums them, and rebuilds the share address list. Persons missing from the expense list
     * get 0.
     */
    private float getPersonDetail() {
        float totalAmt = 0;
        TripExpTableHandler expTableHandler = new TripExpTableHandler(CurrentTripActivity.this);
        ArrayList<Person> personArrayList = expTableHandler.getPersonList(tripDetail.getId());
        if (arrayListPerson != null) {
            String toEmails = "";
            for (Person p : arrayListPerson) {
                p.setAmount(getAmount(p.getName(), personArrayList));
                totalAmt += p.getAmount();
                // Joins only non-null, non-empty emails with commas, so persons without an email
                // leave no empty slot; for example emails "a", "" and "b" give "a,b" and then
                // {"a","b"}.
                if (toEmails.equals("")) {
                    if (p.getEmail() != null && !p.getEmail().equals(""))
                        toEmails = p.getEmail();
                } else {
                    if (p.getEmail() != null && !p.getEmail().equals(""))
                        toEmails += "," + p.getEmail();
                }
            }
            emails = toEmails.split(",");
        }
        // Rounds to two decimals: a float sum of 33.333336 becomes round(3333.3336) = 3333, and
        // then 33.33.
        return (float) (Math.round(totalAmt * 100.0) / 100.0);
    }

    /**
     * Sorts persons by name ignoring case, then either creates the adapter once or hands it the
     * re-sorted list and notifies it. Because the sort is in place, anything holding a position
     * into arrayListPerson must be used after this call.
     */
    private void setListData() {
        if (arrayListPerson != null) {
            Collections.sort(arrayListPerson, new Comparator<Person>() {
                @Override
                public int compare(Person person1, Person person2) {
                    return person1.getName().compareToIgnoreCase(person2.getName());
                }
            });
            if (adapter == null) {
                adapter = new PersonListAdapter(this, arrayListPerson, tripDetail);
                listView.setAdapter(adapter);
            } else {
                adapter.setList(arrayListPerson, tripDetail);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void setData(String name, String date) {
        SharedPreferences sp = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The date format is an index stored in the "settings" preferences, defaulting to
        // Constants.DATE_FORMAT_3 when it was never set.
        int date_pos = sp.getInt("date_format", Constants.DATE_FORMAT_3);
        getSupportActionBar().setTitle(name);
        getSupportActionBar().setSubtitle(Utils.formatDate(date, date_pos));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_curr_trip, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, handled or not, returns true, so none of them falls through to the base
        // implementation.
        Intent intent;
        final TripDetailTableHandler handler = new TripDetailTableHandler(this);
        switch (item.getItemId()) {
            // The edited trip and persons come back through onActivityResult under
            // REQUEST_CODE_EDIT, where the persons are reloaded from the table rather than taken
            // from the result.
            case R.id.actionEdit:
                intent = new Intent(this, CreateNewTripActivity.class);
                intent.putExtra("trip_detail", tripDetail);
                intent.putParcelableArrayListExtra("arr", arrayListPerson);
                intent.putExtra("is_from_curr_list", true);
                startActivityForResult(intent, REQUEST_CODE_EDIT);
                break;
            case R.id.actionExport: {
                // The name is fixed before exporting so the dialog text and the shared attachment
                // use the same "name_id.xls" form.
                final String fileName = getExportedFileName();

                boolean flag = exportFile();
                Log.i("TripExpManager", "flag: " + flag);
                if (flag) {
                    String stringToDisplay = getString(R.string.msg_exp_exported_succ) + " " + fileName + "\n\n" + getString(R.string.do_u_want_to_share);
                    Utils.showYesNoDialog(this, getString(R.string.export_expense), stringToDisplay, new DialogListener() {
                        @Override
                        public void onButtonClick() {
                            Intent emailInt = new Intent(Intent.ACTION_SEND);

                            // the attachment
                            File file = new File(getExternalFilesDir("export"), fileName);
                            // Takes the text after the last dot as the extension; for "Goa_7.xls"
                            // lastIndexOf returns 5, so the extension is "xls", and that is mapped
                            // to a MIME type for the send intent.
                            int index = fileName.lastIndexOf(".") + 1;
                            String extension = fileName.substring(index);

                            emailInt.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
                            // The authority string must match the FileProvider declared for this
                            // app, or no content URI can be built.
                            Uri uri = FileProvider.getUriForFile(CurrentTripActivity.this, "com.ellarex.tripexpmanager.fileprovider", file);

                            if (uri != null) {
                                emailInt.putExtra(Intent.EXTRA_STREAM, uri); //attachment
                                emailInt.putExtra(Intent.EXTRA_SUBJECT, tripDetail.getName() + " exported expense file.");
                                emailInt.putExtra(Intent.EXTRA_TEXT, "Hi,\nPlease find the attached exported trip file. You can import this trip from application Settings in another device.");
                                // Pre-fills recipients with the trip persons' emails gathered by
                                // the last getPersonDetail call.
                                emailInt.putExtra(Intent.EXTRA_EMAIL, emails);
                                // Lets the chosen app read the content URI without the file being
                                // world-readable.
                                emailInt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(Intent.createChooser(emailInt, getString(R.string.select_option)));
                            }
                        }
                    }, null);
                } else {
                    Toast.makeText(this, getString(R.string.error_in_exporting_exp), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.actionAddShortCut:
                addShortcut();
                break;
            case R.id.actionAddPerson:
                // A null person with isEdit false opens the dialog in add mode.
                addEditPer(null, false);
                break;
            case R.id.actionChangePic:
                selectPhoto();
                break;
            // On confirmation it removes the trip row and its image, then finishes with is_deleted
            // set; this path skips onBackPressed, so no export is written.
            case R.id.actionDelete:
                Utils.showYesNoDialog(this, getString(R.string.delete), getString(R.string.msg_are_u_sure_to_delete_trip), new DialogListener() {
                    @Override
                    public void onButtonClick() {
                        handler.delete(tripDetail.getId());
                        Utils.deleteImage(CurrentTripActivity.this, tripDetail.getId());
                        Toast.makeText(CurrentTripActivity.this, getString(R.string.msg_exp_deleted_successfully), Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent();
                        intent.putExtra("trip_id", tripDetail.getId());
                        intent.putExtra("is_deleted", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, null);

                break;
            // Writes a separate spreadsheet with the same name pattern to the app's root external
            // files directory, and the email body lists each person's due or refund from
            // getShareByText.
            case R.id.actionShare: {
                TripExpTableHandler tripExpTableHandler = new TripExpTableHandler(CurrentTripActivity.this);
                ArrayList<ExpDetail> expDetailArrayList = tripExpTableHandler.getAllRecord(tripDetail);
                String fileName = tripDetail.getName() + "_" + tripDetail.getId() + ".xls";
                boolean flag = ExcelUtils.saveExcelFile(CurrentTripActivity.this, fileName, expDetailArrayList, arrayListPerson);
                Log.i("TripExpManager", "flag: " + flag);

                if (flag) {
                    Intent emailInt = new Intent(Intent.ACTION_SEND);

                    // the attachment
                    File file = new File(getExternalFilesDir(null), fileName);
                    Uri uri = FileProvider.getUriForFile(CurrentTripActivity.this, "com.ellarex.tripexpmanager.fileprovider", file);

                    if (uri != null) {
                        int index = fileName.lastIndexOf(".") + 1;
                        String extension = fileName.substring(index);
                        emailInt.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
                        emailInt.putExtra(Intent.EXTRA_STREAM, uri); //attachment
                        emailInt.putExtra(Intent.EXTRA_SUBJECT, tripDetail.getName() + " Expense Details");
                        emailInt.putExtra(Intent.EXTRA_TEXT, "Hi,\nPlease find the attached expense file. Below are the due/refund detail:\n" + getShareByText());
                        emailInt.putExtra(Intent.EXTRA_EMAIL, emails);
                        emailInt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(emailInt, getString(R.string.select_option)));
                    }
                }
                break;
            }
            case android.R.id.home:
                // Up navigation goes through onBackPressed, so it also exports the trip and sets
                // the result.
                onBackPressed();
                break;
        }
        return true;
    }

    private String getExportedFileName() {
        // Trip name plus id keeps files from different trips with the same name apart, for example
        // "Goa_7.xls".
        return tripDetail.getName() + "_" + tripDetail.getId() + ".xls";
    }

    /**
     * Reloads every expense record for the trip and returns ExcelUtils' success flag;
     * onBackPressed ignores the flag, while the export menu uses it to choose between the share
     * dialog and an error toast.
     */
    private boolean exportFile() {
        TripExpTableHandler tripExpTableHandler = new TripExpTableHandler(CurrentTripActivity.this);
        ArrayList<ExpDetail> expDetailArrayList = tripExpTableHandler.getAllRecord(tripDetail);
        return ExcelUtils.exportExcelFile(CurrentTripActivity.this, getExportedFileName(), expDetailArrayList, arrayListPerson, tripDetail);
    }

    /**
     * Add mode expects a null person with isEdit false; edit mode needs a non-null person, since
     * its name is the key used to find and update the row. The name field gets autocomplete only
     * when adding, and when editing it is hidden so the name cannot change.
     */
    private void addEditPer(final Person person, final boolean isEdit) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(this, R.style.DialogBaseTheme));
        final View v = inflater.inflate(R.layout.dialog_add_person, null);
        alert.setView(v);

        final AutoCompleteTextView autoCompleteTextViewName = v.findViewById(R.id.editTextName);
        final View tilName = v.findViewById(R.id.til_name);
        final View tilAmt = v.findViewById(R.id.til_amt);
        final AutoCompleteTextView autoCompleteTextViewHand = v.findViewById(R.id.editTextPhone);
        final AutoCompleteTextView autoCompleteTextViewEmail = v.findViewById(R.id.editTextEmail);
        final AutoCompleteTextView editTextAmt = v.findViewById(R.id.editTextAmt);
        final TextView textViewError = v.findViewById(R.id.txtErrorName);
        // The deposit field is shown for both modes here; editing an admin hides its wrapper
        // below.
        editTextAmt.setVisibility(View.VISIBLE);

        autoCompleteTextViewName.addTextChangedListener(new ErrorTextWatcher(textViewError, true));
        if (!isEdit && arrayListAllName != null)
            autoCompleteTextViewName.setAdapter(new ArrayAdapter<String>(this, R.layout.textview, arrayListAllName));
        if (arrayListAllMobile != null)
            autoCompleteTextViewHand.setAdapter(new ArrayAdapter<String>(this, R.layout.textview, arrayListAllMobile));
        if (arrayListAllEmail != null)
            autoCompleteTextViewEmail.setAdapter(new ArrayAdapter<String>(this, R.layout.textview, arrayListAllEmail));
        if (person != null) {
            autoCompleteTextViewName.setText(person.getName());
            autoCompleteTextViewEmail.setText(person.getEmail());
            autoCompleteTextViewHand.setText(person.getMobile());
            // A stored deposit of 0 leaves the field blank instead of showing "0.0".
            if (person.getDepositAmt() != 0)
                editTextAmt.setText("" + person.getDepositAmt());
        }
        if (isEdit) {
            tilName.setVisibility(View.GONE);
            // An admin's deposit is not editable here, so focus moves to the phone field with the
            // cursor at the end of its text.
            if (person.getAdmin() == 1) {
                tilAmt.setVisibility(View.GONE);
                autoCompleteTextViewHand.requestFocus();
                autoCompleteTextViewHand.setSelection(autoCompleteTextViewHand.getText().length());
            } else {
                editTextAmt.requestFocus();
                editTextAmt.setSelection(editTextAmt.getText().length());
            }
        }

        // Empty handler; the click is handled after show() so the dialog can stay open on errors
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.setNegativeButton(getString(R.string.cancel), null);
        final AlertDialog dialog = alert.create();

        if (!isEdit)
            dialog.setTitle("Add New Person");
        else
            dialog.setTitle(person.getName());

        // getButton returns the positive button only after show(), so the replacement listener
        // must be set after this call.
        dialog.show();

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode the hidden name field is pre-filled, so this check only rejects
                // empty names when adding.
                if (!autoCompleteTextViewName.getText().toString().trim().equals("")) {
                    if (isEdit) {
                        // Finds the person by case-insensitive name, updates phone, email and
                        // deposit (blank deposit means 0), persists the row keyed by trip id and
                        // name, then closes the dialog and re-sorts the list.
                        for (Person p : arrayListPerson) {
                            if (p.getName().equalsIgnoreCase(person.getName())) {
                                p.setMobile("" + autoCompleteTextViewHand.getText());
                                p.setEmail("" + autoCompleteTextViewEmail.getText());
                                if (!editTextAmt.getText().toString().trim().equals("")) {
                                    p.setDepositAmt(Float.parseFloat("" + editTextAmt.getText()));
                                } else {
                                    p.setDepositAmt(0);
                                }
                                tripPersonTableHandler.update(tripDetail.getId(), p.getName(), p.getEmail(), p.getMobile(),
                                        p.getDepositAmt(), p.getAdmin());
                                dialog.dismiss();
                                setListData();
                                break;
                            }
                        }
                    } else {
                        // Duplicate names keep the dialog open and show an error instead of adding
                        // the person.
                        if (!Utils.isPersonAlreadyExist(arrayListPerson, autoCompleteTextViewName.getText().toString())) {
                            if (arrayListPerson == null)
                                arrayListPerson = new ArrayList<Person>();
                            // Joins the names of the persons present before this addition, for
                            // example Ann and Bob give "Ann,Bob", and passes them with the trip id
                            // to TripExpTableHandler.updateAll.
                            String names = "";
                            for (int i = 0; i < arrayListPerson.size(); i++) {
                                if (i == 0)
                                    names += arrayListPerson.get(i).getName();
                                else
                                    names += "," + arrayListPerson.get(i).getName();
                            }
                            TripExpTableHandler tripExpTableHandler = new TripExpTableHandler(CurrentTripActivity.this);
                            tripExpTableHandler.updateAll(names, tripDetail.getId());

                            Person person = new Person();
                            // The stored name goes through Utils.formatText, so it may differ from
                            // the text as typed.
                            person.setName(Utils.formatText("" + autoCompleteTextViewName.getText()));
                            person.setMobile("" + autoCompleteTextViewHand.getText());
                            person.setEmail("" + autoCompleteTextViewEmail.getText());
                            // With a blank deposit the new Person keeps its default deposit.
                            if (!editTextAmt.getText().toString().trim().equals("")) {
                                person.setDepositAmt(Float.parseFloat("" + editTextAmt.getText()));
                            }
                            // The person is added to memory and inserted into the table;
                            // setListData then moves it to its alphabetical position. Totals are
                            // not recomputed until the next setData.
                            arrayListPerson.add(person);
                            tripPersonTableHandler.insert(tripDetail.getId(), person.getName(), person.getMobile(), person.getEmail(),
                                    person.getDepositAmt(), person.getAdmin());
                            setListData();
                            dialog.dismiss();
                            Utils.showErrorMessage(CurrentTripActivity.this, "New person added successfully. If he/she involved in any previous expense then you need to edit that expense.");
                        } else {
                            textViewError.setVisibility(View.VISIBLE);
                            textViewError.setText(getString(R.string.msg_this_person_already_added));
                        }
                    }
                } else {
                    textViewError.setVisibility(View.VISIBLE);
                    textViewError.setText(getString(R.string.plz_enter_name));
                }
            }
        });
    }

    /**
     * Shows one person's spent amount, share of expenses, deposit and balance, with edit,
     * make-admin and delete actions. The arrayListPerson parameter hides the field of the same
     * name, and the position argument indexes that list.
     */
    public void detailDialog(final Person personDetail, ArrayList<ExpDetail> expDetails, ArrayList<Person> arrayListPerson, final int position) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(this, R.style.DialogBaseTheme));
        View view = inflater.inflate(R.layout.dialog_details, null);
        alert.setView(view);

        final ImageView imageView = view.findViewById(R.id.iv_name);
        final TextView textViewName = view.findViewById(R.id.tv_name);
        TextView textViewExpend = view.findViewById(R.id.textViewExpend);
        TextView textViewDeposit = view.findViewById(R.id.textViewDeposit);
        TextView textViewDepositTitle = view.findViewById(R.id.textViewDepositTitle);
        TextView textViewShareBy = view.findViewById(R.id.textViewShareBy);
        TextView textViewAmt = view.findViewById(R.id.textViewAmount);
        TextView textViewEdit = view.findViewById(R.id.tv_edit);
        TextView textViewDelete = view.findViewById(R.id.tv_delete);
        TextView textViewMakeAdmin = view.findViewById(R.id.tv_make_admin);
        final View layoutBtn = view.findViewById(R.id.ll_btn);
        final View line = view.findViewById(R.id.line);

        String name = "";
        // The admin's name gets an " (Admin)" suffix and the button row with its divider is
        // hidden, so those actions are not offered for the admin.
        if (personDetail.getAdmin() == 1) {
            name = " (Admin)";
            layoutBtn.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            layoutBtn.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }

        imageView.setImageDrawable(Utils.getTextImage(personDetail.getName()));
        textViewName.setText(Utils.formatText(personDetail.getName()) + name);

        // Share of expenses computed by Utils.getAmount from all records and persons;
        // personDetail.getAmount() is the spent amount set earlier by getPersonDetail.
        float amt = Utils.getAmount(personDetail.getName(), expDetails, arrayListPerson);

        // Balance is spent minus share, plus the person's own deposit for a non-admin, or minus
        // all deposits for the admin. Example: spent 300, share 200, deposit 50 gives +150 in
        // green; an admin with spent 100, share 250 and all deposits 80 gives -230 in red; exactly
        // 0 is shown uncoloured.
        float dueAmt = (personDetail.getAmount() - amt);

        if (personDetail.getAdmin() != 1) {
            dueAmt += personDetail.getDepositAmt();
        } else {
            dueAmt -= Utils.getAllDeposit(arrayListPerson);
        }
        if (dueAmt < 0) {
            textViewAmt.setText(Html.fromHtml("<font color='RED'>" + Utils.formatNumber((dueAmt))));
        } else if (dueAmt > 0) {
            textViewAmt.setText(Html.fromHtml("<font color='#00A600'>+" + Utils.formatNumber(dueAmt)));
        } else {
            textViewAmt.setText(Utils.formatNumber(dueAmt));
        }

        if (personDetail.getAdmin() == 1) {
            textViewDepositTitle.setText("Deposit By All");
            textViewDeposit.setText(Html.fromHtml("<font color='#3367D6'>" + Utils.formatNumber(Utils.getAllDeposit(arrayListPerson))));
        } else {
            textViewDepositTitle.setText("Deposit Amount");
            textViewDeposit.setText(Html.fromHtml("<font color='#3367D6'>" + Utils.formatNumber((personDetail.getDepositAmt()))));
        }

        textViewShareBy.setText(Html.fromHtml("<font color='#737373'>" + Utils.formatNumber((amt))));
        textViewExpend.setText(Html.fromHtml("<font color='#737373'>" + Utils.formatNumber((personDetail.getAmount()))));

        final AlertDialog dialog = alert.create();
        textViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                addEditPer(personDetail, true);
            }
        });
        // Clears the admin flag on every person and writes each row, then sets the flag on the
        // person at position and writes it again, so the table ends with exactly one admin for
        // this trip.
        textViewMakeAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                Utils.showYesNoDialog(CurrentTripActivity.this, getString(R.string.make_admin), String.format(getString(R.string.msg_are_u_sure_to_change_admin_curr),
                        "<b>" + personDetail.getName() + "</b>"), new DialogListener() {
                    @Override
                    public void onButtonClick() {
                        for (Person p : arrayListPerson) {
                            p.setAdmin(0);
                            tripPersonTableHandler.update(tripDetail.getId(), p.getName(), p.getEmail(), p.getMobile(), p.getDepositAmt(),
                                    p.getAdmin());
                        }
                        arrayListPerson.get(position).setAdmin(1);
                        Person p = arrayListPerson.get(position);
                        tripPersonTableHandler.update(tripDetail.getId(), p.getName(), p.getEmail(), p.getMobile(), p.getDepositAmt(),
                                p.getAdmin());
                        setListData();
                        Toast.makeText(CurrentTripActivity.this, arrayListPerson.get(position).getName() + " is created admin for this trip.", Toast.LENGTH_SHORT).show();
                    }
                }, null);
            }
        });
        // Deletion is allowed only for a non-admin with zero spent and zero share; otherwise the
        // delete text is greyed out but stays clickable and explains why on tap.
        Person p = arrayListPerson.get(position);
        float finalAmt = Utils.getAmount(personDetail.getName(), expDetails, arrayListPerson);
        if (!(p.getAmount() == 0 && p.getAdmin() == 0 && finalAmt == 0)) {
            textViewDelete.setTextColor(getResources().getColor(R.color.text_gray));
        }
        textViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (p.getAmount() == 0 && p.getAdmin() == 0 && finalAmt == 0) {
                    final String name = p.getName();
                    Utils.showYesNoDialog(CurrentTripActivity.this, getString(R.string.delete), String.format(getString(
                            R.string.msg_are_u_sure_to_delete_person), "<b>" + name + "</b>"), new DialogListener() {
                        @Override
                        public void onButtonClick() {
                            // The row is removed by trip id and name, and the list entry by the
                            // captured position, before the list is re-sorted.
                            tripPersonTableHandler.delete(tripDetail.getId(), name);
                            arrayListPerson.remove(position);
                            setListData();
                        }
                    }, null);

                } else {
                    Utils.showErrorMessage(CurrentTripActivity.this, "You cannot delete this person because this person is involved in some expenses.");
                }
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog is shown only after all listeners are attached, and each action dismisses it
        // before doing its work.
        dialog.show();
    }

    private boolean doCrop() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);

        if (resolveInfoList.size() == 0) {
            return false;
        }

        intent.setData(mImageCaptureUri);

        // Add cropping parameters in the intent.
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 3);
        intent.putExtra("return-data", true);
        intent.putExtra("scale", true);

        Intent i = new Intent(intent);
        ResolveInfo res = resolveInfoList.get(0);
        i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
        startActivityForResult(i, REQUEST_CODE_CHANGE_IMAGE);

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code; the base class still
        // receives all results below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_DO_CROP:
                    mImageCaptureUri = data.getData();
                    // The crop output is a file named after the trip id in the app's external
                    // files directory, cropped to a square; the crop library reports back under
                    // Crop.REQUEST_CROP.
                    Uri outputUri = Uri.fromFile(new File(getExternalFilesDir(null), tripDetail.getId()));
                    Crop.of(mImageCaptureUri, outputUri).asSquare().start(CurrentTripActivity.this);
                    break;
                // request code used by the crop library
                case Crop.REQUEST_CROP:
                    // Reloads the header from the new file and drops the cached bitmap kept for
                    // the same path.
                    setBackgroundImage();
                    removeCache();
                    break;
                case REQUEST_CODE_EDIT:
                    // The edit screen returns the updated trip; persons are reloaded from the
                    // table because they may have been added or removed there.
                    tripDetail = data.getParcelableExtra("trip_detail");
                    setData(tripDetail.getName(), tripDetail.getDate());
                    arrayListPerson = tripPersonTableHandler.getPersonsData(tripDetail.getId());
                    setListData();
                    break;
                case REQUEST_CODE_TRIP_DETAIL:
                    // Only the trip object is replaced; the totals and toolbar are refreshed on
                    // the following onResume.
                    tripDetail = data.getParcelableExtra("trip_detail");
                    break;
                case REQUEST_CODE_TRIP_SUMM:
                    SharedPreferences sp = getSharedPreferences("settings", MODE_PRIVATE);
                    int rateCount = sp.getInt("rate_it_later", 0);
                    // The rate prompt is shown after the summary screen while the stored
                    // "rate_it_later" count is below 5.
                    if (rateCount < 5) {
                        Utils.showRateItDialog(this);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void selectPhoto() {
        // Asks for a local image through a chooser; the picked URI comes back under
        // REQUEST_CODE_DO_CROP.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_option)), REQUEST_CODE_DO_CROP);
    }

    private void deletePhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CurrentTripActivity.this);
        builder.setMessage(getString(R.string.msg_are_u_sure_to_delete));
        builder.setTitle(getString(R.string.delete_bg_image));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Utils.deleteImage(CurrentTripActivity.this, tripDetail.getId());
                setBackgroundImage();
                Toast.makeText(CurrentTripActivity.this, getString(R.string.msg_image_deleted_successfully), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Treats a home item from a context menu like back, so it also exports before leaving.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds the email text of balances using the same formula as detailDialog, rounded to two
     * decimals. Negative means "Due", while zero or positive is listed as "Refund"; for example
     * -12.3456 becomes round(-1234.56) = -1235, which is written as -12.35 (Due).
     */
    private String getShareByText() {
        TripExpTableHandler tripExpTableHandler = new TripExpTableHandler(CurrentTripActivity.this);
        ArrayList<ExpDetail> expDetailArrayList = tripExpTableHandler.getAllRecord(tripDetail);
        String str = "";
        for (Person p : arrayListPerson) {
            float amt = Utils.getAmount(p.getName(), expDetailArrayList, arrayListPerson);
            float dueAmt = (p.getAmount() - amt);
            if (p.getAdmin() == 1) {
                dueAmt -= Utils.getAllDeposit(arrayListPerson);
            } else {
                dueAmt += p.getDepositAmt();
            }
            float totalAmt = (float) (Math.round(dueAmt * 100.0) / 100.0);
            if (totalAmt < 0) {
                str += "\n" + p.getName() + ": " + totalAmt + " (Due)";
            } else {
                str += "\n" + p.getName() + ": " + totalAmt + " (Refund)";

            }
        }
        return str;
    }

    /**
     * Creates a home screen shortcut that reopens this trip by id. Before Android O it sends the
     * launcher's install broadcast; from O on it asks ShortcutManager to pin one, and does nothing
     * when pinning is unsupported. Any exception is logged through Crashlytics and shown as a
     * toast.
     */
    private void addShortcut() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Legacy home screen shortcut for this trip
                Intent shortcutIntent = new Intent(getApplicationContext(), CurrentTripActivity.class);

                // NEW_TASK with CLEAR_TOP starts from outside the app and reuses an existing
                // instance in the task, with only "trip_id" as data, so onCreate takes the
                // database lookup path.
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                shortcutIntent.putExtra("trip_id", tripDetail.getId());

                Intent addIntent = new Intent();
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, tripDetail.getName());
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(getApplicationContext(),
                                R.drawable.ic_launcher));

                addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                getApplicationContext().sendBroadcast(addIntent);
                Toast.makeText(this, getString(R.string.shortcut_created), Toast.LENGTH_LONG).show();
            } else {
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                if (shortcutManager.isRequestPinShortcutSupported()) {
                    Intent shortcutIntent = new Intent(getApplicationContext(), CurrentTripActivity.class);
                    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    shortcutIntent.putExtra("trip_id", tripDetail.getId());
                    // ShortcutInfo requires its intent to have an action, so ACTION_MAIN is set
                    // before building it.
                    shortcutIntent.setAction(Intent.ACTION_MAIN);

                    // The id includes the trip id, so each trip gets its own pinned shortcut
                    // instead of replacing another.
                    ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(this, "pinned-shortcut" + tripDetail.getId()).
                            setIcon(Icon.createWithResource(this, R.drawable.ic_launcher)).
                            setIntent(shortcutIntent).
                            setShortLabel(tripDetail.getName()).
                            build();

                    // The system sends this broadcast once the pin succeeds; request code 0 is
                    // shared by all trips.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                            shortcutManager.createShortcutResultIntent(pinShortcutInfo), PendingIntent.FLAG_IMMUTABLE);

                    shortcutManager.requestPinShortcut(pinShortcutInfo, pendingIntent.getIntentSender());
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            Toast.makeText(this, getString(R.string.this_feature_not), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the header bitmap if one is held, then tears down the ad.
        if (bg != null)
            bg.recycle();
        bg = null;
        mAdView.destroy();
        // The receiver holds this activity, so it is unregistered here to stop later broadcasts
        // from reaching a destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.layoutTotal:
                // The zero-total guard repeats setData's non-clickable state, so a click that
                // still arrives does nothing. Person names are sent in the list's current sorted
                // order.
                if (totalAmount > 0) {
                    intent = new Intent(this, ExpDetailsActivity.class);
                    intent.putExtra("trip_detail", tripDetail);
                    intent.putExtra("curr_pos", tripDetail.getCurrPos());
                    intent.putExtra("is_from_saved_list", isFromSavedList);
                    String[] personNames = new String[arrayListPerson.size()];
                    for (int i = 0; i < arrayListPerson.size(); i++) {
                        personNames[i] = arrayListPerson.get(i).getName();
                    }
                    intent.putExtra("share_by", personNames);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
                break;
            case R.id.layoutExpSum:
                if (totalAmount > 0) {
                    intent = new Intent(this, ExpSummaryActivity.class);
                    intent.putExtra("trip_details", tripDetail);
                    intent.putParcelableArrayListExtra("person", arrayListPerson);
                    // Started for a result so that returning from the summary can trigger the rate
                    // prompt in onActivityResult.
                    startActivityForResult(intent, REQUEST_CODE_TRIP_SUMM);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
                break;
            case R.id.layoutStats:
                if (totalAmount > 0) {
                    intent = new Intent(this, StatsActivity.class);
                    intent.putExtra("trip_id", tripDetail.getId());
                    intent.putExtra("trip_details", tripDetail);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
                break;
            // The trip details tile is always active, whatever the total; its result replaces
            // tripDetail.
            case R.id.layoutViewDetails:
                intent = new Intent(this, TripDetailActivity.class);
                intent.putExtra("trip_detail", tripDetail);
                intent.putExtra("is_from_saved_list", isFromSavedList);
                startActivityForResult(intent, REQUEST_CODE_TRIP_DETAIL);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Writes the export file on every exit and ignores whether it worked, then returns the
        // trip id and expected file name with RESULT_OK to the caller.
        exportFile();
        Intent intent = new Intent();
        String fileName = getExportedFileName();
        intent.putExtra("trip_id", tripDetail.getId());
        intent.putExtra("file_name", fileName);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
