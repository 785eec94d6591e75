/*
 * Keeps one row per trip in TripDetailTable and reads and writes it through short-lived SQLite
 * connections from DataBaseHelper, each opened and closed inside a single method. Trips are
 * identified by a caller-supplied _id string; one update overload only changes the current-trip
 * flag, the other rewrites the editable fields. getAllSavedList joins TripExpTable to attach each
 * trip's expense total, and delete clears rows with the same id from TripExpTable and
 * TripPersonTable as well, so those tables are tied to this one by that id. Errors are printed and
 * become -1, false, null or an empty list.
 */
package com.ellarex.tripexpmanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ellarex.tripexpmanager.constant.Constants;
import com.ellarex.tripexpmanager.model.TripDetail;
import com.ellarex.tripexpmanager.util.Utils;

import java.util.ArrayList;

public class TripDetailTableHandler {
    public static final String TABLE_NAME = "TripDetailTable";

    // columns
    public static final String TABLE_COLUMNS[] = {
            "_id", //0
            "trip_name", //1
            "date", //2
            "places", //3
            "desc", //4
            "is_current_trip", //5
            "trip_curr", //6
            "date_value", //7
    };

    /**
     * _id carries no PRIMARY KEY or UNIQUE constraint, so the table itself accepts two rows with
     * the same id; isAnyTripWithThisId can be used to check for an existing one.
     */
    public static final String CREATE_QUERY = "CREATE TABLE " + TripDetailTableHandler.TABLE_NAME + " ("
            + TripDetailTableHandler.TABLE_COLUMNS[0] + " TEXT,"
            + TripDetailTableHandler.TABLE_COLUMNS[1] + " TEXT,"
            + TripDetailTableHandler.TABLE_COLUMNS[2] + " TEXT,"
            + TripDetailTableHandler.TABLE_COLUMNS[3] + " TEXT,"
            + TripDetailTableHandler.TABLE_COLUMNS[4] + " TEXT, "
            + TripDetailTableHandler.TABLE_COLUMNS[5] + " NUMBER , "
            + TripDetailTableHandler.TABLE_COLUMNS[6] + " NUMBER , "
            + TripDetailTableHandler.TABLE_COLUMNS[7] + " NUMBER"
            + ");";

    private DataBaseHelper dataBaseHelper;

    public TripDetailTableHandler(Context context) {
        dataBaseHelper = new DataBaseHelper(context);
    }

