/*
 * Reads and writes single SharedPreferences values in private mode. It uses the default file
 * unless a file name is given, and picks the typed get or put by the type code.
 */
package apps.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in SharedPreferences. The type argument tells the value's type: 1 int, 2 long,
 * 3 float, 4 boolean, 5 String.
 */
public class AppsLocalConfig {

	/**
	 * File used by the overloads that take no file name.
	 */
	private static final String DEFAULT_FILE = "AppsLocalConfig";

	public static Object readConfig(Context context, String key, Object defaultValue, int type) {
		return readConfig(context, DEFAULT_FILE, key, defaultValue, type);
	}

	public static Object readConfig(Context context, String fileName, String key, Object defaultValue, int type) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Any code outside 1 to 4 is treated as String. The default must be the matching boxed
		// type: readConfig(ctx, key, 0, 2) throws ClassCastException because 0 boxes to Integer,
		// not Long. A null default for codes 1 to 4 fails when it is unboxed.
		switch (type) {
		case 1:
			return sp.getInt(key, (Integer) defaultValue);
		case 2:
			return sp.getLong(key, (Long) defaultValue);
		case 3:
			return sp.getFloat(key, (Float) defaultValue);
		case 4:
			return sp.getBoolean(key, (Boolean) defaultValue);
		default:
			return sp.getString(key, (String) defaultValue);
		}
	}

	public static void saveConfig(Context context, String key, Object value, int type) {
		// The short form always writes synchronously through commit.
		saveConfig(context, DEFAULT_FILE, key, value, type, true);
	}

	/**
	 * commit writes at once; otherwise the value is applied in the background.
	 */
	public static void saveConfig(Context context, String fileName, String key, Object value, int type, boolean commit) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		switch (type) {
		case 1:
			editor.putInt(key, (Integer) value);
			break;
		case 2:
			editor.putLong(key, (Long) value);
			break;
		case 3:
			editor.putFloat(key, (Float) value);
			break;
		case 4:
			editor.putBoolean(key, (Boolean) value);
			break;
		default:
			editor.putString(key, (String) value);
			break;
		}
		if (commit) {
			editor.commit();
		} else {
			editor.apply();
		}
	}
}
