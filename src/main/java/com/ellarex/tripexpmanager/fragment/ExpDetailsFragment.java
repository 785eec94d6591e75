/*
 * Lists the expenses passed in through newInstance, shows their total in the trip currency and
 * opens a detail dialog when a row is tapped. The expense list, a filter value and the trip id
 * travel in the fragment's arguments and are read back in onCreate, so the fragment must be
 * created through newInstance. onCreateView counts the trip's people and reads the currency
 * position from the host activity's intent, and the dialog uses both the count and the stored
 * symbol. Edit and delete in the dialog call back into ExpDetailsActivity, which must be the host.
 */
package com.ellarex.tripexpmanager.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.activity.ExpDetailsActivity;
import com.ellarex.tripexpmanager.adapter.ExpDetailsListAdapter;
import com.ellarex.tripexpmanager.db.ConversionTableHandler;
import com.ellarex.tripexpmanager.db.TripPersonTableHandler;
import com.ellarex.tripexpmanager.model.ExpDetail;
import com.ellarex.tripexpmanager.util.Crashlytics;
import com.ellarex.tripexpmanager.util.CurrencyID;
import com.ellarex.tripexpmanager.util.Utils;

import java.util.ArrayList;

public class ExpDetailsFragment extends Fragment {
    private ArrayList<ExpDetail> arr;
    /**
     * personCount stays -1 when the trip's people cannot be read, and that value then reaches the
     * adapter and getShareBy.
     */
    private int filter, personCount = -1;
    private String tripId;
    private String currency;
    private ConversionTableHandler conversionTableHandler;

    /**
     * Stores the values in a Bundle, which the system keeps and hands back when it recreates the
     * fragment.
     */
    public static ExpDetailsFragment newInstance(ArrayList<ExpDetail> arr, int filter, String tripId) {
        ExpDetailsFragment fragment = new ExpDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("filter", filter);
        args.putParcelableArrayList("arr", arr);
        args.putString("trip_id", tripId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filter = getArguments().getInt("filter");
        arr = getArguments().getParcelableArrayList("arr");
        tripId = getArguments().getString("trip_id");

        conversionTableHandler = new ConversionTableHandler(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exp_details, container, false);
        ListView listView = rootView.findViewById(R.id.listView);

        TripPersonTableHandler handler;
        try {
            handler = new TripPersonTableHandler(getActivity());
            ArrayList<String> arrPersons = handler.getPersons(tripId);
            personCount = arrPersons.size();
        }catch (Exception e){
            // A failure is logged and the screen still loads, with personCount left at -1.
            Crashlytics.logException(e);
        }

        listView.setAdapter(new ExpDetailsListAdapter(getActivity(), arr, filter, personCount));

        // Long-pressing a row now raises a context menu for the list.
        registerForContextMenu(listView);

        TextView txtTotal = rootView.findViewById(R.id.textViewListTitleRight);
        //Getting Currency position
        int currPos = getActivity().getIntent().getIntExtra("curr_pos", 0);
        currency = CurrencyID.currencySymbol[currPos];
        // For amounts 12.5 and 30 this shows the symbol, a space and formatNumber(42.5).
        txtTotal.setText(currency + " " + Utils.formatNumber(getTotalAmount(arr)));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes arr directly, the same list the adapter was given.
                detailDialog(arr.get(position), position);
            }
        });

        return rootView;
    }

    /**
     * Fills a dialog with the expense in the trip currency; the rate, original currency and
     * converted amount rows are made visible only when the expense carries a positive value.
     */
    public void detailDialog(final ExpDetail expDetail, int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(getActivity(), R.style.DialogBaseTheme));
        View layout = inflater.inflate(R.layout.dialog_expense, null);
        alertDialog.setView(layout);

        TextView tvName = layout.findViewById(R.id.tv_name);
        TextView tvDate = layout.findViewById(R.id.tv_date);
        TextView tvRate = layout.findViewById(R.id.tv_rate);
        TextView tvCurr = layout.findViewById(R.id.tv_curr);
        TextView tvExp = layout.findViewById(R.id.tv_exp);
        View rlExp = layout.findViewById(R.id.rl_exp);
        View rlCurr = layout.findViewById(R.id.rl_curr);
        View rlRate = layout.findViewById(R.id.rl_rate);
        TextView tvExpBy = layout.findViewById(R.id.tv_exp_by);
        TextView tvShareBy = layout.findViewById(R.id.tv_share_by);
        TextView tvCategory = layout.findViewById(R.id.tv_category);
        TextView tvPrice = layout.findViewById(R.id.tv_price);
        TextView tvEdit = layout.findViewById(R.id.tv_edit);
        TextView tvDelete = layout.findViewById(R.id.tv_delete);

        tvDate.setText(Utils.formatDate(expDetail.getDate(),3));
        tvName.setText(expDetail.getDesc());
        tvExpBy.setText(expDetail.getExpenseBy());
        tvPrice.setText(currency + " " + Utils.formatNumber(expDetail.getAmount()));
        tvShareBy.setText(expDetail.getShareBy(personCount));
        tvCategory.setText(expDetail.getCategory());

        try {
            // value acts as the rate from the expense's own currency to the trip currency: amount
            // 150 with value 75 shows 2 in the currency at index curr. If curr is out of range the
            // exception is logged and the three rows keep the visibility the layout gave them.
            if(expDetail.value>0){
                tvRate.setText("" + Utils.formatNumber(expDetail.value));
                // This local shadows the field, so the trip currency used elsewhere stays
                // unchanged.
                final String currency = CurrencyID.currencySymbol[expDetail.curr];
                tvCurr.setText(currency);
                tvExp.setText(currency + " " +Utils.formatNumber((expDetail.getAmount() / expDetail.value)));
                rlCurr.setVisibility(View.VISIBLE);
                rlRate.setVisibility(View.VISIBLE);
                rlExp.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // Created before the listeners so each can dismiss it; it is shown only after all of them
        // are set.
        final AlertDialog dialog = alertDialog.create();

        // Edit and delete close the dialog and hand the expense to the hosting activity.
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((ExpDetailsActivity) getActivity()).editExp(expDetail);
            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((ExpDetailsActivity) getActivity()).deleteExp(expDetail);
            }
        });

        layout.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sums the amounts as a float; an empty list gives 0.
     */
    private float getTotalAmount(ArrayList<ExpDetail> arr) {
        float amt = 0;
        for (ExpDetail expDetail : arr) {
            amt += expDetail.getAmount();
        }
        return amt;
    }
}
