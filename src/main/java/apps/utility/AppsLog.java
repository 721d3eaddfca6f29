package apps.utility;

import android.util.Log;

/**
 * Log wrapper used across the app.
 */
public class AppsLog {

	public static void e(String tag, String msg) {
		// Appending "" turns a null message into the text "null".
		Log.e(tag, msg + "");
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg + "");
	}
}
