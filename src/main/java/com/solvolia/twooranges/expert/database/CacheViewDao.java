/*
 * Stores JSON strings under a text key in one SQLite table, stamping each row with the write time
 * in milliseconds. A single shared instance wraps a CacheViewDatebaseHelper. Each write runs in a
 * transaction that commits only if every step finishes. Errors are logged rather than thrown, so
 * callers get defaults such as null slots or zero counts on failure. The timestamps let
 * deleteJsonData purge old rows.
 */
package com.solvolia.twooranges.expert.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvolia.twooranges.expert.util.CLog;

import java.util.Date;

public class CacheViewDao {
	private static final String TAG = "CacheViewDao";
	private CacheViewDatebaseHelper cacheViewDatebaseHelper;
	private static CacheViewDao cacheViewDao;

	private CacheViewDao(Context context) {
		this.cacheViewDatebaseHelper = new CacheViewDatebaseHelper(context);
	}

	/**
	 * Lazily creates the single instance from the first context passed; later contexts are ignored
	 * until close clears it.
	 */
	public static CacheViewDao getInstance(Context context) {
		if (cacheViewDao == null)
			cacheViewDao = new CacheViewDao(context);
		return cacheViewDao;
	}

	/**
	 * Closes the helper and clears the shared instance, so the next getInstance builds a fresh
	 * one.
	 */
	public void close() {
		if (cacheViewDao == null || cacheViewDatebaseHelper == null)
			return;

		cacheViewDatebaseHelper.close();
		cacheViewDao = null;
	}

	public void insertJsonData(String key, String value) {
		SQLiteDatabase db = null;
		try {
			db = cacheViewDatebaseHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("key", key);
			values.put("value", value);
			values.put("time", new Date().getTime());

			// Upsert: update the row for the key first and insert only when no row matched; both
			// steps share one transaction, and the time is refreshed either way.
			int isUpdate = db.update("view_list_json_table",
					values, "key = ?", new String[] { String.valueOf(key) });
			if (isUpdate <= 0)
				db.insert("view_list_json_table", "", values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			CLog.error(TAG, e.getMessage());
		} finally {
			// endTransaction commits only after setTransactionSuccessful; if an exception skipped
			// that call, the changes are rolled back.
			if (db != null)
				db.endTransaction();
		}
	}

	public void deleteJsonData(long time) {
		SQLiteDatabase db = null;
		try {
			db = cacheViewDatebaseHelper.getWritableDatabase();
			db.beginTransaction();
			// Removes rows stamped strictly before the cutoff; for example, passing now minus
			// 86400000 drops entries written more than a day ago.
			db.delete(
					"view_list_json_table",
					"time<?",
					new String[] { String.valueOf(time) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			CLog.error(TAG, e.getMessage());
		} finally {
			if (db != null)
				db.endTransaction();
		}
	}

	public void deleteAJsonDataById(String id) {
		// Null or empty ids return without touching the database.
		if (id == null || id.length() <= 0)
			return;
		SQLiteDatabase db = null;
		try {
			db = cacheViewDatebaseHelper.getWritableDatabase();
			db.beginTransaction();
			db.delete("view_list_json_table", "key=?",
					new String[] { String.valueOf(id) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			CLog.error(TAG, e.getMessage());
		} finally {
			if (db != null)
				db.endTransaction();
		}
	}

	public void upDateJsonData(String key, String value) {
		SQLiteDatabase db = null;
		try {
			db = cacheViewDatebaseHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			// Only the value changes and the time keeps its earlier stamp, so deleteJsonData still
			// ages the row from that write; a missing key updates nothing.
			values.put("value", value);

			db.update("view_list_json_table", values, "key = ?",
					new String[] { String.valueOf(key) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			CLog.error(TAG, e.getMessage());
		} finally {
			if (db != null)
				db.endTransaction();
		}

	}

	/**
	 * 查询的字段是一一对应的。
	 */
	public String[] queryCacheJson(String key) {
		// Slot 0 gets the value and slot 1 the time as text, in projection order; with no matching
		// row or on error they stay null.
		String[] json = new String[3];
		try {
			SQLiteDatabase db = cacheViewDatebaseHelper.getReadableDatabase();

			Cursor cursor = db.query(
					"view_list_json_table",
					new String[] { "value",
							"time" }, "key=?",
					new String[] { String.valueOf(key) }, null, null, null);
			try {
				while (cursor.moveToNext()) {
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						json[i] = cursor.getString(i);
					}
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			CLog.error(TAG, "!!!!!" + e.getMessage());
		}
		return json;
	}

	public int queryCountByKeyOfCacheJson(String key) {
		int count = 0;
		try {
			SQLiteDatabase db = cacheViewDatebaseHelper.getReadableDatabase();
			Cursor cursor = db.query(
					"view_list_json_table",
					new String[] { "count(*)" }, "key=?",
					new String[] { String.valueOf(key) }, null, null, null);
			// count(*) yields a single row, and since key is the primary key the result is 0 or 1.
			while (cursor.moveToNext()) {
				count = (cursor.getInt(0));
			}
			cursor.close();
			CLog.info("ViewJsonCacheDao", "查询得到的数据：count：" + count);
		} catch (Exception e) {
			CLog.error(TAG, e.getMessage());
		}
		return count;
	}

	public int queryCacheJsonCount() {
		int count = 0;
		try {
			SQLiteDatabase db = cacheViewDatebaseHelper.getReadableDatabase();
			Cursor cursor = db.query(
					"view_list_json_table",
					new String[] { "count(*)" }, null, null, null, null,
					null);
			while (cursor.moveToNext()) {
				count = (cursor.getInt(0));
			}
			cursor.close();
		} catch (Exception e) {
			CLog.error(TAG, e.getMessage());
		}
		return count;
	}

	public static final String DROP_VIEW_CACHE_TABLE_SQL = "drop table"
			+ " if" + " exists " + "view_list_json_table";
	public static final String CREATE_VIEW_CACHE_TABLE = "create table"
			+ " view_list_json_table (key text primary key, value text not null,"
			+ "time integer, text);";
}
