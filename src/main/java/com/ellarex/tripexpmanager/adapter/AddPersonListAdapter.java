/*
 * Backs the member list shown while a trip is being created, turning each Person into a row with a
 * name, a contact line and a letter icon. Rows reuse one ViewHolder per recycled view, so the
 * lookups by id run only when a row is first inflated. The arrow on each row carries its list
 * position as a tag and sends it to CreateNewTripActivity.initiatePopupWindow, so the context
 * passed in must be that activity.
 */
package com.ellarex.tripexpmanager.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.activity.CreateNewTripActivity;
import com.ellarex.tripexpmanager.model.Person;
import com.ellarex.tripexpmanager.util.Utils;

import java.util.ArrayList;

public class AddPersonListAdapter extends BaseAdapter {

    private ArrayList<Person> persons;
    private Context context;

    /**
     * Keeps the caller's list rather than a copy, so edits to it show after the caller calls
     * notifyDataSetChanged.
     */
    public AddPersonListAdapter(Context context, ArrayList<Person> persons) {
        this.context = context;
        this.persons = persons;
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int i) {
        return persons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Any failure while binding, such as a context that is not CreateNewTripActivity or a null
        // email, is printed and the row is returned as bound so far.
        try {
            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.listview_row_add_person, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.name = view.findViewById(R.id.textViewPersonName);
                viewHolder.detail = view.findViewById(R.id.textViewDetail);
                viewHolder.iconLeft = view.findViewById(R.id.imageViewIconLeft);
                viewHolder.iconRight = view.findViewById(R.id.imageViewIconArrow);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The position is stored on the arrow, not captured, and read back at click time, so a
            // recycled row always reports the position it currently shows.
            viewHolder.iconRight.setTag(position);
            viewHolder.iconRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CreateNewTripActivity) context).initiatePopupWindow(view, (Integer) view.getTag());
                }
            });
            Person details = persons.get(position);
            String admin = "";
            // Only an admin flag of exactly 1 adds the " (Admin)" suffix to the name.
            if (details.getAdmin() == 1) {
                admin = " (Admin)";
            }
            viewHolder.name.setText(Utils.formatText(details.getName()) + admin);
            // The email is preferred; when it is empty the mobile number is shown, and the line is
            // hidden if that is empty too.
            if (!details.getEmail().equals("")) {
                viewHolder.detail.setText("" + details.getEmail());
                viewHolder.detail.setVisibility(View.VISIBLE);
            } else {
                viewHolder.detail.setText("" + details.getMobile());
                viewHolder.detail.setVisibility(TextUtils.isEmpty(details.getMobile()) ? View.GONE : View.VISIBLE);
            }
            viewHolder.iconLeft.setImageDrawable(Utils.getTextImage(details.getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public class ViewHolder {
        public TextView name;
        public TextView detail;
        public ImageView iconLeft;
        public View iconRight;
    }
}
