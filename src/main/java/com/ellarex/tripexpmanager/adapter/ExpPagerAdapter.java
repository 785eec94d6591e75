/*
 * Makes one ViewPager page per entry in the title list, each an ExpDetailsFragment holding the
 * expenses that match that title under the current filter. The titles and the matching rule must
 * agree: a title of "total" in any case gets every expense, and other titles are compared with the
 * payer, the category or the formatted date. Because it is a FragmentStatePagerAdapter, pages are
 * built on demand and the filtering runs again each time a page is created.
 */
package com.ellarex.tripexpmanager.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ellarex.tripexpmanager.constant.Constants;
import com.ellarex.tripexpmanager.fragment.ExpDetailsFragment;
import com.ellarex.tripexpmanager.model.ExpDetail;
import com.ellarex.tripexpmanager.util.Utils;

import java.util.ArrayList;

public class ExpPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<ExpDetail> expDetails;
    private int filter, dateFormat;
    private String tripId;
    private ArrayList<String> set;

    public ExpPagerAdapter(ArrayList<String> set, ArrayList<ExpDetail> list, int filter, int format,
                           FragmentManager fm, String tripId) {
        super(fm);
        this.expDetails = list;
        this.filter = filter;
        this.set = set;
        // Must be the same format used to build date titles, or no expense will match a date page.
        dateFormat = format;
        this.tripId = tripId;
    }

    @Override
    public Fragment getItem(int pos) {
        // Page pos is titled and filtered by the same entry, set.get(pos), so the title always
        // matches the page's content.
        return ExpDetailsFragment.newInstance(getListData(filter, set.get(pos)), filter, tripId);
    }

    @Override
    public int getCount() {
        return set.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return set.get(position);
    }

    /**
     * Builds a page's list by a case-insensitive match against the clicked title. For example,
     * with FILTER_CATEGORY and the title "food", only expenses whose category equalsIgnoreCase
     * "Food" are kept. A filter value other than person, category or date gives an empty list.
     */
    private ArrayList<ExpDetail> getListData(int cat, String clicked) {
        if (clicked.equalsIgnoreCase("total")) {
            // The shared list is returned as it is, not copied, for the total page.
            return expDetails;
        } else {
            ArrayList<ExpDetail> mainExpList = new ArrayList<>();
            for (ExpDetail expDetail : expDetails) {
                if (cat == Constants.FILTER_PERSON) {
                    if (clicked.equalsIgnoreCase(expDetail.getExpenseBy())) {
                        mainExpList.add(expDetail);
                    }
                } else if (cat == Constants.FILTER_CATEGORY) {
                    if (clicked.equalsIgnoreCase(expDetail.getCategory())) {
                        mainExpList.add(expDetail);
                    }
                } else if (cat == Constants.FILTER_DATE) {
                    if (clicked.equalsIgnoreCase(
                            Utils.formatDate(expDetail.getDate(), dateFormat))) {
                        mainExpList.add(expDetail);
                    }
                }
            }
            return mainExpList;
        }
    }

}
