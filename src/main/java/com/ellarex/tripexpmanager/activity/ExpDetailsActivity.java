/*
 * Shows one trip's expenses in a ViewPager, grouped by the filter picked from a spinner in the
 * toolbar menu: either a single Total page, or one page for each distinct person, category or
 * date. Expenses are read from TripExpTableHandler through Utils.fetchData, sorted by date and
 * kept in expDetails. setListData then builds a new ExpPagerAdapter over that list for the current
 * filter. After an edit returns RESULT_OK, or after a confirmed delete, the list is reloaded and
 * rebuilt with the last filter, and deleting the last expense closes the screen. A banner AdView
 * is added in code, loaded after the first layout pass, and paused, resumed and destroyed with the
 * activity.
 */
package com.ellarex.tripexpmanager.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.adapter.ExpPagerAdapter;
import com.ellarex.tripexpmanager.constant.Constants;
import com.ellarex.tripexpmanager.db.ConversionTableHandler;
import com.ellarex.tripexpmanager.db.TripExpTableHandler;
import com.ellarex.tripexpmanager.listener.DataFetchListener;
import com.ellarex.tripexpmanager.listener.DialogListener;
import com.ellarex.tripexpmanager.model.ExpDetail;
import com.ellarex.tripexpmanager.model.TripDetail;
import com.ellarex.tripexpmanager.util.CurrencyID;
import com.ellarex.tripexpmanager.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ExpDetailsActivity extends AppCompatActivity {
    /**
     * editExp starts AddExpenseActivity with this request code, and onActivityResult reloads the
     * list only when this code comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_EDIT = 0;
    private TripDetail tripDetail;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View titleStrip;
    private ArrayList<ExpDetail> expDetails = new ArrayList<>();
    private Spinner spinner;
    private String currency;

    private int dateFormat;

    /**
     * arr holds the filter labels from R.array.filter that the spinner shows and that
     * onItemSelected matches on. shareBy comes from the intent and is read only by getUniqueList
     * for FILTER_SHARE_BY.
     */
    private String[] arr, shareBy;
    /**
     * Holds the filter last passed to setListData, so a reload after an edit or delete rebuilds
     * the pages with the same grouping.
     */
    int filter = Constants.FILTER_TOTAL;
    private Toolbar toolbar;
    /**
     * A global layout listener runs on every layout pass, so this flag lets loadAd request an ad
     * only on the first one.
     */
    private boolean initialLayoutComplete = false;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exp_details);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_activity_exp_details));
        }

        arr = getResources().getStringArray(R.array.filter);

        // tripDetail must be present, because getExpDetails and setListData dereference it.
        tripDetail = getIntent().getParcelableExtra("trip_detail");
        shareBy = getIntent().getStringArrayExtra("share_by");

        int currPos = getIntent().getIntExtra("curr_pos", 0);
        // curr_pos indexes CurrencyID.currencySymbol and defaults to 0 when the extra is absent.
        // The symbol is used only in the delete confirmation text.
        currency = CurrencyID.currencySymbol[currPos];

        viewPager = findViewById(R.id.pager);
        titleStrip = findViewById(R.id.pager_title_strip);
        tabLayout = findViewById(R.id.tabs);

        tabLayout.setupWithViewPager(viewPager);

        SharedPreferences sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        // The user's date format comes from the "settings" preferences, falling back to
        // Constants.DATE_FORMAT_3. It shapes the date page labels and is passed to every
        // ExpPagerAdapter.
        dateFormat = sharedPreferences.getInt("date_format", Constants.DATE_FORMAT_3);

        // The database query goes in fetchData and the page build in doAfterFetchData. This first
        // build always uses the Total filter, whatever the spinner later shows.
        Utils.fetchData(this, new DataFetchListener() {
            @Override
            public void fetchData() {
                getExpDetails();
            }

            @Override
            public void doAfterFetchData() {
                setListData(Constants.FILTER_TOTAL);
            }
        });

        // The AdView is created bare. Its ad unit and size are set in loadGoogleAd, only after the
        // ad container has gone through a layout pass.
        mAdView = new AdView(ExpDetailsActivity.this);
        FrameLayout frameLayout = findViewById(R.id.adLayout);
        frameLayout.addView(mAdView);
        loadAd(mAdView);

    }
    /**
     * The listener is never removed, so later layout passes still call it, but they return without
     * doing anything once initialLayoutComplete is true.
     */
    void loadAd(AdView adView) {
        ViewTreeObserver vto = (findViewById(R.id.adLayout)).getViewTreeObserver();
        vto.addOnGlobalLayoutListener(() -> {
            if (!initialLayoutComplete) {
                initialLayoutComplete = true;
                loadGoogleAd(adView);
            }
        });
    }
    void loadGoogleAd(AdView adView) {
        Bundle extras = new Bundle();
        // The max_ad_content_rating network extra of "G" asks AdMob for general-audience ads only.
        extras.putString("max_ad_content_rating", "G");
        adView.setAdUnitId(getString(R.string.ad_unit_id_banner));
        adView.setAdSize(Utils.getAdSize(ExpDetailsActivity.this, adView));
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Runs from onCreateOptionsMenu, after spinner has been taken from the menu item. Any
     * exception while wiring the adapter or listener is printed and ignored.
     */
    private void addListNavigation() {

        try {
            ArrayAdapter<String> list = new ArrayAdapter<>(this, R.layout.spinner_exp_filter, arr);

            list.setDropDownViewResource(R.layout.spinner_exp_filter_popup);
            spinner.setAdapter(list);
            spinner.setBackgroundColor(Color.TRANSPARENT);

            spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int position, long id) {

                    // The chosen label is matched against string resources ignoring case, and a
                    // label that matches none of the four leaves the pages unchanged. Toolbar
                    // elevation is 3 for Total and 0 for the grouped modes, and it is set only on
                    // API 21 and up, where View.setElevation exists.
                    if (arr[position].equalsIgnoreCase(getString(R.string.person))) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            toolbar.setElevation(0);
                        }
                        doAfterSelectionChange(Constants.FILTER_PERSON);
                    } else if (arr[position].equalsIgnoreCase(getString(R.string.total))) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            toolbar.setElevation(3);
                        }
                        doAfterSelectionChange(Constants.FILTER_TOTAL);
                    } else if (arr[position].equalsIgnoreCase(getString(R.string.category))) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            toolbar.setElevation(0);
                        }
                        doAfterSelectionChange(Constants.FILTER_CATEGORY);
                    } else if (arr[position].equalsIgnoreCase(getString(R.string.date))) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            toolbar.setElevation(0);
                        }
                        doAfterSelectionChange(Constants.FILTER_DATE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doAfterSelectionChange(int mode) {
        setListData(mode);
    }

    /**
     * Each call builds a fresh adapter and records which as the current filter. Grouped modes show
     * the title strip when there are fewer than 6 labels and tabs otherwise, so 5 people get the
     * strip and 6 get tabs. A value outside the five handled filters still updates filter but
     * leaves the adapter as it was.
     */
    private void setListData(int which) {

        this.filter = which;

        ExpPagerAdapter expPagerAdapter;

        if (which == Constants.FILTER_TOTAL) {
            titleStrip.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);

            ArrayList<String> list = new ArrayList<>();
            // The single page label is the literal "Total", not a string resource.
            list.add("Total");
            expPagerAdapter = new ExpPagerAdapter(list,
                    expDetails, which, dateFormat, getSupportFragmentManager(), tripDetail.getId());
            viewPager.setAdapter(expPagerAdapter);
        } else if (which == Constants.FILTER_PERSON || which == Constants.FILTER_CATEGORY || which == Constants.FILTER_DATE || which == Constants.FILTER_SHARE_BY) {
            ArrayList<String> list = getUniqueList(which);

            if (list.size() < 6) {
                titleStrip.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.GONE);
            } else {
                titleStrip.setVisibility(View.GONE);
                tabLayout.setVisibility(View.VISIBLE);
            }

            expPagerAdapter = new ExpPagerAdapter(list,
                    expDetails, which, dateFormat, getSupportFragmentManager(),
                    tripDetail.getId());

            viewPager.setAdapter(expPagerAdapter);
        }
    }

    /**
     * Sorts ascending by date parsed as dd-MMM-yyyy, with English month names. A date that fails
     * to parse compares as equal.
     */
    private void sortList(List<ExpDetail> list) {

        try {
            // Collections.sort is stable, so expenses with the same date, or whose dates fail to
            // parse, keep the order the database returned them in. A new SimpleDateFormat is built
            // for every comparison.
            Collections.sort(list, new Comparator<ExpDetail>() {

                @Override
                public int compare(ExpDetail lhs, ExpDetail rhs) {
                    int comparex;

                    DateFormat f = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

                    try {
                        Date d1 = f.parse(lhs.getDate());
                        Date d2 = f.parse(rhs.getDate());

                        comparex = d1.compareTo(d2);
                    } catch (Exception e) {
                        try {
                            comparex = 0;
                            e.printStackTrace();
                        } catch (Exception e1) {
                            comparex = 0;
                            e1.printStackTrace();
                        }
                    }

                    return comparex;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page labels are built as the distinct values of the chosen field, collected in a HashSet so
     * that expenses by A, B, A give the two labels A and B. FILTER_SHARE_BY instead uses the "all"
     * label plus each shareBy entry. Date labels are formatted with the user's dateFormat before
     * they are collected.
     */
    private ArrayList<String> getUniqueList(int which) {

        Set<String> uniqueSet = new HashSet<>();

        if (which == Constants.FILTER_SHARE_BY) {
            uniqueSet.add(getString(R.string.all));
            for (int i = 0; i < shareBy.length; i++) {
                uniqueSet.add(shareBy[i]);
            }
        } else {
            for (ExpDetail expDetail : expDetails) {
                if (which == Constants.FILTER_PERSON) {
                    uniqueSet.add(expDetail.getExpenseBy());
                } else if (which == Constants.FILTER_CATEGORY) {
                    uniqueSet.add(expDetail.getCategory());
                } else if (which == Constants.FILTER_DATE) {
                    uniqueSet.add(Utils.formatDate(expDetail.getDate(), dateFormat));
                }
            }
        }

        //Sort list
        ArrayList<String> list = new ArrayList<>(uniqueSet);

        // Names and categories sort by case-sensitive String order. Dates are parsed back from
        // their display labels; a label that doesn't match dd-MMM-yyyy compares as equal.
        if (which != Constants.FILTER_DATE) {
            Collections.sort(list);
        } else {
            Collections.sort(list, new Comparator<String>() {
                // One formatter is created per sort and reused for every comparison in it.
                DateFormat f = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

                @Override
                public int compare(String lhs, String rhs) {
                    int comparex;

                    try {
                        Date d1 = f.parse(lhs);
                        Date d2 = f.parse(rhs);

                        comparex = d1.compareTo(d2);
                    } catch (Exception e) {
                        comparex = 0;
                        e.printStackTrace();
                    }
                    return comparex;
                }
            });
        }
        return list;
    }

    /**
     * expDetails is replaced with a new list for this trip and then sorted by date, so every
     * caller follows with setListData to build an adapter over the new list.
     */
    private void getExpDetails() {
        TripExpTableHandler dbHandler = new TripExpTableHandler(this);
        expDetails = dbHandler.getAllRecord(tripDetail);
        sortList(expDetails);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // A reload keeps the current filter rather than going back to Total.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDIT) {
            Utils.fetchData(this, new DataFetchListener() {
                @Override
                public void fetchData() {
                    getExpDetails();
                }

                @Override
                public void doAfterFetchData() {
                    setListData(filter);
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_exp_details, menu);
        // spinner stays null until the menu is created, and it is the menu item's action view, so
        // addListNavigation has to run here.
        MenuItem item = menu.findItem(R.id.spinner);
        spinner = (Spinner) MenuItemCompat.getActionView(item);
        spinner.setPadding(0, 0, 5, 0);
        addListNavigation();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up closes the screen with the same slide-out animation as Back and returns false.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.pull_in_left,
                    R.anim.push_out_right);
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The edited result comes back through onActivityResult with REQUEST_CODE_EDIT.
     */
    public void editExp(ExpDetail expDetail) {
        Intent intent = new Intent(this, AddExpenseActivity.class);
        intent.putExtra("exp_detail", expDetail);
        intent.putExtra("trip_detail", tripDetail);
        startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    /**
     * The description and amount are wrapped in HTML bold tags and fed into the format resource.
     * For example, desc Taxi, symbol $ and amount 12.5 give "<b>Taxi</b> of <b>$ 12.5</b>".
     */
    public void deleteExp(final ExpDetail expDetail) {
        String msg = String.format(
                getString(R.string.msg_are_u_sure_to_delete_expense),
                "<b>" + expDetail.getDesc() + "</b> of <b>"
                        + currency + " " + expDetail.getAmount() + "</b>"
        );

        Utils.showYesNoDialog(this, getString(R.string.delete), msg, new DialogListener() {
            @Override
            public void onButtonClick() {
                // Once confirmed, the expense id is deleted from both the trip expense table and
                // the conversion table, and then the list is reloaded.
                ConversionTableHandler conDbHandler = new ConversionTableHandler(ExpDetailsActivity.this);
                TripExpTableHandler dbHandler = new TripExpTableHandler(ExpDetailsActivity.this);
                dbHandler.delete(expDetail.getId());
                conDbHandler.delete(expDetail.getId());
                Toast.makeText(ExpDetailsActivity.this, getString(R.string.msg_exp_deleted),
                        Toast.LENGTH_SHORT).show();

                Utils.fetchData(ExpDetailsActivity.this, new DataFetchListener() {
                    @Override
                    public void fetchData() {
                        getExpDetails();
                    }

                    @Override
                    public void doAfterFetchData() {
                        // With no expenses left there would be nothing to page through, so the
                        // screen closes instead of rebuilding.
                        if (expDetails == null || expDetails.isEmpty())
                            finish();
                        else
                            setListData(filter);
                    }
                });
            }
        }, null);
    }

    @Override
    protected void onPause() {
        // The ad view is paused, resumed and destroyed in step with the activity lifecycle.
        mAdView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mAdView.resume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back plays the same slide-out animation as the Up button.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
