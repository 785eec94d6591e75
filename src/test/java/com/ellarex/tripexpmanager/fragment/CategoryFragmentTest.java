/*
 * Opens the category list through the home screen's navigation menu and drives its add, edit and
 * delete dialogs. The list on screen is compared with the rows stored in the database after each
 * step. shown builds each row from the adapter, and stored sorts the table's names ignoring case,
 * so the two compare in the list's order. enter returns the visible error text, or "" when the
 * dialog closed, so a single assert covers both refusal and success.
 */
package com.ellarex.tripexpmanager.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.RoboBase;
import com.ellarex.tripexpmanager.activity.HomeActivity;
import com.ellarex.tripexpmanager.db.DataTableHandler;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CategoryFragmentTest extends RoboBase {

    private HomeActivity openCategories() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs queued main-looper work so the home screen's fragment is in place before the menu
        // action switches it.
        idle();
        ((NavigationView) activity.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.nav_category, 0);
        idle();
        return activity;
    }

    /** The names the list shows. */
    private static List<String> shown(HomeActivity activity) {
        ListView list = activity.getCurrentVisibleFragment().getView().findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        // Each row view is built by the adapter's getView rather than read from the laid-out list,
        // so rows off screen count too.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(text(list.getAdapter().getView(i, null, list), R.id.textViewName));
        return names;
    }

    private static List<String> stored() {
        // The argument 3 is passed through as the handler takes it.
        List<String> names = new DataTableHandler(RuntimeEnvironment.getApplication()).getAllList(3);
        names.sort(String::compareToIgnoreCase);
        return names;
    }

    /** Types the name into the open dialog and presses OK; returns the error line's text or "". */
    private static String enter(String name) {
        AlertDialog dialog = (AlertDialog) lastDialog();
        ((EditText) dialog.findViewById(R.id.editTextName)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TextView error = dialog.findViewById(R.id.txtErrorName);
        // An error still showing on a closed dialog would be stale, so "" is returned whenever the
        // dialog is gone.
        return dialog.isShowing() && error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }

    @Test
    public void addListsTheNewCategoryAndRefusesEmptyAndDuplicateNames() {
        HomeActivity activity = openCategories();
        // The six default categories, in the case-insensitive alphabetical order that the list
        // shows.
        List<String> defaults = Arrays.asList("Entertainment", "Food", "Others", "Shopping", "Stay", "Travel");
        assertEquals(defaults, shown(activity));

        shadowOf(activity).clickMenuItem(R.id.actionAdd);
        assertEquals(activity.getString(R.string.plz_enter_category_name), enter("  "));
        // "food" clashes with "Food": the duplicate check ignores case, and the stored list is
        // left unchanged.
        assertEquals(activity.getString(R.string.msg_this_category_already_added), enter("food"));
        assertEquals(defaults, stored());

        // The lowercase input is stored and shown as "Snacks", in its sorted place.
        assertEquals("", enter("snacks"));
        assertEquals(activity.getString(R.string.msg_category_added), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Entertainment", "Food", "Others", "Shopping", "Snacks", "Stay", "Travel"), shown(activity));
        assertEquals(shown(activity), stored());
    }

    /** Opens the row menu of the category shown at pos and clicks one of its entries. */
    private static void rowMenu(HomeActivity activity, int pos, int entry) {
        ListView list = activity.getCurrentVisibleFragment().getView().findViewById(R.id.listView);
        shadowOf(list).populateItems();
        list.getChildAt(pos).findViewById(R.id.iv_menu).performClick();
        // The row menu is a popup window, so its entry is found through the application shadow's
        // latest popup, not the activity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        idle();
    }

    @Test
    public void rowMenuEditsAndDeletesACategory() {
        HomeActivity activity = openCategories();

        // Travel (last row) becomes "trips", kept as Trips like added names; another category's
        // name in another case is refused.
        rowMenu(activity, 5, R.id.tv_edit);
        // The edit dialog opens prefilled with the row's current name.
        assertEquals("Travel", ((EditText) lastDialog().findViewById(R.id.editTextName)).getText().toString());
        assertEquals(activity.getString(R.string.msg_this_category_already_added), enter("STAY"));
        assertTrue(stored().contains("Travel"));
        assertEquals("", enter("trips"));
        assertEquals(activity.getString(R.string.msg_category_updated), ShadowToast.getTextOfLatestToast());
        List<String> edited = Arrays.asList("Entertainment", "Food", "Others", "Shopping", "Stay", "Trips");
        assertEquals(edited, shown(activity));
        assertEquals(edited, stored());

        // Food is deleted once the user confirms.
        rowMenu(activity, 1, R.id.tv_delete);
        // The delete confirmation names the category before anything is removed.
        assertTrue(message(lastDialog()).contains("Food"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.msg_category_deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(shown(activity).contains("Food"));
        assertEquals(shown(activity), stored());
    }
}
