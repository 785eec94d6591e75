/*
 * Binds a list of strings to rows of listview_row_item, reusing inflated rows through a ViewHolder
 * kept in each row's tag. Each row's menu icon carries its position in its own tag, and a tap
 * passes the icon and that position to onMenuClick. By default onMenuClick hands them to the
 * fragment's initiatePopupWindow; a subclass overrides it to send the tap elsewhere.
 */
package com.ellarex.tripexpmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.fragment.CategoryFragment;

import java.util.ArrayList;

/**
 * List of category names; the menu icon on each row calls back into CategoryFragment with that
 * row's position.
 */
public class CategoryListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is held by reference, so changes made through it show once
     * notifyDataSetChanged is called.
     */
    private ArrayList<String> categories;
    /**
     * May be null when a subclass overrides onMenuClick, because the base onMenuClick is its only
     * user.
     */
    private CategoryFragment fragment;

    public CategoryListAdapter(Context context, ArrayList<String> categories, CategoryFragment fragment) {
        this.context = context;
        this.categories = categories;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int i) {
        return categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so a row's id changes when items are inserted or removed
        // before it.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; a recycled row already holds
        // its ViewHolder in its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.listview_row_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.name = view.findViewById(R.id.textViewName);
            viewHolder.menu = view.findViewById(R.id.iv_menu);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The position is read from the tag at click time, since recycled rows are rebound to
        // other positions.
        viewHolder.menu.setTag(position);
        viewHolder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuClick(view, (Integer) view.getTag());
            }
        });
        viewHolder.name.setText(categories.get(position));
        return view;
    }

    /**
     * Opens the row's edit/delete menu.
     */
    protected void onMenuClick(View view, int position) {
        fragment.initiatePopupWindow(view, position);
    }

    public class ViewHolder {
        public TextView name;
        public View menu;
    }
}
