/*
 * Runs the settings screen: choosing a currency, turning Google Drive backup on or off, importing
 * from Drive, showing app info and opening the privacy page. The screen reads and writes the
 * "settings" preferences. The stored currency position is kept in the currency field and is
 * compared with the spinner to decide when the save button is shown. The backup switch is checked
 * when a non-empty "name" preference exists. Turning the switch off signs out and clears that
 * name, and turning it on goes through BaseActivity.signIn. An imported spreadsheet is written to
 * the trip, expense and person tables, and the user is asked first before an existing trip is
 * replaced.
 */
package com.ellarex.tripexpmanager.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.activity.BaseActivity;
import com.ellarex.tripexpmanager.activity.HomeActivity;
import com.ellarex.tripexpmanager.adapter.CurrencyAdapter;
import com.ellarex.tripexpmanager.db.TripDetailTableHandler;
import com.ellarex.tripexpmanager.db.TripExpTableHandler;
import com.ellarex.tripexpmanager.db.TripPersonTableHandler;
import com.ellarex.tripexpmanager.listener.DialogListener;
import com.ellarex.tripexpmanager.listener.ImportListener;
import com.ellarex.tripexpmanager.model.ExpDetail;
import com.ellarex.tripexpmanager.model.Person;
import com.ellarex.tripexpmanager.model.TripDetail;
import com.ellarex.tripexpmanager.util.Crashlytics;
import com.ellarex.tripexpmanager.util.ExcelUtils;
import com.ellarex.tripexpmanager.util.Utils;

import java.util.ArrayList;

public class SettingsFragment extends Fragment implements View.OnClickListener {

	private View save;
	private Switch switchGoogleBackup;
	/**
	 * Currency position as last saved; the spinner's selection is compared against it to show or
	 * hide the save button, and it is updated only when a change is confirmed.
	 */
	private int currency;
	private Spinner spinner;
	private SharedPreferences sharedPreferences;

	public SettingsFragment() {
		
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this call the fragment's onPrepareOptionsMenu would not be invoked.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Hides the activity's search and sort actions while this screen is shown.
		MenuItem actionSearch = menu.findItem(R.id.actionSearch);
		actionSearch.setVisible(false);
		
		MenuItem actionSort = menu.findItem(R.id.actionSort);
		actionSort.setVisible(false);
	}
	
	/**
	 * Use this factory method to create a new instance of this fragment.
	 *
	 * @return A new instance of fragment SettingsFragment.
	 */
	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		final View view = inflater.inflate(R.layout.activity_settings, container, false);



		// Every clickable row routes to onClick below, which switches on the view id.
		view.findViewById(R.id.layoutImport).setOnClickListener(this);
		view.findViewById(R.id.layoutGoogleBackup).setOnClickListener(this);

		view.findViewById(R.id.layoutInfo).setOnClickListener(this);
		view.findViewById(R.id.layoutPrivacy).setOnClickListener(this);

		save = view.findViewById(R.id.tv_save);
		save.setOnClickListener(this);
		
		switchGoogleBackup = view.findViewById(R.id.switchGoogleBackup);
		
		spinner = view.findViewById(R.id.spinnerCurrency);
		spinner.setAdapter(new CurrencyAdapter(getActivity(), R.layout.textview));

		sharedPreferences = getActivity().getSharedPreferences("settings", BaseActivity.MODE_PRIVATE);
		// With no stored value, position 0 is selected.
		currency = sharedPreferences.getInt("currency", 0);
		spinner.setSelection(currency);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// The save button tracks whether the selection differs from the stored value: with
				// 3 stored, choosing 5 shows it and going back to 3 hides it.
				if(position != currency)
				{
					save.setVisibility(View.VISIBLE);
				}
				else
				{
					save.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		SharedPreferences spf = getActivity().getSharedPreferences("settings", BaseActivity.MODE_PRIVATE);
		String nameStr = spf.getString("name", null);

		// A stored, non-empty name is taken as the sign that Drive backup is on.
		if(nameStr != null && !nameStr.isEmpty()) {
			switchGoogleBackup.setChecked(true);
		}


		return view;	
	}

