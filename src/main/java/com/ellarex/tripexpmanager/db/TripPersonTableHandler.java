/*
 * Stores and reads the people attached to a trip in a SQLite table keyed by trip id plus person
 * name, one row per person with phone, email, an amount and an admin flag. Each public method gets
 * a database from DataBaseHelper and runs one statement. It then closes its cursor and database in
 * a finally block, so no connection is kept between calls. Reads return null rather than an empty
 * list when nothing matches or an exception is caught, and writes report failures only through
 * logs, printed stack traces, or insert's return value.
 */
package com.ellarex.tripexpmanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ellarex.tripexpmanager.model.Person;
import com.ellarex.tripexpmanager.util.Utils;

import java.util.ArrayList;

public class TripPersonTableHandler {
    private DataBaseHelper dataBaseHelper;
    public static final String TABLE_NAME = "TripPersonTable";
    /**
     * Index positions matter: insert, getPersons and getPersonsData refer to columns as
     * TABLE_COLUMNS[n], so reordering this array changes which value lands in which column.
     */
    public static final String[] TABLE_COLUMNS = {"_id", "person_name", "phone", "email", "amt", "admin"};
    /**
     * The composite primary key means one trip cannot hold two rows with the same person_name,
     * while the same name may appear under different trips.
     */
    public static final String CREATE_QUERY = "CREATE TABLE " + TABLE_NAME + " ("
            + TABLE_COLUMNS[0] + " TEXT,"
            + TABLE_COLUMNS[1] + " TEXT,"
            + TABLE_COLUMNS[2] + " TEXT, "
            + TABLE_COLUMNS[3] + " TEXT, "
            + TABLE_COLUMNS[4] + " NUMBER, "
            + TABLE_COLUMNS[5] + " NUMBER, "
            + " TEXT, PRIMARY KEY(" + TABLE_COLUMNS[0] + "," + TABLE_COLUMNS[1] + ")" + ");";

    public TripPersonTableHandler(Context context) {
        dataBaseHelper = new DataBaseHelper(context);
    }

