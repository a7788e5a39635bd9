package com.solvolia.twooranges.expert.database;

import android.content.Context;

import org.json.JSONObject;

import java.util.Date;

/**
 * Static access to the JSON response cache kept by CacheViewDao. Safe to call from the network
 * pool threads.
 */
public final class CacheViewUtil {
	/** Cached responses older than one day are dropped before a read. */
	private static final long CACHE_MAX_AGE = 86400000L;

	private CacheViewUtil() {
	}

	/**
	 * Returns the cached JSON text in slot 0 and its write time in slot 1; the slots are null
	 * when nothing fresh is cached under the key.
	 */
	public static String[] getCache(String key, Context con) {
		// The application context is passed, so the DAO singleton never keeps an activity alive.
		CacheViewDao dao = CacheViewDao.getInstance(con.getApplicationContext());
		// 86400000 ms is 24 × 60 × 60 × 1000, one day.
		dao.deleteJsonData(new Date().getTime() - CACHE_MAX_AGE);
		return dao.queryCacheJson(key);
	}

	/**
	 * Stores the response under the key, replacing any earlier one.
	 */
	public static void insertIntoListJsonCache(String key, JSONObject obj, Context con) {
		// obj must not be null; its toString text is what gets stored.
		CacheViewDao.getInstance(con.getApplicationContext()).insertJsonData(key, obj.toString());
	}
}