    /**
     * isCurrentTrip is written to is_current_trip (index 5) and currpos to trip_curr (index 6).
     * Only the trip name passes through Utils.formatText.
     */
    public long insert(String id, String tripname, String date, String place, String desc, int currpos, boolean isCurrentTrip, long dateValue) {
        ContentValues values;
        SQLiteDatabase db = null;
        long rowInserted = -1;
        try {
            values = new ContentValues();
            values.put(TABLE_COLUMNS[0], id);
            values.put(TABLE_COLUMNS[1], Utils.formatText(tripname));
            values.put(TABLE_COLUMNS[2], date);
            values.put(TABLE_COLUMNS[3], place);
            values.put(TABLE_COLUMNS[4], desc);
            values.put(TABLE_COLUMNS[6], currpos);
            // ContentValues stores the boolean as 1 or 0, which getAllSavedList later compares
            // with its int argument.
            values.put(TABLE_COLUMNS[5], isCurrentTrip);
            values.put(TABLE_COLUMNS[7], dateValue);
            db = dataBaseHelper.getWritableDatabase();
            rowInserted = db.insert(TABLE_NAME, null, values);
            // Closed here on success; the finally block closes it only when an exception happened
            // before this line.
            db.close(); // Closing database connection
            if (rowInserted != -1) {
                Log.i("TripExpManager", "Data successfully inserted into TripDetailTable");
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

    /**
     * Changes only is_current_trip on every row with this id; the count is logged, not returned.
     */
    public void update(String id, boolean isCurrent) {
        ContentValues values;
        int count = 0;
        SQLiteDatabase db = null;
        try {
            values = new ContentValues();
            values.put(TABLE_COLUMNS[5], isCurrent);
            db = dataBaseHelper.getWritableDatabase();
            count = db.update(TABLE_NAME, values, TABLE_COLUMNS[0] + "=?", new String[]{id});
            Log.i("TripExpManager", "row updated: " + count);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Rewrites every column except _id and is_current_trip; unlike insert, tripname is stored
     * without Utils.formatText.
     */
    public void update(String id, String tripname, String place, String desc, String date, int currpos, long datevalue) {
        ContentValues values;
        int count = 0;
        SQLiteDatabase db = null;
        try {
            values = new ContentValues();
            values.put(TABLE_COLUMNS[1], tripname);
            values.put(TABLE_COLUMNS[3], place);
            values.put(TABLE_COLUMNS[4], desc);
            values.put(TABLE_COLUMNS[2], date);
            values.put(TABLE_COLUMNS[6], currpos);
            values.put(TABLE_COLUMNS[7], datevalue);
            db = dataBaseHelper.getWritableDatabase();
            count = db.update(TABLE_NAME, values, TABLE_COLUMNS[0] + "=?", new String[]{id});
            Log.i("TripExpManager", "row updated: " + count);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    public boolean isAnyTripWithThisId(String tripId) {
        SQLiteDatabase db = null;
        String selectQuery = "SELECT " + TABLE_COLUMNS[0] + " FROM "
                + TABLE_NAME + " WHERE " + TABLE_COLUMNS[0] + "=?";
        Cursor cursor = null;
        try {
            db = dataBaseHelper.getWritableDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{tripId});
            // Any matching row counts; the selected column is fetched only to test for existence.
            if (cursor != null && cursor.getCount() > 0) {
                return true;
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

        // Also reached when the query throws, so a failure looks the same as a missing id.
        return false;
    }

    public TripDetail getTripDetail(String tripId) {
        SQLiteDatabase db = null;
        TripDetail tripDetail;
        String selectQuery = "SELECT * FROM "
                + TABLE_NAME + " WHERE " + TABLE_COLUMNS[0] + "=?";
        Cursor cursor = null;
        try {
            db = dataBaseHelper.getWritableDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{tripId});
            // With no matching row moveToFirst returns false and the next getString throws, which
            // the catch turns into a null result. is_current_trip and the total are not read here,
            // so those fields are left unset on the returned object.
            cursor.moveToFirst();
            tripDetail = new TripDetail();
            tripDetail.setName(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[1])));
            tripDetail.setDesc(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[4])));
            tripDetail.setDate(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[2])));
            tripDetail.setPlaces(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[3])));
            tripDetail.setId(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[0])));
            tripDetail.setCurrPos(cursor.getInt(cursor.getColumnIndex(TABLE_COLUMNS[6])));
            tripDetail.setDateValue(cursor.getLong(cursor.getColumnIndex(TABLE_COLUMNS[7])));
            return tripDetail;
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

        return null;
    }

    /**
     * The LEFT JOIN keeps trips that have no expenses. For those, e.id_trip is NULL, the CASE
     * yields 0, and total is 0 rather than NULL. Example: expenses of 10 and 5.5 give a total of
     * 15.5. Rows are filtered by comparing is_current_trip with isCurrentTrip, and grouped one row per
     * trip id.
     */
    public ArrayList<TripDetail> getAllSavedList(int isCurrentTrip) {
        // isCurrentTrip is inserted as a quoted literal such as '1'; the numeric affinity of
        // is_current_trip makes it equal the stored integer 1. GROUP BY the trip id folds all
        // expense rows of one trip into a single row, and t.* then comes from that one trip.
        String selectQuery = "SELECT t.*, "
                + "SUM( CASE WHEN e.id_trip = t." + TripDetailTableHandler.TABLE_COLUMNS[0] + " THEN e.amt ELSE 0 END) AS total "
                + "FROM " + TABLE_NAME + " t "
                + "LEFT JOIN TripExpTable e "
                + "ON t." + TABLE_COLUMNS[0] + "=e.id_trip  WHERE t." + TABLE_COLUMNS[5] + "='" + isCurrentTrip + "' GROUP By t." + TABLE_COLUMNS[0];

        ArrayList<TripDetail> tripList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dataBaseHelper.getWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            // Because of the LEFT JOIN a trip without expenses still yields a row, so the count is
            // 0 only when no trip has the requested flag.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    TripDetail tripDetail = new TripDetail();
                    tripDetail.setName(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[1])));
                    tripDetail.setDesc(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[4])));
                    // Only this list path reformats the stored date with Constants.DATE_FORMAT_3;
                    // getTripDetail returns the date as stored.
                    tripDetail.setDate(Utils.formatDate(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[2])), Constants.DATE_FORMAT_3));
                    tripDetail.setPlaces(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[3])));
                    tripDetail.setId(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[0])));
                    // Read by the alias given in the query and stored as a float, which keeps
                    // fractions such as 0.5 but can round very large sums.
                    tripDetail.setAmount(cursor.getFloat(cursor.getColumnIndex("total")));
                    tripDetail.setCurrPos(cursor.getInt(cursor.getColumnIndex(TABLE_COLUMNS[6])));
                    tripDetail.setDateValue(cursor.getLong(cursor.getColumnIndex(TABLE_COLUMNS[7])));
                    tripList.add(tripDetail);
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

        return tripList;
    }

    public void delete(String id) {
        SQLiteDatabase db = null;
        try {
            db = dataBaseHelper.getWritableDatabase();
            // Deleting the single trip file
            int tripCount = db.delete(TABLE_NAME, TABLE_COLUMNS[0] + "=?", new String[]{id});
            // Deleting all the exp related to this trip
            int expCount = db.delete("TripExpTable", "id_trip=?", new String[]{id});
            // now deleting person file
            int personCount = db.delete("TripPersonTable", "_id=?", new String[]{id});

            // Counts are only logged; the method returns nothing, so callers cannot tell whether a
            // trip with this id existed.
            Log.i("TripExpManager", "row deleted: " + tripCount + " " + expCount + " " + personCount);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }
}
