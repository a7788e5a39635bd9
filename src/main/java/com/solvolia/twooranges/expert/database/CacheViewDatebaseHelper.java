/*
 * Opens the cache database at version 1 and builds its one table by dropping any existing copy and
 * recreating it, so onUpgrade and resetDB both discard all cached rows.
 */
package com.solvolia.twooranges.expert.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class CacheViewDatebaseHelper extends SDSQLiteOpenHelper {

	// 数据库的名字与数据库版本
	private static final String VIEW_DATABASE_NAME = "twooranges_cache.db";
	private static final int VIEW_DATABASE_VERSION = 1;

	public CacheViewDatebaseHelper(Context context) {
		super(context, VIEW_DATABASE_NAME, null, VIEW_DATABASE_VERSION);
	}

	public void deleteTables(SQLiteDatabase db) {
		try {
			// Drop errors are printed and swallowed, so onCreate still attempts the create.
			db.execSQL("drop table" + " if" + " exists " + "view_list_json_table");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			deleteTables(db);
			db.execSQL("create table" + " " + "view_list_json_table" + " (" + "key" + " text primary key, " + "value" + " text not null,"
					+ "time" + " integer, text);");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any version change just rebuilds the table; no data is migrated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	public void resetDB(SQLiteDatabase db) {
		onCreate(db);
	}
}
