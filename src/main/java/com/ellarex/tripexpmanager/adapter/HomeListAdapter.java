/*
 * Backs the home screen list of saved trips, showing each trip's name, date, total with its
 * currency symbol, and a cover image loaded from a per-trip file. Images go through the shared
 * Universal Image Loader instance, with one set of display options built once and reused for every
 * row. The date format is read from the "settings" preferences when the adapter is built and again
 * on each setList, so a refreshed list picks up a format changed in settings.
 */
package com.ellarex.tripexpmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.constant.Constants;
import com.ellarex.tripexpmanager.model.TripDetail;
import com.ellarex.tripexpmanager.util.CurrencyID;
import com.ellarex.tripexpmanager.util.Utils;

import java.util.ArrayList;

public class HomeListAdapter extends BaseAdapter {

    private ArrayList<TripDetail> trips;
    private Context context;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private int dateFormat;

    public HomeListAdapter(Context context, ArrayList<TripDetail> trips) {
        this.context = context;
        this.trips = trips;
        // Rows reset their image before loading, so a recycled row never flashes the previous
        // trip's picture; bg_home is shown when there is no URI or the load fails, and decoded
        // images are kept in memory.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.drawable.bg_home)
                .showImageOnFail(R.drawable.bg_home)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // getInstance returns the loader's shared instance, which must be configured elsewhere
        // before displayImage is called.
        imageLoader = ImageLoader.getInstance();
        SharedPreferences pref = context.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        dateFormat = pref.getInt("date_format", Constants.DATE_FORMAT_3);
    }

    /**
     * Replaces the list and re-reads the date format; nothing is redrawn until the caller calls
     * notifyDataSetChanged.
     */
    public void setList(ArrayList<TripDetail> trips) {
        this.trips = trips;
        SharedPreferences pref = context.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        dateFormat = pref.getInt("date_format", Constants.DATE_FORMAT_3);
    }

    @Override
    public int getCount() {
        return trips.size();
    }

    @Override
    public Object getItem(int i) {
        return trips.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        try {
            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.listview_row_saved, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.name = view.findViewById(R.id.textViewTripName);
                viewHolder.date = view.findViewById(R.id.textViewDate);
                viewHolder.amount = view.findViewById(R.id.textViewTotalExp);
                viewHolder.imageView = view.findViewById(R.id.imageView);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final TripDetail details = trips.get(position);
            viewHolder.name.setText(details.getName());
            viewHolder.date.setText(Utils.formatDate(details.getDate(), dateFormat));
            // The trip stores a currency position, which CurrencyID turns into a symbol; it is
            // shown before the amount with a space between them.
            String currency = CurrencyID.getCurrencySymbol(details.getCurrPos());
            viewHolder.amount.setText(currency + " " + Utils.formatNumber(details.getAmount()));
            // The image path is derived from the trip id, so each trip has at most one cover image
            // file.
            String imageUri = Utils.getImageFileUrl(details.getId(), context);
            imageLoader.displayImage(imageUri, viewHolder.imageView, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public class ViewHolder {
        public TextView name;
        public TextView date;
        public TextView amount;
        public ImageView imageView;
    }

}
