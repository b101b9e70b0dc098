/*
 * Sends debug messages to the Android log under one fixed tag.
 */
package util;

import android.util.Log;

public class LogHelper {

	private static final String TAG = "LogHelper";

	public static void print(String msg) {
		Log.d(TAG, msg);
	}
}
