package com.pelsavia.commons.log;

/**
 * Verbose logging that the application can switch off as a whole.
 */
public class Log {

	public static boolean LOG_ENABLED = true;

	public static void v(String tag, String msg) {
		if (LOG_ENABLED) {
			android.util.Log.v(tag, msg);
		}
	}
}