    /**
     * Returns the new row id, or -1 if the insert fails or throws, for example when this trip
     * already has a person with the same formatted name.
     */
    public long insert(String tripId, String personName, String phone, String email, float depositAmt, int admin) {
        SQLiteDatabase db = null;
        long result = -1;
        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put(TABLE_COLUMNS[0], tripId);
            // Only the name passes through Utils.formatText before storage; update and delete
            // match person_name without it, so they need the name as stored, such as a value read
            // back by getPersons.
            values.put(TABLE_COLUMNS[1], Utils.formatText(personName));
            values.put(TABLE_COLUMNS[2], phone);
            values.put(TABLE_COLUMNS[3], email);
            values.put(TABLE_COLUMNS[4], depositAmt);
            values.put(TABLE_COLUMNS[5], admin);
            db = dataBaseHelper.getWritableDatabase();
            result = db.insert(TABLE_NAME, null, values);
            // Closing here and again in finally is guarded by isOpen, so the second close is
            // skipped on the normal path and only runs when an exception came before this line.
            db.close();
            if (result != -1) {
                Log.i("TripExpManager", "Data successfully inserted into " + TABLE_NAME);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
        return result;
    }

    /**
     * Each person is inserted through its own insert call, which opens and closes the database per
     * row; a row that fails leaves the others in place, and its -1 result is discarded here.
     */
    public void insertAll(ArrayList<Person> personList, String tripId) {
        for (Person person :
                personList) {
            String personName = person.getName();
            String email = person.getEmail();
            String phone = person.getMobile();
            float depositAmt = person.getDepositAmt();
            int admin = person.getAdmin();
            insert(tripId, personName, phone, email, depositAmt, admin);
        }
    }

    public ArrayList<Person> getPersonList(String tripId) {
        SQLiteDatabase db = null;
        Cursor cur = null;
        String select = null;
        try {
            // The trip id is bound twice, once in the CASE and once in WHERE. The LEFT JOIN pairs
            // every person of the trip with every expense row of the same trip, so each group's
            // SUM covers all of that trip's expenses: with expenses 10, 20 and 30, each person's
            // group sums to 60. A person in a trip with no expenses still appears, because the
            // CASE turns the join's NULL into 0. The SUM is aliased amt, the same name as the
            // stored column in p.*.
            select = "SELECT SUM(CASE WHEN e.id_trip=? THEN e.amt ELSE 0 END) AS amt, p.* FROM " +
                    "TripPersonTable p LEFT JOIN TripExpTable e ON " +
                    " p._id = e.id_trip WHERE p._id = ? " +
                    "GROUP BY p.person_name";
            Log.i("TripExpManager", "select: " + select);
            db = dataBaseHelper.getWritableDatabase();
            cur = db.rawQuery(select, new String[]{String.valueOf(tripId), String.valueOf(tripId)});
            // moveToFirst is called before the count check; on an empty result the do-while is
            // skipped and the method falls through to return null.
            cur.moveToFirst();
            if (cur.getCount() > 0) {
                ArrayList<Person> data = new ArrayList<>();
                do {
                    Person person = new Person();
                    person.setName(cur.getString(cur.getColumnIndex("person_name")));
                    person.setEmail(cur.getString(cur.getColumnIndex("email")));
                    person.setMobile(cur.getString(cur.getColumnIndex("phone")));
                    person.setDepositAmt(cur.getFloat(cur.getColumnIndex("amt")));
                    person.setAdmin(cur.getInt(cur.getColumnIndex("admin")));
                    data.add(person);
                } while (cur.moveToNext());
                return data;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            Log.i("TripExpManager", "finally");
            if (cur != null) {
                cur.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
        // Reached when no row matched or an exception was caught, so callers must handle null
        // rather than an empty list.
        return null;
    }

    public ArrayList<String> getPersons(String tripId) {
        ArrayList<String> data = null;
        SQLiteDatabase db = null;
        Cursor cur = null;
        // Names come back in whatever order SQLite returns them, since no ORDER BY is applied.
        String select = "SELECT person_name FROM " + TABLE_NAME + " WHERE _id=?";
        try {
            db = dataBaseHelper.getWritableDatabase();
            cur = db.rawQuery(select, new String[]{String.valueOf(tripId)});
            cur.moveToFirst();
            if (cur.getCount() > 0) {
                data = new ArrayList<>();
                do {
                    data.add(cur.getString(cur.getColumnIndex(TABLE_COLUMNS[1])));
                } while (cur.moveToNext());
                return data;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
        return null;
    }

    /**
     * Unlike getPersonList, this reads the stored amt column directly, so the amount is the value
     * saved by insert or update rather than a sum over expenses.
     */
    public ArrayList<Person> getPersonsData(String tripId) {
        SQLiteDatabase db = null;
        Cursor cur = null;
        String select = "SELECT * FROM " + TABLE_NAME
                + " WHERE _id=?";
        Log.i("TripExpManager", "select: " + select);

        try {
            db = dataBaseHelper.getWritableDatabase();
            cur = db.rawQuery(select, new String[]{String.valueOf(tripId)});
            cur.moveToFirst();
            Log.i("TripExpManager", "cur.getCount(): " + cur.getCount());
            if (cur.getCount() > 0) {
                ArrayList<Person> data = new ArrayList<>();
                do {
                    Person person = new Person();
                    person.setName(cur.getString(cur.getColumnIndex(TABLE_COLUMNS[1])));
                    person.setEmail(cur.getString(cur.getColumnIndex(TABLE_COLUMNS[3])));
                    person.setMobile(cur.getString(cur.getColumnIndex(TABLE_COLUMNS[2])));
                    person.setDepositAmt(cur.getFloat(cur.getColumnIndex(TABLE_COLUMNS[4])));
                    person.setAdmin(cur.getInt(cur.getColumnIndex(TABLE_COLUMNS[5])));
                    data.add(person);
                } while (cur.moveToNext());
                return data;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            Log.i("TripExpManager", "finally");
            if (cur != null) {
                cur.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
        return null;
    }

    /*This is the api for updating the person table data.
            name should not be allowed to update as it is part of the primary key*/
    public void update(String tripId, String personName, String email, String phone, float amt, int admin) {
        SQLiteDatabase db = null;
        Cursor cur = null;
        String select = null;
        try {
            // Parameters arrive as email then phone, the reverse of insert's phone then email, and
            // are bound in that order to the SET clause. All values are bound as strings: an amt
            // of 12.5f becomes "12.5", and a null email or phone becomes the text "null" because
            // String.valueOf receives an object reference.
            select = "UPDATE " + TABLE_NAME + " SET email=?, phone=?, amt=?, admin=? WHERE _id=? " +
                    "AND person_name=?";
            Log.i("TripExpManager", "update: " + select);
            db = dataBaseHelper.getWritableDatabase();
            cur = db.rawQuery(select, new String[]{String.valueOf(email), String.valueOf(phone),
                    String.valueOf(amt), String.valueOf(admin), String.valueOf(tripId), String.valueOf(personName)});
            // With rawQuery the statement runs when the cursor is first filled, which this
            // getCount call triggers; without it the row would stay unchanged.
            Log.i("TripExpManager", "cur.getCount(): " + cur.getCount());
            if (cur.getCount() > 0) {
                Log.i("TripExpManager", "person table updated sucessfully");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            Log.i("TripExpManager", "finally");
            if (cur != null) {
                cur.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
    }

    public void delete(String tripId, String personName){
        SQLiteDatabase db = null;
        Cursor cur = null;
        String select = null;
        try {
            select = "DELETE FROM " + TABLE_NAME + " WHERE _id=? " +
                    "AND person_name=?";
            Log.i("TripExpManager", "delete: " + select);
            db = dataBaseHelper.getWritableDatabase();
            cur = db.rawQuery(select, new String[]{String.valueOf(tripId), String.valueOf(personName)});
            // As in update, the DELETE executes when getCount first fills the cursor, so this log
            // call is what carries it out.
            Log.i("TripExpManager", "cur.getCount(): " + cur.getCount());
            cur.getCount();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            Log.i("TripExpManager", "finally");
            if (cur != null) {
                cur.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
    }

    /**
     * Removes every person row of the trip in one statement, executed the same way as delete
     * through the cursor's getCount.
     */
    public void deleteAll(String tripId) {
        SQLiteDatabase db = null;
        Cursor cur = null;
        String select = null;
        try {
            select = "DELETE FROM " + TABLE_NAME + " WHERE _id=?";
            Log.i("TripExpManager", "delete: " + select);
            db = dataBaseHelper.getWritableDatabase();
            cur = db.rawQuery(select, new String[]{String.valueOf(tripId)});
            Log.i("TripExpManager", "cur.getCount(): " + cur.getCount());
            cur.getCount();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            Log.i("TripExpManager", "finally");
            if (cur != null) {
                cur.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
    }
}
