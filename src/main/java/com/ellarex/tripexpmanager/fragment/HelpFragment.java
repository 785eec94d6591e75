/*
 * Shows a fixed set of help questions and answers in an expandable list where at most one answer
 * is open at a time. prepareListData builds two parallel lists, questions and answers, which the
 * adapter pairs by index. A group-expand listener remembers the last opened group and collapses it
 * when another one opens. Search and sort are hidden from the toolbar on this screen.
 */
package com.ellarex.tripexpmanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.adapter.ExpandableListAdapter;

import java.util.ArrayList;

public class HelpFragment extends Fragment {
    /**
     * -1 means no group has been expanded yet; the value lives on the fragment, so it is not reset
     * when the view is rebuilt.
     */
    private int lastExpandedPosition = -1;
    /**
     * Both lists must keep the same length and order: the question at index i goes with the answer
     * at index i.
     */
    private ArrayList<String> questionList;
    private ArrayList<String> answerList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // findItem returns null when an id is absent, so the menu must hold both the search and
        // the sort item.
        MenuItem item = menu.findItem(R.id.actionSearch);
        item.setVisible(false);

        MenuItem item1 = menu.findItem(R.id.actionSort);
        item1.setVisible(false);
    }

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_help, container, false);

        final ExpandableListView expListView = rootView.findViewById(R.id.listView);

        // Builds new lists each time the view is created, so rebuilding the view does not repeat
        // entries.
        prepareListData();

        expListView.setAdapter(new ExpandableListAdapter(getActivity(), questionList, answerList));
        // With group 2 open, expanding group 5 collapses 2 and records 5; expanding 2 again then
        // collapses 5. Expanding the recorded group itself skips the collapse, and if the user
        // already closed that group by hand, collapsing it again changes nothing.
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    expListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

        return rootView;
    }

    /**
     * Each question add is followed by its answer add, so adding, removing or reordering a topic
     * means changing both lists together.
     */
    private void prepareListData() {
        questionList = new ArrayList<>();
        answerList = new ArrayList<>();

        questionList.add("What is the use of this application?");
        answerList.add("This app is specially developed for group/solo traveler to manage all your trip expenses in the easy and smart way. You just need to add all your trip expense and this app will do rest of things like creating trip stats, expense summary, details excel file etc.");

        // These entries cover the default currency, the trip currency and a currency per expense.
        questionList.add("What is default currency?");
        answerList.add("While creating a new trip, the trip currency will set automatically to default currency. You can also change the trip currency at the time of creating a trip. So if do the maximum trip in USD currency then you can set USD as a default currency.");

        questionList.add("How to change default currency?");
        answerList.add("You can change default currency from app settings.");

        questionList.add("How to change trip currency?");
        answerList.add("You can change trip currency by editing trip details. The trip currency will not editable after adding any expense in that trip.");

        questionList.add("How to use multiple currencies in single trip?");
        answerList.add("You can change expense currency at the time of adding expense. You will see currency converter after changing the expense currency, so you can easily convert expense into your trip currency value.");

        questionList.add("How to easily access trip expense?");
        answerList.add("You can create a shortcut for any trip by clicking \"Add Shortcut to Home\" menu on that trip. After creating the shortcut, you can directly open trip detail.");

        questionList.add("How to share expense?");
        answerList.add("You can share detail expense excel sheet from share icon in Trip Detail screen. You can also share expense summary image from Expense Summary screen.");

        // These entries cover the admin role and deposits, where only members other than the admin
        // deposit money.
        questionList.add("Who is admin?");
        answerList.add("Admin is a person who manages all the expenses in the trip expense. He/she is the person to whom all the deposit amount is submitted and he/she will look after all the money related matters.");

        questionList.add("What is deposit amount?");
        answerList.add("Deposit amount is the money given by the trip members to the admin at any point of the trip (mostly at the starting of the trip for pre-booking travel, stay etc.). It's not compulsory to submit deposit amount or equal deposit amount to everyone. So, anyone except admin can submit deposit amount to admin.");

        questionList.add("Why admin is not allowed to deposit money?");
        answerList.add("Admin is the person who collects deposit amount from other members in the trip. So deposit to himself/herself is making no sense.");

        // These entries cover when a person or the admin can be removed from a trip.
        questionList.add("How to delete person in middle of trip?");
        answerList.add("You can delete person at any point of the trip if he/she is not involved in any expense. If you wish to delete that person then you need to modify expenses related to that person.");

        questionList.add("How to delete Admin?");
        answerList.add("You cannot delete admin from the trip. If you wish to delete admin then first you need to change admin of trip then you can delete that person.");

        // These entries cover backup through Google Drive and moving trips between devices by SD
        // card export and import.
        questionList.add("How to backup trip data?");
        answerList.add("You can enable Google Drive backup from settings.");

        questionList.add("How to delete backup from Drive?");
        answerList.add("You can delete backup file from Google Drive application. You just need to open your Google Drive app and navigate to \"Trip Expense Manager Backup\" folder. Now you can see all backup file here.");

        questionList.add("How to transfer trip expense details from one device to another?");
        answerList.add("You can export trip in SD-Card on one device and then import from another device. You can also import trip from Google Drive if you had enabled Google Drive backup in Trip Expense Manager app on your first device.");
    }
}
