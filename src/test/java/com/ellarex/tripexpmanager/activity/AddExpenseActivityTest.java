/*
 * Drives AddExpenseActivity the way the trip screen and the expense list open it, using the
 * intents Robolectric captured from those screens. Each test seeds trips through RoboBase, fills
 * the form and saves through the menu item. It then checks the form's error views and the rows
 * read back through the table handlers. Where a screen opened the form, the result intent is fed
 * back to that screen and its refreshed totals are checked.
 */
package com.ellarex.tripexpmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.RoboBase;
import com.ellarex.tripexpmanager.db.ConversionTableHandler;
import com.ellarex.tripexpmanager.db.DataTableHandler;
import com.ellarex.tripexpmanager.db.TripExpTableHandler;
import com.ellarex.tripexpmanager.model.Conversion;
import com.ellarex.tripexpmanager.model.ExpDetail;
import com.ellarex.tripexpmanager.model.TripDetail;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddExpenseActivityTest extends RoboBase {

    /**
     * Positions in the currency spinner; the same numbers are used as a trip's currPos and as the
     * stored rate's curr.
     */
    private static final int INR = 3, USD = 0;

    /**
     * Runs before every test so the category spinner has entries to pick.
     */
    @Before
    public void categories() {
        new DataTableHandler(context).insert("Food", DataTableHandler.TYPE_CATEGORY);
        new DataTableHandler(context).insert("Travel", DataTableHandler.TYPE_CATEGORY);
    }

    /** Taps the arrow of a person row on the trip screen and opens the screen it starts. */
    private AddExpenseActivity addFromRow(CurrentTripActivity tripScreen, int row) {
        ListView list = tripScreen.findViewById(R.id.listView);
        list.getAdapter().getView(row, null, list).findViewById(R.id.imageViewIconArrow).performClick();
        // Building the form from the captured intent keeps the extras the arrow put on it.
        Intent intent = shadowOf(tripScreen).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AddExpenseActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Spinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Clicks the checkbox of a row of the shared-by dropdown. */
    private static void tick(Activity activity, int row) {
        Spinner shareBy = spinner(activity, R.id.spinnerShareBy);
        // Person rows start at 1: the second test shows row 1 is Ana and row 3 is Cy.
        shareBy.getAdapter().getDropDownView(row, null, shareBy).findViewById(R.id.checkBox).performClick();
    }

    private static void save(Activity activity) {
        // Runs the save action as the toolbar option would; idle lets posted work finish.
        shadowOf(activity).clickMenuItem(R.id.actionSave);
        idle();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private List<ExpDetail> expenses(TripDetail trip) {
        return new TripExpTableHandler(context).getAllRecord(trip);
    }

    @Test
    public void personRowArrowAddsExpensePaidByThatPersonAndTripTotalsFollow() {
        // The Delhi trip only supplies an earlier description, Taxi under Travel, so the Goa trip
        // starts with no expenses.
        expense(trip("T0", "Delhi", INR, "Cy:0"), "E0", "Taxi", 50, "Cy", "Travel", "all");
        TripDetail goa = trip("T1", "Goa", INR, "Ana:0", "Ben:0");
        ActivityController<CurrentTripActivity> controller = tripScreen(goa);
        // Row 1 is Ben, the second person, so he is preselected as payer.
        AddExpenseActivity add = addFromRow(controller.get(), 1);

        assertEquals("Ben", spinner(add, R.id.spinnerPaidBy).getSelectedItem());
        // No description: the error shows, nothing is saved.
        type(add, R.id.edtAmount, "90");
        spinner(add, R.id.spinnerCategory).setSelection(1);
        save(add);
        assertEquals(context.getString(R.string.error_plz_enter_desc), text(add, R.id.txtErrorDesc));
        assertTrue(shown(add, R.id.txtErrorDesc));
        // The failed save leaves the form open and stores nothing.
        assertFalse(add.isFinishing());
        assertTrue(expenses(goa).isEmpty());

        // Earlier descriptions are suggested; picking one selects the category used with it.
        AutoCompleteTextView desc = add.findViewById(R.id.edtDesc);
        // The suggestion comes from the other trip's expense.
        assertEquals("Taxi", desc.getAdapter().getItem(0));
        desc.setText((String) desc.getAdapter().getItem(0));
        assertFalse(shown(add, R.id.txtErrorDesc));
        assertEquals("Travel", spinner(add, R.id.spinnerCategory).getSelectedItem());
        save(add);

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());
        ExpDetail saved = expenses(goa).get(0);
        // The shared-by dropdown was left untouched, so the share stays "all".
        assertEquals("Taxi Ben Travel all 90.0", saved.getDesc() + " " + saved.getExpenseBy() + " "
                + saved.getCategory() + " " + saved.getShareBy() + " " + saved.getAmount());

        // Pausing, delivering the result, then resuming mimics a return to the trip screen, which
        // reloads its totals.
        controller.pause();
        shadowOf(controller.get()).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
        controller.resume();
        // Only the end of the total text is checked.
        assertTrue(text(controller.get(), R.id.textViewTotal).endsWith("90)"));
        ListView list = controller.get().findViewById(R.id.listView);
        // Ben paid 90, split between 2 persons, so his share is 45 and he is 45 ahead: "90 (+45)".
        assertEquals("90 (+45)", text(list.getAdapter().getView(1, null, list), R.id.textViewDetail));
    }

    @Test
    public void anotherCurrencyStoresTripAmountAndRateSharedByChosenPersons() {
        TripDetail goa = trip("T1", "Goa", INR, "Ana:0", "Ben:0", "Cy:0");
        AddExpenseActivity add = addFromRow(tripScreen(goa).get(), 0);
        type(add, R.id.edtDesc, "Hotel");
        type(add, R.id.edtAmount, "10");
        spinner(add, R.id.spinnerCategory).setSelection(1);
        // The rate row stays hidden while the trip's own currency, INR, is selected.
        assertFalse(shown(add, R.id.layoutRate));
        spinner(add, R.id.spinnerCurrency).setSelection(USD);
        idle();
        assertTrue(shown(add, R.id.layoutRate));
        // The prompt names the chosen currency and the trip's currency.
        assertEquals("1 USD = ? INR", text(add, R.id.textViewRate));
        type(add, R.id.edtRate, "83");

        // Everyone unticked in the shared-by dropdown is refused, nothing is saved.
        for (int i : new int[]{1, 2, 3}) {
            // Unticks all three persons.
            tick(add, i);
        }
        save(add);
        assertTrue(shown(add, R.id.txtErrorShareBy));
        assertTrue(expenses(goa).isEmpty());
        // Ticks Cy and Ana back.
        tick(add, 3);
        tick(add, 1);
        save(add);
        assertTrue(add.isFinishing());
        ExpDetail saved = expenses(goa).get(0);
        // 10 USD at 83 gives 830.0, stored in the trip's currency; names are in row order, Ana
        // before Cy.
        assertEquals("Ana Ana,Cy 830.0", saved.getExpenseBy() + " " + saved.getShareBy() + " " + saved.getAmount());
        // The rate is kept in its own table, keyed by the expense id.
        Conversion rate = new ConversionTableHandler(context).getRate(saved.getId());
        assertEquals(83f, rate.value, 0);
        assertEquals(USD, rate.curr);
    }

    @Test
    public void editFromExpenseListRowPopupUpdatesExpenseAndRate() {
        TripDetail goa = trip("T1", "Goa", INR, "Ana:0", "Ben:0");
        // 830 is the trip-currency amount; together with the 83 USD rate below, it means 10 USD.
        expense(goa, "E1", "Hotel", 830, "Ana", "Food", "all");
        new ConversionTableHandler(context).insert("E1", 83, USD);
        CurrentTripActivity tripScreen = tripScreen(goa).get();
        // Tapping the total opens the expense list, captured below as a plain started activity.
        tripScreen.findViewById(R.id.layoutTotal).performClick();
        ExpDetailsActivity list = Robolectric.buildActivity(ExpDetailsActivity.class,
                shadowOf(tripScreen).getNextStartedActivity()).setup().get();
        idle();
        ListView rows = list.findViewById(R.id.pager).findViewById(R.id.listView);
        // The row's menu icon opens a popup whose edit entry starts the form for a result.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_menu).performClick();
        shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_edit).performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        AddExpenseActivity edit = Robolectric.buildActivity(AddExpenseActivity.class, intent).setup().get();

        // The form shows the amount in the expense's own currency and its rate.
        assertEquals("Hotel 10.0 83.0", text(edit, R.id.edtDesc) + " " + text(edit, R.id.edtAmount) + " "
                + text(edit, R.id.edtRate));
        // 830 / 83 shows as 10.0, with USD selected.
        assertEquals(USD, spinner(edit, R.id.spinnerCurrency).getSelectedItemPosition());
        // An emptied amount is refused and the expense stays as it was.
        type(edit, R.id.edtAmount, "");
        save(edit);
        assertTrue(shown(edit, R.id.txtErrorAmount));
        // The stored amount is still 830.
        assertEquals(830f, expenses(goa).get(0).getAmount(), 0);

        type(edit, R.id.edtAmount, "12");
        type(edit, R.id.edtRate, "80");
        save(edit);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        List<ExpDetail> stored = expenses(goa);
        assertEquals(1, stored.size());
        // 12 × 80 = 960; one row still under id E1, so the save updated the expense rather than
        // adding one.
        assertEquals("E1 960.0 80.0", stored.get(0).getId() + " " + stored.get(0).getAmount() + " " + stored.get(0).value);

        // Back on the list, the page shows the new amount.
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // Lets the list reload after the result arrives.
        idle();
        rows = list.findViewById(R.id.pager).findViewById(R.id.listView);
        // The list shows the amount with no decimals.
        assertEquals("960", text(rows.getAdapter().getView(0, null, rows), R.id.textViewAmount));
    }
}
