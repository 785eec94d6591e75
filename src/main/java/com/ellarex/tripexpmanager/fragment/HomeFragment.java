/*
 * Shows the current trips in a grid and lets the user sort, search and open them, with daily and
 * per-trip backups tied to loading and trip results. getData hands Utils.fetchData a listener: its
 * fetchData step reloads and sorts arrayList through getListData and may start backups, and its
 * doAfterFetchData step binds the list or shows the empty view. The static sortBy drives the sort
 * comparator; the sort popup changes it and the comparator saves it to the "settings" preferences
 * for onCreate to read back. Search suggestions are cursors built from arrayList, and picking a
 * suggestion or a grid cell opens CurrentTripActivity for a result. That result triggers a reload
 * and a backup or backup-record removal.
 */
package com.ellarex.tripexpmanager.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;

import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.activity.BaseActivity;
import com.ellarex.tripexpmanager.activity.CurrentTripActivity;
import com.ellarex.tripexpmanager.activity.HomeActivity;
import com.ellarex.tripexpmanager.adapter.HomeListAdapter;
import com.ellarex.tripexpmanager.constant.Constants;
import com.ellarex.tripexpmanager.db.BackupTableHandler;
import com.ellarex.tripexpmanager.db.TripDetailTableHandler;
import com.ellarex.tripexpmanager.listener.DataFetchListener;
import com.ellarex.tripexpmanager.model.TripDetail;
import com.ellarex.tripexpmanager.util.NetworkUtils;
import com.ellarex.tripexpmanager.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Pattern;

public class HomeFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {

    /**
     * Identifies CurrentTripActivity results in onActivityResult; listItemClick uses it for every
     * launch.
     */
    public static final int REQUEST_CODE_OPEN_TRIP = 1001;
    /**
     * CursorAdapter needs a column named _id, so each suggestion row carries a 1-based position
     * there, the trip name for display, and the trip id that onSuggestionClick matches against
     * arrayList.
     */
    private static final String[] COLUMNS = {
            BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            "id"};
    /**
     * Static, so the chosen order is shared by all instances and outlives a recreated fragment in
     * the same process; onCreate overwrites this initial value from preferences.
     */
    private static int sortBy = Constants.SORT_BY_DATE_A;
    private GridView listView;
    private HomeListAdapter adapter;
    /**
     * Replaced, not updated, on each getListData call; grid clicks, search, suggestions and
     * backups all read whichever list is current.
     */
    private ArrayList<TripDetail> arrayList;
    private View progressBar, noTripFound;
    private SearchView searchView;
    /**
     * Rebuilt by filterList on each query change, so it always holds the cursor for the latest
     * typed text.
     */
    private SuggestionsAdapter mSuggestionsAdapter;
    /**
     * Kept so onSuggestionClick can collapse the search action view after a pick.
     */
    private MenuItem menuItem;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The preference default is SORT_BY_AMOUNT_A, which differs from the field initializer, so
        // a first run starts with the amount order.
        sortBy = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("sort", Constants.SORT_BY_AMOUNT_A);
        // Loading starts before any view exists; doAfterFetchData checks isAdded and only touches
        // views when the fragment is attached.
        getData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        noTripFound = rootView.findViewById(R.id.noTripFound);

        listView = rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Closes the activity's open FAB menu first so it is not left expanded behind the
                // opened trip.
                if (((HomeActivity) getActivity()).isFabOpen)
                    ((HomeActivity) getActivity()).animateFAB();

                // The cell's image is passed on as the shared element for the scene transition in
                // listItemClick.
                View childView = view.findViewById(R.id.imageView);

