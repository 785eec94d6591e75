/*
 * Stores one exchange rate and one currency code per id in a SQLite table and reads them back as
 * Conversion objects. insert tries update first and adds a row only when none matched, keeping one
 * row per id. insertAll feeds expense records through insert. getRate looks up one id, and
 * getLastConversionRate returns the row whose id sorts last. Each method opens and closes its own
 * database through the DataBaseHelper created in the constructor, and it catches and prints
 * exceptions, leaving null or -1 results.
 */
package com.ellarex.tripexpmanager.db;

import static com.ellarex.tripexpmanager.constant.Constants.ID;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ellarex.tripexpmanager.constant.Constants;
import com.ellarex.tripexpmanager.model.Conversion;
import com.ellarex.tripexpmanager.model.ExpDetail;

import java.util.ArrayList;

public class ConversionTableHandler {
	private DataBaseHelper dataBaseHelper;
	public static final String TABLE_NAME = "ConversionTable3";
	public static final String[] TABLE_COLUMNS = { ID, Constants.RATE, Constants.CURRENCY };
	/**
	 * The id is TEXT, and the currency column, declared NUMBER, holds the int code passed as curr.
	 */
	public static final String CREATE_QUERY = "CREATE TABLE " + TABLE_NAME
			+ " (" + TABLE_COLUMNS[0] + " TEXT," + TABLE_COLUMNS[1]
			+ " NUMBER," + TABLE_COLUMNS[2]+ " NUMBER" + ");";

	public ConversionTableHandler(Context context) {
		dataBaseHelper = new DataBaseHelper(context);
	}

	public long insert(String id, float rate, int curr) {
		// A positive row count from update means the id already exists, and that count is returned
		// as is; 0 or -1 falls through to inserting a new row.
		long rowId = update(id, rate, curr);
		if(rowId>0)
		{
			return rowId;
		}
		else
		{
		SQLiteDatabase sqliteDatabase = null;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put(ID, id);
			contentValues.put(TABLE_COLUMNS[1], rate);
			contentValues.put(TABLE_COLUMNS[2], curr);
			sqliteDatabase = dataBaseHelper.getWritableDatabase();
			// Returns the new row id, or -1 if the insert failed.
			rowId = sqliteDatabase.insert(TABLE_NAME, null, contentValues);
			sqliteDatabase.close();

			if (rowId != -1) {
				Log.i(Constants.LOG_TAG, "Data successfully inserted into "
						+ TABLE_NAME);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
				sqliteDatabase.close();
			}
		}
		return rowId;
		}
	}
	
	/**
	 * Only rate and currency are rewritten; the id stays as the match key.
	 */
	public long update(String id,float rate, int curr) {
		int row_updated = -1;
		SQLiteDatabase sqliteDatabase = null;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put(TABLE_COLUMNS[1], rate);
			contentValues.put(TABLE_COLUMNS[2], curr);
			sqliteDatabase = dataBaseHelper.getWritableDatabase();
			row_updated = sqliteDatabase.update(TABLE_NAME, contentValues, ID
					+ "=?", new String[] {id });
			sqliteDatabase.close();
			if (row_updated != -1) {
				Log.i(Constants.LOG_TAG, "Data successfully inserted into "
						+ TABLE_NAME);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
				sqliteDatabase.close();
			}
		}
		return row_updated;
	}

	public Conversion getRate(String id) {
		String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + ID + "=?";
		Log.i(Constants.LOG_TAG, "query= " + query);
		Conversion conversion = null;
		Cursor cursor = null;
		SQLiteDatabase sqliteDatabase = null;
		try {
			sqliteDatabase = dataBaseHelper.getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(query, new String[] { id });
			Log.e(Constants.LOG_TAG, "cursor.getCount()= " + cursor.getCount());
			// When no row matches, conversion stays null, so callers must check for null before
			// reading value or curr.
			if (cursor.getCount() > 0) {
				conversion = new Conversion();
				cursor.moveToFirst();
				conversion.value = cursor.getFloat(cursor
						.getColumnIndex(TABLE_COLUMNS[1]));
				conversion.curr = cursor.getInt(cursor
						.getColumnIndex(TABLE_COLUMNS[2]));
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
				sqliteDatabase.close();
			}
		}
		return conversion;
	}
	
	public Conversion getLastConversionRate() {
		// ID is TEXT, so DESC orders the ids as strings: given ids "9" and "10", "9" sorts higher
		// and is the one returned.
		String query = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + ID + " DESC LIMIT 1";
		Log.i(Constants.LOG_TAG, "query= " + query);
		Conversion conversion = null;
		Cursor cursor = null;
		SQLiteDatabase sqliteDatabase = null;
		try {
			sqliteDatabase = dataBaseHelper.getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(query, null);
			Log.e(Constants.LOG_TAG, "cursor.getCount()= " + cursor.getCount());
			if (cursor.getCount() > 0) {
				conversion = new Conversion();
				cursor.moveToFirst();
				conversion.value = cursor.getFloat(cursor
						.getColumnIndex(TABLE_COLUMNS[1]));
				conversion.curr = cursor.getInt(cursor
						.getColumnIndex(TABLE_COLUMNS[2]));
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
				sqliteDatabase.close();
			}
		}
		return conversion;
	}

	public void delete(String rowId) {
		SQLiteDatabase sqliteDatabase = null;
		try {
			sqliteDatabase = dataBaseHelper.getWritableDatabase();
			int row = sqliteDatabase.delete(TABLE_NAME, ID + "=?",
					new String[] { rowId });
			Log.i(Constants.LOG_TAG, "row deleted: " + row);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
				sqliteDatabase.close();
			}
		}
	}

	/**
	 * Each expense's value is stored as the rate under that expense's id, along with its curr.
	 * Entries with a value of 0 or less are skipped and leave any earlier rate for that id
	 * untouched.
	 */
	public void insertAll(ArrayList<ExpDetail> listData) 
	{
		float rate;
		for(ExpDetail data: listData)
		{
			rate = data.value;
			if(rate>0)
			{
			// Every call opens and closes the database itself, so n positive entries cost between
			// n and 2n database opens.
			insert(data.getId(),rate,data.curr);
			}
		}
	}
}
