/*
 * Builds a summary table for one trip, with a row per person, and lets the user share it as an
 * image or switch the screen orientation. The trip comes from the "trip_details" extra and the
 * people from "person", while the expenses are read from TripExpTableHandler. createTableRow fills
 * five LinearLayout columns side by side, so row i of every column belongs to the same person:
 * name, amount spent, deposit, share and due or refund. Share draws the hsv view into a bitmap,
 * saves it through Utils and sends it through a FileProvider URI. Once share has been pressed,
 * Back returns RESULT_OK.
 */
package com.ellarex.tripexpmanager.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.constant.Constants;
import com.ellarex.tripexpmanager.db.TripExpTableHandler;
import com.ellarex.tripexpmanager.model.ExpDetail;
import com.ellarex.tripexpmanager.model.Person;
import com.ellarex.tripexpmanager.model.TripDetail;
import com.ellarex.tripexpmanager.util.CurrencyID;
import com.ellarex.tripexpmanager.util.Utils;

import java.util.ArrayList;

public class ExpSummaryActivity extends AppCompatActivity {

    private TripDetail tripDetail;
    private TextView tvTripName;
    private ArrayList<Person> arrayListPerson;
    private ArrayList<ExpDetail> arrayList;
    /**
     * Each column gets one bold header, one row per person and one bold footer, so all five
     * columns have the same number of rows and line up.
     */
    private LinearLayout layoutPerson, layoutAmtDeposit,
            layoutAmtExpend, layoutAmtShareBy, layoutAmtDueRef;

    /**
     * The menu icon shows the orientation that the next tap will switch to: the landscape icon
     * while in portrait, and the reverse.
     */
    private boolean isLandscape = false;
    private int drawableResourceId = R.drawable.ic_action_landscape;

