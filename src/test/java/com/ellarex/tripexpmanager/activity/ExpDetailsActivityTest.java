/*
 * Robolectric tests for the expense list that the trip screen's Total row opens. Each test seeds a
 * trip and expenses through RoboBase helpers, opens the trip screen and taps through to
 * ExpDetailsActivity. It then checks the list's pages, filters, detail dialog and delete paths.
 * The static helpers read the list back out of its ViewPager, so every assertion sees the rows of
 * whichever page is current. Deletes are checked in the views and again in the tables the handlers
 * read.
 */
package com.ellarex.tripexpmanager.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.RoboBase;
import com.ellarex.tripexpmanager.db.ConversionTableHandler;
import com.ellarex.tripexpmanager.db.TripExpTableHandler;
import com.ellarex.tripexpmanager.model.ExpDetail;
import com.ellarex.tripexpmanager.model.TripDetail;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExpDetailsActivityTest extends RoboBase {

    /**
     * Currency indices passed to trip() and to the conversion table: the trip is kept in INR, and
     * E1 is converted to USD in the dialog test.
     */
    private static final int INR = 3, USD = 0;

    /** Taps the trip screen's Total row and opens the expense list it starts. */
    private ExpDetailsActivity openList(CurrentTripActivity tripScreen) {
        // The click starts the list with an intent, and building the activity from that same
        // intent hands it whatever extras the trip screen put there. setup() runs create, start
        // and resume, and idle() lets posted work finish before any rows are read.
        tripScreen.findViewById(R.id.layoutTotal).performClick();
        ExpDetailsActivity list = Robolectric.buildActivity(ExpDetailsActivity.class,
                shadowOf(tripScreen).getNextStartedActivity()).setup().get();
        idle();
        return list;
    }

    /** The list of the page shown. */
    private static ListView rows(ExpDetailsActivity list) {
        ViewPager pager = list.findViewById(R.id.pager);
        // instantiateItem is asked for the fragment at the current position. Its view must already
        // exist, which openList and filter ensure by idling first.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return page.getView().findViewById(R.id.listView);
    }

    private static List<String> pages(ExpDetailsActivity list) {
        ViewPager pager = list.findViewById(R.id.pager);
        List<String> titles = new ArrayList<>();
        // One title per page in adapter order, so the comparisons also check page order.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return titles;
    }

    private static void filter(ExpDetailsActivity list, int position) {
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        ((Spinner) toolbar.getMenu().findItem(R.id.spinner).getActionView()).setSelection(position);
        idle();
    }

    @Test
    public void totalRowOpensListPagedByTotalPersonCategoryAndDate() {
        // A French default locale checks that the English month names in stored dates still parse
        // and sort, which the date pages below rely on.
        Locale.setDefault(Locale.FRANCE);
        TripDetail goa = trip("T1", "Goa", INR, "Ana:0", "Ben:0");
        expense(goa, "E1", "Hotel", 300, "Ana", "Food", "all");
        // E2 and E3 are inserted directly so the three expenses fall on three different days. E1
        // comes from the expense() helper, and the date pages expect it on 10-Jan-2024.
        new TripExpTableHandler(context).insert("E2", "T1", "20-Feb-2024", "Ana", "Lunch", 50, "Food", "Ana", 3L);
        new TripExpTableHandler(context).insert("E3", "T1", "02-Feb-2024", "Ben", "Taxi", 100, "Travel", "all", 2L);
        ExpDetailsActivity list = openList(tripScreen(goa).get());

        assertEquals(Arrays.asList("Total"), pages(list));
        assertEquals(3, rows(list).getCount());
        // 300 + 50 + 100 = 450, shown at the end of the total page's title.
        assertTrue(text(list.findViewById(R.id.pager), R.id.textViewListTitleRight).endsWith(" 450"));
        // R.array.filter: total, person, category, date.
        filter(list, 1);
        // Ana paid Hotel and Lunch, so her page holds 2 rows; Ben paid only Taxi.
        assertEquals(Arrays.asList("Ana", "Ben"), pages(list));
        assertEquals(2, rows(list).getCount());
        filter(list, 2);
        assertEquals(Arrays.asList("Food", "Travel"), pages(list));
        filter(list, 3);
        // Time order, not text order: as text, "02-Feb" would come before "10-Jan". Row 0 of the
        // first date page is therefore Hotel.
        assertEquals(Arrays.asList("10-Jan-2024", "02-Feb-2024", "20-Feb-2024"), pages(list));
        assertEquals("Hotel", text(rows(list).getAdapter().getView(0, null, null), R.id.textViewDesc));

        // The banner stand-in is requested once the ad container is laid out.
        AdView ad = (AdView) ((FrameLayout) list.findViewById(R.id.adLayout)).getChildAt(0);
        assertNotNull(ad.getAdRequest());
        assertEquals(context.getString(R.string.ad_unit_id_banner), ad.getAdUnitId());
    }

    @Test
    public void detailDialogShowsConversionAndItsEditAndDeleteAct() {
        TripDetail goa = trip("T1", "Goa", INR, "Ana:0", "Ben:0");
        expense(goa, "E1", "Hotel", 830, "Ana", "Food", "all");
        expense(goa, "E2", "Taxi", 100, "Ben", "Travel", "all");
        // E1's 830 in INR with a rate of 83 to USD gives 830 / 83 = 10, which the dialog shows
        // along with the rate and the $ sign. The rate row is visible because a conversion exists
        // for E1.
        new ConversionTableHandler(context).insert("E1", 83, USD);
        ExpDetailsActivity list = openList(tripScreen(goa).get());
        ListView rows = rows(list);

        shadowOf(rows).performItemClick(0);
        Dialog dialog = lastDialog();
        View view = dialog.findViewById(android.R.id.content);
        assertEquals("Hotel 83 $ $ 10", text(view, R.id.tv_name) + " " + text(view, R.id.tv_rate) + " "
                + text(view, R.id.tv_curr) + " " + text(view, R.id.tv_exp));
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_rate).getVisibility());
        // Edit closes the dialog and starts AddExpenseActivity for a result, carrying the tapped
        // expense as the "exp_detail" parcelable.
        view.findViewById(R.id.tv_edit).performClick();
        assertFalse(dialog.isShowing());
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(AddExpenseActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("E1", ((ExpDetail) edit.getParcelableExtra("exp_detail")).getId());

        shadowOf(rows).performItemClick(0);
        // Delete asks for confirmation and names the expense. The positive button then removes the
        // expense row and its conversion entry, shows the deleted toast and refreshes the list.
        lastDialog().findViewById(R.id.tv_delete).performClick();
        assertTrue(message(lastDialog()).contains("Hotel"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.msg_exp_deleted), ShadowToast.getTextOfLatestToast());
        List<ExpDetail> left = new TripExpTableHandler(context).getAllRecord(goa);
        // Appending " and more" when more than one row remains makes the assertion fail unless E2
        // is the only expense left.
        assertEquals("E2", left.get(0).getId() + (left.size() == 1 ? "" : " and more"));
        assertNull(new ConversionTableHandler(context).getRate("E1"));
        assertEquals(1, rows(list).getCount());
        // With one expense still there the list stays open, unlike the last-expense case below.
        assertFalse(list.isFinishing());
    }

    @Test
    public void rowPopupDeletingTheLastExpenseClosesListAndTripTotalFollows() {
        TripDetail goa = trip("T1", "Goa", INR, "Ana:0", "Ben:0");
        expense(goa, "E1", "Hotel", 300, "Ana", "Food", "all");
        ActivityController<CurrentTripActivity> controller = tripScreen(goa);
        ExpDetailsActivity list = openList(controller.get());
        // The trip screen is paused while the list is on top and resumed afterwards, as on a
        // device, so its total is checked in the state it reaches on return.
        controller.pause();

        // The row's overflow icon opens a popup window, and its delete entry leads to the same
        // confirmation dialog as the detail dialog.
        rows(list).getAdapter().getView(0, null, null).findViewById(R.id.iv_menu).performClick();
        shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Deleting the only expense leaves nothing to show, so the list finishes itself.
        assertTrue(list.isFinishing());
        assertTrue(new TripExpTableHandler(context).getAllRecord(goa).isEmpty());

        controller.resume();
        // After resume the trip total ends in "0)" and the Total row is no longer clickable, so
        // the empty list cannot be opened again.
        assertTrue(text(controller.get(), R.id.textViewTotal).endsWith("0)"));
        assertFalse(controller.get().findViewById(R.id.layoutTotal).isClickable());
    }
}
