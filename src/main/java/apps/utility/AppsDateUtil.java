/*
 * Static helpers that convert between Date, Calendar and text with SimpleDateFormat, compare two
 * times and step a date by one day. Each formatter is built inside its call, so none is shared
 * between threads. The parsing helpers catch ParseException and return null, and the interval,
 * window and timeout checks build on those parsers. Times use the device's zone except in the
 * weekday formatter, which uses GMT+8, and the GMT formatter.
 */
package apps.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AppsDateUtil {
	/**
	 * Default pattern for the overloads without a template, e.g. 2010-10-22 10:10:10.
	 */
	private static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 获取时间字符串
	 */
	public static String getStringFromDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		String dateStr = sdf.format(date);

		return dateStr;
	}

	/**
	 * 获取时间
	 */
	public static Date getDateFromString(String string) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

		Date date = null;
		try {
			// Text that does not match the pattern gives null rather than an exception.
			date = sdf.parse(string);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}

	/**
	 * 获取时间字符串
	 */
	public static String getStringFromDate(Date date, String template) {
		SimpleDateFormat sdf = new SimpleDateFormat(template);
		String dateStr = sdf.format(date);

		return dateStr;
	}

	/**
	 * 获取时间
	 */
	public static Date getDateFromString(String string, String template) {
		SimpleDateFormat sdf = new SimpleDateFormat(template);

		Date date = null;
		try {
			date = sdf.parse(string);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}

	/**
	 * 获取字符串（2010-10-22 10:10:10）
	 * 
	 * @param date
	 *            2010-10-22 10:10:10
	 * @param length
	 *            日期截取长度
	 */
	public static String getStringFromDateString(String date, int length) {
		String result;
		try {
			// Keeps the first length characters, e.g. length 10 on 2010-10-22 10:10:10 gives
			// 2010-10-22; text shorter than length, or null, gives an empty string.
			result = date.substring(0, length);
		} catch (Exception ex) {
			ex.printStackTrace();
			result = "";
		}

		return result;

	}

	/**
	 * 获取时间戳
	 */
	public static long getTimeIntervalFromString(String date) {
		// Parses with the default pattern and returns epoch milliseconds.
		Date d = getDateFromString(date);
		return d.getTime();
	}

	public static long getTimeIntervalFromString(String date, String dateFormat) {
		Date d;
		long time = 0;
		// Text that does not parse leaves time at 0, because the null Date throws inside the try.
		try {
			d = getDateFromString(date, dateFormat);
			time = d.getTime();
		} catch (Exception e) {

		}
		return time;
	}

	/**
	 * 比较两次时间
	 */
	public static boolean laterThan(Date date1, Date date2) {
		return date1 != null && date2 != null
				&& date1.getTime() > date2.getTime();
	}
	
	/**
	 * True when the time from local midnight of the given yyyy-MM-dd date to now is under timeGap
	 * milliseconds; with 86400000, today's date is within and yesterday's is not.
	 */
	public static boolean within(String date, long timeGap){
		Date d1 = new Date();
		Date d2 = getDateFromString(date,"yyyy-MM-dd");
		
		return d1.getTime() - d2.getTime() < timeGap;
	}

	public static String timeStampString() {
		String timeStamp = getStringFromDate(new Date(), "yyyyMMddHHmmss");
		return timeStamp;
	}
	
	/**
	 * True when d1 minus d2 is below timeGap, which includes any d1 earlier than d2; empty text,
	 * an unparsable date or any exception gives false.
	 */
	public static boolean isNotTimeout(String date1, String date2, long timeGap, String template){
		try{
			if(AppsCommonUtil.stringIsEmpty(date1) || AppsCommonUtil.stringIsEmpty(date2))
				return false;
			
			Date d1 = getDateFromString(date1,template);
			Date d2 = getDateFromString(date2,template);
			
			AppsLog.e("88888888", d1.getTime()+" > "+d2.getTime()+" = "+(d1.getTime() - d2.getTime())+" ?"+(timeGap));
			return d1.getTime() - d2.getTime() < timeGap;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return false;
	}

	/**
	 * 计算星期
	 */
	public static String getDateAndWeekday(Date date) {
		final Calendar calendar = Calendar.getInstance();
		// Fields are read in GMT+8, not the device zone, so the same instant can fall on a
		// different day than the device shows.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		calendar.setTime(date);
		String mYear = String.valueOf(calendar.get(Calendar.YEAR)); // 获取年
		int mMonth = calendar.get(Calendar.MONTH) + 1; // 获取月

		String mDay = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)); // 获取日
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; each value maps to one weekday
		// character.
		String mWeekDay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));// 获取星期几
		if ("1".equals(mWeekDay)) {
			mWeekDay = "日";
		} else if ("2".equals(mWeekDay)) {
			mWeekDay = "一";
		} else if ("3".equals(mWeekDay)) {
			mWeekDay = "二";
		} else if ("4".equals(mWeekDay)) {
			mWeekDay = "三";
		} else if ("5".equals(mWeekDay)) {
			mWeekDay = "四";
		} else if ("6".equals(mWeekDay)) {
			mWeekDay = "五";
		} else if ("7".equals(mWeekDay)) {
			mWeekDay = "六";
		}

		// Only the month is zero-padded, e.g. March 5 2010 gives 2010-03-5 followed by the
		// weekday.
		return mYear + "-" + (mMonth < 10 ? "0" + mMonth : mMonth) + "-"
				+ mDay + " 周" + mWeekDay;
	}

	public static Date getDayBefore(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DATE);

		// The lenient Calendar rolls day 0 back into the previous month, e.g. March 1 becomes the
		// last day of February.
		calendar.set(Calendar.DATE, day - 1);// 设置为前一天

		return calendar.getTime();

	}

	public static Date getDayAfter(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DATE);

		// Day 32 of a 31-day month rolls into the first day of the next month the same way.
		calendar.set(Calendar.DATE, day + 1);// 设置为后一天

		return calendar.getTime();

	}

	public static boolean isNightTime() {
		String hour = getStringFromDate(new Date(), "HH");
		AppsLog.e("------------hour---------",hour+" |");

		// Hours 00 through 07 in the device's zone count as night.
		if (hour.equals("00") || hour.equals("01") || hour.equals("02")
				|| hour.equals("03") || hour.equals("04") || hour.equals("05")
				|| hour.equals("06") || hour.equals("07")
				) {
			return true;
		}
		
		return false;
	}

	/**
	 * date类型转换为calendar类型
	 * */
	public static Calendar dateToCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * calendar类型转换为date类型
	 * */
	public static Date calendarToDate(Calendar calendar) {
		// A null calendar gives the current time.
		Calendar cal = calendar != null ? calendar : Calendar.getInstance();
		Date date = cal.getTime();
		return date;
	}
	
	public static String getGMTStringFromDate(Date date, String template){
		SimpleDateFormat sdf = new SimpleDateFormat(template);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

		String dateStr = sdf.format(date);

		return dateStr;
	}
}
