package com.solvolia.twooranges.expert.util;

import android.util.Log;

/**
 * Static logger over android.util.Log. The tag is a String, or any other object (usually a
 * Context) whose simple class name is used. A null message is logged as "null" instead of
 * throwing.
 */
public final class CLog {

	private CLog() {
	}

	public static void info(Object tag, String msg) {
		// String.valueOf turns a null message into "null" before it reaches Log.
		Log.i(tagOf(tag), String.valueOf(msg));
	}

	public static void warn(Object tag, String msg) {
		Log.w(tagOf(tag), String.valueOf(msg));
	}

	public static void error(Object tag, String msg) {
		Log.e(tagOf(tag), String.valueOf(msg));
	}

	private static String tagOf(Object tag) {
		// A null tag becomes "null" and a String is used as is. Any other object gives its simple
		// class name, such as "MainActivity".
		if (tag == null || tag instanceof String)
			return String.valueOf(tag);
		return tag.getClass().getSimpleName();
	}
}