	public void refreshData() {
		// If this is called before onCreateView, the switch is still null; the exception is caught
		// and printed instead of thrown.
		try {
			switchGoogleBackup.setChecked(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void signOut() {

		Utils.showYesNoDialog(getActivity(), "Disable Google Drive Backup",
				"Do you want to sign out from google drive?", new DialogListener() {
					@Override
					public void onButtonClick() {

						// Putting a null string removes the "name" key, so on the next load
						// onCreateView leaves the switch unchecked.
						SharedPreferences spf = getActivity().getSharedPreferences("settings", BaseActivity.MODE_PRIVATE);
						SharedPreferences.Editor editor = spf.edit();
						editor.putString("name", null);
						editor.apply();

						switchGoogleBackup.setChecked(false);

						((HomeActivity)getActivity()).setName(null, null);
						
						// A client is built with the Drive app-data scope and signed out; the
						// completion callback does nothing.
						GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata")).build();
						GoogleSignInClient signInClient = GoogleSignIn.getClient(getActivity(), signInOptions);
						signInClient.signOut().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
							@Override
							public void onComplete(@NonNull Task<Void> task) {
							}
						});

					}
				}, null);

	}
	 
	/**
	 * Links startActivityForResult in showFileChooser to the matching branch in onActivityResult.
	 */
	private final int REQUEST_CODE_SELECT_FILE = 1111;
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) 
		{
			case R.id.layoutImport:
				
				// Import is allowed only while the backup switch is on; otherwise a toast asks the
				// user to enable Drive backup.
				if (switchGoogleBackup.isChecked())
				((BaseActivity)getActivity()).query();
				
				else
				Toast.makeText(getActivity(), getString(R.string.plz_enable_drive_backup_msg), Toast.LENGTH_LONG).show();
				
			break;

		case R.id.layoutGoogleBackup:

			// The row acts as a toggle on the switch's current state: signing out asks for
			// confirmation first, and signing in is handled by the activity.
			if (switchGoogleBackup.isChecked()) {
				signOut();
			}
			else {
				((BaseActivity) getActivity()).signIn();
			}

			break;

		case R.id.layoutInfo:
			
			showInfo();
			
		break;

		case R.id.tv_save:

			saveData();
			break;

		case R.id.layoutPrivacy:

			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.app-vendor.example/trip_expense_manager/privacy_policy.html")));
			break;
		}
	}
	
	private void showFileChooser() 
	{
		// Asks for any file type that is stored locally, wrapped in a chooser; the picked file
		// comes back through onActivityResult.
		Intent target = new Intent(Intent.ACTION_GET_CONTENT);
		target.setType("*/*");
		target.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		// Create file chooser intent
		Intent intent = Intent.createChooser(target, getString(R.string.select_a_file_to_import));
		try 
		{
			startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
		} catch (ActivityNotFoundException e) 
		{
			// Thrown when no app can handle the request; it is logged and the user is asked to
			// install a file manager.
			Crashlytics.logException(e);
			
			Toast.makeText(getActivity(), getString(R.string.msg_install_file_manager), Toast.LENGTH_SHORT).show();
		}
	}

	public void saveData() {
			// A confirmation dialog is shown only when the spinner differs from the stored
			// currency.
			int selectedCurrency = spinner.getSelectedItemPosition();
			if(selectedCurrency != currency)
				showYesNoDialog(getString(R.string.save_changes), getString(R.string.msg_do_u_want_to_save_changes), selectedCurrency);
			else
				super.onDetach();
	}
	
	private void showInfo() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The info layout is inflated with the dialog theme and filled with the app version; its
		// close icon dismisses the dialog.
		View v = LayoutInflater.from(new ContextThemeWrapper(getActivity(), R.style.DialogBaseTheme)).inflate(R.layout.layout_info, null);
		builder.setView(v);

		TextView tv_version = v.findViewById(R.id.tv_version);
		tv_version.setText("Version " + Utils.getAppVersion(getActivity()));

		final AlertDialog dialog = builder.create();

		v.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	public void showYesNoDialog(String title, String msg, final int changedCurrency) 
	{
		// The confirm action persists the chosen position, while the cancel action leaves both the
		// preference and the spinner as they are.
		Utils.showYesNoDialog(getActivity(), title, msg, new DialogListener() {
			@Override
			public void onButtonClick() {

				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("currency", changedCurrency);
				editor.apply();

				// Updating the baseline makes later spinner changes compare against the newly
				// saved currency.
				currency = changedCurrency;

				save.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "Changes saved successfully.", Toast.LENGTH_SHORT).show();
			}
		}, new DialogListener() {
			@Override
			public void onButtonClick() {
			}
		});
				
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Cancelled or failed results return before any handling, including the super call.
		if (resultCode != BaseActivity.RESULT_OK) 
		{
            return;
        }
        switch (requestCode) 
        {
			case REQUEST_CODE_SELECT_FILE:
				try 
				{
					// Any failure during import is logged and reported with a toast rather than
					// thrown to the caller.
					importTripFile(data);
				}
				catch (Exception e) 
				{
					Crashlytics.logException(e);
					Toast.makeText(getActivity(), getString(R.string.error_in_importing_trip), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Import data from Excel file. 
	 * 
	 * @param data Intent object, data of file.
	 */
	private void importTripFile(Intent data) throws Exception
	{
		// ExcelUtils reads the chosen file's URI and hands the parsed expenses, persons and trip
		// details to the listener, which then writes them to the database.
		ExcelUtils.importExcelFile(getActivity(), data.getData(), new ImportListener() {
			@Override
			public void doAfterImport(final ArrayList<ExpDetail> arrayExps, final ArrayList<Person> arrayPerson, final TripDetail tripDetail) {

				final TripDetailTableHandler tripDetailTableHandler = new TripDetailTableHandler(getActivity());
				final TripExpTableHandler tripExpTableHandler = new TripExpTableHandler(getActivity());
				final TripPersonTableHandler tripPersonTableHandler = new TripPersonTableHandler(getActivity());

				// If the trip id already exists, the import waits for the user's answer; answering
				// no leaves the database unchanged.
				if (tripDetailTableHandler.isAnyTripWithThisId(tripDetail.getId())) {

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(getString(R.string.msg_do_u_want_to_replace));
					builder.setTitle(getString(R.string.msg_this_trip_already_exist));

					builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// The existing trip row is deleted before the insert, so the import
							// replaces it rather than adding a second row with the same id.
							tripDetailTableHandler.delete(tripDetail.getId());
							tripDetailTableHandler.insert(tripDetail.getId(), tripDetail.getName(), tripDetail.getDate(),
									tripDetail.getPlaces(), tripDetail.getDesc(), tripDetail.getCurrPos(), true, System.currentTimeMillis());
							// Expenses are inserted with the imported person count, and then the
							// persons are inserted under the same trip id.
							tripExpTableHandler.insertAll(arrayExps, tripDetail.getId(), arrayPerson.size());
							tripPersonTableHandler.insertAll(arrayPerson, tripDetail.getId());

							Utils.showErrorMessage(getActivity(), getString(R.string.msg_trip_imported_succ));
						}
					});
					builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				} else {
					// A new trip id is inserted directly, with the same three writes as the
					// replace path but no delete.
					tripDetailTableHandler.insert(tripDetail.getId(), tripDetail.getName(), tripDetail.getDate(),
							tripDetail.getPlaces(), tripDetail.getDesc(), tripDetail.getCurrPos(), true, System.currentTimeMillis());
					tripExpTableHandler.insertAll(arrayExps, tripDetail.getId(), arrayPerson.size());
					tripPersonTableHandler.insertAll(arrayPerson, tripDetail.getId());

					Utils.showErrorMessage(getActivity(), getString(R.string.msg_trip_imported_succ));
				}
			}
		});
	}
}
