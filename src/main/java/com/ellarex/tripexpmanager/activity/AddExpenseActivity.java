package com.ellarex.tripexpmanager.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ellarex.tripexpmanager.ErrorTextWatcher;
import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.adapter.CategoryAdapter;
import com.ellarex.tripexpmanager.adapter.CurrencyAdapter;
import com.ellarex.tripexpmanager.adapter.SharebyAdapter;
import com.ellarex.tripexpmanager.constant.Constants;
import com.ellarex.tripexpmanager.db.ConversionTableHandler;
import com.ellarex.tripexpmanager.db.DataTableHandler;
import com.ellarex.tripexpmanager.db.TripExpTableHandler;
import com.ellarex.tripexpmanager.db.TripPersonTableHandler;
import com.ellarex.tripexpmanager.model.Conversion;
import com.ellarex.tripexpmanager.model.ExpDetail;
import com.ellarex.tripexpmanager.model.Person;
import com.ellarex.tripexpmanager.model.TripDetail;
import com.ellarex.tripexpmanager.util.CurrencyID;
import com.ellarex.tripexpmanager.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Adds an expense to the trip in "trip_detail", paid by the person at "position" of the trip's
 * person list sorted by name, or edits the "exp_detail" passed in. The amount is stored in the
 * trip currency; an expense in another currency also keeps its rate and currency in
 * ConversionTableHandler under the expense id. A save returns RESULT_OK with the trip_detail.
 */
public class AddExpenseActivity extends AppCompatActivity implements View.OnClickListener {

