/*
 * Drives a multi-select "shared by" spinner: each open row is a checkbox for one name, and ticking
 * or unticking it adds or removes that name in the caller's selection list. The list is the
 * caller's own object, so the caller reads the choice straight from it. Row 0 is a header showing
 * its text and a done icon instead of a checkbox, and the closed spinner shows only the selected
 * item's text.
 */
package com.ellarex.tripexpmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellarex.tripexpmanager.R;

import java.util.ArrayList;

public class SharebyAdapter extends ArrayAdapter<String> {
    private Context context;
    /**
     * Compared by exact string match; no name is added twice, because add runs only when it is not
     * already present.
     */
    private ArrayList<String> personShareBySelected;
    private String[] objects;
    private LayoutInflater inflater;

    public SharebyAdapter(Context ctx, int txtViewResourceId, String[] objects, ArrayList<String> personShareBySelected) {
        super(ctx, txtViewResourceId, objects);
        this.objects = objects;
        context = ctx;
        this.personShareBySelected = personShareBySelected;
        // The context must be an Activity, because its layout inflater is taken here.
        inflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        TextView tv = new TextView(context);
        tv.setText(objects[pos]);
        return tv;
    }

    public View getCustomView(int position, View convertView,
                              ViewGroup parent) {
        View mySpinner = inflater.inflate(R.layout.spinner_category, parent, false);
        TextView main_text = (TextView) mySpinner
                .findViewById(R.id.name);
        CheckBox checkBox = mySpinner.findViewById(R.id.checkBox);
        ImageView imageView = mySpinner.findViewById(R.id.icon);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setText(objects[position]);
        // The name is read from the checkbox label, which holds this row's entry, so the listener
        // needs no position.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                String name = compoundButton.getText().toString();
                if (contains(name)) {
                    if (!b) {
                        personShareBySelected.remove(name);
                    }
                } else {
                    if (b) {
                        personShareBySelected.add(name);
                    }
                }
            }
        });
        // The listener is attached before this setChecked, so it fires, but the checked state
        // always matches the list membership, so it changes nothing.
        if (contains(objects[position])) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        parent.setBackgroundColor(context.getResources().getColor(R.color.toolbar));
        // Row 0 acts as the header: it shows the text and the done icon and hides the checkbox, so
        // it can never change the selection.
        if (position == 0) {
            main_text.setText(objects[position]);
            main_text.setTextColor(context.getResources().getColor(android.R.color.white));
            main_text.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_action_done);
            checkBox.setVisibility(View.GONE);
            mySpinner.setBackgroundColor(context.getResources().getColor(R.color.toolbar));
        } else {
            main_text.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            mySpinner.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        return mySpinner;
    }

    /**
     * Linear scan with equals, so it is exact and case-sensitive; a null entry in the selection
     * list would throw.
     */
    private boolean contains(String shareBy) {
        for (String s : personShareBySelected) {
            if (s.equals(shareBy)) {
                return true;
            }
        }
        return false;
    }
}
