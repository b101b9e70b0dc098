/*
 * One lazily created shared instance logs each message at info level under the caller's tag.
 */
package util;

import android.util.Log;

/**
 * Writes to the Android log.
 */
public class Logger {

	private static Logger instance;

	public static synchronized Logger getInstance() {
		if (instance == null) {
			instance = new Logger();
		}
		return instance;
	}

	public void Write(String tag, String msg) {
		Log.i(tag, msg);
	}
}
