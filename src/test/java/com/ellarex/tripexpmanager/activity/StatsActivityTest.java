/*
 * Robolectric tests for the statistics screen reached from the trip screen's Stats row. Three
 * expenses are seeded, and each of the screen's three pages is read back as "label=value" entries
 * from its chart. Each page holds both a pie and a bar chart with only one visible. A toolbar
 * action switches between them, and tapping the pie flips between amounts and percentages.
 */
package com.ellarex.tripexpmanager.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.RoboBase;
import com.ellarex.tripexpmanager.db.TripExpTableHandler;
import com.ellarex.tripexpmanager.model.TripDetail;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatsActivityTest extends RoboBase {

    private static final int INR = 3;

    /** Ana paid 300 for food; Ben 100 for travel later and 50 for food later still. */
    private StatsActivity openStats() {
        // Grouped, this gives Food 300 + 50 = 350 and Travel 100; Ana 300 and Ben 100 + 50 = 150;
        // and three dates totalling 450.
        TripDetail goa = trip("T1", "Goa", INR, "Ana:0", "Ben:0");
        expense(goa, "E1", "Hotel", 300, "Ana", "Food", "all");
        // E2 and E3 are inserted directly so they carry their own later dates.
        new TripExpTableHandler(context).insert("E2", "T1", "20-Feb-2024", "Ben", "Lunch", 50, "Food", "all", 3L);
        new TripExpTableHandler(context).insert("E3", "T1", "02-Feb-2024", "Ben", "Taxi", 100, "Travel", "all", 2L);
        CurrentTripActivity tripScreen = tripScreen(goa).get();
        tripScreen.findViewById(R.id.layoutStats).performClick();
        // The Stats row starts StatsActivity with an intent, and building from that intent passes
        // on its extras.
        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class,
                shadowOf(tripScreen).getNextStartedActivity()).setup().get();
        idle();
        return stats;
    }

    /** The page at position, shown first. */
    private static View page(StatsActivity stats, int position) {
        ViewPager pager = stats.findViewById(R.id.pager);
        // The pager is moved to the page first, so its fragment and view exist before
        // instantiateItem fetches the fragment.
        pager.setCurrentItem(position);
        idle();
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /** "label=value" for each entry the chart holds. */
    private static List<String> entries(ChartData<?> data) {
        List<String> list = new ArrayList<>();
        for (Entry entry : data.getDataSet().getYVals()) {
            // Each entry's x index points into the chart's x labels, which gives the label paired
            // with its y value.
            list.add(data.getXVals().get(entry.getXIndex()) + "=" + entry.getVal());
        }
        return list;
    }

    @Test
    public void statsRowShowsCategoryPersonAndDatePagesAsPieOrBar() {
        // Stored dates have English month names, whatever the device language.
        Locale.setDefault(Locale.FRANCE);
        StatsActivity stats = openStats();
        TabLayout tabs = stats.findViewById(R.id.tabs);
        assertEquals("Category Person Date", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText());

        PieChart pie = page(stats, 0).findViewById(R.id.chart1);
        assertEquals(View.VISIBLE, pie.getVisibility());
        assertEquals(View.GONE, page(stats, 0).findViewById(R.id.chart2).getVisibility());
        assertEquals(Arrays.asList("Food=350.0", "Travel=100.0"), entries(pie.getData()));
        // The pie's centre text ends with the total, 450.
        assertTrue(pie.getCenterText().toString().endsWith("450"));
        assertEquals(Arrays.asList("Ana=300.0", "Ben=150.0"),
                entries(((PieChart) page(stats, 1).findViewById(R.id.chart1)).getData()));
        // Dates are in time order, not text order.
        assertEquals(Arrays.asList("10-Jan-2024=300.0", "02-Feb-2024=100.0", "20-Feb-2024=50.0"),
                entries(((PieChart) page(stats, 2).findViewById(R.id.chart1)).getData()));

        Toolbar toolbar = stats.findViewById(R.id.toolbar);
        // The action's title names the chart a tap switches to, so it reads bar chart while pies
        // show and pie chart afterwards.
        assertEquals(stats.getString(R.string.stats_bar_chart), toolbar.getMenu().findItem(R.id.actionChart).getTitle());
        shadowOf(stats).clickMenuItem(R.id.actionChart);
        idle();
        assertEquals(stats.getString(R.string.stats_pie_chart), toolbar.getMenu().findItem(R.id.actionChart).getTitle());
        BarChart bar = page(stats, 1).findViewById(R.id.chart2);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, page(stats, 1).findViewById(R.id.chart1).getVisibility());
        // The bar chart carries the same person totals as the pie.
        assertEquals(Arrays.asList("Ana=300.0", "Ben=150.0"), entries(bar.getData()));
    }

    @Test
    public void tapOnPieTogglesValuesAndPercentages() {
        PieChart pie = page(openStats(), 0).findViewById(R.id.chart1);
        // Values start as plain amounts.
        assertFalse(pie.getData().getValueFormatter() instanceof PercentFormatter);

        pie.performClick();
        assertTrue(pie.isUsePercentValuesEnabled());
        assertTrue(pie.getData().getValueFormatter() instanceof PercentFormatter);
        pie.performClick();
        assertFalse(pie.isUsePercentValuesEnabled());
        // The second tap restores plain values, formatted with two decimals, so 350 shows as
        // "350.00".
        assertEquals("350.00", pie.getData().getValueFormatter().getFormattedValue(350));
    }
}
