/*
 * Keeps one timestamp per trip id in a SQLite table and uses it to decide whether a backup is due.
 * insert tries update first and adds a row only when no row matched, which keeps one row per id.
 * isBackupRequired reads that timestamp back, and delete removes it. Each call opens its own
 * database from the DataBaseHelper built in the constructor and closes it before returning.
 * Exceptions are printed and swallowed, so failures show only as return values.
 */
package com.ellarex.tripexpmanager.db;

import static com.ellarex.tripexpmanager.constant.Constants.ID;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;
import android.util.Log;

import com.ellarex.tripexpmanager.constant.Constants;

public class BackupTableHandler {
	private DataBaseHelper dataBaseHelper;
	public static final String TABLE_NAME = "BackupTable";
	public static final String[] TABLE_COLUMNS = { ID, "date_value"};
	/**
	 * No primary key or unique constraint is declared, so having one row per id depends on insert
	 * calling update first.
	 */
	public static final String CREATE_QUERY = "CREATE TABLE " + TABLE_NAME
			+ " (" + TABLE_COLUMNS[0] + " TEXT," + TABLE_COLUMNS[1]
			+ " NUMBER" + ");";

	public BackupTableHandler(Context context) {
		dataBaseHelper = new DataBaseHelper(context);
	}

	public long insert(String tripId, long dateValue) {
		// update returns the matched row count. A result of 0 means there is no row yet and falls
		// through to an insert; a result of -1, when update threw, also leads to an insert
		// attempt.
		long id = update(tripId, dateValue);
		if(id>0)
		{
			return id;
		}
		else
		{
		SQLiteDatabase sqliteDatabase = null;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put(ID, tripId);
			contentValues.put(TABLE_COLUMNS[1], dateValue);		
			sqliteDatabase = dataBaseHelper.getWritableDatabase();
			// The insert path returns the new row id or -1, while the update path returns a row
			// count; both are positive on success.
			id = sqliteDatabase.insert(TABLE_NAME, null, contentValues);
			sqliteDatabase.close();

			if (id != -1) {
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
		return id;
		}
	}
	
	public long update(String tripId, long dateValue) {
		int row_updated = -1;
		SQLiteDatabase sqliteDatabase = null;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put(TABLE_COLUMNS[1], dateValue);
			sqliteDatabase = dataBaseHelper.getWritableDatabase();
			row_updated = sqliteDatabase.update(TABLE_NAME, contentValues, ID
					+ "=?", new String[] {tripId });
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
	
	// A backup is required unless the last one was written within the past day
	public boolean isBackupRequired(String id)
	{
		// Defaults to true, so an unknown id or a failed read reports that a backup is required.
		boolean flag = true;
		String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + ID + "=?";
		Log.i(Constants.LOG_TAG, "query= " + query);
		Cursor cursor = null;
		SQLiteDatabase sqliteDatabase = null;
		try {
			sqliteDatabase = dataBaseHelper.getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(query, new String[] { id });
			Log.e(Constants.LOG_TAG, "cursor.getCount()= " + cursor.getCount());
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				long lastWriteTime = cursor.getLong(cursor
						.getColumnIndex(TABLE_COLUMNS[1]));
				long curTime = System.currentTimeMillis();
				
				// A lastWriteTime in the future gives a negative gap and also counts as recent.
				if((curTime-lastWriteTime)<=DateUtils.DAY_IN_MILLIS)
				{
					flag = false;
				}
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
		return flag;
	}
	
	/**
	 * Removing the row makes the next isBackupRequired call for this id return true.
	 */
	public void delete(String id)
	{
		SQLiteDatabase sqliteDatabase = null;
		try {
			sqliteDatabase = dataBaseHelper
					.getWritableDatabase();
			int row = sqliteDatabase.delete(TABLE_NAME, ID+"=?",
					new String[] { id });
			Log.i(Constants.LOG_TAG, "row deleted: " + row);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
				sqliteDatabase.close();
			}
		}
	}
}
