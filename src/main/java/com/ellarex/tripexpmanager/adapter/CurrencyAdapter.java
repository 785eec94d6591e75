package com.ellarex.tripexpmanager.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ellarex.tripexpmanager.util.CurrencyID;

import java.util.ArrayList;

/**
 * Currency spinner rows such as "USD ($)", one per entry of CurrencyID, so a row's position is the
 * currency index that trips and expenses store.
 */
public class CurrencyAdapter extends ArrayAdapter<String> {

    public CurrencyAdapter(Context context, int resource) {
        super(context, resource, getCurrencyList());
    }

    /**
     * The symbols are read when the adapter is built, so a symbol replaced earlier (INR) shows
     * here.
     */
    private static ArrayList<String> getCurrencyList() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < CurrencyID.currencyCode.length; i++) {
            list.add(CurrencyID.currencyCode[i] + " (" + CurrencyID.currencySymbol[i] + ")");
        }
        return list;
    }
}
