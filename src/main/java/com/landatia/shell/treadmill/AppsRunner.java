package com.landatia.shell.treadmill;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import android.content.Context;

import apps.database.RecordDao;
import apps.database.SummaryDao;
import apps.database.UserDao;
import apps.database.entity.RecordArticle;
import apps.database.entity.SummaryArticle;
import apps.utility.AppsDateUtil;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsLog;

import com.landatia.sdk.ble.base.WorkOutData;

/**
 * The state of the app's run: mode, user, machine type, the current run's setting and series, and
 * saving a finished run.
 */
public class AppsRunner {
	private static final String TAG = "AppsRunner";

	/** Machine types: a treadmill, and the two ellipticals that AppsRunnerFilter.filterMachineType tells apart. */
	public static final int MACHINE_TREADMILL = 0;
	/**
	 * The machine type is persisted as this number, so renumbering changes the meaning of stored
	 * values.
	 */
	public static final int MACHINE_EP799 = 3;
	public static final int MACHINE_EP999 = 4;

	private static AppsRunner instance = null;
	private static Context context;

	public boolean isInRunning = false;
	/** The mode of the paused run, restored when the machine restarts it. */
	public int pauseRunMode = 0;
	private boolean pauseRun = false;
	/** The current run is stored; its series stay for the history chart until the next run. */
	private boolean saved = false;
	/** The mode the current run started in. */
	private int runMode = 0;

	private AppsRunnerSetting setting = new AppsRunnerSetting();
	private Context mainContext;

	/** Per elapsed second from 0: speed in the user's unit, incline, resistance and calories. */
	private Map<Integer, Double> speedDataSource = new ConcurrentHashMap<Integer, Double>();
	/**
	 * Each key is an elapsed second; a run holds the keys 0 through elapsedTime.
	 */
	public Map<Integer, Double> inclineDataSource = new ConcurrentHashMap<Integer, Double>();
	public Map<Integer, Double> resistanceDataSource = new ConcurrentHashMap<Integer, Double>();
	public Map<Integer, Integer> caloriesDataSource = new ConcurrentHashMap<Integer, Integer>();

	/** The run's user counts in US units (read once at the run's start; the user can't change during a run). */
	private boolean usUnits = false;
	private int totalTime = 0;
	private int elapsedTime = 0;
	private double km = 0;
	private int calories = 0;
	private int maxHeartRate = 0;
	private long heartRateSum = 0;
	private int heartRateCount = 0;
	private double maxSpeedKph = 0;
	private int heartRate = 0;
	private float rpm = 0;

	private AppsRunner() {
	}

	public static AppsRunner getInstance(Context ctx) {
		// Only creating the instance and replacing the context are guarded; the run state itself
		// is not.
		synchronized (TAG) {
			// A null ctx keeps the last application context.
			if (ctx != null) {
				context = ctx.getApplicationContext();
			}
			if (instance == null) {
				instance = new AppsRunner();
			}
		}
		return instance;
	}

	public int getCurrentRunMode(Context ctx) {
		return (Integer) AppsLocalConfig.readConfig(ctx, "RUN_MODE", 0, 1);
	}

	public void setCurrentRunMode(Context ctx, int mode) {
		AppsLocalConfig.saveConfig(ctx, "RUN_MODE", mode, 1);
	}

	/** The current user's index, 0 for the guest. */
	public int getCurrentUserId(Context ctx) {
		return (Integer) AppsLocalConfig.readConfig(ctx, "CURRENT_USER", 0, 1);
	}

	public void setCurrentUserId(Context ctx, int userId) {
		AppsLocalConfig.saveConfig(ctx, "CURRENT_USER", userId, 1);
	}

	public int getCurrentMachineType(Context ctx) {
		return (Integer) AppsLocalConfig.readConfig(ctx, "MACHINE_TYPE", MACHINE_TREADMILL, 1);
	}

	public void setCurrentMachineType(Context ctx, int machineType) {
		AppsLocalConfig.saveConfig(ctx, "MACHINE_TYPE", machineType, 1);
	}

	public boolean isEP(Context ctx) {
		return isEP799(ctx) || isEP999(ctx);
	}

	public boolean isEP799(Context ctx) {
		return getCurrentMachineType(ctx) == MACHINE_EP799;
	}

	public boolean isEP999(Context ctx) {
		return getCurrentMachineType(ctx) == MACHINE_EP999;
	}

	public boolean isPauseRun() {
		return pauseRun;
	}

	public AppsRunnerSetting getSetting() {
		return setting;
	}

	public void setSetting(AppsRunnerSetting setting) {
		this.setting = setting == null ? new AppsRunnerSetting() : setting;
	}

	public Context getMainContext() {
		return mainContext;
	}