    private TripDetail tripDetail;
    private ExpDetail expDetail;
    private AutoCompleteTextView editTextDesc;
    private EditText editTextAmount, editTextRate;
    private TextView textViewDate, textViewRate;
    private TextView txtErrorDesc, txtErrorAmount, txtErrorRate, txtErrorCategory, txtErrorShareBy;
    private View layoutRate;
    private Spinner spinnerCategory, spinnerPaidBy, spinnerShareBy, spinnerCurrency;
    /**
     * Row 0 of each spinner array is its header, so a person or category at index i of the sorted
     * list is row i + 1.
     */
    private String[] categories, paidBy, shareBy;
    private ArrayList<String> personNames;
    private ArrayList<String> personShareBySelected = new ArrayList<>();
    private ArrayList<String> itemNames;
    /**
     * Currency index the amount is entered in; the trip's own unless another one is chosen.
     */
    private int currPos;
    private int dateFormat;
    private TripExpTableHandler tripExpTableHandler;
    private ConversionTableHandler conversionTableHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_expense);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tripDetail = getIntent().getParcelableExtra("trip_detail");
        // Present only when the expense list opened this screen to edit an expense.
        expDetail = getIntent().getParcelableExtra("exp_detail");
        getSupportActionBar().setTitle(getString(expDetail == null ? R.string.add_exp_title : R.string.add_exp_edit_title));
        getSupportActionBar().setSubtitle(tripDetail.getName());

        SharedPreferences sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        // Dates are shown and read back in this format, so both must use the same value.
        dateFormat = sharedPreferences.getInt("date_format", Constants.DATE_FORMAT_3);

        tripExpTableHandler = new TripExpTableHandler(this);
        conversionTableHandler = new ConversionTableHandler(this);

        editTextDesc = findViewById(R.id.edtDesc);
        editTextAmount = findViewById(R.id.edtAmount);
        editTextRate = findViewById(R.id.edtRate);
        textViewDate = findViewById(R.id.textViewDateValue);
        textViewRate = findViewById(R.id.textViewRate);
        layoutRate = findViewById(R.id.layoutRate);
        txtErrorDesc = findViewById(R.id.txtErrorDesc);
        txtErrorAmount = findViewById(R.id.txtErrorAmount);
        txtErrorRate = findViewById(R.id.txtErrorRate);
        txtErrorCategory = findViewById(R.id.txtErrorCategory);
        txtErrorShareBy = findViewById(R.id.txtErrorShareBy);
        spinnerCategory = findViewById(R.id.spinnerCategory);
        spinnerPaidBy = findViewById(R.id.spinnerPaidBy);
        spinnerShareBy = findViewById(R.id.spinnerShareBy);
        spinnerCurrency = findViewById(R.id.spinnerCurrency);

        editTextDesc.addTextChangedListener(new ErrorTextWatcher(txtErrorDesc, true));
        editTextAmount.addTextChangedListener(new ErrorTextWatcher(txtErrorAmount, true));
        editTextRate.addTextChangedListener(new ErrorTextWatcher(txtErrorRate, true));
        textViewDate.setOnClickListener(this);

        setCategoryList();
        setPersonList();
        setDescription();
        setCurrency();

        if (expDetail == null) {
            // A new expense starts on the date of the trip's last expense, else today; the payer
            // is the person whose row was tapped, and everyone shares it.
            ExpDetail lastRecord = tripExpTableHandler.getLastRecord(tripDetail.getId());
            String date = lastRecord != null ? lastRecord.getDate() : Utils.getCurrDate();
            textViewDate.setText(Utils.formatDate(date, dateFormat));
            int position = getIntent().getIntExtra("position", 0);
            if (position + 1 < paidBy.length) {
                spinnerPaidBy.setSelection(position + 1);
            }
            personShareBySelected.addAll(personNames);
        } else {
            setExpDetail();
        }
    }

    /**
     * Categories are kept sorted case-insensitively, as on the category screen. An edited
     * expense's category is listed even if it has been deleted since.
     */
    private void setCategoryList() {
        ArrayList<String> categoryList = new DataTableHandler(this).getAllList(DataTableHandler.TYPE_CATEGORY);
        if (expDetail != null && expDetail.getCategory() != null && indexOf(categoryList, expDetail.getCategory()) == -1) {
            categoryList.add(expDetail.getCategory());
        }
        Collections.sort(categoryList, new Comparator<String>() {
            @Override
            public int compare(String str1, String str2) {
                return str1.compareToIgnoreCase(str2);
            }
        });
        categories = new String[categoryList.size() + 1];
        categories[0] = getString(R.string.add_exp_select_category);
        for (int i = 0; i < categoryList.size(); i++) {
            categories[i + 1] = categoryList.get(i);
        }
        spinnerCategory.setAdapter(new CategoryAdapter(this, R.layout.spinner_category, categories, false));
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    txtErrorCategory.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Persons are sorted by name ignoring case, the same order as the trip screen's list, so the
     * "position" extra indexes this list.
     */
    private void setPersonList() {
        ArrayList<Person> personList = new TripPersonTableHandler(this).getPersonsData(tripDetail.getId());
        if (personList == null) {
            personList = new ArrayList<>();
        }
        Collections.sort(personList, new Comparator<Person>() {
            @Override
            public int compare(Person person1, Person person2) {
                return person1.getName().compareToIgnoreCase(person2.getName());
            }
        });
        personNames = new ArrayList<>();
        paidBy = new String[personList.size() + 1];
        shareBy = new String[personList.size() + 1];
        paidBy[0] = getString(R.string.expense_by);
        shareBy[0] = getString(R.string.share_by);
        for (int i = 0; i < personList.size(); i++) {
            personNames.add(personList.get(i).getName());
            paidBy[i + 1] = personList.get(i).getName();
            shareBy[i + 1] = personList.get(i).getName();
        }
        spinnerPaidBy.setAdapter(new CategoryAdapter(this, R.layout.spinner_category, paidBy, true));
        // The adapter's checkboxes add to and remove from personShareBySelected directly.
        spinnerShareBy.setAdapter(new SharebyAdapter(this, R.layout.spinner_category, shareBy, personShareBySelected));
    }

    /**
     * Suggests every description stored before. Whenever the text equals one of them, by a picked
     * suggestion or by typing, the category last used with it is selected.
     */
    private void setDescription() {
        itemNames = tripExpTableHandler.getAllItemName();
        editTextDesc.setAdapter(new ArrayAdapter<>(this, R.layout.textview, itemNames));
        editTextDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int index = indexOf(itemNames, s.toString().trim());
                if (index != -1) {
                    setCategory(tripExpTableHandler.getCategory(itemNames.get(index)));
                }
            }
        });
    }

    private void setCategory(String category) {
        int index = indexOf(categories, category);
        if (index > 0) {
            spinnerCategory.setSelection(index);
        }
    }

    /**
     * The spinner starts at the trip currency, or at an edited expense's own currency. Choosing
     * another currency empties the rate and fills in the last stored rate when it was for that
     * currency.
     */
    private void setCurrency() {
        spinnerCurrency.setAdapter(new CurrencyAdapter(this, R.layout.textview));
        currPos = tripDetail.getCurrPos();
        if (expDetail != null && expDetail.value > 0) {
            currPos = expDetail.curr;
        }
        spinnerCurrency.setSelection(currPos);
        setRateView();
        spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first call after setSelection reports the starting currency and changes
                // nothing.
                if (position != currPos) {
                    currPos = position;
                    editTextRate.setText("");
                    setRateView();
                    Conversion conversion = conversionTableHandler.getLastConversionRate();
                    if (conversion != null && conversion.curr == currPos && currPos != tripDetail.getCurrPos()) {
                        editTextRate.setText("" + conversion.value);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The rate reads as 1 unit of the chosen currency in the trip currency, e.g. 1 USD = 83 INR.
     */
    private void setRateView() {
        if (currPos == tripDetail.getCurrPos()) {
            layoutRate.setVisibility(View.GONE);
            txtErrorRate.setVisibility(View.GONE);
        } else {
            textViewRate.setText(String.format(getString(R.string.add_exp_rate),
                    CurrencyID.currencyCode[currPos], CurrencyID.currencyCode[tripDetail.getCurrPos()]));
            layoutRate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the form from the edited expense. An amount in another currency is shown in that
     * currency: the stored amount divided by the rate.
     */
    private void setExpDetail() {
        editTextDesc.setText(expDetail.getDesc());
        editTextDesc.setSelection(editTextDesc.getText().length());
        // Set after the description, whose watcher may have selected the category last used
        // with it.
        setCategory(expDetail.getCategory());
        textViewDate.setText(Utils.formatDate(expDetail.getDate(), dateFormat));
        int index = indexOf(paidBy, expDetail.getExpenseBy());
        spinnerPaidBy.setSelection(index > 0 ? index : Math.min(1, paidBy.length - 1));

        String stored = expDetail.getShareBy(personNames.size());
        if (stored == null || stored.equalsIgnoreCase("all")) {
            personShareBySelected.addAll(personNames);
        } else {
            for (String name : stored.split(",")) {
                int i = indexOf(personNames, name.trim());
                if (i != -1 && !personShareBySelected.contains(personNames.get(i))) {
                    personShareBySelected.add(personNames.get(i));
                }
            }
        }

        float amount = expDetail.getAmount();
        if (expDetail.value > 0) {
            float rate = expDetail.value;
            Conversion conversion = conversionTableHandler.getRate(expDetail.getId());
            if (conversion != null && conversion.value > 0) {
                rate = conversion.value;
            }
            editTextRate.setText("" + rate);
            // Rounded to two decimals, so 832 / 83.2 shows 10.0 rather than float noise.
            amount = (float) (Math.round(amount / rate * 100.0) / 100.0);
        }
        editTextAmount.setText("" + amount);
    }

    /**
     * Case-insensitive; -1 when absent or name is null.
     */
    private int indexOf(ArrayList<String> list, String name) {
        if (name != null) {
            for (int i = 0; i < list.size(); i++) {
                if (name.equalsIgnoreCase(list.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    private int indexOf(String[] array, String name) {
        if (name != null) {
            for (int i = 0; i < array.length; i++) {
                if (name.equalsIgnoreCase(array[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewDateValue:
                // As on the trip screen, the picker opens on today's date.
                final Calendar c = Calendar.getInstance();
                Context context = this;
                if (Utils.isBrokenSamsungDevice()) {
                    context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        context,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                textViewDate.setText(Utils.formatDate(Utils.getCurrDate(year, monthOfYear, dayOfMonth), dateFormat));
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
        }
    }

    /**
     * A positive number, or -1 for empty or unreadable text.
     */
    private float getNumber(EditText editText) {
        try {
            float number = Float.parseFloat(editText.getText().toString().trim());
            if (number > 0) {
                return number;
            }
        } catch (NumberFormatException e) {
        }
        return -1;
    }

    /**
     * Every check runs, so all missing fields show their error at once.
     */
    private boolean validateFormAndShowError() {
        boolean isValid = true;
        if (editTextDesc.getText().toString().trim().equals("")) {
            txtErrorDesc.setText(getString(R.string.error_plz_enter_desc));
            txtErrorDesc.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (getNumber(editTextAmount) == -1) {
            txtErrorAmount.setText(getString(R.string.add_exp_error_amount));
            txtErrorAmount.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (currPos != tripDetail.getCurrPos() && getNumber(editTextRate) == -1) {
            txtErrorRate.setText(getString(R.string.add_exp_error_rate));
            txtErrorRate.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (spinnerCategory.getSelectedItemPosition() <= 0) {
            txtErrorCategory.setText(getString(R.string.add_exp_error_category));
            txtErrorCategory.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (personShareBySelected.isEmpty()) {
            txtErrorShareBy.setText(getString(R.string.add_exp_error_share_by));
            txtErrorShareBy.setVisibility(View.VISIBLE);
            isValid = false;
        } else {
            txtErrorShareBy.setVisibility(View.GONE);
        }
        return isValid;
    }

    /**
     * "all" when every person shares, else the chosen names in list order joined by commas, e.g.
     * "Ana,Ben".
     */
    private String getShareBy() {
        String names = "";
        int count = 0;
        for (String name : personNames) {
            if (personShareBySelected.contains(name)) {
                names += (count == 0 ? "" : ",") + name;
                count++;
            }
        }
        return count == personNames.size() ? "all" : names;
    }

    private void saveExpense() {
        if (!validateFormAndShowError()) {
            return;
        }
        String desc = editTextDesc.getText().toString().trim();
        float amount = getNumber(editTextAmount);
        float rate = 0;
        // The stored amount is in the trip currency: the amount entered times the rate.
        if (currPos != tripDetail.getCurrPos()) {
            rate = getNumber(editTextRate);
            amount = amount * rate;
        }
        String category = categories[spinnerCategory.getSelectedItemPosition()];
        String expenseBy = paidBy[spinnerPaidBy.getSelectedItemPosition()];
        String date = Utils.formatDateForDataBase(textViewDate.getText().toString(), dateFormat);
        String id;
        if (expDetail == null) {
            id = Utils.getUniqueId("EXP");
            tripExpTableHandler.insert(id, tripDetail.getId(), date, expenseBy, desc, amount, category, getShareBy(),
                    System.currentTimeMillis());
        } else {
            id = expDetail.getId();
            // insert formats the description itself and update does not, so it is formatted here
            // to store both the same way.
            tripExpTableHandler.update(id, tripDetail.getId(), date, expenseBy, Utils.formatText(desc), amount, category,
                    getShareBy(), expDetail.getDateValue());
        }
        // An expense in the trip currency keeps no conversion row.
        if (rate > 0) {
            conversionTableHandler.insert(id, rate, currPos);
        } else if (expDetail != null) {
            conversionTableHandler.delete(id);
        }
        Intent intent = getIntent();
        intent.putExtra("trip_detail", tripDetail);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_expense, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionSave:
                saveExpense();
                return true;
            case android.R.id.home:
                // Up leaves without saving, as Back does.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
