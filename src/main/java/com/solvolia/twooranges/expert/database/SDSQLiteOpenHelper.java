package com.solvolia.twooranges.expert.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the app's database helpers. The database is kept in the app's own database folder
 * rather than on the SD card, so no storage permission is needed; subclasses implement onCreate
 * and onUpgrade.
 */
public abstract class SDSQLiteOpenHelper extends SQLiteOpenHelper {

	public SDSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// name is the database file name. A version above the stored one makes SQLiteOpenHelper
		// call the subclass's onUpgrade on first open.
		super(context, name, factory, version);
	}
}