                listItemClick(arrayList.get(position), childView);
            }
        });

        return rootView;
    }

    public void notifyData() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Called at creation, after each sort choice and after a trip returns a result, so arrayList
     * and the grid always reflect the database plus the current sortBy.
     */
    public void getData() {
        Utils.fetchData(getActivity(), new DataFetchListener() {
            @Override
            public void fetchData() {
                // The database is asked for current trips (1); the displayed order comes only from
                // the in-memory sort below, which uses sortBy.
                getListData(1);
                // Back up data
                backupTripData();
            }

            @Override
            public void doAfterFetchData() {
                try {
                    // Skips view work when the fragment is no longer attached.
                    if (HomeFragment.this.isAdded()) {
                        if (arrayList != null && arrayList.size() > 0) {
                            noTripFound.setVisibility(View.GONE);
                            // The first non-empty load creates the adapter; later loads hand the
                            // new list to it and refresh.
                            if (adapter == null) {
                                adapter = new HomeListAdapter(HomeFragment.this.getActivity(), arrayList);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.setList(arrayList);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // Dropping the adapter clears the grid and makes the next non-empty
                            // load build a fresh one.
                            adapter = null;
                            listView.setAdapter(adapter);
                            noTripFound.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads trips filtered by the given flag and sorts them in place by sortBy.
     */
    private void getListData(int isCurrentTrip) {
        TripDetailTableHandler handler = new TripDetailTableHandler(getActivity());
        arrayList = handler.getAllSavedList(isCurrentTrip);
        // The comparator writes sortBy to preferences on each comparison it makes, which is how a
        // sort choice survives a restart.
        Collections.sort(arrayList, (tripDetail, t1) -> {

            Activity activity = getActivity();
            if (activity != null) {
                SharedPreferences.Editor editor = activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                editor.putInt("sort", sortBy);
                editor.apply();

                // Trip dates must be in the dd-MMM-yyyy form with English month abbreviations to
                // be parsed.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                // Date orders parse both dates; name orders use case-sensitive String.compareTo;
                // for amounts the negated compare in SORT_BY_AMOUNT_A puts larger amounts first
                // and SORT_BY_AMOUNT_D puts smaller first.
                if (sortBy == Constants.SORT_BY_DATE_A) {
                    try {
                        return sdf.parse(tripDetail.getDate()).compareTo(sdf.parse(t1.getDate()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (sortBy == Constants.SORT_BY_DATE_D) {
                    try {
                        return sdf.parse(t1.getDate()).compareTo(sdf.parse(tripDetail.getDate()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (sortBy == Constants.SORT_BY_AMOUNT_A)
                    return -Float.compare(tripDetail.getAmount(), t1.getAmount());
                else if (sortBy == Constants.SORT_BY_AMOUNT_D)
                    return Float.compare(tripDetail.getAmount(), t1.getAmount());
                else if (sortBy == Constants.SORT_BY_NAME_A)
                    return tripDetail.getName().compareTo(t1.getName());
                else if (sortBy == Constants.SORT_BY_NAME_D)
                    return t1.getName().compareTo(tripDetail.getName());
            }

            // Reached when the fragment has no activity, when a date fails to parse, or for an
            // unknown sortBy, so those pairs count as equal.
            return 0;
        });
    }

    /**
     * Gives the index of the sort popup item to check; getItem uses it directly, so this order
     * must match the item order in the sort menu, and unknown values fall back to the first item.
     */
    private int getSortSelectedPos() {
        if (sortBy == Constants.SORT_BY_NAME_A)
            return 0;
        else if (sortBy == Constants.SORT_BY_NAME_D)
            return 1;
        else if (sortBy == Constants.SORT_BY_DATE_A)
            return 2;
        else if (sortBy == Constants.SORT_BY_DATE_D)
            return 3;
        else if (sortBy == Constants.SORT_BY_AMOUNT_A)
            return 4;
        else if (sortBy == Constants.SORT_BY_AMOUNT_D)
            return 5;
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Nothing to do here; the SearchView set up in onCreateOptionsMenu handles search, and
            // returning true marks the item handled.
            case R.id.actionSearch:
                break;

            case R.id.actionSort:
                // The themed wrapper applies the PopupMenu style, and the popup is anchored to the
                // activity's view with id view.
                ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R.style.PopupMenu);
                PopupMenu popup = new PopupMenu(wrapper, getActivity().findViewById(R.id.view));
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_sort, popup.getMenu());
                // Marks the current order so the user sees which sort is active.
                popup.getMenu().getItem(getSortSelectedPos()).setChecked(true);
                popup.show();
                // Every choice follows the same steps: set sortBy, reload and re-sort through
                // getData, then close the FAB menu if it is open.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.actionSortAZ:
                                sortBy = Constants.SORT_BY_NAME_A;
                                // List data
                                getData();
                                if (((HomeActivity) getActivity()).isFabOpen)
                                    ((HomeActivity) getActivity()).animateFAB();
                                break;

                            case R.id.actionSortZA:
                                sortBy = Constants.SORT_BY_NAME_D;
                                // List data
                                getData();
                                if (((HomeActivity) getActivity()).isFabOpen)
                                    ((HomeActivity) getActivity()).animateFAB();
                                break;

                            case R.id.actionSortDateAcc:
                                sortBy = Constants.SORT_BY_DATE_A;
                                // List data
                                getData();
                                if (((HomeActivity) getActivity()).isFabOpen)
                                    ((HomeActivity) getActivity()).animateFAB();
                                break;

                            case R.id.actionSortDateDec:
                                sortBy = Constants.SORT_BY_DATE_D;
                                // List data
                                getData();
                                if (((HomeActivity) getActivity()).isFabOpen)
                                    ((HomeActivity) getActivity()).animateFAB();
                                break;

                            case R.id.actionSortAmountAcc:
                                sortBy = Constants.SORT_BY_AMOUNT_A;
                                // List data
                                getData();
                                if (((HomeActivity) getActivity()).isFabOpen)
                                    ((HomeActivity) getActivity()).animateFAB();
                                break;

                            case R.id.actionSortAmountDec:
                                sortBy = Constants.SORT_BY_AMOUNT_D;
                                // List data
                                getData();
                                if (((HomeActivity) getActivity()).isFabOpen)
                                    ((HomeActivity) getActivity()).animateFAB();
                                break;
                        }
                        return true;
                    }
                });
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Runs from the fetchData step of getData; it needs a network and at most one pass per day,
     * and each trip is backed up only when BackupTableHandler reports it needs one.
     */
    private void backupTripData() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
            // 0 means never backed up, and 0 is below now minus one day, so the first call with a
            // network always passes.
            long lastBackup = sharedPreferences.getLong("last_backup", 0);
            // Back up at most once a day
            if (lastBackup < (System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)) {
                // The time is saved before the backup starts, so one that later fails is not tried
                // again until a day has passed.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("last_backup", System.currentTimeMillis());
                editor.apply();
                Utils.fetchData(getActivity(), new DataFetchListener() {
                    @Override
                    public void fetchData() {
                        BackupTableHandler handler = new BackupTableHandler(getActivity());
                        // Reads the arrayList field when this step runs, which may be a newer list
                        // than the one loaded with it.
                        if (arrayList != null) {
                            for (TripDetail tripDetail : arrayList) {
                                if (handler.isBackupRequired(tripDetail.getId())) {
                                    // The name plus the trip id keeps file names distinct for
                                    // trips that share a name.
                                    String fileName = tripDetail.getName() + "_" + tripDetail.getId() + ".xls";
                                    NetworkUtils.startBackupFile(getActivity(), fileName);
                                    // Recording the time lets isBackupRequired judge this trip on
                                    // later passes.
                                    handler.insert(tripDetail.getId(), System.currentTimeMillis());
                                }
                            }
                        }
                    }

                    @Override
                    public void doAfterFetchData() {

                    }
                });
            }
        }
    }

    /**
     * Rebuilds the suggestion cursor from trips whose names contain the trimmed query, ignoring
     * case in English locale rules.
     */
    private void filterList(String newText) {
        final MatrixCursor newCursor = new MatrixCursor(COLUMNS);

        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                // An empty or blank query is contained in every name, so it lists all trips.
                if (arrayList.get(i).getName().toLowerCase(Locale.ENGLISH).contains(newText.trim().toLowerCase(Locale.ENGLISH))) {
                    // Each row holds the 1-based list position as _id, the name shown, and the
                    // trip id used on click.
                    newCursor.addRow(new String[]{"" + (i + 1), arrayList.get(i).getName(), arrayList.get(i).getId()});
                }
            }

            // Suggestions use the action bar's themed context so the dropdown matches its styling;
            // when arrayList is null the previous adapter is kept.
            ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
            mSuggestionsAdapter = new SuggestionsAdapter(actionBar.getThemedContext(), newCursor, newText);
            searchView.setSuggestionsAdapter(mSuggestionsAdapter);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView's default action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Every keystroke replaces the suggestion adapter.
        filterList(s);
        return true;
    }

    // Highlights the matched query text inside the suggestion
    private String getTxt(String suggestion, String query) {
        try {
            // Pattern.quote makes the query match literally, (?i) ignores case, and $1 keeps the
            // original casing; for suggestion Goa Trip and query go the result is Goa Trip with Go
            // wrapped in bold colour tags, and any regex error returns the suggestion unchanged.
            suggestion = suggestion.replaceAll("(?i)(" + Pattern.quote(query) + ")", "<b><font color='#4285F4'>$1</font></b>");
        } catch (Exception ignored) {
        }

        return suggestion;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // Returning true means the SearchView does not put the selected suggestion's text into the
        // query field.
        return true;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // Gets the clicked row's cursor and reads the trip id from the id column.
        final Cursor cursor = (Cursor) mSuggestionsAdapter.getItem(position);
        // Matches by id rather than the _id position, since the position is only valid for the
        // list that built the cursor.
        String tripId = cursor.getString(cursor.getColumnIndex("id"));

        for (TripDetail tripDetail : arrayList) {
            if (tripDetail.getId().equals(tripId)) {
                if (((HomeActivity) getActivity()).isFabOpen)
                    ((HomeActivity) getActivity()).animateFAB();

                Utils.hideKeyboard(getActivity(), searchView);

                listItemClick(tripDetail, null);
                break;
            }
        }
        // Collapses the search view whether or not a matching trip was found.
        MenuItemCompat.collapseActionView(menuItem);
        return true;
    }

    /**
     * Inflates one dropdown row per cursor row and shows the trip name with the matched text
     * highlighted.
     */
    private class SuggestionsAdapter extends CursorAdapter {

        String query;

        public SuggestionsAdapter(Context context, Cursor cursor, String query) {
            // Flag 0 sets no auto-requery or content observers; the cursor is fixed and filterList
            // replaces the whole adapter instead.
            super(context, cursor, 0);
            this.query = query;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.view_search_dropdown, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView tv = view.findViewById(android.R.id.text1);
            String txt = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
            // The query saved at construction picks the highlight, and Html.fromHtml turns
            // getTxt's tags into styled text.
            tv.setText(Html.fromHtml(HomeFragment.this.getTxt(txt, query)));
        }
    }

    /**
     * Opens CurrentTripActivity for a result; a given view becomes the shared element of a scene
     * transition, and null opens it without one.
     */
    public void listItemClick(TripDetail tripDetail, @Nullable View record) {
        Intent intent = new Intent(getActivity(), CurrentTripActivity.class);
        // Passes the whole TripDetail so the opened screen needs no lookup; the flag marks the
        // launch as coming from this home list.
        intent.putExtra("is_from_saved_list", false);
        intent.putExtra("trip_detail", tripDetail);
        // Scene transitions need API level 16 or higher; older devices and calls without a view
        // start plainly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (record != null) {
                String transitionName = getString(R.string.home);
                // The transition name comes from the home string resource, so the opened screen
                // must use the same name for the animation to pair up.
                ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                        record,   // Starting view
                        transitionName
                );

                startActivityForResult(intent, REQUEST_CODE_OPEN_TRIP, transitionActivityOptions.toBundle());
            } else {
                startActivityForResult(intent, REQUEST_CODE_OPEN_TRIP);
            }
        } else {
            startActivityForResult(intent, REQUEST_CODE_OPEN_TRIP);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The search item's action view must be a SearchView, or the cast below fails.
        inflater.inflate(R.menu.menu_home, menu);
        // Get the SearchView
        menuItem = menu.findItem(R.id.actionSearch);
        searchView = (SearchView) menu.findItem(R.id.actionSearch).getActionView();
        searchView.setQueryHint(getString(R.string.search_trip));

        // The sort item is hidden while search is expanded and shown again when it collapses.
        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.actionSearch), new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                menu.findItem(R.id.actionSort).setVisible(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                menu.findItem(R.id.actionSort).setVisible(true);
                return true;
            }
        });

        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(HomeFragment.this);

        // The first menu build offers all trips as suggestions; if arrayList is still null, no
        // adapter is made and null is set below.
        if (mSuggestionsAdapter == null) {
            final MatrixCursor cursor = new MatrixCursor(COLUMNS);
            if (arrayList != null) {
                for (int i = 0; i < arrayList.size(); i++)
                    cursor.addRow(new String[]{"" + (i + 1), arrayList.get(i).getName(), arrayList.get(i).getId()});

                mSuggestionsAdapter = new SuggestionsAdapter(((BaseActivity) getActivity()).getSupportActionBar().getThemedContext(), cursor, searchView.getQuery().toString());
            }
        }
        // A rebuilt menu gets whichever adapter already exists, so earlier filtering carries over.
        searchView.setSuggestionsAdapter(mSuggestionsAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled trip screen changes nothing here.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_CODE_OPEN_TRIP:
                if (null != data) {
                    // Reloads first so the grid shows the returned trip's edits or removal, then
                    // handles backup bookkeeping.
                    getData();

                    String tripId = data.getStringExtra("trip_id");
                    String fileName = data.getStringExtra("file_name");
                    boolean isDeleted = data.getBooleanExtra("is_deleted", false);

                    BackupTableHandler handler = new BackupTableHandler(getActivity());
                    // A deleted trip loses its backup record; otherwise a non-empty file name
                    // starts a backup of that file and records the time.
                    if (isDeleted) {
                        handler.delete(tripId);
                    } else if (fileName != null && !fileName.isEmpty()) {
                        // Records the trip as backed up now, so the next daily pass can skip it.
                        NetworkUtils.startBackupFile(getActivity(), fileName);
                        handler.insert(tripId, System.currentTimeMillis());
                    }

                }
                break;
        }
    }
}
