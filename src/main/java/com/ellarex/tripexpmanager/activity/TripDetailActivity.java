/*
 * Shows one trip passed in through the launching Intent and lets the user manage its places and
 * its description. onCreate reads the TripDetail extra, splits its comma-joined places string into
 * placesList, and fills the list and description views. Add, edit and delete actions go through
 * AlertDialogs or popup menus. These change tripDetail and placesList in memory, rebuild the list
 * and write every field back through TripDetailTableHandler.update. The changed TripDetail goes
 * back to the caller as the activity result on back or home, and a banner ad is requested once its
 * container has been laid out, then follows the activity's pause, resume and destroy.
 */
package com.ellarex.tripexpmanager.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ellarex.tripexpmanager.ErrorTextWatcher;
import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.adapter.PlaceListAdapter;
import com.ellarex.tripexpmanager.constant.Constants;
import com.ellarex.tripexpmanager.db.TripDetailTableHandler;
import com.ellarex.tripexpmanager.listener.DialogListener;
import com.ellarex.tripexpmanager.model.TripDetail;
import com.ellarex.tripexpmanager.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TripDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Guards loadAd's global layout listener so the banner request is made on the first layout
     * pass only; the listener stays registered and keeps firing on later layouts.
     */
    private boolean initialLayoutComplete = false;
    /**
     * The trip being shown, taken from the "trip_detail" extra; every edit changes this object
     * first, then persists all its fields, and the same object is handed back in the result
     * Intent.
     */
    TripDetail tripDetail;

    /**
     * Places held in memory, kept sorted by setListData; row positions passed to
     * initiatePopupWindowPlace index into this list, so it must be re-sorted and the adapter reset
     * after every change.
     */
    private ArrayList<String> placesList;
    ListView listView;
    private TextView descTextView;

    private boolean isFromSavedList;

    private TripDetailTableHandler tripDetailTableHandler;

    private AdView mAdView;

    private ImageView ivMenuDesc;

    /**
     * Pixel values for 15dp and 10dp, computed once in onCreate and used by setIvMenuDesc.
     */
    private int padding15, padding10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra must be present, because tripDetail is dereferenced a few lines below for the
        // title.
        tripDetail = getIntent().getParcelableExtra("trip_detail");

        isFromSavedList = getIntent().getBooleanExtra("is_from_saved_list", false);

        descTextView = findViewById(R.id.textViewDesc);

        getSharedPreferences("settings", MODE_PRIVATE);

        getSupportActionBar().setTitle(tripDetail.getName());

        getSupportActionBar().setSubtitle(Utils.formatDate(tripDetail.getDate(), Constants.DATE_FORMAT_3));

        descTextView.setText(tripDetail.getDesc());

        String places = tripDetail.getPlaces();

        // Places are stored as one comma-joined string, so "Agra,Delhi" becomes ["Agra", "Delhi"];
        // null, empty or the literal text "null" leave placesList unset, and it becomes an empty
        // list below.
        if (places != null && !places.isEmpty() && !places.equalsIgnoreCase("null")) {
            String arr[] = places.split(",");
            Log.i("TripExpManager", "arr: " + arr);
            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList to allow
            // the add and remove calls made later by the dialogs.
            List<String> list = Arrays.asList(arr);
            placesList = new ArrayList<String>(list);
        }

        if (placesList == null) {
            placesList = new ArrayList<String>();
        }

        if (places != null && places.equals("")) {
            placesList.clear();
        }

        listView = findViewById(R.id.listView);

        // Must run before any dialog or popup uses placesList, since it sorts the list and sets
        // the adapter that maps row positions to list indices.
        setListData();

        tripDetailTableHandler = new TripDetailTableHandler(TripDetailActivity.this);

        ivMenuDesc = findViewById(R.id.iv_menu_desc);
        ivMenuDesc.setOnClickListener(this);
        findViewById(R.id.iv_menu_place).setOnClickListener(this);

        padding15 = Utils.dpToPx(this, 15);
        padding10 = Utils.dpToPx(this, 10);

        // Depends on padding15 and padding10 having been computed just above.
        setIvMenuDesc();


        // The AdView is created in code and added to the adLayout container; loadAd defers the
        // actual request until layout.
        mAdView = new AdView(this);
        FrameLayout adContainerView = findViewById(R.id.adLayout);
        adContainerView.addView(mAdView);
        loadAd(mAdView);
    }

    void loadAd(AdView adView) {
        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        findViewById(R.id.adLayout).getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // After the first layout callback sets the flag, later callbacks do nothing, so only
            // one ad request is built.
            if (!initialLayoutComplete) {
                initialLayoutComplete = true;


                loadGoogleAd(adView);
            }
        });
    }

    void loadGoogleAd(AdView adView) {

        Bundle extras = new Bundle();
        // Limits served ads to the G content rating through the AdMob network extras bundle.
        extras.putString("max_ad_content_rating", "G");

        // Unit id and size are set before loadAd is called, and the size comes from
        // Utils.getAdSize for this view.
        adView.setAdUnitId(getString(R.string.ad_unit_id_banner));
        AdSize adSize = Utils.getAdSize(this, adView);
        adView.setAdSize(adSize);
        AdRequest adRequest =
                new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

        adView.loadAd(adRequest);
    }

    private void setIvMenuDesc() {
        // An empty description shows the add icon with 10dp side padding, and tapping it opens the
        // add dialog directly; otherwise the dot-menu icon with 15dp padding on every side opens
        // the popup.
        if (tripDetail.getDesc().isEmpty()) {
            ivMenuDesc.setImageResource(R.drawable.ic_add_black);
            ivMenuDesc.setPadding(padding10, padding15, padding10, padding15);
        } else {
            ivMenuDesc.setImageResource(R.drawable.dot_menu);
            ivMenuDesc.setPadding(padding15, padding15, padding15, padding15);
        }
    }

    @Override
    protected void onStart() {
        // Resets the scroll position to the top each time the activity becomes visible.
        super.onStart();
        ((ScrollView) findViewById(R.id.scroll)).smoothScrollTo(0, 0);
    }

    @Override
    protected void onPause() {
        // Forwards the activity lifecycle to the banner so it pauses and resumes with the screen.
        mAdView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mAdView.resume();
        super.onResume();
    }

    private void setListData() {

        Log.d("TripExpManager", "placesList size: " + placesList.size());

        // Sorting here keeps list order, adapter order and popup positions in step; for example,
        // adding "Agra" to ["Delhi"] gives ["Agra", "Delhi"].
        Collections.sort(placesList);

        // The divider is shown only when at least one place exists; INVISIBLE keeps its space in
        // the layout.
        if (placesList != null && placesList.size() > 0) {
            findViewById(R.id.line_place).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.line_place).setVisibility(View.INVISIBLE);
        }
        listView.setAdapter(new PlaceListAdapter(this, placesList));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home acts like onBackPressed: it returns the possibly edited tripDetail with
            // RESULT_OK and finishes with the slide-out animation.
            case android.R.id.home:
                Intent intent = new Intent();
                intent.putExtra("trip_detail", tripDetail);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * name is the existing entry when editing and "" when adding; validation runs in the positive
     * button's own click handler, so errors appear in the error TextView while the dialog stays
     * open.
     */
    private void addEditPlace(final String name, final boolean isEdit) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final EditText editTextName;
        TextView error;
        // Create custom dialog object
        LayoutInflater factory = LayoutInflater.from(new ContextThemeWrapper(this,
                R.style.DialogBaseTheme));

        View view = factory.inflate(R.layout.dialog_add_place, null);

        builder.setView(view);

        // Set dialog properties
        editTextName = view.findViewById(R.id.editTextName);
        error = view.findViewById(R.id.txtErrorName);

        editTextName.setText(name);
        editTextName.setSelection(editTextName.getText().length());

        editTextName.addTextChangedListener(new ErrorTextWatcher(error));

        if (!isEdit) {
            builder.setTitle("Add Place");
        } else {
            builder.setTitle("Edit Place");
        }
        // The empty listener only makes the dialog create a positive button; the real handler is
        // attached after show(), because getButton returns null until the dialog is shown.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), null);

        final AlertDialog dialog = builder.create();

        dialog.show();

        // Replace the default handler so the dialog stays open on validation errors
        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: blank text after trim, then a comma, then a duplicate
                // through Utils.isCategoryAlreadyExist; the first failure sets its message and
                // leaves the dialog open.
                if (!editTextName.getText().toString().trim().equals("")) {
                    // Commas are rejected because getPlaces joins names with "," and onCreate
                    // splits on ",", so "Goa,Beach" would reload as two places.
                    if (!editTextName.getText().toString().contains(",")) {
                        if (isEdit) {
                            // Finds the first entry that matches the original name, ignoring case,
                            // and replaces it with a remove and an add; the break right after the
                            // removal ends the for-each before its iterator sees the changed list.
                            for (String s : placesList) {
                                if (s.equalsIgnoreCase(name)) {
                                    // The original name is passed too, so
                                    // Utils.isCategoryAlreadyExist gets the entry being replaced
                                    // along with the new text.
                                    if (!Utils.isCategoryAlreadyExist(placesList, editTextName.getText().toString(), name)) {
                                        placesList.remove(s);
                                        // The new name is appended at the end, and setListData
                                        // then re-sorts it into place.
                                        placesList.add(Utils.formatText("" + editTextName.getText()));
                                        // Order matters: the in-memory string is rebuilt first,
                                        // then the list view, then the database row, so the stored
                                        // places match what is shown.
                                        tripDetail.setPlaces(getPlaces(placesList));
                                        setListData();

                                        tripDetailTableHandler.update(tripDetail.getId(), tripDetail.getName(), tripDetail.getPlaces(), tripDetail.getDesc(), tripDetail.getDate(), tripDetail.getCurrPos(), tripDetail.getDateValue());

                                        dialog.dismiss();
                                    } else {
                                        error.setText(getString(R.string.msg_this_place_already_added));
                                        error.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                } else {
                                    continue;
                                }
                            }
                        } else {
                            // The add path passes only the new text, with no original name to set
                            // aside.
                            if (!Utils.isCategoryAlreadyExist(placesList, editTextName.getText().toString())) {
                                placesList.add(Utils.formatText("" + editTextName.getText()));
                                tripDetail.setPlaces(getPlaces(placesList));
                                setListData();

                                tripDetailTableHandler.update(tripDetail.getId(), tripDetail.getName(), tripDetail.getPlaces(), tripDetail.getDesc(), tripDetail.getDate(), tripDetail.getCurrPos(), tripDetail.getDateValue());

                                dialog.dismiss();
                            } else {
                                error.setText(getString(R.string.msg_this_place_already_added));
                                error.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        error.setText(getString(R.string.msg_commo_not_allow));
                        error.setVisibility(View.VISIBLE);
                    }
                } else {
                    error.setText(getString(R.string.plz_enter_place_name));
                    error.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * When isEdit is true the entered text replaces the description; otherwise it is appended to
     * the existing one.
     */
    private void addEditDesc(String desc, final boolean isEdit) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final EditText editTextDesc;
        TextView error;
        LayoutInflater factory = LayoutInflater.from(new ContextThemeWrapper(this,
                R.style.DialogBaseTheme));

        View view = factory.inflate(R.layout.dialog_add_desc, null);

        builder.setView(view);

        editTextDesc = view.findViewById(R.id.editTextDesc);
        error = view.findViewById(R.id.txtErrorDesc);

        editTextDesc.setText(desc);
        editTextDesc.setSelection(editTextDesc.getText().length());

        editTextDesc.addTextChangedListener(new ErrorTextWatcher(error));

        if (isEdit) {
            builder.setTitle("Edit Description");
        } else {
            builder.setTitle("Add Description");
        }

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);

        final AlertDialog dialog = builder.create();

        dialog.show();

        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input after trim is rejected for both add and edit, so an edit cannot
                // clear the description; clearing goes through the Delete item of
                // initiatePopupWindowDesc.
                if (!editTextDesc.getText().toString().trim().equals("")) {
                    if (isEdit) {
                        String desc = "" + editTextDesc.getText();
                        tripDetail.setDesc(desc);
                        descTextView.setText(desc);

                        tripDetailTableHandler.update(tripDetail.getId(), tripDetail.getName(), tripDetail.getPlaces(), tripDetail.getDesc(), tripDetail.getDate(), tripDetail.getCurrPos(), tripDetail.getDateValue());

                        dialog.dismiss();
                    } else {
                        String desc;
                        // Adding to a non-empty description separates the parts with a blank line,
                        // so "Beach day" plus "Dinner" gives "Beach day\n\nDinner"; an empty or
                        // whitespace-only description is replaced.
                        if (tripDetail.getDesc().trim().length() == 0) {
                            desc = editTextDesc.getText().toString();
                        } else {
                            desc = tripDetail.getDesc() + "\n\n" + editTextDesc.getText();
                        }

                        tripDetail.setDesc(desc);
                        descTextView.setText(desc);

                        tripDetailTableHandler.update(tripDetail.getId(), tripDetail.getName(), tripDetail.getPlaces(), tripDetail.getDesc(), tripDetail.getDate(), tripDetail.getCurrPos(), tripDetail.getDateValue());

                        dialog.dismiss();

                        // Needed in the add path because adding can turn an empty description into
                        // a non-empty one; an edit keeps it non-empty, so the icon cannot change
                        // there.
                        setIvMenuDesc();
                    }

                } else {
                    error.setText(getString(R.string.error_plz_enter_desc));
                    error.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Joins the list with commas and no spaces, so ["Goa", "Pune"] gives "Goa,Pune"; an empty list
     * gives "", which onCreate reads back as no places.
     */
    private String getPlaces(ArrayList<String> placesList) {
        String places = "";
        for (int i = 0; i < placesList.size(); i++) {
            if (i == 0) {
                places = placesList.get(i);
            } else {
                places = places + "," + placesList.get(i);
            }
        }
        return places;
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives the edited tripDetail.
        Intent intent = new Intent();
        intent.putExtra("trip_detail", tripDetail);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the activity is torn down.
        mAdView.destroy();
        super.onDestroy();
    }

    /**
     * position is the row's index in placesList, which is in the sorted order set by setListData.
     */
    public void initiatePopupWindowPlace(View v, final int position) {
        // Builds an Edit/Delete popup anchored under the tapped view; any exception while building
        // or showing it is printed, and no popup appears.
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            View popupView = inflater.inflate(R.layout.menu_edit_delete, null);

            TextView editView = popupView.findViewById(R.id.tv_edit);
            TextView deleteView = popupView.findViewById(R.id.tv_delete);

            // Creating the PopupWindow
            popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // The last argument makes the popup focusable, so it takes input while shown.
            final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            Rect location = Utils.locateView(v);
            // Placed at the left edge and just below the bottom of the rect that Utils.locateView
            // returns for the anchor.
            popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, location.left, location.bottom);


            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Passes the current name so addEditPlace can find and replace that entry.
                    addEditPlace(placesList.get(position), true);
                }
            });

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    final String s = placesList.get(position);
                    // The place name is wrapped in bold tags inside the confirmation message.
                    String msg = String.format(getString(R.string.msg_are_u_sure_to_delete_place), "<b>" + s + "</b>");

                    Utils.showYesNoDialog(TripDetailActivity.this, getString(R.string.delete), msg, new DialogListener() {
                        @Override
                        public void onButtonClick() {
                            // Removal is by position, not by name, when the user confirms.
                            placesList.remove(position);
                            // After the removal, the string is rebuilt, the list is re-sorted and
                            // redrawn, and the row is persisted.
                            tripDetail.setPlaces(getPlaces(placesList));
                            setListData();
                            tripDetailTableHandler.update(tripDetail.getId(), tripDetail.getName(), tripDetail.getPlaces(), tripDetail.getDesc(), tripDetail.getDate(), tripDetail.getCurrPos(), tripDetail.getDateValue());
                        }
                    }, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initiatePopupWindowDesc(View v) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            View popupView = inflater.inflate(R.layout.menu_edit_delete, null);

            // The shared menu layout's three items are relabeled: tv_edit acts as Add, tv_delete
            // as Edit, and tv_make_admin as Delete, which is made visible here.
            TextView addView = popupView.findViewById(R.id.tv_edit);
            TextView editView = popupView.findViewById(R.id.tv_delete);
            TextView deleteView = popupView.findViewById(R.id.tv_make_admin);

            // Menu items are reused here as Add / Edit / Delete
            addView.setText("Add");
            editView.setText("Edit");
            deleteView.setText("Delete");

            deleteView.setVisibility(View.VISIBLE);

            // With no description, only Add stays visible.
            if (tripDetail.getDesc().isEmpty()) {
                editView.setVisibility(View.GONE);

                deleteView.setVisibility(View.GONE);
            }

            // Creating the PopupWindow
            popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            Rect location = Utils.locateView(v);
            popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, location.left, location.bottom);

            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    addEditDesc("", false);
                }
            });

            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    addEditDesc(tripDetail.getDesc(), true);
                }
            });

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();

                    Utils.showYesNoDialog(TripDetailActivity.this, getString(R.string.delete), getString(R.string.msg_are_u_sure_to_delete_desc), new DialogListener() {
                        @Override
                        public void onButtonClick() {
                            // Deleting sets the description to "", so setIvMenuDesc switches to
                            // the add icon and the next tap on it opens the add dialog directly.
                            tripDetail.setDesc("");
                            descTextView.setText("");
                            tripDetailTableHandler.update(tripDetail.getId(), tripDetail.getName(), tripDetail.getPlaces(), tripDetail.getDesc(), tripDetail.getDate(), tripDetail.getCurrPos(), tripDetail.getDateValue());

                            setIvMenuDesc();
                        }
                    }, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu_desc:

                // An empty description skips the popup and opens the add dialog; otherwise the
                // Add/Edit/Delete popup is anchored to this icon.
                if (tripDetail.getDesc().isEmpty()) {
                    addEditDesc("", false);
                } else {
                    initiatePopupWindowDesc(v);
                }

                break;
            case R.id.iv_menu_place:
                // The place icon always opens the add dialog; editing and deleting places go
                // through initiatePopupWindowPlace instead.
                addEditPlace("", false);
                break;
        }
    }
}
