/*
 * Keeps the rate-app prompt state in default shared preferences: a launch counter, a show flag set
 * once the counter passes one, and a permanent opt-out.
 */
package eu.europa.ec.ehic.newflow.rateapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class RateAppHelper {

	private static final String SHOULD_RATE_APP_POP = "SHOULD_RATE_APP_POP";
	private static final String NEVER_POP_AGAIN = "NEVER_POP_AGAIN";
	private static final String RUN_NUMBER = "RUN_NUMBER";

	/**
	 * True only when the show flag is set and the opt-out is not; both default to false when
	 * absent.
	 */
	public static boolean shouldPopRateApp(final Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean shouldShow = preferences.getBoolean(SHOULD_RATE_APP_POP, false);
		boolean neverPopAgain = preferences.getBoolean(NEVER_POP_AGAIN, false);
		return shouldShow && !neverPopAgain;
	}

	public static void setNeverPopAgain(final Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putBoolean(NEVER_POP_AGAIN, true).apply();
	}

	/**
	 * Counts launches until the flag is set. The first call stores 1; the second stores 2 and sets
	 * the flag; later calls change nothing, since the flag stops the counting.
	 */
	public static void setAppLaunchCount(final Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean shouldShow = preferences.getBoolean(SHOULD_RATE_APP_POP, false);
		if (!shouldShow) {
			int runNumber = preferences.getInt(RUN_NUMBER, 0);
			runNumber++;
			preferences.edit().putInt(RUN_NUMBER, runNumber).apply();
			if (runNumber > 1) {
				preferences.edit().putBoolean(SHOULD_RATE_APP_POP, true).apply();
			}
		}
	}

	/**
	 * Clears all three keys in one editor, so the single apply writes them together.
	 */
	public static void resetAppLaunchCount(final Context context) {
		SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
		preferences.putInt(RUN_NUMBER, 0);
		preferences.putBoolean(SHOULD_RATE_APP_POP, false);
		preferences.putBoolean(NEVER_POP_AGAIN, false).apply();
	}
}
