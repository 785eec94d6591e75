package com.ellarex.tripexpmanager.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.activity.TripDetailActivity;

import java.util.ArrayList;

/**
 * List of a trip's places; the menu icon on each row calls back into TripDetailActivity with that
 * row's position.
 */
public class PlaceListAdapter extends BaseAdapter {

    private TripDetailActivity activity;
    private ArrayList<String> places;

    public PlaceListAdapter(TripDetailActivity activity, ArrayList<String> places) {
        this.activity = activity;
        this.places = places;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Object getItem(int i) {
        return places.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.listview_row_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.name = view.findViewById(R.id.textViewName);
            viewHolder.menu = view.findViewById(R.id.iv_menu);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The position is kept in the menu's tag and read at click time, because row views are
        // recycled for other positions.
        viewHolder.menu.setTag(position);
        viewHolder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.initiatePopupWindowPlace(view, (Integer) view.getTag());
            }
        });
        viewHolder.name.setText(places.get(position));
        return view;
    }

    public class ViewHolder {
        public TextView name;
        public View menu;
    }
}
