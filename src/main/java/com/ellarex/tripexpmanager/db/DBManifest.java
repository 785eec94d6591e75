/*
 * Database name, version and table-creation statements kept in one place; CREATE_QUERIES gathers
 * six tables' CREATE statements, including those for BackupTable and ConversionTable3.
 */
package com.ellarex.tripexpmanager.db;

public interface DBManifest {
	 public static final int DATABASE_VERSION = 2;
	 public static final String DB_NAME = "TripExpManager2.db";
	 public static final String DB_PATH = "/data/data/tripexpmanager/databases/";
	 public static final String[] CREATE_QUERIES = {DataTableHandler.CREATE_QUERY, TripDetailTableHandler.CREATE_QUERY, TripExpTableHandler.CREATE_QUERY, TripPersonTableHandler.CREATE_QUERY, ConversionTableHandler.CREATE_QUERY, BackupTableHandler.CREATE_QUERY};
}
