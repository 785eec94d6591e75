/*
 * Shows the saved expense categories as a list sorted without regard to case, and lets the user
 * add, rename and delete them. The names are loaded once from DataTableHandler in onCreateView and
 * kept in arrayList. Every change writes to the database and to arrayList, then setListData
 * re-sorts the list and builds a new adapter. The adapter is handed this fragment, and
 * initiatePopupWindow takes a row position to offer edit or delete; edit and the toolbar Add
 * action both go through addEditCat. onCreateView must run before any popup or dialog, since it
 * sets listView, dataTableHandler and arrayList.
 */
package com.ellarex.tripexpmanager.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ellarex.tripexpmanager.ErrorTextWatcher;
import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.adapter.CategoryListAdapter;
import com.ellarex.tripexpmanager.db.DataTableHandler;
import com.ellarex.tripexpmanager.listener.DialogListener;
import com.ellarex.tripexpmanager.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CategoryFragment extends Fragment {
    /**
     * Category names in display order; setListData sorts this list in place, so a row position in
     * the list view is also an index here.
     */
    private ArrayList<String> arrayList;
    private ListView listView;
    private DataTableHandler dataTableHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add its Add action to the toolbar and hide search and sort.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // findItem returns null when an id is absent, so the menu must contain both the search and
        // the sort item for this to run.
        MenuItem item = menu.findItem(R.id.actionSearch);
        item.setVisible(false);

        MenuItem item1 = menu.findItem(R.id.actionSort);
        item1.setVisible(false);
    }

    public static CategoryFragment newInstance() {
        return new CategoryFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_category_list, container, false);
        listView = rootView.findViewById(R.id.listView);

        //get all category (type is 3) from data base
        dataTableHandler = new DataTableHandler(getActivity());
        // TYPE_CATEGORY selects the category rows of the shared data table.
        arrayList = dataTableHandler.getAllList(DataTableHandler.TYPE_CATEGORY);

        //set data in list
        setListData();

        return rootView;
    }

    /**
     * Shows an edit/delete popup for the category at pos, placed from the rectangle of the tapped
     * view v. pos indexes arrayList as last sorted by setListData, so it matches the right name
     * only until the list changes.
     */
    public void initiatePopupWindow(View v, final int pos) {
        try {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            final View layout = inflater.inflate(R.layout.menu_edit_delete, null);

            TextView btnEdit = layout.findViewById(R.id.tv_edit);
            TextView btnDelete = layout.findViewById(R.id.tv_delete);

            layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // WRAP_CONTENT sizes the popup to its two options; the final true makes it focusable,
            // so it takes key input such as back to close.
            final PopupWindow pw = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            Rect rc = Utils.locateView(v);
            // When locateView gives no rectangle the popup is not shown, though the listeners
            // below are still attached.
            if (rc != null) {
                // Show anchored to the clicked view
                pw.showAtLocation(v, Gravity.START | Gravity.TOP, rc.left, rc.bottom);
            }

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                    // Passing isEdit true makes addEditCat rename this name rather than add a new
                    // one.
                    String name = arrayList.get(pos);
                    addEditCat(name, true);
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                // Kept as fields of the listener because the inner DialogListener can only read
                // captured locals that are final; data carries the name into it.
                String msg, title, data;

                @Override
                public void onClick(View v) {
                    pw.dismiss();
                    data = arrayList.get(pos);
                    // The name is wrapped in bold tags before it is put into the confirmation
                    // text.
                    msg = String.format(getString(R.string.msg_are_u_sure_to_delete_category), "<b>" + data + "</b>");
                    title = getString(R.string.delete);
                    Utils.showYesNoDialog(getActivity(), title, msg, new DialogListener() {
                        @Override
                        public void onButtonClick() {
                            // Runs only when the user confirms: the row leaves the database first,
                            // then arrayList at the same index, and the list is re-sorted and
                            // redrawn.
                            dataTableHandler.delete(data, DataTableHandler.TYPE_CATEGORY);
                            arrayList.remove(pos);
                            setListData();//To refresh the UI
                            Toast.makeText(getActivity(), getString(R.string.msg_category_deleted), Toast.LENGTH_SHORT).show();
                        }
                    }, null);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts arrayList ignoring case, so [beta, Alpha, gamma] becomes [Alpha, beta, gamma], then
     * sets a new adapter so the view shows that order.
     */
    private void setListData() {
        Collections.sort(arrayList, new Comparator<String>() {
            @Override
            public int compare(String str1, String str2) {
                return str1.compareToIgnoreCase(str2);
            }
        });
        listView.setAdapter(new CategoryListAdapter(getActivity(), arrayList, this));
    }

    /**
     * Opens the add or edit dialog prefilled with s; with isEdit false, s is empty. Validation
     * runs in a listener put on the OK button after show, which replaces the default handler that
     * would close the dialog, so an error leaves the dialog open with txtError shown.
     */
    private void addEditCat(final String s, final boolean isEdit) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(getActivity(), R.style.DialogBaseTheme));
        View layout = inflater.inflate(R.layout.dialog_add_category, null);
        alertDialog.setView(layout);

        final EditText editTextName = layout.findViewById(R.id.editTextName);
        final TextView txtError = layout.findViewById(R.id.txtErrorName);
        editTextName.addTextChangedListener(new ErrorTextWatcher(txtError));
        editTextName.setText(s);
        // Puts the cursor after the prefilled name.
        editTextName.setSelection(s.length());
        if (isEdit) {
            alertDialog.setTitle("Edit Category");
        } else {
            alertDialog.setTitle("Add New Category");
        }
        // An empty handler still makes the builder create a positive button; its real behaviour is
        // set once the dialog exists.
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setNegativeButton(getString(R.string.cancel), null);

        final AlertDialog dialog = alertDialog.create();
        dialog.show();
        // getButton returns the button only after show, which is why this step comes last.
        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input made only of spaces counts as empty.
                if (!editTextName.getText().toString().trim().equals("")) {
                    if (isEdit) {
                        //edit category
                        for (final String name : arrayList) {
                            if (name.equalsIgnoreCase(s)) {
                                // The duplicate check is given the old name s as well as the list
                                // and the new text.
                                if (!Utils.isCategoryAlreadyExist(arrayList, editTextName.getText().toString(), s)) {
                                    // The database and the list both receive the formatText
                                    // version, as insert stores it.
                                    dataTableHandler.update(Utils.formatText(editTextName.getText() + ""), DataTableHandler.TYPE_CATEGORY, name);
                                    // Removes the old name and adds the new one; setListData then
                                    // moves it to its sorted place.
                                    arrayList.remove(name);
                                    arrayList.add(Utils.formatText(editTextName.getText() + ""));
                                    setListData();
                                    Toast.makeText(getActivity(), getString(R.string.msg_category_updated), Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                } else {
                                    txtError.setText(getString(R.string.msg_this_category_already_added));
                                    txtError.setVisibility(View.VISIBLE);
                                }
                                break;
                            }
                        }
                    } else {
                        //add new category
                        if (!Utils.isCategoryAlreadyExist(arrayList, editTextName.getText().toString())) {
                            String newCat = editTextName.getText() + "";
                            arrayList.add(Utils.formatText(newCat));
                            setListData();
                            // The list gets the formatText version of the name while insert is
                            // given the text as typed.
                            dataTableHandler.insert(newCat, DataTableHandler.TYPE_CATEGORY);
                            Toast.makeText(getActivity(), getString(R.string.msg_category_added), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        } else {
                            txtError.setText(getString(R.string.msg_this_category_already_added));
                            txtError.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    txtError.setText(getString(R.string.plz_enter_category_name));
                    txtError.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Opens the add dialog with an empty name.
     */
    public void addNewCategory() {
        addEditCat("", false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_add_cat, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only actionAdd is handled here; the call still goes on to super.
        if (item.getItemId() == R.id.actionAdd) {
            addNewCategory();
        }

        return super.onOptionsItemSelected(item);
    }
}
