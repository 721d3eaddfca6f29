/*
 * Stores workout summary records in the local tb_SummaryArticle table through ORMLite and reads
 * them back as maps with string keys. The MMF and MFP methods form a queue for sharing with two
 * services. Each getAll…OfflineSummaryList method selects rows that have a token, are not yet
 * shared and are not blocked. The setShareSuccess and setCannotShare methods flag a row so later
 * queries leave it out. Every method first creates the shared DatabaseHelper if needed, and each
 * one catches and prints its own exceptions, so callers never see a failure.
 */
package apps.database;

import android.content.Context;

import apps.database.entity.SummaryArticle;
import apps.database.entity.UserArticle;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsLog;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each method's flow is the same: create the helper if needed, take a DAO from it, run one ORM
 * call or raw SQL statement, and print any exception.
 */
public class SummaryDao {

	/**
	 * Created by getDao on its first call and returned on every later call.
	 */
	private static SummaryDao instance;
	/**
	 * Static, so it is built from the Context passed on the first call of any method. Later
	 * Contexts are ignored while it is non-null.
	 */
	private static DatabaseHelper helper;

	private SummaryDao() {
	}

	public static SummaryDao getDao() {
		// A string literal is interned, so every caller locks the same object while checking and
		// creating the instance.
		synchronized ("SummaryDao") {
			if (instance == null) {
				instance = new SummaryDao();
			}
		}
		return instance;
	}

