/*
 * Stores, edits and summarizes trip expense rows in one SQLite table, each row keyed by a text _id
 * and tied to a trip through id_trip. Every public method opens its own database from the shared
 * helper, does one statement or query, and closes the cursor and database in finally. Errors are
 * printed and swallowed, so callers see -1, an empty list or null rather than an exception.
 * Readers rebuild ExpDetail or Person objects from cursor columns looked up by name, and the
 * grouped readers return per-category, per-person or caller-chosen sums of the amt column.
 */
package com.ellarex.tripexpmanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ellarex.tripexpmanager.constant.Constants;
import com.ellarex.tripexpmanager.model.ExpDetail;
import com.ellarex.tripexpmanager.model.Person;
import com.ellarex.tripexpmanager.model.TripDetail;
import com.ellarex.tripexpmanager.util.Utils;

import java.util.ArrayList;

public class TripExpTableHandler {
	
	public final static String TABLE_NAME = "TripExpTable";
	/**
	 * Methods reach columns by position in this array, so reordering it changes which column every
	 * put and getColumnIndex uses; 0 is the row id, 1 the trip, 3 the description, 4 the category,
	 * 5 the payer, 6 the amount, 7 the sharing and 8 the numeric date.
	 */
	public final static String[] TABLE_COLUMNS = {"_id","id_trip","date","desc","category","exp_by","amt","share_by","date_value"};
	/**
	 * The schema sets no primary key or uniqueness on _id, so the same id can be inserted twice,
	 * and update or delete by _id then touches every matching row; amt and date_value get NUMBER
	 * affinity while the date column is TEXT.
	 */
	public final static String CREATE_QUERY =  "CREATE TABLE "+TABLE_NAME+" ("+
			TABLE_COLUMNS[0]+" TEXT,"+TABLE_COLUMNS[1]+" TEXT,"+TABLE_COLUMNS[2]+" TEXT," +
			""+TABLE_COLUMNS[3]+" TEXT,"+TABLE_COLUMNS[4]+" TEXT," +
			""+TABLE_COLUMNS[5]+" TEXT,"+TABLE_COLUMNS[6]+" NUMBER, "+TABLE_COLUMNS[7]+" TEXT, " +
			""+TABLE_COLUMNS[8]+" NUMBER" +
					");";
	private DataBaseHelper dataBaseHelper;
	
	/**
	 * Each handler builds its own DataBaseHelper from the given context and keeps it for every
	 * later call.
	 */
	public TripExpTableHandler(Context context){
		dataBaseHelper = new DataBaseHelper(context);	
	}

