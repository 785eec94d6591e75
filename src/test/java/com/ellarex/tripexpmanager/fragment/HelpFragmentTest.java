/*
 * Opens the help list from the navigation menu, then checks the question count, the first question
 * and the first answer. It also checks that expanding one group collapses the group that was open.
 * tap turns a group index into the on-screen child view and clicks it the way the list itself
 * would.
 */
package com.ellarex.tripexpmanager.fragment;

import android.widget.ExpandableListView;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.RoboBase;
import com.ellarex.tripexpmanager.activity.HomeActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpFragmentTest extends RoboBase {

    @Test
    public void helpListsQuestionsAndKeepsOneAnswerOpen() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        ((NavigationView) activity.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.nav_faq, 0);
        idle();
        ExpandableListView list = activity.getCurrentVisibleFragment().getView().findViewById(R.id.listView);
        // Fifteen question groups, each with its answer as a child.
        assertEquals(15, list.getExpandableListAdapter().getGroupCount());
        assertEquals("What is the use of this application?",
                text(list.getExpandableListAdapter().getGroupView(0, false, null, list), R.id.textViewQuestion));

        tap(list, 0);
        assertTrue(list.isGroupExpanded(0));
        assertTrue(text(list.getExpandableListAdapter().getChildView(0, 0, true, null, list), R.id.textViewAnswer)
                .startsWith("This app"));

        // Opening another question closes the first.
        tap(list, 2);
        assertTrue(list.isGroupExpanded(2));
        assertFalse(list.isGroupExpanded(0));
    }

    private static void tap(ExpandableListView list, int group) {
        shadowOf(list).populateItems();
        // Group positions differ from flat list positions once a group is expanded, so the packed
        // group position is mapped to its flat index.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // getChildAt works on visible rows only, so the flat index is shifted by the first visible
        // position.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, group);
        idle();
    }
}
