/*
 * Supplies the category spinner: the closed spinner shows the selected text as a plain TextView,
 * while the open list inflates spinner_category rows. Row 0 is styled as a header in the toolbar
 * colour with white text, and every other row is white with secondary-colour text. The context
 * must be an Activity, because the constructor takes its layout inflater.
 */
package com.ellarex.tripexpmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellarex.tripexpmanager.R;

public class CategoryAdapter extends ArrayAdapter<String> {
    private Context context;
    private boolean isPerson;
    private String[] objects;
    private LayoutInflater inflater;

    public CategoryAdapter(Context ctx, int txtViewResourceId, String[] objects, boolean isPerson) {
        super(ctx, txtViewResourceId, objects);
        this.objects = objects;
        this.isPerson = isPerson;
        context = ctx;
        inflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        // The open list shares the custom layout, so both kinds of rows look alike.
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        // A bare TextView is built on every call, so the closed spinner shows only the item text,
        // with no layout styling.
        TextView tv = new TextView(context);
        tv.setText(objects[pos]);
        return tv;
    }

    public View getCustomView(int position, View convertView,
                              ViewGroup parent) {
        // A fresh row is inflated every time, so the colours set below never carry over from a
        // recycled view.
        View mySpinner = inflater.inflate(R.layout.spinner_category, parent, false);
        mySpinner.setPadding(0, 0, 0, 0);
        TextView main_text = (TextView) mySpinner
                .findViewById(R.id.name);
        main_text.setText(objects[position]);
        ImageView imageView = mySpinner.findViewById(R.id.icon);
        // The dropdown container itself is tinted on each call, so any gap around the rows matches
        // the header colour.
        parent.setBackgroundColor(context.getResources().getColor(R.color.toolbar));
        if (position == 0) {
            main_text.setTextColor(context.getResources().getColor(android.R.color.white));
            mySpinner.setBackgroundColor(context.getResources().getColor(R.color.toolbar));
            mySpinner.setClickable(true);
        } else {
            main_text.setTextColor(context.getResources().getColor(R.color.text_secondary));
            mySpinner.setClickable(false);
            mySpinner.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        return mySpinner;
    }
}