	public void setMainContext(Context mainContext) {
		this.mainContext = mainContext;
	}

	public int getCurrentUserAge() {
		return UserDao.getDao().getCurrentUserAge(context, getCurrentUserId(context));
	}

	public int getCurrentUserWeight() {
		return UserDao.getDao().getCurrentUserWeight(context, getCurrentUserId(context));
	}

	public int getCurrentUserGender() {
		return UserDao.getDao().getCurrentUserGender(context, getCurrentUserId(context));
	}

	public Map<Integer, Double> getSpeedDataSource() {
		return speedDataSource;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public int getElapsedTime() {
		return elapsedTime;
	}

	/** Km run so far. */
	public double getDistance() {
		return km;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public float getRpm() {
		return rpm;
	}

	/** Rows of the chart and top of the speed ruler: 12 on a treadmill, 15 or 20 (the resistance levels drawn) on an elliptical. */
	public int getMaxSpeedGapCount() {
		// An EP999 gives 20 rows, an EP799 15, and any other machine 12.
		if (isEP999(context)) {
			return 20;
		}
		return isEP799(context) ? 15 : 12;
	}

	public boolean needToDivideHalf() {
		return getMaxSpeedGapCount() > 12;
	}

	public boolean needShowSmallTextSizeForSpeed() {
		return getMaxSpeedGapCount() > 12;
	}

	public float getMaxSpeedByMachineType() {
		return getMaxSpeedGapCount();
	}

	public int getMaxCaloriesCount() {
		return setting.maxCaloriesDraw;
	}

	public boolean isFitTestMode() {
		return getCurrentRunMode(context) == 4;
	}

	/**
	 * 1 or 2 when switching to newMode would end a run not yet saved (2 when it is paused); 0
	 * otherwise.
	 */
	public int shouldStopWhenChangeRunMode(int newMode) {
		if (!hasRun() || newMode == getCurrentRunMode(context)) {
			return 0;
		}
		return pauseRun ? 2 : 1;
	}

	private boolean hasRun() {
		// A run counts when it is not yet saved and is running, is paused, or has recorded time.
		return !saved && (isInRunning || pauseRun || elapsedTime > 0);
	}

	/** A run starts in the given mode with the current setting. */
	public void startRun(int mode) {
		// clear() resets saved, so the new run can be stored. The units are then read once and
		// kept for the whole run.
		clear();
		runMode = mode;
		usUnits = UserDao.getDao().getCurrentUserUnit(context, getCurrentUserId(context)) == 1;
		totalTime = setting.time;
		isInRunning = true;
		// Second 0 takes the setting's values with 0 calories. The speed goes through the same
		// unit conversion as the machine's speeds.
		addPoint(0, setting.speed, setting.incline, setting.resistance, 0);
	}

	public void pauseRun() {
		if (isInRunning) {
			isInRunning = false;
			pauseRun = true;
			pauseRunMode = runMode;
		}
	}

	public void resumeRun() {
		if (pauseRun) {
			pauseRun = false;
			isInRunning = true;
		}
	}

	/**
	 * Adds the machine's report of the run: the series get a point for every second up to its
	 * elapsed time.
	 */
	public void addWorkOutData(WorkOutData data) {
		if (!isInRunning) {
			return;
		}
		// The speed arrives in tenths: 65 gives 6.5.
		double kph = data.getMPH() / 10.0;
		// The distance arrives in hundredths and is a running total that is overwritten each time:
		// 250 gives 2.5 km.
		km = data.getMiles() / 100.0;
		calories = data.getTotalCalories();
		maxSpeedKph = Math.max(maxSpeedKph, kph);
		heartRate = data.getHeartRate();
		rpm = data.getRPM();
		if (data.getHeartRate() > 0) {
			maxHeartRate = Math.max(maxHeartRate, data.getHeartRate());
			heartRateSum += data.getHeartRate();
			heartRateCount++;
		}
		if (data.getTotalTime() > 0) {
			totalTime = data.getTotalTime();
		}
		int seconds = data.getWorkoutTime();
		// With elapsedTime at 10 and a report of 13, seconds 11, 12 and 13 all get this report's
		// values. A report at or before elapsedTime adds nothing. Reports are dropped while
		// paused, so after a resume the gap is filled with the first new report.
		for (int t = Math.max(elapsedTime + 1, speedDataSource.size()); t <= seconds; t++) {
			addPoint(t, kph, data.getIncline() / 10.0, data.getResistanceLevel(), calories);
		}
		// Taking the maximum keeps elapsedTime from moving back on an older report.
		elapsedTime = Math.max(elapsedTime, seconds);
	}

	private void addPoint(int second, double kph, double incline, double resistance, int cal) {
		// Only the speed is converted to the user's unit; the other series stay as they are given.
		speedDataSource.put(second, usUnits ? AppsRunnerFilter.changeMetricSpeedToUSSpeed(kph) : kph);
		inclineDataSource.put(second, incline);
		resistanceDataSource.put(second, resistance);
		caloriesDataSource.put(second, cal);
	}

	/** Empties the series and ends the run; the mode, user and setting stay. */
	public void clear() {
		speedDataSource.clear();
		inclineDataSource.clear();
		resistanceDataSource.clear();
		caloriesDataSource.clear();
		totalTime = 0;
		elapsedTime = 0;
		km = 0;
		calories = 0;
		maxHeartRate = 0;
		heartRateSum = 0;
		heartRateCount = 0;
		maxSpeedKph = 0;
		heartRate = 0;
		rpm = 0;
		pauseRun = false;
		isInRunning = false;
		saved = false;
	}

	/**
	 * The run is over (the safety key was pulled): not running, not paused, and the screens hear
	 * of it as of any stopped workout.
	 */
	public void justStopRunAndStopWorkoutSuccess2() {
		isInRunning = false;
		pauseRun = false;
		ACKTester.stopWorkoutSuccess(context);
	}

	/**
	 * Stores the run as one record and one summary dated date; nothing when no run was recorded or
	 * it is stored already. Either way the run is over and no longer paused. Runs on a worker
	 * thread.
	 */
	public void saveSession(Context ctx, Date date) {
		pauseRun = false;
		// The saved flag keeps one run from being stored twice. With no elapsed time there is
		// nothing to divide by below.
		if (elapsedTime <= 0 || saved) {
			AppsLog.e(TAG, "saveSession: nothing to save");
			return;
		}
		String startdate = AppsDateUtil.getStringFromDate(date, "yyyy-MM-dd HH:mm:ss");
		int userId = getCurrentUserId(ctx);
		// changeMilesToKm(1) is the number of km in one mile, so dividing by it converts km to
		// miles.
		double miles = km / AppsRunnerFilter.changeMilesToKm(1);
		// For example, 2.5 km in 900 s gives 10 km per hour. elapsedTime is above 0 here.
		double kph = km * 3600 / elapsedTime;
		// This is integer division: 1430 over 10 readings gives 143. With no readings it is 0.
		int averageHR = heartRateCount == 0 ? 0 : (int) (heartRateSum / heartRateCount);

		RecordArticle record = new RecordArticle();
		record.setUserid(userId);
		record.setStartdate(startdate);
		record.setElapsedtime(elapsedTime);
		record.setKm(km);
		record.setMiles(miles);
		record.setCalories(calories);
		record.setMaximumheartrate(maxHeartRate);
		record.setAverageheartrate(averageHR);
		record.setSpeed(miles * 3600 / elapsedTime);
		record.setSpeedkph(kph);
		RecordDao.getDao().saveTimePointRecord(ctx, record);

		// This uses the units read at the run's start, not the user's current setting.
		boolean us = usUnits;
		SummaryArticle summary = new SummaryArticle();
		summary.setSummaryDate(startdate);
		summary.setElapsedTime(elapsedTime);
		summary.setTotalTime(totalTime);
		summary.setAverageHR(averageHR);
		summary.setCalories(calories);
		summary.setIsEp(isEP(ctx) ? 1 : 0);
		summary.setUnits(us ? 1 : 0);
		summary.setMaxHR(maxHeartRate);
		summary.setTotalDistance((float) (us ? miles : km));
		summary.setAverageSpeed((float) (us ? AppsRunnerFilter.changeMetricSpeedToUSSpeed(kph) : kph));
		summary.setMaxSpeed((float) (us ? AppsRunnerFilter.changeMetricSpeedToUSSpeed(maxSpeedKph) : maxSpeedKph));
		// The maximum speed is also kept in km per hour, whatever the user's units are.
		summary.setMaxSpeedKPH((float) maxSpeedKph);
		summary.setUserid(userId + "");
		// the services' current tokens: the session is shared with each one the user is signed in to
		AppsOauthClient oauth = AppsOauthClient.getInstance(ctx);
		summary.setMmfToken(oauth.getMapMyFitnessAccessToken());
		summary.setMfpToken(oauth.getMyFitnessPalAccessToken());
		summary.setMfpUserId(oauth.getMyFitnessPalUserId());
		SummaryDao.getDao().saveOfflineSummary(ctx, userId + "", summary);
		// This is set only after both writes, so a throw before it leaves the run unsaved and it
		// can be saved again.
		saved = true;
		AppsLog.e(TAG, "saveSession: mode " + runMode + ", " + elapsedTime + " s, " + km + " km");
	}
}
