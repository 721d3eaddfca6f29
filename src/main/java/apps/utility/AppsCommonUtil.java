package apps.utility;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

/**
 * Small helpers shared by the whole app.
 */
public class AppsCommonUtil {

	public static boolean stringIsEmpty(String str) {
		// A string of only whitespace also counts as empty.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isEqual(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	public static int objToInt(Object obj) {
		return objToInt(obj, 0);
	}

	/**
	 * The number the object's text stands for, truncated; the fallback when it is none.
	 */
	public static int objToInt(Object obj, int defaultValue) {
		if (obj == null) {
			return defaultValue;
		}
		try {
			// Whole numbers are parsed exactly first. Anything else goes through double and is
			// truncated toward zero: "12.9" gives 12, "-2.7" gives -2, "1e3" gives 1000 and "NaN"
			// gives 0.
			return Integer.parseInt(String.valueOf(obj).trim());
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(String.valueOf(obj).trim());
			} catch (NumberFormatException e2) {
				return defaultValue;
			}
		}
	}

	public static float objToFloat(Object obj) {
		return objToFloat(obj, 0f);
	}

	public static float objToFloat(Object obj, float defaultValue) {
		// The value goes through double; a value beyond float range becomes infinity.
		return (float) objToDouble(obj, defaultValue);
	}

	public static double objToDouble(Object obj) {
		return objToDouble(obj, 0d);
	}

	public static double objToDouble(Object obj, double defaultValue) {
		if (obj == null) {
			return defaultValue;
		}
		try {
			// "NaN" and "Infinity" parse as numbers and are returned, not the fallback.
			return Double.parseDouble(String.valueOf(obj).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static int filterInt(Integer value) {
		return value == null ? 0 : value;
	}

	/**
	 * The value rounded half up to the given number of decimals.
	 */
	public static double filterValueByDot(double value, int dot) {
		// Going through String.valueOf keeps the decimal the double prints as, so 2.675 with 2
		// decimals gives 2.68. NaN or an infinite value throws NumberFormatException.
		return new BigDecimal(String.valueOf(value)).setScale(dot, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * The value as text with exactly the given number of decimals and a '.' whatever the locale.
	 */
	public static String toFloatByDot(double value, int dot) {
		// (3.14159, 2) gives "3.14", (2, 2) gives "2.00", and 1.0E-5 with 6 decimals gives
		// "0.000010", never an exponent form.
		return new BigDecimal(String.valueOf(value)).setScale(dot, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public static boolean isWithin(double value, double target, double wiggle) {
		// The bound is inclusive: a difference equal to wiggle counts as within.
		return Math.abs(value - target) <= wiggle;
	}

	/**
	 * Full years from the birthday to today.
	 */
	public static int getAgeByBirthday(Date birthday) {
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// The age drops by one while today's day of the year is still before the birthday's, for
		// example a June birthday seen in May.
		if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		return age;
	}

	/**
	 * The default time zone's offset from GMT at that date, in whole hours.
	 */
	public static int getFixTimeZoneCount(Date date) {
		// Integer division drops the minutes, so +5:30 gives 5 and -3:30 gives -3. Daylight saving
		// in force at that date is included.
		return TimeZone.getDefault().getOffset(date.getTime()) / (60 * 60 * 1000);
	}

	/**
	 * The BitmapFactory sample size for an image of byteCount bytes: doubled from base while each
	 * sampled image would still be over 512 KB.
	 */
	public static int getOptionForBitmap(int byteCount, int base) {
		// A base below 1 is treated as 1. The long math keeps option * option from overflowing.
		// For 4,194,304 bytes with base 1, the loop doubles to 2 (1 MB each) and then 4 (256 KB),
		// and returns 4.
		int option = Math.max(base, 1);
		while ((long) byteCount / ((long) option * option) > 512 * 1024) {
			option *= 2;
		}
		return option;
	}

	/**
	 * The id of the resource of that type and name in this app; 0 when there is none.
	 */
	public static int getResourceIDByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * Whether the task on top belongs to another app.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// A missing or empty task list counts as being in the foreground.
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			return topActivity != null && !topActivity.getPackageName().equals(context.getPackageName());
		}
		return false;
	}

	public static boolean isSumsungGalaxyTab10(Context context) {
		// Locale.US keeps the upper-casing independent of the device language. A null MODEL
		// matches nothing.
		String model = Build.MODEL == null ? "" : Build.MODEL.toUpperCase(Locale.US);
		return model.startsWith("GT-P75") || model.startsWith("SM-T52");
	}

	public static boolean isNexus7() {
		// An exact, case-sensitive match on the whole model name.
		return "Nexus 7".equals(Build.MODEL);
	}

	public static boolean isNexus9() {
		return "Nexus 9".equals(Build.MODEL);
	}
}
