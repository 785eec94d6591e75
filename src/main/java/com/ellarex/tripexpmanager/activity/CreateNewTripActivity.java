/*
 * Runs a form for creating a new trip or editing an existing one, covering the trip's name,
 * description, date, currency and participants. onCreate reads the intent extras and the
 * "settings" preferences, fills the form, loads the trip's persons and builds the autocomplete
 * suggestion lists. The participant list lives in arrayList: the addEditPer dialog and the popup
 * from initiatePopupWindow change it, tapping a row picks the admin, and setListData re-sorts and
 * redisplays it after each change. onDoneClick checks the name, the list and the admin, then
 * either inserts a new trip and opens CurrentTripActivity, or updates the existing trip and
 * returns it as the result. Back and Up both go through exit, which asks for confirmation when
 * hasUnsavedChanges reports edits.
 */
package com.ellarex.tripexpmanager.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import com.ellarex.tripexpmanager.ErrorTextWatcher;
import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.adapter.AddPersonListAdapter;
import com.ellarex.tripexpmanager.adapter.CurrencyAdapter;
import com.ellarex.tripexpmanager.constant.Constants;
import com.ellarex.tripexpmanager.db.DataTableHandler;
import com.ellarex.tripexpmanager.db.TripDetailTableHandler;
import com.ellarex.tripexpmanager.db.TripPersonTableHandler;
import com.ellarex.tripexpmanager.listener.DialogListener;
import com.ellarex.tripexpmanager.model.Person;
import com.ellarex.tripexpmanager.model.TripDetail;
import com.ellarex.tripexpmanager.util.Crashlytics;
import com.ellarex.tripexpmanager.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class CreateNewTripActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Participants of the trip being built or edited, kept sorted by name by setListData; row
     * positions from the list view and the popup refer to indexes in this list.
     */
    private ArrayList<Person> arrayList;
    private View cardPerson;
    private EditText editTextTripName, editTextDesc;
    private TextView txtErrorPerson, txtErrorTripName, textViewdate;
    private ImageView imageViewDate;
    private Spinner spinner;
    private TripDetail tripDetail;
    private ArrayList<Parcelable> arrayListPerson;
    private ListView listViewPerson;
    private AddPersonListAdapter myAdapter;
    private DataTableHandler dataTableHandler;
    /**
     * Autocomplete suggestions, loaded once in onCreate from DataTableHandler, one list per type,
     * and attached to the add/edit person dialog; names saved in onDoneClick are not added back to
     * these lists during this activity.
     */
    private ArrayList<String> arrayListAllName;
    private ArrayList<String> arrayListAllEmail;
    private ArrayList<String> arrayListAllMobile;

    private ActionMode mode;
    private String menuButtonText = "";
    /**
     * Guards onDoneClick against saving twice; it is set once every check passes and is never
     * reset, so later taps on save do nothing.
     */
    private boolean isBtnClicked = false;
    private View tvNote;
    /**
     * True when an existing trip is being edited; it selects update over insert in onDoneClick,
     * changes the title, and lets setListData hide the person card.
     */
    private boolean isFromCurrList;
    /**
     * Date format preference used both to show the date and, through Utils.formatDateForDataBase,
     * to convert the shown text back for storage, so both steps must use the same value.
     */
    private int dateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_trip);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.create_new_trip));

        tvNote = findViewById(R.id.tv_note);
        cardPerson = findViewById(R.id.cardPerson);
        editTextTripName = findViewById(R.id.edtTripName);
        editTextDesc = findViewById(R.id.edtDesc);
        // Let the description field scroll inside the scrolling parent
        editTextDesc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.edtDesc) {
                    // The parent is told not to intercept touches while a finger is in the
                    // description field, so dragging scrolls the text rather than the outer
                    // container; interception is allowed again on ACTION_UP. Returning false still
                    // lets the EditText handle the event itself (focus, cursor).
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
        txtErrorTripName = findViewById(R.id.txtErrorTripName);
        txtErrorPerson = findViewById(R.id.txtErrorPerson);
        editTextTripName.addTextChangedListener(new ErrorTextWatcher(txtErrorTripName, true));

        textViewdate = findViewById(R.id.textViewDateValue);
        imageViewDate = findViewById(R.id.datePicker);
        // Extras from the caller: "arr" holds a parcelable list, and "is_from_curr_list" marks
        // edit mode (false when absent).
        arrayListPerson = getIntent().getParcelableArrayListExtra("arr");
        isFromCurrList = getIntent().getBooleanExtra("is_from_curr_list", false);
        if (isFromCurrList) {
            getSupportActionBar().setTitle("Edit Trip Detail");
        }
        SharedPreferences sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        dateFormat = sharedPreferences.getInt("date_format", Constants.DATE_FORMAT_3);
        spinner = findViewById(R.id.spinnerCurrency);
        CurrencyAdapter currencyAdapter = new CurrencyAdapter(this, R.layout.textview);
        spinner.setAdapter(currencyAdapter);
        int currPos = sharedPreferences.getInt("currency", 0);
        spinner.setSelection(currPos);


        textViewdate.setOnClickListener(this);
        imageViewDate.setOnClickListener(this);
        findViewById(R.id.tv_save_trip).setOnClickListener(this);
        // Null for a brand-new trip; when present, it supplies the persons, field values and
        // currency that are shown below.
        tripDetail = getIntent().getParcelableExtra("trip_detail");
        Log.i("TripExpManager", "tripDetail: " + tripDetail);

        if (!isFromCurrList) {
            setCurrDate();
            menuButtonText = getString(R.string.next);
        } else {
            menuButtonText = getString(R.string.done);
        }
        findViewById(R.id.buttonAddPerson).setOnClickListener(this);
        if (tripDetail != null) {
            arrayList = new TripPersonTableHandler(this).getPersonList(tripDetail.getId());
            editTextTripName.setText(tripDetail.getName());
            editTextTripName.setSelection(editTextTripName.getText().length());
            editTextDesc.setText(tripDetail.getDesc());
            textViewdate.setText(Utils.formatDate(tripDetail.getDate(), dateFormat));
            spinner.setSelection(tripDetail.getCurrPos());
            // Currency can't be changed once the trip has expenses
            if (tripDetail.getAmount() > 0) {
                spinner.setClickable(false);
                spinner.setFocusable(false);
                // An alpha of 0.4 greys out both the spinner and its label, so the locked currency
                // looks disabled.
                spinner.setAlpha(0.4f);
                findViewById(R.id.textViewCurr).setAlpha(0.4f);
            }
        }
        if (arrayList == null) {
            arrayList = new ArrayList<>();
        }
        listViewPerson = findViewById(R.id.listViewPerson);
        listViewPerson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row makes that person the only admin: every flag is cleared to 0, then
                // the tapped one is set to 1. Sorting by name is stable and no names change here,
                // so position still points at the same person when the toast reads it.
                if (arrayList != null) {
                    for (Person person : arrayList) {
                        person.setAdmin(0);
                    }
                    arrayList.get(position).setAdmin(1);
                    setListData();
                    Toast.makeText(CreateNewTripActivity.this, String.format(getString(R.string.make_admin_msg), Utils.formatText(arrayList.get(position).getName())), Toast.LENGTH_LONG).show();
                    // The note is shown once an admin has been picked; onDoneClick and the delete
                    // handler hide it again.
                    tvNote.setVisibility(View.VISIBLE);
                }
            }
        });

        // The first call creates the adapter and attaches it to the list view; later calls only
        // refresh it.
        setListData();
        dataTableHandler = new DataTableHandler(this);
        arrayListAllName = dataTableHandler.getAllList(DataTableHandler.TYPE_NAME);
        arrayListAllEmail = dataTableHandler.getAllList(DataTableHandler.TYPE_EMAIL);
        arrayListAllMobile = dataTableHandler.getAllList(DataTableHandler.TYPE_PHONE);

        // Pre-fill a new trip with the user's first name
        try {
            String name = sharedPreferences.getString("name", null);
            if (!isFromCurrList) {

                // The first name is pre-filled only for a new trip: not in edit mode, with no
                // tripDetail, a saved non-empty "name" and an empty list.
                if (tripDetail == null && name != null && !name.isEmpty()) {
                    if (arrayList.size() == 0) {

                        // Only the first space-separated word is used, so a saved "Jo Ray" adds a
                        // person named "Jo", with empty mobile and email.
                        String[] strArray = name.split(" ");
                        if (strArray != null && strArray.length > 0 && strArray[0] != null && !strArray[0].isEmpty()) {
                            Person person = new Person();
                            person.setName(strArray[0]);
                            person.setMobile("");
                            person.setEmail("");
                            arrayList.add(person);
                            setListData();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while pre-filling is logged, and the form still opens without the extra
            // person.
            Crashlytics.logException(e);
        }
    }

    /**
     * Shows today's date in the user's chosen format.
     */
    private void setCurrDate() {
        textViewdate.setText(Utils.formatDate(Utils.getCurrDate(), dateFormat));
    }

    @Override
    public void onClick(View v) {
        // Routes clicks: the date text and its icon both open the date picker, the add button
        // opens an empty person dialog, and the save view runs onDoneClick.
        switch (v.getId()) {
            case R.id.textViewDateValue:
            case R.id.datePicker:
                // The picker always opens on today's date, not on the date currently shown.
                final Calendar c = Calendar.getInstance();
                Context context = this;
                // On devices that Utils.isBrokenSamsungDevice reports, the picker is built on a
                // Holo light dialog theme wrapper instead of the activity's theme.
                if (Utils.isBrokenSamsungDevice()) {
                    context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        context,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // DatePicker reports monthOfYear zero-based, as Calendar does, and
                                // it is passed to Utils.getCurrDate unchanged.
                                textViewdate.setText(Utils.formatDate(Utils.getCurrDate(year, monthOfYear, dayOfMonth), dateFormat));
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
            case R.id.buttonAddPerson:
                // Empty fields, a deposit of 0 and isEdit false make the dialog add a new person.
                addEditPer("", "", "", 0, false);
                break;
            case R.id.tv_save_trip:
                onDoneClick();
                break;
        }
    }


    /**
     * Returns true at the first person whose admin flag is 1; an empty list gives false.
     */
    private boolean isAnyOneAdmin() {
        boolean isAdminExist = false;
        for (Person person : arrayList) {
            if (person.getAdmin() == 1) {
                isAdminExist = true;
                break;
            }
        }
        return isAdminExist;
    }

    /**
     * Checks run in this order: trip name, at least one person, then an admin. Each person-related
     * failure writes its message to txtErrorPerson and hides the admin note; a name failure is
     * shown by validateFormAndShowError.
     */
    private void onDoneClick() {
        if (validateFormAndShowError()) {
            if (arrayList.size() > 0) {
                if (isAnyOneAdmin()) {
                    if (!isBtnClicked) {
                        isBtnClicked = true;
                        if (!isFromCurrList) {
                            if (tripDetail == null) {
                                tripDetail = new TripDetail();
                            }
                            // The trip object holds the date as shown on screen; it is converted
                            // to database form only when it is passed to insert below.
                            tripDetail.setDate("" + textViewdate.getText());
                            tripDetail.setDesc("" + editTextDesc.getText());
                            tripDetail.setName("" + editTextTripName.getText());
                            tripDetail.setCurrPos(spinner.getSelectedItemPosition());
                            TripDetailTableHandler tripDetailTableHandler = new TripDetailTableHandler(this);
                            // A fresh id with the "TD" prefix is made for every new trip; the same
                            // id links every trip-person row inserted below.
                            final String id = Utils.getUniqueId("TD");
                            tripDetailTableHandler.insert(id,
                                    tripDetail.getName(), Utils.formatDateForDataBase(tripDetail.getDate(), dateFormat),
                                    tripDetail.getPlaces(), tripDetail.getDesc(), tripDetail.getCurrPos(), true, System.currentTimeMillis());

                            TripPersonTableHandler tripPersonTableHandler = new TripPersonTableHandler(this);
                            for (Person person : arrayList) {
                                try {
                                    // Each entry is lowercased with Locale.ENGLISH so the result
                                    // does not depend on the device language. Any exception from
                                    // these suggestion inserts is swallowed, so the trip-person
                                    // insert after them still runs.
                                    dataTableHandler.insert(person.getName().toLowerCase(Locale.ENGLISH), DataTableHandler.TYPE_NAME);
                                    dataTableHandler.insert(person.getEmail().toLowerCase(Locale.ENGLISH), DataTableHandler.TYPE_EMAIL);
                                    dataTableHandler.insert(person.getMobile().toLowerCase(Locale.ENGLISH), DataTableHandler.TYPE_PHONE);
                                } catch (Exception e) {
                                }
                                // Persons are stored lowercase, so the casing typed into the
                                // dialog is not kept in the stored rows.
                                tripPersonTableHandler.insert(id,
                                        person.getName().toLowerCase(Locale.ENGLISH),
                                        person.getMobile().toLowerCase(Locale.ENGLISH),
                                        person.getEmail().toLowerCase(Locale.ENGLISH), person.getDepositAmt(), person.getAdmin());
                            }
                            // After creation, CurrentTripActivity is opened for the new id with
                            // is_first_time set, and RESULT_OK is set for the caller before this
                            // screen finishes.
                            Intent intent = new Intent(this, CurrentTripActivity.class);
                            intent.putExtra("trip_id", id);
                            intent.putExtra("is_first_time", true);

                            startActivity(intent);
                            setResult(RESULT_OK);
                            finish();
                            Toast.makeText(this, getString(R.string.msg_trip_created), Toast.LENGTH_LONG).show();

                        } else {
                            //update trip
                            TripDetailTableHandler tripDetailTableHandler = new TripDetailTableHandler(this);
                            // Places and the date value are carried over from tripDetail
                            // unchanged; name, description, the converted date and the currency
                            // position come from the form.
                            tripDetailTableHandler.update(tripDetail.getId(), "" + editTextTripName.getText(), "" + tripDetail.getPlaces(), "" + editTextDesc.getText(), Utils.formatDateForDataBase("" + textViewdate.getText(), dateFormat), spinner.getSelectedItemPosition(), tripDetail.getDateValue());

                            Toast.makeText(this, "Trip details updated successfully.", Toast.LENGTH_SHORT).show();
                            // From here the in-memory trip holds the date in database form, which
                            // is what the caller receives under "trip_detail".
                            tripDetail.setDate(Utils.formatDateForDataBase("" + textViewdate.getText(), dateFormat));
                            tripDetail.setDesc("" + editTextDesc.getText());
                            tripDetail.setName("" + editTextTripName.getText());
                            tripDetail.setCurrPos(spinner.getSelectedItemPosition());
                            // Persons can only be replaced while the trip has no expenses
                            if (tripDetail.getAmount() == 0) {
                                TripPersonTableHandler tripPersonTableHandler = new TripPersonTableHandler(this);
                                // All of the trip's person rows are deleted and every person in
                                // arrayList is inserted again, so removals, edits and admin
                                // changes all take effect together.
                                tripPersonTableHandler.deleteAll(tripDetail.getId());

                                for (Person person : arrayList) {
                                    try {
                                        dataTableHandler.insert(person.getName().toLowerCase(Locale.ENGLISH), DataTableHandler.TYPE_NAME);
                                        dataTableHandler.insert(person.getEmail().toLowerCase(Locale.ENGLISH), DataTableHandler.TYPE_EMAIL);
                                        dataTableHandler.insert(person.getMobile().toLowerCase(Locale.ENGLISH), DataTableHandler.TYPE_PHONE);
                                    } catch (Exception e) {
                                    }
                                    tripPersonTableHandler.insert(tripDetail.getId(),
                                            person.getName().toLowerCase(Locale.ENGLISH),
                                            person.getMobile().toLowerCase(Locale.ENGLISH),
                                            person.getEmail().toLowerCase(Locale.ENGLISH), person.getDepositAmt(), person.getAdmin());
                                }
                            }
                            Utils.deleteImage(this, tripDetail.getId());
                            // The launching intent is reused as the result, carrying the updated
                            // trip under "trip_detail" for the caller to refresh from.
                            Intent intent = getIntent();
                            intent.putExtra("trip_detail", tripDetail);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                } else {
                    txtErrorPerson.setText(getString(R.string.msg_plz_select_one_person_for_admin));
                    txtErrorPerson.setVisibility(View.VISIBLE);
                    tvNote.setVisibility(View.GONE);
                }
            } else {
                txtErrorPerson.setText(getString(R.string.error_plz_add_person));
                txtErrorPerson.setVisibility(View.VISIBLE);
                tvNote.setVisibility(View.GONE);
            }

        }

    }


    /**
     * Only the trip name is required, and whitespace-only text counts as empty. On failure the
     * field is focused and its error is shown; on success any earlier error is hidden.
     */
    private boolean validateFormAndShowError() {
        if (editTextTripName.getText().toString().trim().equals("")) {
            editTextTripName.requestFocus();
            txtErrorTripName.setText(getString(R.string.error_plz_enter_name));
            txtErrorTripName.setVisibility(View.VISIBLE);
            return false;
        } else {
            txtErrorTripName.setVisibility(View.GONE);
        }

        return true;
    }

    // Returns true when the form holds unsaved changes
    private boolean hasUnsavedChanges() {
        // For a new trip, any non-blank name or description, or any person in the list, counts as
        // a change. For an existing trip, name, description, date text and currency are compared;
        // text is compared case-insensitively, so a case-only edit is not a change, and the person
        // list is not compared.
        if (tripDetail == null) {
            if (!editTextTripName.getText().toString().trim().equals("")) return true;
            if (!editTextDesc.getText().toString().trim().equals("")) return true;
            if (arrayList.size() > 0) return true;
        } else {
            if (!editTextTripName.getText().toString().equalsIgnoreCase(tripDetail.getName()))
                return true;
            if (!editTextDesc.getText().toString().equalsIgnoreCase(tripDetail.getDesc()))
                return true;
            if (!textViewdate.getText().toString().equalsIgnoreCase(tripDetail.getDate()))
                return true;
            if (spinner.getSelectedItemPosition() != tripDetail.getCurrPos())
                return true;
        }

        return false;
    }


    /**
     * Confirmation is asked only when hasUnsavedChanges reports changes; otherwise the activity closes
     * at once. Cancelling the dialog keeps it open.
     */
    public void exit() {
        if (hasUnsavedChanges()) {
            Utils.showYesNoDialog(CreateNewTripActivity.this, getString(R.string.exit), getString(R.string.msg_are_u_sure_to_exit), new DialogListener() {
                @Override
                public void onButtonClick() {
                    finish();
                }
            }, null);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same confirmation path as the toolbar Up button.
        exit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow enabled in onCreate arrives as android.R.id.home and is routed through
        // exit.
        if (id == android.R.id.home) {
            exit();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void setListData() {
        // A non-empty list clears the "add a person" error; an empty list leaves the error as it
        // is.
        if (arrayList.size() > 0) {
            txtErrorPerson.setVisibility(View.GONE);
        }
        // The list is sorted by name ignoring case, so a person added or renamed moves to its
        // sorted index, and any row position taken before this call may now point at someone else.
        Collections.sort(arrayList, new Comparator<Person>() {
            @Override
            public int compare(Person lhs, Person rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
        if (myAdapter == null) {
            myAdapter = new AddPersonListAdapter(CreateNewTripActivity.this, arrayList);
            listViewPerson.setAdapter(myAdapter);
        } else {
            myAdapter.notifyDataSetChanged();
        }
        // In edit mode, a trip with any amount hides the person card so persons cannot be changed;
        // this matches onDoneClick, which only rewrites persons when the amount is 0. Edit mode
        // relies on tripDetail being non-null here.
        if (isFromCurrList && tripDetail.getAmount() > 0) {
            cardPerson.setVisibility(View.GONE);
        } else {
            cardPerson.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the add/edit person dialog. In edit mode the original name is the key: the first
     * person whose name matches it, ignoring case, is updated. A deposit of 0 leaves the amount
     * field blank, while 250.0 shows as "250.0".
     */
    private void addEditPer(final String name, String email, String mobile, float amount, boolean isEdit) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        // Only the inflated content uses the DialogBaseTheme wrapper; the builder itself is
        // created on the activity.
        Context context = new ContextThemeWrapper(this, R.style.DialogBaseTheme);

        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.dialog_add_person, null);
        builder.setView(promptsView);

        final AutoCompleteTextView editTextName = promptsView.findViewById(R.id.editTextName);
        final AutoCompleteTextView editTextPhone = promptsView.findViewById(R.id.editTextPhone);
        final AutoCompleteTextView editTextEmail = promptsView.findViewById(R.id.editTextEmail);
        final AutoCompleteTextView editTextAmt = promptsView.findViewById(R.id.editTextAmt);
        final TextView txtErrorName = promptsView.findViewById(R.id.txtErrorName);
        editTextName.addTextChangedListener(new ErrorTextWatcher(txtErrorName, true));

        if (arrayListAllName != null) {
            ArrayAdapter adapter = new ArrayAdapter(this, R.layout.textview, arrayListAllName);
            editTextName.setAdapter(adapter);
        }
        if (arrayListAllMobile != null) {
            ArrayAdapter adapter = new ArrayAdapter(this, R.layout.textview, arrayListAllMobile);
            editTextPhone.setAdapter(adapter);
        }
        if (arrayListAllEmail != null) {
            ArrayAdapter adapter = new ArrayAdapter(this, R.layout.textview, arrayListAllEmail);
            editTextEmail.setAdapter(adapter);
        }
        editTextName.setText(name);
        editTextName.setSelection(editTextName.getText().length());
        editTextEmail.setText(email);
        editTextPhone.setText(mobile);
        if (amount != 0) {
            editTextAmt.setText("" + amount);
        }
        // The positive button gets an empty listener so that it exists; its real handler is
        // attached after show, because AlertDialog creates its buttons only when shown.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNegativeButton(getString(R.string.cancel), null);
        final AlertDialog dialog = builder.create();
        if (!isEdit) {
            dialog.setTitle(getString(R.string.add_person));
        } else {
            dialog.setTitle(getString(R.string.edit_person));
        }

        dialog.show();

        // Replace the default handler so the dialog stays open on validation errors
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank name keeps the dialog open with an error. A duplicate name, checked by
                // Utils.isPersonAlreadyExist (in edit mode it is also given the original name),
                // keeps it open with the already-added message.
                if (!editTextName.getText().toString().trim().equals("")) {
                    if (isEdit) {
                        if (!Utils.isPersonAlreadyExist(arrayList, editTextName.getText().toString(), name)) {
                            for (Person person : arrayList) {
                                if (person.getName().equalsIgnoreCase(name)) {
                                    person.setName("" + editTextName.getText());
                                    person.setMobile("" + editTextPhone.getText());
                                    person.setEmail("" + editTextEmail.getText());
                                    // A blank amount leaves the deposit unchanged, so in edit mode
                                    // clearing the field keeps the earlier deposit.
                                    if (!editTextAmt.getText().toString().trim().equals("")) {
                                        person.setDepositAmt(Float.parseFloat("" + editTextAmt.getText()));
                                    }
                                    break;
                                }
                            }
                            // The list is re-sorted because a rename can change this person's
                            // position; the keyboard is hidden before the dialog closes.
                            setListData();
                            Utils.hideKeyboard(CreateNewTripActivity.this, editTextName);
                            dialog.dismiss();
                        } else {
                            txtErrorName.setVisibility(View.VISIBLE);
                            txtErrorName.setText(getString(R.string.msg_this_person_already_added));
                        }
                    } else {
                        if (!Utils.isPersonAlreadyExist(arrayList, editTextName.getText().toString())) {
                            Person person = new Person();
                            person.setName("" + editTextName.getText());
                            person.setMobile("" + editTextPhone.getText());
                            person.setEmail("" + editTextEmail.getText());
                            if (!editTextAmt.getText().toString().trim().equals("")) {
                                person.setDepositAmt(Float.parseFloat("" + editTextAmt.getText()));
                            }
                            // New persons are added without setting an admin flag; an admin is
                            // chosen later by tapping a row.
                            arrayList.add(person);
                            setListData();
                            Utils.hideKeyboard(CreateNewTripActivity.this, editTextName);
                            dialog.dismiss();
                        } else {
                            txtErrorName.setVisibility(View.VISIBLE);
                            txtErrorName.setText(getString(R.string.msg_this_person_already_added));
                        }
                    }
                } else {
                    txtErrorName.setVisibility(View.VISIBLE);
                    txtErrorName.setText(getString(R.string.plz_enter_name));

                }
            }
        });
    }


    /**
     * Shows an Edit/Delete menu for the person at position, placed under the anchor view; the
     * make-admin entry is hidden because tapping a row already picks the admin.
     */
    public void initiatePopupWindow(View anchorView, final int position) {
        try {
            //Inflate the view from a predefined XML layout
            View layout = LayoutInflater.from(this).inflate(R.layout.menu_edit_delete, null);
            TextView tvEdit = layout.findViewById(R.id.tv_edit);
            TextView tvDelete = layout.findViewById(R.id.tv_delete);
            TextView tvMakeAdmin = layout.findViewById(R.id.tv_make_admin);
            tvMakeAdmin.setVisibility(View.GONE);
            layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Creating the PopupWindow
            final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            Rect location = Utils.locateView(anchorView);

            // Show the popup just below the anchor view
            popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, location.left, location.bottom);
            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // position was fixed when the popup was created and is used as an index only
                    // now, when Edit is tapped.
                    Person person = arrayList.get(position);
                    addEditPer(person.getName(), person.getEmail(), person.getMobile(), person.getDepositAmt(), true);
                }
            });

            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // The name and admin flag are read before any removal, so the confirmation
                    // message and the later note check both refer to the person being deleted.
                    final String name = arrayList.get(position).getName();
                    final int admin = arrayList.get(position).getAdmin();
                    String message = String.format(getString(R.string.msg_are_u_sure_to_delete_person), "<b>" + name + "</b>");
                    Utils.showYesNoDialog(CreateNewTripActivity.this, getString(R.string.delete), message, new DialogListener() {
                        @Override
                        public void onButtonClick() {
                            arrayList.remove(position);
                            setListData();
                            // The admin note is hidden when the removed person was the admin or
                            // the list is now empty; with no persons left, the person error is
                            // hidden too, because setListData does not clear it for an empty list.
                            if (admin == 1 || arrayList.size() == 0) {
                                tvNote.setVisibility(View.GONE);
                            }
                            if (arrayList.size() == 0) {
                                txtErrorPerson.setVisibility(View.GONE);
                            }
                        }
                    }, null);

                }
            });
        } catch (Exception e) {
            // If building or showing the popup fails, the stack trace is printed and no menu
            // appears.
            e.printStackTrace();
        }
    }
}
