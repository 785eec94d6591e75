package com.ellarex.tripexpmanager.adapter;

import android.view.View;

import com.ellarex.tripexpmanager.activity.TripDetailActivity;

import java.util.ArrayList;

/**
 * List of a trip's places, shown like the category list; the menu icon on each row calls back into
 * TripDetailActivity with that row's position.
 */
public class PlaceListAdapter extends CategoryListAdapter {

    private TripDetailActivity activity;

    public PlaceListAdapter(TripDetailActivity activity, ArrayList<String> places) {
        super(activity, places, null);
        this.activity = activity;
    }

    @Override
    protected void onMenuClick(View view, int position) {
        activity.initiatePopupWindowPlace(view, position);
    }
}