    /**
     * Set when share is tapped and read only by onBackPressed; the Up button does not set a
     * result.
     */
    private boolean isShareBtnClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exp_summary);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        layoutPerson = findViewById(R.id.layoutPerson);
        layoutAmtDeposit = findViewById(R.id.layoutAmtDeposit);
        layoutAmtExpend = findViewById(R.id.layoutAmtExpend);
        layoutAmtShareBy = findViewById(R.id.layoutAmtShareBy);
        layoutAmtDueRef = findViewById(R.id.layoutAmtDueRef);

        tvTripName = findViewById(R.id.tv_trip_name);

        tripDetail = getIntent().getParcelableExtra("trip_details");
        // The trip date here always uses DATE_FORMAT_3, not the user's date format setting.
        tvTripName.setText(tripDetail.getName() + " (" + Utils.formatDate(tripDetail.getDate(), Constants.DATE_FORMAT_3) + ")");

        TripExpTableHandler dbTripExp = new TripExpTableHandler(this);
        arrayList = dbTripExp.getAllRecord(tripDetail);
        arrayListPerson = getIntent().getParcelableArrayListExtra("person");

        createTableRow();
        getSupportActionBar().setTitle("Expense Summary");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The text is parsed as HTML so the due or refund cells can carry font tags, which is why
     * callers HTML-encode person names before passing them.
     */
    private void addView(String text, LinearLayout layout) {
        View row = LayoutInflater.from(ExpSummaryActivity.this).inflate(
                R.layout.view_summary, null);
        TextView txt = row.findViewById(R.id.txt);
        txt.setText(Html.fromHtml(text));

        layout.addView(row);
    }

    private void addViewBold(String text, LinearLayout layout) {
        View row = LayoutInflater.from(ExpSummaryActivity.this).inflate(
                R.layout.view_summary_bold, null);
        TextView txt = row.findViewById(R.id.txt);
        txt.setText(text);

        layout.addView(row);
    }

    /**
     * Draws the view at its current size into an ARGB_8888 bitmap. If the view has zero width or
     * height, createBitmap throws, and the share handler's catch absorbs it.
     */
    public Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void createTableRow() {

        addViewBold(getString(R.string.person), layoutPerson);
        addViewBold(getString(R.string.amount_exp), layoutAmtExpend);
        addViewBold(getString(R.string.amt_deposit), layoutAmtDeposit);
        addViewBold(getString(R.string.amt_share), layoutAmtShareBy);
        addViewBold(getString(R.string.amt_due_ref), layoutAmtDueRef);

        float totalAmt = 0;
        for (int i = 0; i < arrayListPerson.size(); i++) {
            Person iPerson = arrayListPerson.get(i);

            // An admin value of 1 adds "(Admin)" to the name and shows the deposit as 0.
            if (iPerson.getAdmin() == 1)
                addView(TextUtils.htmlEncode(iPerson.getName()) + " (Admin)", layoutPerson);
            else
                addView(TextUtils.htmlEncode(iPerson.getName()), layoutPerson);

            float amount = iPerson.getAmount();

            totalAmt += amount;

            addView("" + round(iPerson.getAmount()), layoutAmtExpend);

            if (iPerson.getAdmin() == 1)
                addView("0", layoutAmtDeposit);
            else
                addView("" + round(iPerson.getDepositAmt()), layoutAmtDeposit);

            float iAmt = Utils.getAmount(iPerson.getName(),
                    arrayList, arrayListPerson);
            addView("" + round(iAmt), layoutAmtShareBy);

            // A non-admin adds their own deposit, while the admin subtracts the sum of everyone's
            // deposits. The due figure is then spent minus share plus that term, rounded to cents.
            // Example: spent 100, share 80, deposit 50 gives 70, shown as green +70. An admin who
            // spent 200 with share 120 and total deposits 50 gets 30.
            float deposit = iPerson.getAdmin() == 0 ? iPerson.getDepositAmt() : -1 * Utils.getAllDeposit(arrayListPerson);

            float dueRef = (float) (Math.round((amount - iAmt + deposit) * 100.0) / 100.0);

            String str = "";

            // Positive values are green with a plus sign, zero is plain, and negative values are
            // red.
            if (dueRef > 0)
                str = "<font color='#00A600'><b>+" + Utils.formatNumber(dueRef);
            else if (dueRef == 0)
                str = "" + Utils.formatNumber(dueRef);
            else
                str = "<font color='RED'><b>" + Utils.formatNumber(dueRef);

            addView(str, layoutAmtDueRef);
        }

        addViewBold(getString(R.string.total), layoutPerson);
        addViewBold(CurrencyID.currencySymbol[tripDetail.getCurrPos()] + " "
                + Utils.formatNumber(totalAmt), layoutAmtExpend);

        // Empty bold cells keep the three columns without totals the same length as the others.
        addViewBold("", layoutAmtDeposit);
        addViewBold("", layoutAmtShareBy);
        addViewBold("", layoutAmtDueRef);

    }

    /**
     * Only formats through Utils.formatNumber; it does no rounding of its own.
     */
    private String round(float value) {
        return Utils.formatNumber(value);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_exp_summary, menu);

        MenuItem item = menu.findItem(R.id.action_rotate);
        // invalidateOptionsMenu after a rotate makes this run again, so the icon picks up the new
        // drawableResourceId.
        item.setIcon(drawableResourceId);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            return true;
        }

        if (id == R.id.action_share) {

            isShareBtnClicked = true;

            try {

                // The image is saved under a fixed file name, so each share overwrites the last
                // one. Any failure while saving or resolving the URI is printed and nothing is
                // shared.
                Utils.saveImage(ExpSummaryActivity.this, "trip-exp-summary.jpg", screenShot(findViewById(R.id.hsv)));
                Uri imageUri = FileProvider.getUriForFile(
                        ExpSummaryActivity.this,
                        "com.ellarex.tripexpmanager.fileprovider",
                        Utils.getImageFile("trip-exp-summary.jpg", ExpSummaryActivity.this));

                if (imageUri != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(imageUri, getContentResolver().getType(imageUri));
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    startActivity(Intent.createChooser(intent, "Share"));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (id == R.id.action_rotate) {

            // Each tap flips between locked portrait and locked landscape and then rebuilds the
            // menu to swap the icon.
            if (isLandscape) {
                isLandscape = false;
                drawableResourceId = R.drawable.ic_action_landscape;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                isLandscape = true;
                drawableResourceId = R.drawable.ic_action_portrait;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            invalidateOptionsMenu();
        }

        // Share and rotate fall through to the superclass after they are handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Callers see RESULT_OK only if share was tapped at least once before Back.
        if (isShareBtnClicked) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