	/**
	 * Returns the SQLite row id of the new row, or -1 when the insert fails or any exception is
	 * thrown before it finishes; the description passes through Utils.formatText before it is
	 * stored.
	 */
	public long insert(String id,String trip_id,String date,String exp_by,String desc,float amt,String category,String share_by,long date_value)
	{
		long inserted = -1;
		SQLiteDatabase database = null;
		try{
			ContentValues data = new ContentValues();
			data.put(TABLE_COLUMNS[0], id);
			data.put(TABLE_COLUMNS[1], trip_id);
			data.put(TABLE_COLUMNS[2], date);
			data.put(TABLE_COLUMNS[5], exp_by);	
			data.put(TABLE_COLUMNS[3], Utils.formatText(desc));
			data.put(TABLE_COLUMNS[6], amt);
			data.put(TABLE_COLUMNS[4], category);
			data.put(TABLE_COLUMNS[7], share_by);
			data.put(TABLE_COLUMNS[8], date_value);
			
			database = dataBaseHelper.getWritableDatabase();
			inserted = database.insert(TABLE_NAME, null, data);
			// The database is closed here on success, and finally closes it again only if it is
			// still open, so a throw from insert still releases it.
			database.close();
			if(inserted!=-1){
				Log.i("TripExpManager", "Data successfully inserted into "+TABLE_NAME);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(database!=null&&database.isOpen()){
				database.close();
			}
		}
		
		return inserted;
	}

	/**
	 * Inserts one row per list item, in list order, each through its own insert call with its own
	 * open and close; results are not checked, so a failed item does not stop the rest, and
	 * personCount is handed to getShareBy to build each share_by value.
	 */
	public void insertAll(ArrayList<ExpDetail> listData, String id_trip, int personCount) {
		ExpDetail detail = null;
		for(int i=0;i<listData.size();i++){
			detail = listData.get(i);
			insert(detail.getId(), id_trip, detail.getDate(), detail.getExpenseBy(), detail.getDesc(), detail.getAmount(),detail.getCategory(), detail.getShareBy(personCount), detail.getDateValue());			
		}
	}
	
	/**
	 * Rewrites every column except _id on rows whose _id equals id; the returned value is the
	 * count of rows changed, 0 when none match, and -1 only when an exception occurs.
	 */
	public long update(String id,String trip_id,String date,String exp_by,String desc, float amt,String category,String share_by,long date_value)
	{
		long updated = -1;
		SQLiteDatabase database = null;
		try{
			ContentValues data = new ContentValues();
			data.put(TABLE_COLUMNS[1], trip_id);
			data.put(TABLE_COLUMNS[2], date);
			data.put(TABLE_COLUMNS[5], exp_by);	
			data.put(TABLE_COLUMNS[3], desc);
			data.put(TABLE_COLUMNS[6], amt);
			data.put(TABLE_COLUMNS[4], category);
			data.put(TABLE_COLUMNS[7], share_by);
			data.put(TABLE_COLUMNS[8], date_value);
			
			database = dataBaseHelper.getWritableDatabase();
			updated = database.update(TABLE_NAME, data, TABLE_COLUMNS[0]+"=?", new String[]{id});
			database.close();
			if(updated!=-1){
				Log.i("TripExpManager", "Data successfully inserted into "+TABLE_NAME);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(database!=null&&database.isOpen()){
				database.close();
			}
		}
		
		return updated;
	}
	
	/**
	 * Replaces share_by only on rows of the given trip whose share_by is the literal text "all",
	 * leaving rows with any other sharing untouched; returns the number of rows changed, or -1 on
	 * an exception.
	 */
	public long updateAll(String share_by, String id_trip)
	{
		long updated = -1;
		SQLiteDatabase database = null;
		try{
			ContentValues data = new ContentValues();
			data.put(TABLE_COLUMNS[7], share_by);
			
			database = dataBaseHelper.getWritableDatabase();
			updated = database.update(TABLE_NAME, data, 
					TABLE_COLUMNS[1]+"=? AND "+TABLE_COLUMNS[7]+"=?", new String[]{id_trip,"all"});
			database.close();
			if(updated!=-1){
				Log.i("TripExpManager", "Data successfully inserted into "+TABLE_NAME);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(database!=null&&database.isOpen()){
				database.close();
			}
		}
		
		return updated;
	}
	
	
	/**
	 * Joins each expense to a ConversionTable3 row with the same _id so that the expense carries a
	 * rate and currency; a LEFT JOIN keeps expenses that have no such row, with rate and trip_curr
	 * coming back as NULL.
	 */
	public ArrayList<ExpDetail> getAllRecord(TripDetail tripDetail)
	{
		ExpDetail detail;
		Cursor cursor = null;
		SQLiteDatabase database = null;
		String query = "SELECT t1.*,t2.rate, t2.trip_curr  " +
			"FROM "+TABLE_NAME+" t1 LEFT JOIN ConversionTable3 t2 ON t1."+TABLE_COLUMNS[0]+"=t2._id " +
					"WHERE "+TABLE_COLUMNS[1]+"=?";
		
		Log.i("TripExpManager", "query= "+query);
		ArrayList<ExpDetail> objects = new ArrayList<ExpDetail>();
		try{
			database = dataBaseHelper.getReadableDatabase();
			cursor = database.rawQuery(query, new String[]{tripDetail.getId()});
			Log.e("TripExpManager", "cursor.getCount()= "+cursor.getCount());
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				do{
					detail = new ExpDetail();
					detail.setId(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[0])));
					detail.setAmount(cursor.getFloat(cursor.getColumnIndex(TABLE_COLUMNS[6])));
					detail.setDate(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[2])));
					detail.setDesc(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[3])));
					detail.setExpenseBy(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[5])));
					detail.setCategory(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[4])));
					detail.setShareBy(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[7])));
					detail.setDateValue(cursor.getLong(cursor.getColumnIndex(TABLE_COLUMNS[8])));
					detail.value = cursor.getFloat(cursor.getColumnIndex("rate"));
					// no conversion row: fall back to the trip's own currency
					if(detail.value==0.0f){
						detail.curr = tripDetail.getCurrPos();
					}else{
						detail.curr = cursor.getInt(cursor.getColumnIndex("trip_curr"));
					}
					objects.add(detail);
				}while(cursor.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(database!=null&&database.isOpen()){
				database.close();
			}
		}
		return objects;
	}
	
	/**
	 * The query has no ORDER BY, so the row picked by moveToLast is simply the final row SQLite
	 * returns for the trip; this method returns null when the trip has no rows or the read throws.
	 */
	public ExpDetail getLastRecord(String id_trip)
	{
		ExpDetail detail = null;
		Cursor cursor = null;
		SQLiteDatabase database = null;
		String query = "SELECT * FROM "+TABLE_NAME+" WHERE id_trip=?";
		
		Log.i("TripExpManager", "query= "+query);
		try{
			database = dataBaseHelper.getReadableDatabase();
			cursor = database.rawQuery(query, new String[]{id_trip});
			Log.e("TripExpManager", "cursor.getCount()= "+cursor.getCount());
			if(cursor.getCount()>0){
				cursor.moveToLast();
				detail = new ExpDetail();
				detail.setId(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[0])));
				detail.setAmount(cursor.getFloat(cursor.getColumnIndex(TABLE_COLUMNS[6])));
				detail.setDate(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[2])));
				detail.setDesc(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[3])));
				detail.setExpenseBy(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[5])));
				detail.setCategory(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[4])));
				detail.setShareBy(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[7])));
				detail.setDateValue(cursor.getLong(cursor.getColumnIndex(TABLE_COLUMNS[8])));
			}
		}catch(Exception e){
			e.printStackTrace();
			detail = null;
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(database!=null&&database.isOpen()){
				database.close();
			}
		}
		return detail;
	}
	
	/**
	 * Collects each distinct description in the whole table, across all trips, for use as a list
	 * of known item names; an empty table gives an empty list.
	 */
	public ArrayList<String> getAllItemName()
	{
		Cursor cursor = null;
		SQLiteDatabase database = null;
		String query = "SELECT distinct "+TABLE_COLUMNS[3]+" FROM "+TABLE_NAME;
		
		Log.i("TripExpManager", "query= "+query);
		ArrayList<String> objects = new ArrayList<String>();
		try{
			database = dataBaseHelper.getReadableDatabase();
			cursor = database.rawQuery(query, null);
			Log.e("TripExpManager", "cursor.getCount()= "+cursor.getCount());
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				do{
					objects.add(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[3])));
				}while(cursor.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(database!=null&&database.isOpen()){
				database.close();
			}
		}
		return objects;
	}
	
	/**
	 * Finds the category most recently used with this exact description: rows are sorted by the
	 * date text descending and the first category is returned, so the ordering depends on how
	 * dates are written as text, and null comes back when nothing matches or the query fails.
	 */
	public String getCategory(String desc)
	{
		Cursor cursor = null;
		SQLiteDatabase database = null;
		String query = "SELECT distinct "+TABLE_COLUMNS[4]+", "+TABLE_COLUMNS[2]
				+" FROM "+TABLE_NAME+" WHERE "+TABLE_COLUMNS[3]+"=? ORDER BY "+TABLE_COLUMNS[2]+" DESC";
		
		Log.i("TripExpManager", "query= "+query);
		ArrayList<String> objects = new ArrayList<String>();
		try{
			database = dataBaseHelper.getReadableDatabase();
			cursor = database.rawQuery(query, new String[]{desc});
			Log.e("TripExpManager", "cursor.getCount()= "+cursor.getCount());
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				do{
					objects.add(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[4])));
				}while(cursor.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(database!=null&&database.isOpen()){
				database.close();
			}
		}
		if(objects.isEmpty()){
			return null;
		}else{
			return objects.get(0);
		}
	}
	
	/**
	 * Totals amt per category for one trip, giving one ExpDetail per category with only amount and
	 * category set; for example, Food rows of 10 and 5 come back as one item with amount 15.
	 */
	public ArrayList<ExpDetail> getAllRecordGroupbyCategory(String id_trip)
	{
		ExpDetail detail;
		Cursor cursor = null;
		SQLiteDatabase database = null;
		String query = "SELECT SUM("+TABLE_COLUMNS[6]+") as amt, "+TABLE_COLUMNS[4]+" FROM "+TABLE_NAME+" " +
				"WHERE "+TABLE_COLUMNS[1]+"=? GROUP BY "+TABLE_COLUMNS[4];
		
		Log.i("TripExpManager", "query= "+query);
		ArrayList<ExpDetail> objects = new ArrayList<ExpDetail>();
		try{
			database = dataBaseHelper.getReadableDatabase();
			cursor = database.rawQuery(query, new String[]{id_trip});
			Log.e("TripExpManager", "cursor.getCount()= "+cursor.getCount());
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				do{
					detail = new ExpDetail();
					detail.setAmount(cursor.getFloat(cursor.getColumnIndex("amt")));
					detail.setCategory(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[4])));
					objects.add(detail);
				}while(cursor.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(database!=null&&database.isOpen()){
				database.close();
			}
		}
		return objects;
	}
	
	/**
	 * groupByColumn is placed into the SQL text as given, so it must be a valid column name;
	 * category, date and exp_by are not aggregated, so in each group SQLite takes them from one
	 * row of that group.
	 */
	public ArrayList<ExpDetail> getAllRecordGroupBy(String id_trip, String groupByColumn)
	{
		ExpDetail detail;
		Cursor cursor = null;
		SQLiteDatabase database = null;
		String query = "SELECT SUM("+TABLE_COLUMNS[6]+") as amt, "+TABLE_COLUMNS[4]+", "+TABLE_COLUMNS[2]+", "+TABLE_COLUMNS[5]+" " +
				"FROM "+TABLE_NAME+" WHERE "+TABLE_COLUMNS[1]+"=? GROUP BY "+groupByColumn;
		
		Log.i("TripExpManager", "query= "+query);
		ArrayList<ExpDetail> objects = new ArrayList<ExpDetail>();
		try{
			database = dataBaseHelper.getReadableDatabase();
			cursor = database.rawQuery(query, new String[]{id_trip});
			Log.e("TripExpManager", "cursor.getCount()= "+cursor.getCount());
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				do{
					detail = new ExpDetail();
					detail.setAmount(cursor.getFloat(cursor.getColumnIndex("amt")));
					// The grouped date is reformatted with DATE_FORMAT_3 before it is stored,
					// unlike the other readers, which keep the raw text.
					detail.setDate(Utils.formatDate(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[2])), Constants.DATE_FORMAT_3));
					detail.setExpenseBy(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[5])));
					detail.setCategory(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[4])));
					objects.add(detail);
				}while(cursor.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(database!=null&&database.isOpen()){
				database.close();
			}
		}
		return objects;
	}
	
	/**
	 * Sums amt per payer for the selected trip; the WHERE clause already limits rows to that trip,
	 * so the CASE condition holds on every row it sees, and both placeholders get the same trip
	 * id.
	 */
	public ArrayList<Person> getPersonList(String selectedTrip_id)
	{
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try{
			Person person;
			ArrayList<Person> arrayList;
			
			String query = "SELECT SUM(CASE WHEN "+TABLE_COLUMNS[1]+"=?" +
   					" THEN "+TABLE_COLUMNS[6]+" ELSE 0 END) AS amt, "+TABLE_COLUMNS[5]+"" +
					" FROM "+TABLE_NAME+" WHERE "+TABLE_COLUMNS[1]+" = ? GROUP BY "+TABLE_COLUMNS[5];
			Log.i("TripExpManager","select: "+query);
			database = dataBaseHelper.getWritableDatabase();
			cursor = database.rawQuery(query, new String[]{selectedTrip_id, selectedTrip_id});
			
			// moveToFirst runs before the count check; with zero rows it just returns false and
			// the else branch returns null.
			cursor.moveToFirst();
			if(cursor.getCount()>0){
				arrayList = new ArrayList<Person>();
				do{
					person = new Person();
					person.setName(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[5])));
					person.setAmount(cursor.getFloat(cursor.getColumnIndex("amt")));
					arrayList.add(person);
				}while(cursor.moveToNext());
			}else{
				// Unlike the list readers above, this method returns null, not an empty list, both
				// for a trip with no expenses and on an error, so callers must check for null.
				return null;
			}
			return arrayList;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}finally{
			Log.i("TripExpManager","finally");
			if(cursor!=null){
				cursor.close();
			}
			if(database!=null&&database.isOpen()){
				database.close();
			}
		}
	}
	
	/**
	 * Deletes every row whose _id matches; a missing id deletes nothing and only logs a count of
	 * 0.
	 */
	public void delete(String id_exp)
	{
		SQLiteDatabase database = null;
		try{
			database = dataBaseHelper.getWritableDatabase();
			int deleted = database.delete(TABLE_NAME, TABLE_COLUMNS[0]+"=?", new String[]{id_exp});
			Log.i("TripExpManager", "row deleted: "+deleted);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(database!=null&&database.isOpen()){
				database.close();
			}
		}
	}
}
