/*
 * Fills one page of the expense list, binding each ExpDetail to a row with its description,
 * amount, date, payer, category and split. The filter passed in says how the page is grouped, and
 * the row hides the one field that is the same for every row on that page. Each row's menu icon
 * opens an edit/delete popup whose actions call back into ExpDetailsActivity with the chosen
 * expense, so the context must be that activity. The date format is read from the "settings"
 * preferences once, when the adapter is made.
 */
package com.ellarex.tripexpmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.activity.ExpDetailsActivity;
import com.ellarex.tripexpmanager.constant.Constants;
import com.ellarex.tripexpmanager.model.ExpDetail;
import com.ellarex.tripexpmanager.util.Utils;

import java.util.ArrayList;

/**
 * Excpense details list adaper
 */
public class ExpDetailsListAdapter extends BaseAdapter {

    private ArrayList<ExpDetail> expDetails;
    private Context context;
    /**
     * Passed to getShareBy, so the split text shown reflects the trip's head count at construction
     * time.
     */
    private int personCount;
    private int filter, dateFormat;


    public ExpDetailsListAdapter(Context context, ArrayList<ExpDetail> expDetail, int filter, int personCount) {
        this.context = context;
        this.expDetails = expDetail;
        this.filter = filter;
        this.personCount = personCount;
        SharedPreferences pref = context.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        // DATE_FORMAT_3 is used when no format has been saved; a change made later in settings
        // shows only in a new adapter.
        dateFormat = pref.getInt("date_format", Constants.DATE_FORMAT_3);
    }

    @Override
    public int getCount() {
        return expDetails.size();
    }

    @Override
    public Object getItem(int i) {
        return expDetails.get(i);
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
                view = LayoutInflater.from(context).inflate(R.layout.listview_row, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.desc = view.findViewById(R.id.textViewDesc);
                viewHolder.date = view.findViewById(R.id.textViewDate);
                viewHolder.amount = view.findViewById(R.id.textViewAmount);
                viewHolder.expBy = view.findViewById(R.id.textViewExpBy);
                viewHolder.category = view.findViewById(R.id.textViewCategory);
                viewHolder.shareBy = view.findViewById(R.id.textViewShareBy);
                viewHolder.menu = view.findViewById(R.id.iv_menu);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The position is read back from the tag at click time, so a recycled row opens the
            // menu for the expense it now shows.
            viewHolder.menu.setTag(position);
            final ExpDetail details = expDetails.get(position);
            viewHolder.menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (Integer) view.getTag();
                    initiatePopupWindow(view, pos);
                }
            });
            viewHolder.desc.setText(details.getDesc());
            // Amounts and dates are formatted through Utils, so they look the same as elsewhere in
            // the app.
            viewHolder.amount.setText(Utils.formatNumber(details.getAmount()));
            viewHolder.date.setText(Utils.formatDate(details.getDate(), dateFormat));
            // Each label is set in a medium font through Html; the value after it is escaped so
            // it shows as typed.
            viewHolder.expBy.setText(Html.fromHtml("<font face='sans-serif-medium'>" + this.context.getString(R.string.expense_by)
                    + ":</font> " + TextUtils.htmlEncode("" + details.getExpenseBy())));
            viewHolder.category.setText(Html.fromHtml("<font face='sans-serif-medium'>" + this.context.getString(R.string.category)
                    + ":</font> " + TextUtils.htmlEncode("" + details.getCategory())));
            viewHolder.shareBy.setText(Html.fromHtml("<font face='sans-serif-medium'>" + this.context.getString(R.string.share_by)
                    + ":</font> " + TextUtils.htmlEncode("" + details.getShareBy(personCount))));
            // Each branch hides the field the page is grouped by: a date page hides the date, a
            // person page hides the payer, a category page hides the category, and the total page
            // shows all three. Every branch sets all three fields, because a recycled row may
            // still carry another filter's hidden field.
            if (filter == Constants.FILTER_TOTAL) {
                viewHolder.category.setVisibility(View.VISIBLE);
                viewHolder.expBy.setVisibility(View.VISIBLE);
                viewHolder.date.setVisibility(View.VISIBLE);
            } else if (filter == Constants.FILTER_DATE) {
                viewHolder.date.setVisibility(View.GONE);
                viewHolder.expBy.setVisibility(View.VISIBLE);
                viewHolder.category.setVisibility(View.VISIBLE);
            } else if (filter == Constants.FILTER_PERSON) {
                viewHolder.expBy.setVisibility(View.GONE);
                viewHolder.date.setVisibility(View.VISIBLE);
                viewHolder.category.setVisibility(View.VISIBLE);
            } else if (filter == Constants.FILTER_CATEGORY) {
                viewHolder.category.setVisibility(View.GONE);
                viewHolder.expBy.setVisibility(View.VISIBLE);
                viewHolder.date.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Shows the edit/delete menu just below the tapped icon and wires both entries to the expense
     * at the given position.
     */
    private void initiatePopupWindow(View anchor, int position) {
        try {
            // The expense is fetched now and captured, so the actions apply to this object even if
            // the list changes while the menu is open.
            final ExpDetail details = expDetails.get(position);
            LayoutInflater layoutInflater
                    = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View popupView = layoutInflater.inflate(R.layout.menu_edit_delete, null);
            TextView tvEdit = popupView.findViewById(R.id.tv_edit);
            TextView tvDelete = popupView.findViewById(R.id.tv_delete);
            // The view is measured before the window is built, so the wrap-content window knows
            // its size when it is first shown.
            popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            // The last argument makes the window focusable, so it takes input while it is shown.
            final PopupWindow popupWindow = new PopupWindow(
                    popupView,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);

            // The anchor's screen rectangle gives the popup's top-left corner: its left edge and
            // its bottom edge, so the menu opens under the icon.
            Rect location = Utils.locateView(anchor);
            popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, location.left, location.bottom);

            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is dismissed before handing off, so it is not left on screen over
                    // whatever the activity shows next.
                    popupWindow.dismiss();
                    ((ExpDetailsActivity) context).editExp(details);
                }
            });
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    ((ExpDetailsActivity) context).deleteExp(details);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public class ViewHolder {
        public TextView desc;
        public TextView date;
        public TextView amount;
        public View menu;
        public TextView expBy;
        public TextView shareBy;
        public TextView category;
    }
}
