/*
 * Shows each trip member with the amount on their record and a coloured balance, worked out from
 * the trip's expenses and deposits. Those expenses are loaded from TripExpTableHandler in the
 * constructor and again in setList, and they are not reloaded per row, so new expenses show only
 * after setList. Tapping a row's arrow starts AddExpenseActivity for a result with the row's
 * position and the trip, so the context must be an Activity that handles
 * CurrentTripActivity.ADD_EXP.
 */
package com.ellarex.tripexpmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.activity.AddExpenseActivity;
import com.ellarex.tripexpmanager.activity.CurrentTripActivity;
import com.ellarex.tripexpmanager.db.TripExpTableHandler;
import com.ellarex.tripexpmanager.model.ExpDetail;
import com.ellarex.tripexpmanager.model.Person;
import com.ellarex.tripexpmanager.model.TripDetail;
import com.ellarex.tripexpmanager.util.Utils;

import java.util.ArrayList;

public class PersonListAdapter extends BaseAdapter {

    private ArrayList<Person> personDetails;
    private Context context;
    private TripDetail tripDetail;
    private ArrayList<ExpDetail> expDetails;

    public PersonListAdapter(Context context, ArrayList<Person> personDetails, TripDetail tripDetail) {
        this.context = context;
        this.personDetails = personDetails;
        this.tripDetail = tripDetail;
        // The query runs on the calling thread, when the adapter is created.
        TripExpTableHandler tripExpTableHandler = new TripExpTableHandler(context);
        this.expDetails = tripExpTableHandler.getAllRecord(tripDetail);
    }

    /**
     * Swaps in the new members and trip and reloads their expenses; the caller must still call
     * notifyDataSetChanged to redraw.
     */
    public void setList(ArrayList<Person> personDetails, TripDetail tripDetail) {
        this.personDetails = personDetails;
        this.tripDetail = tripDetail;
        TripExpTableHandler tripExpTableHandler = new TripExpTableHandler(context);
        this.expDetails = tripExpTableHandler.getAllRecord(tripDetail);
    }

    @Override
    public int getCount() {
        return personDetails.size();
    }

    @Override
    public Object getItem(int i) {
        return personDetails.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        try {
            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.listview_row_person, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.name = view.findViewById(R.id.textViewPersonName);
                viewHolder.detail = view.findViewById(R.id.textViewDetail);
                viewHolder.iconLeft = view.findViewById(R.id.imageViewIconLeft);
                viewHolder.iconRight = view.findViewById(R.id.imageViewIconArrow);
                viewHolder.layout = view.findViewById(R.id.layoutDetail);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The listener captures the position passed into this call and is replaced on every
            // bind, so a recycled row always sends its current position.
            viewHolder.iconRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, AddExpenseActivity.class);
                    i.putExtra("position", position);
                    i.putExtra("trip_detail", tripDetail);
                    ((Activity) context).startActivityForResult(i, CurrentTripActivity.ADD_EXP);
                }
            });
            Person details = personDetails.get(position);
            String admin = "", s;
            if (details.getAdmin() == 1) {
                admin = " (Admin)";
            }
            viewHolder.name.setText(Utils.formatText(details.getName()) + admin);
            float paidAmt;
            // The balance starts as the person's own amount minus what Utils.getAmount works out
            // for them from the trip's expenses and the whole member list.
            paidAmt = Utils.getAmount(details.getName(), expDetails, personDetails);
            float amt = details.getAmount() - paidAmt;
            // The admin's balance has every member's deposit taken off, while each other member's
            // own deposit is added to theirs. For example, a member with amount 500, a computed
            // share of 300 and a deposit of 50 gets 500 - 300 + 50 = 250.
            if (details.getAdmin() == 1) {
                amt = amt - Utils.getAllDeposit(personDetails);
            } else {
                amt = amt + details.getDepositAmt();
            }
            // A positive balance shows in green with a plus sign, zero shows the amount alone, and
            // a negative balance shows in red with its minus sign coming from the formatted
            // number; continuing the example, the row reads "500 (+250)" in green.
            if (amt > 0) {
                s = Utils.formatNumber(details.getAmount()) + " <font color='#00A600'><b>(+" + Utils.formatNumber(amt) + ")";
            } else if (amt == 0) {
                s = "" + Utils.formatNumber(details.getAmount());
            } else {
                s = Utils.formatNumber(details.getAmount()) + " <font color='RED'><b>(" + Utils.formatNumber(amt) + ")";
            }
            viewHolder.detail.setText(Html.fromHtml(s));
            viewHolder.detail.setVisibility(View.VISIBLE);
            // Both views are made visible on every bind, so a recycled row cannot stay hidden.
            viewHolder.iconRight.setVisibility(View.VISIBLE);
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
        public ImageView iconRight;
        public View layout;
    }
}
