/*
 * Robolectric tests for the home screen. They cover first-launch seeding and prompts, the toolbar,
 * drawer, FAB and ad banner, and the trip grid with its sort menu, search suggestions and trip
 * opening. Trips and expenses are seeded before HomeActivity is built, so the grid shows them on
 * its first load. Helpers read each grid row back as "name total". Drawer items are driven through
 * the NavigationView menu, and the fragments swapped into the home screen are checked through
 * getCurrentVisibleFragment and the back stack.
 */
package com.ellarex.tripexpmanager.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.RoboBase;
import com.ellarex.tripexpmanager.db.DataTableHandler;
import com.ellarex.tripexpmanager.db.TripDetailTableHandler;
import com.ellarex.tripexpmanager.fragment.CategoryFragment;
import com.ellarex.tripexpmanager.fragment.HelpFragment;
import com.ellarex.tripexpmanager.fragment.HomeFragment;
import com.ellarex.tripexpmanager.fragment.SettingsFragment;
import com.ellarex.tripexpmanager.model.TripDetail;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends RoboBase {

    @Test
    public void firstLaunchSeedsCategoriesStoresCurrencyAndOffersSettingsAndBackup() {
        // Nothing is seeded, so this run is the first launch.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();

        // One category row is seeded per entry of R.array.category.
        assertEquals(Arrays.asList(context.getResources().getStringArray(R.array.category)).size(),
                new DataTableHandler(context).getAllList(3).size());
        SharedPreferences sp = context.getSharedPreferences("settings", 0);
        // The stored currency is an index that CurrencyID maps back to a code; here it maps to
        // USD.
        assertEquals("USD", com.ellarex.tripexpmanager.util.CurrencyID.getCurrencyCode(sp.getInt("currency", -1)));
        // Two prompts are open at once: the currency prompt shown first, and the backup prompt
        // over it.
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // The backup prompt is on top: "later" is remembered. Under it, the currency prompt's
        // "yes" opens Settings.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // The negative button records backup_later as true in the same preferences.
        assertTrue(sp.getBoolean("backup_later", false));
        AlertDialog currency = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertTrue(message(currency).contains("USD"));
        // Index 0 of the shown dialogs is the earlier currency prompt, still open. Its positive
        // button swaps in the settings fragment, which idle() lets commit.
        currency.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.getCurrentVisibleFragment() instanceof SettingsFragment);
    }

    private static HomeActivity home() {
        // setup() plus idle() gives a resumed home screen with its grid already loaded, which
        // every later test needs.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Names and totals as the grid's rows show them. */
    private static List<String> grid(HomeActivity activity) {
        GridView grid = activity.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        // A grid with no adapter counts as empty instead of throwing. Each row is inflated fresh
        // from the adapter and read as "name total".
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            rows.add(text(row, R.id.textViewTripName) + " " + text(row, R.id.textViewTotalExp));
        }
        return rows;
    }

    @Test
    public void startShowsToolbarDrawerFabMenuEmptyGridAndBanner() {
        HomeActivity activity = home();

        assertEquals(activity.getString(R.string.app_name), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        NavigationView navigation = activity.findViewById(R.id.navigation);
        // With no signed-in account, the drawer header shows the sign-in prompt.
        assertEquals(activity.getString(R.string.login_with_google), text(navigation.getHeaderView(0), R.id.tv_name));
        assertEquals(6, navigation.getMenu().size());
        // With no trips, the empty-state view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noTripFound).getVisibility());

        // The FAB opens the mini buttons and Back closes them first.
        View layoutBtn = activity.findViewById(R.id.layout_btn);
        activity.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, layoutBtn.getVisibility());
        // Back closes the open mini buttons and is consumed there, so the activity does not
        // finish.
        activity.onBackPressed();
        assertEquals(View.GONE, layoutBtn.getVisibility());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.fab).performClick();
        // fab2 starts CreateNewTripActivity and closes the mini buttons again.
        activity.findViewById(R.id.fab2).performClick();
        assertEquals(CreateNewTripActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFabOpen);

        activity.findViewById(R.id.fab).performClick();
        // fab1 starts a chooser wrapping ACTION_GET_CONTENT, for picking a file.
        activity.findViewById(R.id.fab1).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Banner stand-in: an ad view with the unit id and a request rated G.
        AdView adView = (AdView) ((FrameLayout) activity.findViewById(R.id.adLayout)).getChildAt(0);
        assertEquals(activity.getString(R.string.ad_unit_id_banner), adView.getAdUnitId());
        assertNotNull(adView.getAdSize());
        // The ad request carries max_ad_content_rating set to "G" in the AdMob adapter's network
        // extras.
        assertEquals("G", adView.getAdRequest()
                .getNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter.class).getString("max_ad_content_rating"));
    }

    @Test
    public void gridShowsEachTripWithItsTotalDateAndCurrency() {
        // Currency index 0 shows "$" and index 1 shows "€", as the expected rows below read.
        TripDetail goa = trip("T1", "Goa", 0, "Ann:0", "Bob:0");
        expense(goa, "E1", "Hotel", 100, "Ann", "Stay", "all");
        // Goa totals 100 + 50.5 = 150.5, whoever shares each expense; Rome has no expenses and
        // shows 0.
        expense(goa, "E2", "Taxi", 50.5f, "Bob", "Travel", "Ann");
        trip("T2", "Rome", 1, "Cy:0");

        HomeActivity activity = home();

        // Default order: amount, largest first.
        assertEquals(Arrays.asList("Goa $ 150.5", "Rome \u20AC 0"), grid(activity));
        GridView grid = activity.findViewById(R.id.listView);
        View row = grid.getAdapter().getView(0, null, grid);
        // Row 0's date is the trip's date as trip() stores it.
        assertEquals("10-Jan-2024", text(row, R.id.textViewDate));
        assertEquals(View.GONE, activity.findViewById(R.id.noTripFound).getVisibility());
    }

    @Test
    public void sortMenuGivesEachOfItsSixOrders() {
        // Names A-C, dates A, C, B and amounts B, A, C (less than 1 apart): every order differs.
        TripDetailTableHandler trips = new TripDetailTableHandler(context);
        // The trips are inserted directly to set their dates. Each gets one expense, so only name,
        // date and amount differ between them.
        trips.insert("A", "Alps", "01-Jan-2023", "", "", 0, true, 1L);
        trips.insert("B", "Bali", "01-Jan-2024", "", "", 0, true, 1L);
        trips.insert("C", "Cairo", "01-Jun-2023", "", "", 0, true, 1L);
        expense(trips.getTripDetail("A"), "E1", "x", 200.5f, "P", "Food", "all");
        expense(trips.getTripDetail("B"), "E2", "x", 200.9f, "P", "Food", "all");
        expense(trips.getTripDetail("C"), "E3", "x", 200.1f, "P", "Food", "all");
        HomeActivity activity = home();

        // Menu order is name A-Z and Z-A, date oldest and newest, then amount largest and
        // smallest. As text, "01-Jan-2024" sorts before "01-Jun-2023", so "Alps Cairo Bali" proves
        // dates compare in time order. The amounts 200.9 > 200.5 > 200.1 would all tie if cut to
        // whole numbers.
        String[] expected = {"Alps Bali Cairo", "Cairo Bali Alps", "Alps Cairo Bali",
                "Bali Cairo Alps", "Bali Alps Cairo", "Cairo Alps Bali"};
        // checked holds the previous choice, so each time the popup reopens, that item must still
        // show as checked.
        int checked = 4; // the stored default, amount largest first
        for (int i = 0; i < 6; i++) {
            shadowOf(activity).clickMenuItem(R.id.actionSort);
            idle();
            ListView list = popupList();
            assertTrue(((android.view.MenuItem) list.getAdapter().getItem(checked)).isChecked());
            // Clicking a row of the popup's list picks that sort; idle() lets the grid reload
            // before the names are read.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            idle();
            assertEquals(expected[i], String.join(" ", names(activity)));
            checked = i;
        }
    }

    private static List<String> names(HomeActivity activity) {
        // The first word of each row is the trip name; the trip names in these tests contain no
        // spaces.
        List<String> names = new ArrayList<>();
        for (String row : grid(activity))
            names.add(row.split(" ")[0]);
        return names;
    }

    /** The list of menu items in the popup shown last. */
    private static ListView popupList() {
        // The popup's content is walked down through first children until the ListView is reached,
        // so each level above it must be a ViewGroup.
        View view = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        while (!(view instanceof ListView))
            view = ((android.view.ViewGroup) view).getChildAt(0);
        return (ListView) view;
    }

    @Test
    public void searchSuggestsMatchingNamesAndOpensTheChosenTrip() {
        trip("A", "Alps", 0, "P:0");
        trip("B", "Bali", 0, "P:0");
        trip("C", "Cairo", 0, "P:0");
        HomeActivity activity = home();
        HomeFragment fragment = (HomeFragment) activity.getCurrentVisibleFragment();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        androidx.appcompat.widget.SearchView searchView =
                (androidx.appcompat.widget.SearchView) menu.findItem(R.id.actionSearch).getActionView();

        // Case ignored and spaces trimmed: "Alps" and "Bali" match, "Cairo" does not.
        fragment.onQueryTextChange(" AL");
        androidx.cursoradapter.widget.CursorAdapter suggestions = searchView.getSuggestionsAdapter();
        assertEquals(2, suggestions.getCount());
        // Column 1 of each suggestion row holds the trip name, and row 1 is Bali.
        assertEquals("Bali", ((android.database.Cursor) suggestions.getItem(1)).getString(1));
        // Choosing a suggestion starts CurrentTripActivity with the matching TripDetail under
        // "trip_detail".
        fragment.onSuggestionClick(1);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CurrentTripActivity.class.getName(), intent.getComponent().getClassName());
        TripDetail opened = intent.getParcelableExtra("trip_detail");
        assertEquals("Bali", opened.getName());
    }

    @Test
    public void tappingAGridTripOpensItAndADeletedTripLeavesTheGrid() {
        trip("T1", "Goa", 0, "Ann:0");
        HomeActivity activity = home();
        GridView grid = activity.findViewById(R.id.listView);
        // populateItems lays out the grid's child views so that item 0 can be clicked.
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        CurrentTripActivity trip = Robolectric.buildActivity(CurrentTripActivity.class, intent).setup().get();
        idle();
        // The opened trip screen's title is the trip name.
        assertEquals("Goa", trip.getSupportActionBar().getTitle());

        // The trip screen deletes the trip and reports it: the grid reloads.
        new TripDetailTableHandler(context).delete("T1");
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK,
                new Intent().putExtra("trip_id", "T1").putExtra("is_deleted", true));
        idle();
        assertTrue(grid(activity).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noTripFound).getVisibility());
    }

    @Test
    public void drawerScreensOpenOverHomeAndBackReturns() {
        HomeActivity activity = home();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        int[] items = {R.id.nav_category, R.id.nav_faq, R.id.nav_currency};
        Class<?>[] screens = {CategoryFragment.class, HelpFragment.class, SettingsFragment.class};
        int[] titles = {R.string.title_activity_category_list, R.string.title_activity_help, R.string.title_activity_settings};
        for (int i = 0; i < items.length; i++) {
            nav(activity, items[i]);
            // A second tap on the same item must not add another back-stack entry, hence the count
            // of 1.
            nav(activity, items[i]); // a second tap stacks nothing
            Fragment shown = activity.getCurrentVisibleFragment();
            assertEquals(screens[i], shown.getClass());
            assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
            assertEquals(activity.getString(titles[i]), toolbar.getTitle());
            // While a drawer screen is shown, the search action is hidden and the FAB is
            // invisible. Back restores the home fragment, the title and the FAB.
            assertFalse(toolbar.getMenu().findItem(R.id.actionSearch).isVisible());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.fab).getVisibility());

            activity.onBackPressed();
            idle();
            assertTrue(activity.getCurrentVisibleFragment() instanceof HomeFragment);
            assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        }
    }

    @Test
    public void drawerFeedbackShareAndRateStartTheirIntents() {
        HomeActivity activity = home();

        nav(activity, R.id.nav_send);
        // Feedback and share each start a chooser, so the real intent is read from EXTRA_INTENT.
        Intent feedback = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:", feedback.getDataString());

        nav(activity, R.id.nav_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text ends with this package's store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.ellarex.tripexpmanager"));

        nav(activity, R.id.nav_rateit);
        // Rating starts the market VIEW intent directly, without a chooser.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.ellarex.tripexpmanager", rate.getDataString());
    }

    private static void nav(HomeActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.navigation)).getMenu().performIdentifierAction(id, 0);
        idle();
    }
}