	/**
	 * 本地保存训练记录
	 */
	public void saveOfflineSummary(Context context, String userid,  SummaryArticle a) {
		// A null check with no lock. Two threads that arrive together may each build a helper, and
		// the last assignment wins.
		if (helper == null)
			helper = new DatabaseHelper(context);

		try {
			Dao<SummaryArticle, Integer> summaryDao = helper.getSummaryDao();
			// Inserts the record or, if its id already exists, overwrites that row.
			summaryDao.createOrUpdate(a);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the row whose primary key is id. An id that matches no row changes nothing.
	 */
	public void removeOfflineSummary(Context context, int id) {
		if (helper == null)
			helper = new DatabaseHelper(context);
		try {
			Dao<SummaryArticle, Integer> summaryDao = helper.getSummaryDao();
			// Errors are only printed, so the caller cannot tell whether the delete happened.
			summaryDao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 本地训练数据
	 */
	public List<Map<String, Object>> getAllOfflineSummaryList(Context context){
		// Rows are added one at a time, so an exception partway through still returns the rows
		// already built.
		List<Map<String, Object>> summaryList = new ArrayList<Map<String, Object>>();
		if (helper == null)
			helper = new DatabaseHelper(context);

		try {
			Dao<SummaryArticle, Integer> summaryDao = helper.getSummaryDao();
			// Reads every row with no filter, whatever its share flags or tokens.
			List<SummaryArticle> list = summaryDao.queryForAll();
			for (int i = 0; i < list.size(); i++) {
				Map<String, Object> param = new HashMap<String, Object>();
				SummaryArticle a = list.get(i);
				// summaryDate is stored as text in the form yyyy-MM-dd HH:mm:ss and is turned into
				// a Date under the startDate key.
				Date date = AppsDateUtil.getDateFromString(a.getSummaryDate(), "yyyy-MM-dd HH:mm:ss");
				param.put("startDate", date);
				param.put("elapsedTime", a.getElapsedTime());
				param.put("totalTime", a.getTotalTime());
				param.put("totalDistance", a.getTotalDistance());
				param.put("averageHR", a.getAverageHR());
				param.put("averageSpeed", a.getAverageSpeed());
				param.put("calories", a.getCalories());
				param.put("isEp", a.getIsEp());
				param.put("units", a.getUnits());
				param.put("maxHR", a.getMaxHR());
				param.put("maxSpeed", a.getMaxSpeed());
				param.put("maxSpeedKPH", a.getMaxSpeedKPH());
				summaryList.add(param);
			}

			// Unlike the MMF and MFP lists, these maps carry no id, userid or token keys, so they
			// cannot be passed to the id-based update methods.
			return summaryList;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return summaryList;
	}

	/**
	 * Returns the rows still waiting for MMF sharing. Each map also holds the row id, which
	 * setShareSuccessMMF or setCannotShareMMF take to remove that row from later results.
	 */
	public List<Map<String, Object>> getAllMMFOfflineSummaryList(Context context){
		final List<Map<String, Object>> summaryList = new ArrayList<Map<String, Object>>();
		if (helper == null)
			helper = new DatabaseHelper(context);

		// Records with a real MMF token that are neither shared yet nor marked as not shareable
		String query = "SELECT" +
				" id,summaryDate,elapsedTime,totalTime,totalDistance,averageHR,averageSpeed,calories,isEp,units,maxHR,maxSpeed,maxSpeedKPH,userid,mmfToken,mfpToken," +
				"mfpUserId FROM tb_SummaryArticle" +
				" WHERE mmfToken not like '0000000000000000000000000000000000000000' and LENGTH(mmfToken) > 0 and (mmfshared = 0 or mmfshared is null) and" +
				" (mmfdonotshare = 0 or mmfdonotshare is null)";

		try {
			Dao<SummaryArticle, Integer> summaryDao = helper.getSummaryDao();
			// The mapper reads columns by position, so indexes 0 to 16 must stay in the same order
			// as the SELECT list above.
			GenericRawResults<Map<String, Object>>rawResults = summaryDao.queryRaw(query, new RawRowMapper<Map<String, Object>>() {
				@Override
				public Map<String, Object> mapRow(String[] columnNames,
												  String[] resultColumns) throws SQLException {
					Map<String, Object> param = new HashMap<String, Object>();
					// ORMLite hands every column to the mapper as a String, and each numeric one
					// is converted with 0 as the fallback passed in.
					int id = AppsCommonUtil.objToInt(resultColumns[0], 0);
					String startDate = resultColumns[1];
					int elapsedTime = AppsCommonUtil.objToInt(resultColumns[2], 0);
					int totalTime = AppsCommonUtil.objToInt(resultColumns[3], 0);
					float totalDistance = AppsCommonUtil.objToFloat(resultColumns[4], 0f);
					int averageHR = AppsCommonUtil.objToInt(resultColumns[5], 0);
					float averageSpeed = AppsCommonUtil.objToFloat(resultColumns[6], 0f);
					int calories = AppsCommonUtil.objToInt(resultColumns[7], 0);
					int isEp = AppsCommonUtil.objToInt(resultColumns[8], 0);
					int units = AppsCommonUtil.objToInt(resultColumns[9], 0);
					int maxHR = AppsCommonUtil.objToInt(resultColumns[10], 0);
					float maxSpeed = AppsCommonUtil.objToFloat(resultColumns[11], 0f);
					float maxSpeedKPH = AppsCommonUtil.objToFloat(resultColumns[12], 0f);
					String userid = resultColumns[13];
					String mmfToken = resultColumns[14];
					String mfpToken = resultColumns[15];
					String mfpUserId = resultColumns[16];

					// The same yyyy-MM-dd HH:mm:ss parse as in getAllOfflineSummaryList, stored
					// under startDate.
					final Date date = AppsDateUtil.getDateFromString(startDate, "yyyy-MM-dd HH:mm:ss");

					param.put("id", id);
					param.put("startDate", date);
					param.put("elapsedTime", elapsedTime);
					param.put("totalTime", totalTime);
					param.put("totalDistance", totalDistance);
					param.put("averageHR", averageHR);
					param.put("averageSpeed", averageSpeed);
					param.put("calories", calories);
					param.put("isEp", isEp);
					param.put("units", units);
					param.put("maxHR", maxHR);
					param.put("maxSpeed", maxSpeed);
					param.put("maxSpeedKPH", maxSpeedKPH);
					param.put("userid", userid);
					param.put("mmfToken", mmfToken);
					param.put("mfpToken", mfpToken);
					param.put("mfpUserId", mfpUserId);

					return param;
				}
			});
			// Copies every mapped row from the raw results into the list. If an exception stops
			// the loop, the caller gets the rows copied so far.
			Iterator<Map<String, Object>> iterator = rawResults.iterator();
			while(iterator.hasNext()){
				Map<String, Object> map = iterator.next();
				summaryList.add(map);
			}

			// Logs the number of rows waiting for MMF sharing, including zero.
			AppsLog.e("===", "==MMF本地有数据 : " + summaryList.size());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return summaryList;
	}

	/**
	 * Mirrors getAllMMFOfflineSummaryList but filters on the MFP token and flags. It also requires
	 * calories greater than 0, so a row with calories 0 or null is never returned here even when
	 * its token is valid.
	 */
	public List<Map<String, Object>> getAllMFPOfflineSummaryList(Context context){
		final List<Map<String, Object>> summaryList = new ArrayList<Map<String, Object>>();
		if (helper == null)
			helper = new DatabaseHelper(context);

		// Records with a real MFP token and calories that are neither shared yet nor marked as not shareable
		String query = "SELECT" +
				" id,summaryDate,elapsedTime,totalTime,totalDistance,averageHR,averageSpeed,calories,isEp,units,maxHR,maxSpeed,maxSpeedKPH,userid,mmfToken,mfpToken,mfpUserId" +
				" FROM tb_SummaryArticle" +
				" WHERE mfpToken not like '00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000' and LENGTH(mfpToken) > 0 and (mfpshared = 0 or mfpshared is null) and (mfpdonotshare = 0 or mfpdonotshare is null) and (calories > 0 and calories is not null)";

		try {
			Dao<SummaryArticle, Integer> summaryDao = helper.getSummaryDao();
			// Same positional mapping as the MMF query, since both SELECT lists name the same 17
			// columns in the same order.
			GenericRawResults<Map<String, Object>>rawResults = summaryDao.queryRaw(query, new RawRowMapper<Map<String, Object>>() {
				@Override
				public Map<String, Object> mapRow(String[] columnNames,
												  String[] resultColumns) throws SQLException {
					Map<String, Object> param = new HashMap<String, Object>();
					int id = AppsCommonUtil.objToInt(resultColumns[0], 0);
					String startDate = resultColumns[1];
					int elapsedTime = AppsCommonUtil.objToInt(resultColumns[2], 0);
					int totalTime = AppsCommonUtil.objToInt(resultColumns[3], 0);
					float totalDistance = AppsCommonUtil.objToFloat(resultColumns[4], 0f);
					int averageHR = AppsCommonUtil.objToInt(resultColumns[5], 0);
					float averageSpeed = AppsCommonUtil.objToFloat(resultColumns[6], 0f);
					int calories = AppsCommonUtil.objToInt(resultColumns[7], 0);
					int isEp = AppsCommonUtil.objToInt(resultColumns[8], 0);
					int units = AppsCommonUtil.objToInt(resultColumns[9], 0);
					int maxHR = AppsCommonUtil.objToInt(resultColumns[10], 0);
					float maxSpeed = AppsCommonUtil.objToFloat(resultColumns[11], 0f);
					float maxSpeedKPH = AppsCommonUtil.objToFloat(resultColumns[12], 0f);
					String userid = resultColumns[13];
					String mmfToken = resultColumns[14];
					String mfpToken = resultColumns[15];
					String mfpUserId = resultColumns[16];

					final Date date = AppsDateUtil.getDateFromString(startDate, "yyyy-MM-dd HH:mm:ss");

					param.put("id", id);
					param.put("startDate", date);
					param.put("elapsedTime", elapsedTime);
					param.put("totalTime", totalTime);
					param.put("totalDistance", totalDistance);
					param.put("averageHR", averageHR);
					param.put("averageSpeed", averageSpeed);
					param.put("calories", calories);
					param.put("isEp", isEp);
					param.put("units", units);
					param.put("maxHR", maxHR);
					param.put("maxSpeed", maxSpeed);
					param.put("maxSpeedKPH", maxSpeedKPH);
					param.put("userid", userid);
					param.put("mmfToken", mmfToken);
					param.put("mfpToken", mfpToken);
					param.put("mfpUserId", mfpUserId);

					return param;
				}
			});
			Iterator<Map<String, Object>> iterator = rawResults.iterator();
			while(iterator.hasNext()){
				Map<String, Object> map = iterator.next();
				summaryList.add(map);
			}

			// Logs the number of rows waiting for MFP sharing.
			AppsLog.e("===", "==MFP本地有数据 : " + summaryList.size());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return summaryList;
	}

	/**
	 * Sets mmfdonotshare to 1 for one row. The MMF query only keeps rows where that flag is 0 or
	 * null, so the row drops out.
	 */
	public void setCannotShareMMF(Context context, final int id) {
		if (helper == null)
			helper = new DatabaseHelper(context);

		try {
			Dao<UserArticle, Integer> articleDao = helper.getUserDao();
			// executeRaw runs the SQL text as written. The statement names tb_SummaryArticle
			// itself, so the UserArticle DAO only supplies the connection. The int id is joined
			// directly into the SQL text.
			articleDao.executeRaw("UPDATE tb_SummaryArticle SET mmfdonotshare = 1 WHERE id = " + id);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocks MMF sharing for every row whose token equals the one given, not just one row.
	 */
	public void setCannotShareMMFByToken(Context context, final String token) {
		if (helper == null)
			helper = new DatabaseHelper(context);

		try {
			Dao<UserArticle, Integer> articleDao = helper.getUserDao();
			// The token is bound through the ? placeholder. SQLite matches column names without
			// regard to case, so mmftoken refers to the mmfToken column.
			articleDao.executeRaw("UPDATE tb_SummaryArticle SET mmfdonotshare = 1 WHERE mmftoken = ?", token);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The MFP version of setCannotShareMMF: it sets mfpdonotshare to 1, so
	 * getAllMFPOfflineSummaryList leaves the row out.
	 */
	public void setCannotShareMFP(Context context, final int id) {
		if (helper == null)
			helper = new DatabaseHelper(context);

		try {
			Dao<UserArticle, Integer> articleDao = helper.getUserDao();
			articleDao.executeRaw("UPDATE tb_SummaryArticle SET mfpdonotshare = 1 WHERE id = " + id);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks every row that has this MFP token as not shareable, with the token bound as a
	 * parameter.
	 */
	public void setCannotShareMFPByToken(Context context, final String token) {
		if (helper == null)
			helper = new DatabaseHelper(context);

		try {
			Dao<UserArticle, Integer> articleDao = helper.getUserDao();
			articleDao.executeRaw("UPDATE tb_SummaryArticle SET mfpdonotshare = 1 WHERE mfptoken = ?", token);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Call after a successful MMF share. Setting mmfshared to 1 removes the row from the next
	 * getAllMMFOfflineSummaryList result while leaving its MFP state as it is.
	 */
	public void setShareSuccessMMF(Context context, int id) {
		if (helper == null)
			helper = new DatabaseHelper(context);

		try {
			Dao<UserArticle, Integer> articleDao = helper.getUserDao();
			articleDao.executeRaw("UPDATE tb_SummaryArticle SET mmfshared = 1 WHERE id = " + id);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Call after a successful MFP share. Setting mfpshared to 1 removes the row from the MFP list
	 * only.
	 */
	public void setShareSuccessMFP(Context context, int id) {
		if (helper == null)
			helper = new DatabaseHelper(context);

		try {
			Dao<UserArticle, Integer> articleDao = helper.getUserDao();
			articleDao.executeRaw("UPDATE tb_SummaryArticle SET mfpshared = 1 WHERE id = " + id);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every row in tb_SummaryArticle, whatever its user or share state.
	 */
	public void clear(Context context) {
		if (helper == null)
			helper = new DatabaseHelper(context);

		try {
			Dao<UserArticle, Integer> articleDao = helper.getUserDao();
			// Runs through the UserArticle DAO because the statement names its own table. Any
			// error is printed and the table may be left unchanged.
			articleDao.executeRaw("DELETE FROM tb_SummaryArticle");
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
