/*
 * Reads and writes running records in tb_RecordArticle through ORMLite, and computes per-user
 * totals and averages over a date range. Callers get the single instance from getDao. Every method
 * lazily creates one shared static DatabaseHelper from the first Context it receives and reuses it
 * afterwards. The aggregate methods share one pattern: pad date-only bounds to full timestamps,
 * build SQL with the user id inlined and the two bounds as bound parameters, map the result row,
 * and return 0 when no row arrives or any exception is caught. Write methods log their failures
 * and return nothing.
 */
package apps.database;

import android.content.Context;

import apps.database.entity.RecordArticle;
import apps.database.entity.UserArticle;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsLog;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class RecordDao {
	/**
	 * Created lazily by getDao; the constructor is private, so this is the only instance.
	 */
	private static RecordDao dao = null;
	/**
	 * Shared by every call, built from whichever Context reaches a method first, and never
	 * replaced afterwards.
	 */
	private static DatabaseHelper helper = null;

	private RecordDao() {

	}

	/**
	 * The null check and the creation both happen inside the lock, so two threads making the first
	 * call together get the same object.
	 */
	public static RecordDao getDao() {
		synchronized ("UserDao") {
			if (dao == null) {
				dao = new RecordDao();
			}
		}
		return dao;
	}

	/**
	 * Returns every record, or null rather than an empty list if the query throws.
	 */
	public List<RecordArticle> getAllList(Context context) {

		if (null == helper)
			helper = new DatabaseHelper(context);

		List<RecordArticle> articles = null;
		try {
			Dao<RecordArticle, Integer> recordDao = helper.getRecordDao();
			articles = recordDao.queryForAll();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return articles;
	}

	/**
	 * 添加时间点
	 * 
	 * @param timePoint
	 */
	public void saveTimePointRecord(Context context, RecordArticle timePoint) {

		if (null == helper)
			helper = new DatabaseHelper(context);

		// createOrUpdate inserts when the record's id is not found and updates that row otherwise,
		// so saving the same id twice leaves one row.
		try {
			final Dao<RecordArticle, Integer> recordDao = helper.getRecordDao();
			// 创建或更新记录
			recordDao.createOrUpdate(timePoint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 批量添加或更新记录
	 * 
	 * @param context
	 * @param records
	 */
	public void saveTimePointRecords(Context context,
			final List<RecordArticle> records) {

		if (null == helper)
			helper = new DatabaseHelper(context);

		try {
			final Dao<RecordArticle, Integer> dao = helper.getRecordDao();
			// Runs every createOrUpdate inside one ORMLite batch task instead of as separate
			// operations; an exception from any record ends the loop and is only logged.
			dao.callBatchTasks(new Callable<Void>() {
				public Void call() throws Exception {
					// records must be non-null; a null list throws inside call, and that exception
					// is caught and logged below.
					for (RecordArticle record : records) {
						dao.createOrUpdate(record);
					}
					return null;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void deleteRecordsByUserId(Context context, int userid) {
		if (null == helper) {
			helper = new DatabaseHelper(context);
		}
		try {
			// The statement names tb_RecordArticle itself, so the user Dao only serves to execute
			// it; userid is written into the SQL as a quoted literal.
			Dao<UserArticle, Integer> dao = helper.getUserDao();
			dao.executeRaw("DELETE FROM tb_RecordArticle WHERE userid='"
					+ userid + "'");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取时间段内的所有跑步用时总和
	 * 
	 * @param startdate
	 *            开始时间
	 * @param enddate
	 *            结束时间
	 * @return 跑步用时总和
	 */
	public int getTotalTimeByDate(Context context, String startdate,
			String enddate, int userid) {
		int totalSecond = 0;

		if (null == helper) {
			helper = new DatabaseHelper(context);
		}

		// A 10-character date-only start gets midnight appended and the end gets 23:59:59, so a
		// one-day range covers that whole day; longer strings pass unchanged. Null bounds throw
		// here, outside the try.
		if (startdate.length() == 10) {
			startdate += " 00:00:00";
		}
		if (enddate.length() == 10) {
			enddate += " 23:59:59";
		}

		// The inner query keeps one row per distinct startdate, with SQLite taking elapsedtime
		// from one row of each group, so duplicate records of the same run are summed once.
		String sql = "SELECT sum(elapsedtime) FROM "
				+ "(SELECT elapsedtime,startdate FROM tb_RecordArticle WHERE userid='"
				+ userid + "' and " + "datetime(startdate)>="
				+ "datetime(?) and "
				+ "datetime(startdate)<=" + "datetime(?) group by startdate)";

		AppsLog.e("==sql==", sql);

		try {
			final Dao<RecordArticle, Integer> dao = helper.getRecordDao();

			RawRowMapper<Double> rowMapper = new RawRowMapper<Double>() {
				@Override
				public Double mapRow(String[] rowStrArray, String[] columnArray)
						throws SQLException {
					// The second array holds the row's values, so index 0 is the aggregate.
					for (int i = 0; i < columnArray.length; i++) {
						// 遍历字段
						AppsLog.e("|||", columnArray[i] + " |");
					}
					double value = AppsCommonUtil.objToDouble(
							columnArray[0], 0D);

					return value;
				}
			};
			// The two ? placeholders are bound to the padded startdate and enddate, in that order.
			GenericRawResults<Double> results = dao.queryRaw(sql,
					rowMapper, startdate, enddate);

			// The aggregate yields one row, and the last mapped value wins; the int cast
			// truncates, so 125.9 seconds becomes 125.
			for (double value : results) {
				totalSecond = (int) value;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return totalSecond;
	}

	/**
	 * 获取时间段内的所有跑步距离总和
	 * 
	 * @param startdate
	 *            开始时间
	 * @param enddate
	 *            结束时间
	 * @return 跑步距离总和
	 */

	public double getTotalDistanceByDate(Context context, String startdate,
			String enddate, int userid, int unit) {
		double distanceValue = 0;

		if (null == helper) {
			helper = new DatabaseHelper(context);
		}

		if (startdate.length() == 10) {
			startdate += " 00:00:00";
		}
		if (enddate.length() == 10) {
			enddate += " 23:59:59";
		}

		String sql = "";

		// unit 1 sums the km column; any other value sums miles.
		if (unit == 1) {
			sql = "SELECT sum(km) FROM "
					+ "(SELECT km FROM tb_RecordArticle WHERE userid='"
					+ userid + "' and " + "datetime(startdate)>="
					+ "datetime(?) and "
					+ "datetime(startdate)<=" + "datetime(?)"
					+ " GROUP BY startdate order by id desc)";
		} else {
			sql = "SELECT sum(miles) FROM "
					+ "(SELECT miles FROM tb_RecordArticle WHERE userid='"
					+ userid + "' and " + "datetime(startdate)>="
					+ "datetime(?) and "
					+ "datetime(startdate)<=" + "datetime(?)"
					+ " GROUP BY startdate order by id desc)";
		}

		AppsLog.e("==sql==", sql);

		try {
			final Dao<RecordArticle, Integer> dao = helper.getRecordDao();

			RawRowMapper<Double> rowMapper = new RawRowMapper<Double>() {
				@Override
				public Double mapRow(String[] rowStrArray, String[] columnArray)
						throws SQLException {
					for (int i = 0; i < columnArray.length; i++) {
						// 遍历字段
						AppsLog.e("|||", columnArray[i] + " |");
					}
					double value = AppsCommonUtil.objToDouble(
							columnArray[0], 0D);

					return value;
				}
			};
			GenericRawResults<Double> results = dao.queryRaw(sql,
					rowMapper, startdate, enddate);

			for (double value : results) {
				// Kept as a double, unlike the time total, so fractional distances survive.
				distanceValue = value;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return distanceValue;
	}

	/**
	 * 获取时间段内的所有卡路里消耗总和
	 * 
	 * @param startdate
	 *            开始时间
	 * @param enddate
	 *            结束时间
	 * @return 卡路里消耗总和
	 */
	public int getTotalCaloriesByDate(Context context, String startdate,
			String enddate, int userid) {
		int caloriesValue = 0;

		if (null == helper) {
			helper = new DatabaseHelper(context);
		}

		if (startdate.length() == 10) {
			startdate += " 00:00:00";
		}
		if (enddate.length() == 10) {
			enddate += " 23:59:59";
		}

		String sql = "";

		// Same per-startdate grouping as the other totals, so duplicate records of one run count
		// once.
		sql = "SELECT sum(calories) FROM "
				+ "(SELECT id,calories FROM tb_RecordArticle WHERE userid='"
				+ userid + "' and " + "datetime(startdate)>="
				+ "datetime(?) and "
				+ "datetime(startdate)<=" + "datetime(?)"
				+ " GROUP BY startdate order by id desc)";

		AppsLog.e("==sql==", sql);

		try {
			final Dao<RecordArticle, Integer> dao = helper.getRecordDao();

			RawRowMapper<Integer> rowMapper = new RawRowMapper<Integer>() {
				@Override
				public Integer mapRow(String[] rowStrArray,
						String[] columnArray) throws SQLException {
					for (int i = 0; i < columnArray.length; i++) {
						// 遍历字段
						AppsLog.e("|||totalColories|||", columnArray[i]
								+ " |");
					}
					// Mapped straight to int, whereas the other totals are read as doubles.
					int value = AppsCommonUtil.objToInt(columnArray[0], 0);

					return value;
				}
			};
			GenericRawResults<Integer> results = dao.queryRaw(sql,
					rowMapper, startdate, enddate);

			for (int value : results) {
				AppsLog.e("||item||", value + " |");
				caloriesValue = value;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		AppsLog.e("||totla clories result", caloriesValue + " ====");
		return caloriesValue;
	}

	/**
	 * 获取时间段内的平均速度
	 * 
	 * @param startdate
	 *            开始时间
	 * @param enddate
	 *            结束时间
	 * @return 平均速度
	 */
	public double getAverageSpeedByDate(Context context, String startdate,
			String enddate, int userid, int unit) {
		double averageSpeed = 0;

		if (null == helper) {
			helper = new DatabaseHelper(context);
		}

		if (startdate.length() == 10) {
			startdate += " 00:00:00";
		}
		if (enddate.length() == 10) {
			enddate += " 23:59:59";
		}

		String sql = "";

		// There is no GROUP BY here, so every matching row adds to both sums, including records
		// that share a startdate.
		if (unit == 1) {
			sql = "SELECT sum(km),sum(elapsedtime) FROM "
					+ "tb_RecordArticle WHERE userid='" + userid
					+ "' and datetime(startdate)>=" + "datetime(?)"
					+ " and datetime(startdate)<=" + "datetime(?)";
		} else {
			sql = "SELECT sum(miles),sum(elapsedtime) FROM "
					+ "tb_RecordArticle WHERE userid='" + userid
					+ "' and datetime(startdate)>=" + "datetime(?)"
					+ " and datetime(startdate)<=" + "datetime(?)";
		}

		AppsLog.e("==sql==", sql);

		try {
			final Dao<RecordArticle, Integer> dao = helper.getRecordDao();

			RawRowMapper<Double> rowMapper = new RawRowMapper<Double>() {
				@Override
				public Double mapRow(String[] rowStrArray, String[] columnArray)
						throws SQLException {
					for (int i = 0; i < columnArray.length; i++) {
						// 遍历字段
						AppsLog.e("|||", columnArray[i] + " |");
					}
					// The first column is distance in km or in miles, depending on unit; the name
					// km covers both cases.
					double km = AppsCommonUtil.objToDouble(columnArray[0], 0D);
					Integer time = AppsCommonUtil.objToInt(columnArray[1], 0);
					// kph means "km / hour"

					double speed = 0;

					// A zero total time yields speed 0 instead of a division by zero. Example: 10
					// km over 3600 s gives 1 hour and 10.0 per hour; 5 miles over 1800 s gives 0.5
					// hour and 10.0.
					if (time != 0) {
						float timeSeconds = (float) time;
						float timeHours = timeSeconds / (float) 3600;
						speed = km / timeHours;
					}

					return speed;
				}
			};
			GenericRawResults<Double> results = dao.queryRaw(sql,
					rowMapper, startdate, enddate);

			for (double value : results) {
				averageSpeed = value;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return averageSpeed;
	}

	/**
	 * 获取时间段内的最大心率
	 * 
	 * @param startdate
	 *            开始时间
	 * @param enddate
	 *            结束时间
	 * @return 最大心率
	 */
	public int getMaxHeartRateByDate(Context context, String startdate,
			String enddate, int userid) {

		int maxHR = 0;

		if (null == helper) {
			helper = new DatabaseHelper(context);
		}

		if (startdate.length() == 10) {
			startdate += " 00:00:00";
		}
		if (enddate.length() == 10) {
			enddate += " 23:59:59";
		}

		// Takes the highest maximumheartrate over all matching rows; a maximum needs no
		// per-startdate grouping.
		String sql = "SELECT max(maximumheartrate) FROM "
				+ "tb_RecordArticle WHERE userid='" + userid + "' and "
				+ "datetime(startdate)>=" + "datetime(?) and "
				+ "datetime(startdate)<=" + "datetime(?)";

		AppsLog.e("==sql==", sql);

		try {
			final Dao<RecordArticle, Integer> dao = helper.getRecordDao();

			RawRowMapper<Double> rowMapper = new RawRowMapper<Double>() {
				@Override
				public Double mapRow(String[] rowStrArray, String[] columnArray)
						throws SQLException {
					for (int i = 0; i < columnArray.length; i++) {
						// 遍历字段
						AppsLog.e("|||", columnArray[i] + " |");
					}
					double maxHR = AppsCommonUtil.objToDouble(columnArray[0],
							0D);

					return maxHR;
				}
			};
			GenericRawResults<Double> results = dao.queryRaw(sql,
					rowMapper, startdate, enddate);

			for (double value : results) {
				// Truncated to int, so 171.8 becomes 171.
				maxHR = (int) value;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return maxHR;
	}

	/**
	 * 获取时间段内各次记录平均速度的平均值（速度为0的点不计）
	 * 
	 * @param startdate
	 *            开始时间
	 * @param enddate
	 *            结束时间
	 * @return 平均速度
	 */
	public double getMinMilesByDate(Context context, String startdate,
			String enddate, int userid, int unit) {

		double minSpeed = 0;

		if (null == helper) {
			helper = new DatabaseHelper(context);
		}

		if (startdate.length() == 10) {
			startdate += " 00:00:00";
		}
		if (enddate.length() == 10) {
			enddate += " 23:59:59";
		}

		String sql = "";

		// Averages the nonzero speeds of each startdate, then averages those per-run values
		// equally, however many rows each run has. Example: a run with speeds 10 and 12 gives 11,
		// a run with only 8 gives 8, and the result is 9.5.
		if (unit == 1) {
			sql = "SELECT avg(avgspeedkphparams) FROM (SELECT avg(speedkph)"
					+ " as avgspeedkphparams from tb_RecordArticle WHERE userid='"
					+ userid
					+ "' and "
					+ "datetime(startdate)>="
					+ "datetime(?) and "
					+ "datetime(startdate)<="
					+ "datetime(?) and speedkph != 0 group by startdate)";
		} else {
			sql = "SELECT avg(avgspeedparams) FROM (SELECT avg(speed)"
					+ " as avgspeedparams from tb_RecordArticle WHERE userid='"
					+ userid
					+ "' and "
					+ "datetime(startdate)>="
					+ "datetime(?) and "
					+ "datetime(startdate)<="
					+ "datetime(?) and speed != 0 group by startdate)";
		}

		AppsLog.e("==sql==", sql);

		try {
			final Dao<RecordArticle, Integer> dao = helper.getRecordDao();

			RawRowMapper<Double> rowMapper = new RawRowMapper<Double>() {
				@Override
				public Double mapRow(String[] rowStrArray, String[] columnArray)
						throws SQLException {
					double minSpeed = AppsCommonUtil.objToDouble(
							columnArray[0], 0D);

					return minSpeed;
				}
			};
			GenericRawResults<Double> results = dao.queryRaw(sql,
					rowMapper, startdate, enddate);

			for (double minSpeedTemp : results) {
				minSpeed = minSpeedTemp;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return minSpeed;
	}

	/**
	 * 获取时间段内按用时加权的平均心率
	 * 
	 * @param startdate
	 *            开始时间
	 * @param enddate
	 *            结束时间
	 * @return 平均心率
	 */
	public double getAverageHeartHRByDate(Context context, String startdate,
			String enddate, int userid) {

		double AverageHR = 0;

		if (null == helper) {
			helper = new DatabaseHelper(context);
		}

		if (startdate.length() == 10) {
			startdate += " 00:00:00";
		}
		if (enddate.length() == 10) {
			enddate += " 23:59:59";
		}

		String sql = "";

		// Returns one row per startdate with its elapsed time and average heart rate, so the
		// weighting can be done in Java.
		sql = "SELECT elapsedtime,averageheartrate "
				+ "FROM tb_RecordArticle WHERE userid='" + userid + "' and "
				+ "datetime(startdate)>=" + "datetime(?) and "
				+ "datetime(startdate)<=" + "datetime(?) group by startdate";

		AppsLog.e("==sql==", sql);

		try {
			final Dao<RecordArticle, Integer> dao = helper.getRecordDao();

			RawRowMapper<RecordArticle> rowMapper = new RawRowMapper<RecordArticle>() {
				@Override
				public RecordArticle mapRow(String[] rowStrArray,
						String[] columnArray) throws SQLException {
					// Only elapsedtime and averageheartrate are filled; the other fields keep
					// their defaults.
					RecordArticle record = new RecordArticle();
					for (int i = 0; i < columnArray.length; i++) {
						// 遍历字段
						AppsLog.e("|||", columnArray[i] + " |");
					}

					record.setElapsedtime(AppsCommonUtil.objToInt(columnArray[0], 0));
					record.setAverageheartrate(AppsCommonUtil.objToInt(columnArray[1], 0));

					return record;
				}
			};

			GenericRawResults<RecordArticle> results = dao.queryRaw(sql, rowMapper,
					startdate, enddate);

			int totalElapsedtime = 0;
			double totalAverageHR = 0.0;

			for (RecordArticle article : results) {
				int elapsedtime = article.getElapsedtime();
				double averageHR = article.getAverageheartrate();

				// Rows with zero heart rate are left out of both sums, so they neither pull the
				// average down nor add weight. Example: 600 s at 150 and 1200 s at 120 give (90000
				// + 144000) / 1800 = 130.
				if (averageHR != 0) {
					totalElapsedtime += elapsedtime;
					totalAverageHR += elapsedtime * averageHR;
				}

			}

			// If no row matched, or every row had zero heart rate, the result stays 0.
			if (totalElapsedtime != 0) {
				AverageHR = totalAverageHR / totalElapsedtime;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return AverageHR;
	}

	/**
	 * Deletes every row of tb_RecordArticle for all users, running raw SQL through the user Dao
	 * like the per-user delete.
	 */
	public void clear(Context context) {

		if (null == helper) {
			helper = new DatabaseHelper(context);
		}

		try {
			Dao<UserArticle, Integer> dao = helper.getUserDao();
			dao.executeRaw("DELETE FROM tb_RecordArticle");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
