package com.ellarex.tripexpmanager.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.fragment.PieChartFragment;
import com.ellarex.tripexpmanager.model.TripDetail;

/**
 * A trip's expenses by category, person and date, one page each, as pie charts or, after the menu
 * switch, as bar charts.
 */
public class StatsActivity extends AppCompatActivity {

    private String tripId;
    private TripDetail tripDetail;
    private boolean isPieChart = true;
    private StatsPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.stats));

        // The extra keys are the ones CurrentTripActivity sends: trip_id and trip_details.
        tripId = getIntent().getStringExtra("trip_id");
        tripDetail = getIntent().getParcelableExtra("trip_details");
        getSupportActionBar().setSubtitle(tripDetail.getName());

        ViewPager viewPager = findViewById(R.id.pager);
        pagerAdapter = new StatsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_stats, menu);
        // The item names the chart that a tap switches to.
        menu.findItem(R.id.actionChart).setTitle(isPieChart ? R.string.stats_bar_chart : R.string.stats_pie_chart);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionChart:
                isPieChart = !isPieChart;
                // Every page is rebuilt with the new chart type; the current page stays.
                pagerAdapter.notifyDataSetChanged();
                invalidateOptionsMenu();
                return true;
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Page positions are PieChartFragment's groupings: 0 category, 1 person, 2 date.
     */
    private class StatsPagerAdapter extends FragmentStatePagerAdapter {

        StatsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PieChartFragment.newInstance(tripId, tripDetail, isPieChart, position);
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged replace every page, so each is created again
         * with the current chart type.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.category);
            } else if (position == 1) {
                return getString(R.string.person);
            }
            return getString(R.string.date);
        }
    }
}
