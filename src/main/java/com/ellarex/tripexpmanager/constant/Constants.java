/*
 * Shared constant values: a log tag and preferences file name, integer codes grouped into date
 * formats, filters and sort orders, string keys, and a float alpha. The db handlers take their log
 * tag and some column names from here, so changing ID, RATE or CURRENCY renames a column in the
 * tables built from them.
 */
package com.ellarex.tripexpmanager.constant;

public class Constants {
	
	public static final String LOG_TAG = "TripExpManager";
	public static final String SHARED_PREFERENCES_FILE_NAME = "settings";
	
	/**
	 * Codes in each group start at 1 and are unique only within that group, so a date format code
	 * and a filter code can share a value.
	 */
	public static final int DATE_FORMAT_1 = 1;
	public static final int DATE_FORMAT_2 = 2;
	public static final int DATE_FORMAT_3 = 3;
	
	public static final int FILTER_TOTAL = 1;
	public static final int FILTER_PERSON = 2;
	public static final int FILTER_CATEGORY = 3;
	public static final int FILTER_DATE = 4;
	public static final int FILTER_SHARE_BY = 5;
	
	public static final int SORT_BY_DATE_A = 1;
	public static final int SORT_BY_DATE_D = 2;
	public static final int SORT_BY_NAME_A = 3;
	public static final int SORT_BY_NAME_D = 4;
	public static final int SORT_BY_AMOUNT_A = 5;
	public static final int SORT_BY_AMOUNT_D = 6;
	
	public static final String ADMIN = "admin";
	public static final String AMT = "amt";
	public static final String BASE_CURRENCY = "currency";
	public static final String BG_IMAGE_FILE_NAME = "background";
	public static final String CATEGORY = "category";
	public static final String CURRENCY = "trip_curr";
	public static final String DATE = "date";
	public static final String DATE_FORMAT = "date_format";
	/**
	 * Holds the same text as the second BackupTable column, which that table spells out as a
	 * literal instead of using this constant.
	 */
	public static final String DATE_VALUE = "date_value";
	public static final String DESC = "desc";
	public static final String EMAIL = "email";
	public static final String EXP_BY = "exp_by";
	public static final String KEY_BACKUP_LATER = "backup_later";
	/**
	 * KEY_EMAIL and EMAIL both hold "email", just as KEY_NAME and NAME both hold "name", so if
	 * both are used as keys in one store they address the same entry.
	 */
	public static final String KEY_EMAIL = "email";
	public static final String KEY_HELP_CATEGORY = "help_cat";
	public static final String KEY_HELP_EXP_DETAIL = "help_exp";
	public static final String KEY_HELP_STATS = "help_stats";
	public static final String KEY_HELP_TRIP_DETAIL = "help_detail";
	public static final String KEY_HELP_TRIP_HOME = "help_home";
	public static final String KEY_LAST_BACKUP = "last_backup";
	public static final String KEY_NAME = "name";
	public static final String KEY_NEW_TRIP = "help_new_trip";
	public static final String KEY_PHOTO_URL = "photo_url";
	public static final String KEY_SORT = "sort";
	public static final String NAME = "name";
	public static final String PERSON_NAME = "person_name";
	public static final String PHONE = "phone";
	public static final String PLACES = "places";
	public static final String RATE = "rate";
	public static final String SHARE_BY = "share_by";	
	public static final String STATUS = "status";
	public static final String TYPE = "type";
	public static final String TRIP_NAME = "trip_name";
	
	public static final String ID_TRIP_DETAIL = "id_trip";
	/**
	 * Key column of BackupTable and ConversionTable3, declared TEXT in both, so ids are stored and
	 * matched as strings.
	 */
	public static final String ID = "_id";
	public static final String IS_CURRENT_TRIP = "is_current_trip";
	public static final float TAB_ALPHA = .40f;
}
