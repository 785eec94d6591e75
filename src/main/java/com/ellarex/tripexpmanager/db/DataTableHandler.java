/*
 * Stores named values in a two-column SQLite table keyed by the pair of name and type, so the same
 * text can exist once for each type. Each method opens its own writable database through
 * DataBaseHelper, runs one statement, and closes the connection in finally, so no connection is
 * held between calls. CREATE_QUERY builds the table from TABLE_COLUMNS, and the TYPE_ constants
 * are the values kept in the type column. Failures are printed and swallowed, so callers get -1, 0
 * or an empty list instead of an exception.
 */
package com.ellarex.tripexpmanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ellarex.tripexpmanager.util.Utils;

import java.util.ArrayList;

public class DataTableHandler {
    //table name
    public static final String TABLE_NAME = "DataTable";
    // columns
    public static final String TABLE_COLUMNS[] = {
            "name", //0
            "type", //1
    };

    /**
     * Type codes stored in the type column; for example getAllList(TYPE_EMAIL) returns only the
     * names stored with type 1.
     */
    public static final int TYPE_NAME = 0;
    public static final int TYPE_EMAIL = 1;
    public static final int TYPE_PHONE = 2;
    public static final int TYPE_CATEGORY = 3;

    /**
     * The composite primary key rejects a second row with the same name and type, so insert
     * returns -1 for such a duplicate instead of adding a row.
     */
    public static final String CREATE_QUERY = "CREATE TABLE " + DataTableHandler.TABLE_NAME + " ("
            + DataTableHandler.TABLE_COLUMNS[0] + " TEXT,"
            + DataTableHandler.TABLE_COLUMNS[1] + " NUMBER" +
            ", PRIMARY KEY(" + DataTableHandler.TABLE_COLUMNS[0] + "," + DataTableHandler.TABLE_COLUMNS[1] + ")" +
            ");";

    private DataBaseHelper dataBaseHelper;

    public DataTableHandler(Context context) {
        dataBaseHelper = new DataBaseHelper(context);
    }

    public long insert(String name, int type) {
        ContentValues values;
        SQLiteDatabase db = null;
        long rowInserted = -1;
        try {
            values = new ContentValues();
            // Only insert passes the name through Utils.formatText; update stores newName exactly
            // as given.
            values.put(TABLE_COLUMNS[0], Utils.formatText(name));
            values.put(TABLE_COLUMNS[1], type);
            db = dataBaseHelper.getWritableDatabase();
            rowInserted = db.insert(TABLE_NAME, null, values);
            // Closed here on success, so the finally block finds it closed and only closes it when
            // an exception left it open.
            db.close(); // Closing database connection
            if (rowInserted != -1) {
                Log.i("TripExpManager", "Data successfully inserted into DataTable");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return rowInserted;
    }

    public int update(String newName, int type, String oldName) {
        ContentValues values;
        int count = 0;
        SQLiteDatabase db = null;
        try {
            values = new ContentValues();
            values.put(TABLE_COLUMNS[0], newName);
            values.put(TABLE_COLUMNS[1], type);
            db = dataBaseHelper.getWritableDatabase();
            // The row is matched by its old name and the same type, so a name never moves to
            // another type; if the new pair already exists the constraint error is caught and
            // count stays 0.
            count = db.update(TABLE_NAME, values, TABLE_COLUMNS[0] + "=? AND " + TABLE_COLUMNS[1] + "=?", new String[]{oldName, String.valueOf(type)});
            if (count != 0)
                Log.i("TripExpManager", "Data updated successfully into DataTable no of row updated: " + count);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return count;
    }

    public void delete(String name, int type) {
        int count;
        SQLiteDatabase db = null;
        try {
            db = dataBaseHelper.getWritableDatabase();
            count = db.delete(DataTableHandler.TABLE_NAME, DataTableHandler.TABLE_COLUMNS[0] + "=? AND " + TABLE_COLUMNS[1] + "=?", new String[]{name, String.valueOf(type)});
            if (count != 0)
                Log.i("TripExpManager", "Data deleted  successfully from DataTable no of row updated: " + count);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }

        }

    }

    public ArrayList<String> getAllList(int type) {
        // type is written as a quoted literal such as '2'; the column's numeric affinity turns it
        // into 2 for the comparison, so rows stored as integers still match.
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + TABLE_COLUMNS[1] + "='" + type + "'";
        ArrayList<String> nameList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dataBaseHelper.getWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            // The count check guards the do-while, which reads a row before testing moveToNext and
            // would fail on an empty cursor.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String name = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[0]));
                    nameList.add(name);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }

        }

        // Empty when nothing matches or when the query fails.
        return nameList;
    }

}
