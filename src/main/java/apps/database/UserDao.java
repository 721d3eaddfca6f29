/*
 * Keeps the app's user profiles in a local ORMLite table, one row per user slot. Most methods take
 * a user index and use row id index plus one, so user 0 (the guest) is row 1; getUserById alone
 * takes the row id itself. Every method first creates a static DatabaseHelper from the Context it
 * receives if none exists yet. initDao seeds six default slots, resetUserInfo restores one slot to
 * those defaults, updateUser copies a UserInfo into a slot, and the getCurrentUser* readers return
 * one field. Database errors are caught and printed, so readers fall back to default values
 * instead of throwing.
 */
package apps.database;

import android.content.Context;

import apps.database.entity.UserArticle;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;

import com.j256.ormlite.dao.Dao;
import com.landatia.sdk.ble.base.UserInfo;
import com.landatia.shell.treadmill.AppsRunner;
import com.landatia.shell.treadmill.AppsRunnerFilter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserDao {
	/**
	 * Shared by every method; whichever method runs first creates it with its Context, and later
	 * Contexts are not used.
	 */
	private static DatabaseHelper helper = null;
	private static UserDao instance = null;

	private UserDao() {
	}

	public static UserDao getDao() {
		// Locks on a string literal, which the JVM interns, so every caller of getDao shares one
		// monitor while the single instance is created.
		synchronized ("UserDao") {
			if (instance == null) {
				instance = new UserDao();
			}
		}
		return instance;
	}

	/**
	 * Seeds the six default rows only when the table does not hold exactly six; any other count
	 * rewrites all six through createOrUpdate, under ids 1 to 6.
	 */
	public void initDao(Context context) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}
		try {
			Dao<UserArticle, Integer> dao = helper
					.getUserDao();
			List<UserArticle> list = dao.queryForAll();
			// For example, five rows after a deletion rewrite rows 1 to 6; with seven rows, ids 1
			// to 6 are rewritten and row 7 is left untouched, since only those ids are written.
			if (list.size() == 0 || list.size() != 6) {
				for (int i = 0; i < 6; i++) {
					UserArticle article = new UserArticle();

					// Slot 0 is the guest; slots 1 to 5 get the placeholder plus their index, e.g.
					// i = 3 gives nickname STR_USER3 and userid User3.
					String nickname = "STR_GUEST";
					if(i!=0){
						nickname = "STR_USER"+i;
					}

					String birthday = "1985/03/21";
					String weight = "150";
					String height = "0";
					int gender = 0;
					int modifyflag = 0;
					int unit = 0; // 0,metric 1,us
					String userid = "User"+i;

					// Odd slots 1, 3 and 5 default to gender 1, the others to 0.
					if (i == 1 || i == 3 || i == 5) {
						gender = 1;
					}

					// Row id is the slot plus one, the mapping that every index-based reader
					// relies on.
					article.setId(i + 1);
					article.setNickname(nickname);
					article.setBirthday(birthday);
					article.setWeight(weight);
					article.setHeight(height);
					article.setGender(gender);
					article.setModifyflag(modifyflag);
					article.setUserid(userid);
					article.setUnit(unit);

					if(i == 0)
						article.setGuest(1);
					else
						article.setGuest(0);

					// Goes through createOrUpdate, so a row that already has this id is
					// overwritten rather than duplicated.
					saveOrUpdateUser(context, article);
					
					// Selecting user 0 right after the guest row is written makes the guest the
					// current user after seeding.
					if(i == 0)
						AppsRunner.getInstance(context).setCurrentUserId(context, 0);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Takes a user index, looks up row id+1 and writes back the same defaults initDao seeds for
	 * that slot; nothing happens when the row is absent.
	 */
	public void resetUserInfo(Context context, int id){
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}
		try {
			Dao<UserArticle, Integer> dao = helper.getUserDao();
			HashMap<String, Object> EntityMap = new HashMap<String, Object>();
			EntityMap.put("id", id+1);
			
			List<UserArticle> list = dao.queryForFieldValues(EntityMap);
			if(list.size()>0){
				UserArticle article = list.get(0);
				
				// The index is derived again from the stored row id, so the defaults match the row
				// actually found.
				int userId = article.getId()-1;
				
				String nickname = "STR_GUEST";
				if(userId!=0){
					nickname = "STR_USER"+userId;
				}
				String birthday = "1985/03/21";
				String weight = "150";
				String height = "0";
				int gender = 0;
				int modifyflag = 0;
				int unit = 0; // 0,metric 1,us
				String userid = "User"+userId;
	
				if (userId == 1 || userId == 3 || userId == 5) {
					gender = 1;
				}
				if(userId == 0)
					article.setGuest(1);
				else
					article.setGuest(0);
				
				article.setNickname(nickname);
				article.setBirthday(birthday);
				article.setWeight(weight);
				article.setHeight(height);
				article.setGender(gender);
				article.setModifyflag(modifyflag);
				article.setUserid(userid);
				article.setUnit(unit);

				if(userId == 0)
					article.setGuest(1);
				else
					article.setGuest(0);

				saveOrUpdateUser(context, article);
				
				// Resetting the guest also selects it as the current user.
				if(userId == 0)
					AppsRunner.getInstance(context).setCurrentUserId(context, 0);
			}
		}catch (Exception ex) {
				ex.printStackTrace();
			}
	}

	/**
	 * Used by both seeding and reset; an entity whose id exists is updated, otherwise it is
	 * inserted.
	 */
	public void saveOrUpdateUser(Context context, UserArticle userArticle) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}
		try {
			Dao<UserArticle, Integer> dao = helper
					.getUserDao();

			dao.createOrUpdate(userArticle);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Copies a UserInfo into row user index plus one; when that row does not exist nothing is
	 * written, so the slots must already have been seeded by initDao.
	 */
	public void updateUser(Context context, UserInfo userInfo) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}
		try {
			Dao<UserArticle, Integer> dao = helper
					.getUserDao();

			int UserId = userInfo.getUserId();
			
			int UserIndex = UserId + 1;
			
			String UserName = userInfo.getUserName();
			// The guest always keeps its placeholder name; another user with an empty or "-" name
			// gets "User " plus the row number, e.g. user 2 becomes "User 3".
			if (UserId == 0) {
				UserName = "STR_GUEST";
			} else if (AppsCommonUtil.stringIsEmpty(UserName) || AppsCommonUtil.isEqual(UserName, "-")) {
				UserName = "User " + UserIndex;
			}
			
			int UserBirthYear = userInfo.getBirthYear();
			int UserBirthMonth = userInfo.getBirthMonth();
			int UserBirthDay = userInfo.getBirthDay();
			// Builds the yyyy/MM/dd text that getCurrentUserAge parses; a month or day below 10
			// gets a leading zero, e.g. 1985, 3, 21 becomes 1985/03/21.
			String birthday = UserBirthYear + "/"
					+ (UserBirthMonth < 10 ? "0" + UserBirthMonth : UserBirthMonth) + "/"
					+ (UserBirthDay < 10 ? "0" + UserBirthDay : UserBirthDay);
			
			int unit = userInfo.getDesiredDisplayUnits();
			int gender = userInfo.getGender();
			
			// Weight arrives multiplied by ten; when unit is 1 (US, per the seed comment) it goes
			// through AppsRunnerFilter.changeWeightFromUSToMetric before storing.
			int weight = userInfo.getUserWeightX10();

			if (unit == 1) {
				weight = AppsRunnerFilter.changeWeightFromUSToMetric(weight);
			}
			HashMap<String, Object> EntityMap = new HashMap<String, Object>();
			EntityMap.put("id", UserIndex);

			List<UserArticle> list = dao.queryForFieldValues(EntityMap);
			if (list.size() > 0) {
				UserArticle article = list.get(0);
				
				article.setBirthday(birthday);
				article.setNickname(UserName);
				article.setGender(gender);
				article.setUnit(unit);
				// Integer division drops the tenths, e.g. 1505 is stored as "150".
				article.setWeight(weight/10+"");
				
				// A plain update is enough because the row was just read and its id exists.
				dao.update(article);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns a new list that is empty when the query fails, so callers never receive null.
	 */
	public List<UserArticle> getUserList(Context context) {
		List<UserArticle> userList = new ArrayList<UserArticle>();
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}
		try {
			Dao<UserArticle, Integer> dao = helper
					.getUserDao();

			List<UserArticle> list = dao.queryForAll();
			userList.addAll(list);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return userList;
	}
	
	/**
	 * The id is used as the row id with no +1; the result is null when no row matches or the query
	 * fails.
	 */
	public UserArticle getUserById(Context context, int id) {
		
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}
		
		try {
			Dao<UserArticle, Integer> dao = helper
					.getUserDao();
			HashMap<String, Object> EntityMap = new HashMap<String, Object>();
			EntityMap.put("id", id);

			List<UserArticle> list = dao.queryForFieldValues(EntityMap);
			if (list.size() > 0) {
				UserArticle article = list.get(0);
				
				return article;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}

	public void clear(Context context) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}

		try {
			Dao<UserArticle, Integer> dao = helper
					.getUserDao();
			// Removes every row; a later initDao then finds zero rows and seeds the six slots
			// again.
			dao.executeRaw("DELETE FROM tb_UserArticle");

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the nickname of user index id (row id+1), or an empty string when the row is missing
	 * or the query fails.
	 */
	public String getCurrentUserName(Context context, int id) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}

		try {
			Dao<UserArticle, Integer> dao = helper
					.getUserDao();

			HashMap<String, Object> EntityMap = new HashMap<String, Object>();
			EntityMap.put("id", id+1);

			List<UserArticle> list = dao.queryForFieldValues(EntityMap);
			if (list.size() > 0) {
				UserArticle user = list.get(0);

				return user.getNickname();

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * Starts from 150 so a missing row still yields a value; the stored text is then parsed with
	 * default 0 and clamped to 50..350, so a parse that yields 0 returns 50.
	 */
	public int getCurrentUserWeight(Context context, int id){
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}
		
		String w = "150";

		try {
			Dao<UserArticle, Integer> dao = helper
					.getUserDao();

			HashMap<String, Object> EntityMap = new HashMap<String, Object>();
			EntityMap.put("id", id+1);

			List<UserArticle> list = dao.queryForFieldValues(EntityMap);
			if (list.size() > 0) {
				UserArticle user = list.get(0);
				
				w = user.getWeight();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		int weight = AppsCommonUtil.objToInt(w, 0);
		if(weight < 50){
			weight = 50;
		}else if(weight > 350){
			weight = 350;
		}
		
		return weight;
	}
	
	/**
	 * Returns the stored unit (0 metric, 1 US per the seed comment), or 0 when the row is missing
	 * or the query fails.
	 */
	public int getCurrentUserUnit(Context context, int id) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}
		
		int unit = 0;

		try {
			Dao<UserArticle, Integer> dao = helper
					.getUserDao();

			HashMap<String, Object> EntityMap = new HashMap<String, Object>();
			EntityMap.put("id", id+1);

			List<UserArticle> list = dao.queryForFieldValues(EntityMap);
			if (list.size() > 0) {
				UserArticle user = list.get(0);
				
				unit = user.getUnit();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return unit;
	}
	
	/**
	 * Returns the stored gender, or 0 when the row is missing or the query fails.
	 */
	public int getCurrentUserGender(Context context, int id) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}
		
		int gender = 0;
		
		try {
			Dao<UserArticle, Integer> dao = helper
					.getUserDao();
			
			HashMap<String, Object> EntityMap = new HashMap<String, Object>();
			EntityMap.put("id", id+1);
			
			List<UserArticle> list = dao.queryForFieldValues(EntityMap);
			if (list.size() > 0) {
				UserArticle user = list.get(0);
				
				gender = user.getGender();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return gender;
	}
	
	public int getCurrentUserAge(Context context, int id){
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}
		
		// Stays 30 when the row is missing or any exception is thrown while reading or parsing.
		int age = 30;
		
		try {
			Dao<UserArticle, Integer> dao = helper
					.getUserDao();
			
			HashMap<String, Object> EntityMap = new HashMap<String, Object>();
			EntityMap.put("id", id+1);
			
			List<UserArticle> list = dao.queryForFieldValues(EntityMap);
			if (list.size() > 0) {
				UserArticle user = list.get(0);
				
				// Parses the yyyy/MM/dd birthday written by initDao and updateUser, then clamps
				// the computed age to 13..120.
				age = AppsCommonUtil.getAgeByBirthday(AppsDateUtil.getDateFromString(user.getBirthday(), "yyyy/MM/dd"));
				if(age < 13){
					age = 13;
				}else if(age > 120){
					age = 120;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return age;
	}
}
