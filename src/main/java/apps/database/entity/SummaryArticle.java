/*
 * Maps tb_SummaryArticle rows for ORMLite: one row per summary, with times, heart rates, distance
 * and speeds, the owner's userid, and the tokens and user id used for sharing. Every column except
 * id and the four share flags has a getter and a setter.
 */
package apps.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A saved workout's summary with its share bookkeeping for the two fitness services (0 or NULL: not yet).
 */
@DatabaseTable(tableName = "tb_SummaryArticle")
public class SummaryArticle {

	/**
	 * With no setter for id, ORMLite assigns it on create and fills it in on query.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String summaryDate;
	/**
	 * elapsedTime and totalTime are separate columns with separate accessors, and nothing here
	 * relates one to the other.
	 */
	@DatabaseField
	private int elapsedTime;
	@DatabaseField
	private int totalTime;
	@DatabaseField
	private int averageHR;
	@DatabaseField
	private int calories;
	@DatabaseField
	private int isEp;
	@DatabaseField
	private int units;
	@DatabaseField
	private int maxHR;
	/**
	 * Distance and speeds are float here, while RecordArticle keeps its distances and speeds as
	 * double. Assigning a double from there needs a cast and loses precision past about seven
	 * significant digits.
	 */
	@DatabaseField
	private float totalDistance;
	@DatabaseField
	private float averageSpeed;
	@DatabaseField
	private float maxSpeed;
	@DatabaseField
	private float maxSpeedKPH;
	@DatabaseField
	private String userid;
	/**
	 * The two tokens and mfpUserId are copied into every row rather than referenced, so each row
	 * keeps the values it was written with.
	 */
	@DatabaseField
	private String mmfToken;
	@DatabaseField
	private String mfpToken;
	@DatabaseField
	private String mfpUserId;
	/**
	 * With no accessors for the four share flags, an object created through this class stores 0 in
	 * each of them.
	 */
	@DatabaseField
	private int mmfshared;
	@DatabaseField
	private int mmfdonotshare;
	@DatabaseField
	private int mfpshared;
	@DatabaseField
	private int mfpdonotshare;


	public String getSummaryDate() {
		return summaryDate;
	}

	public void setSummaryDate(String summaryDate) {
		this.summaryDate = summaryDate;
	}

	public int getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(int elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public int getAverageHR() {
		return averageHR;
	}

	public void setAverageHR(int averageHR) {
		this.averageHR = averageHR;
	}

	public int getCalories() {
		return calories;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public int getIsEp() {
		return isEp;
	}

	public void setIsEp(int isEp) {
		this.isEp = isEp;
	}

	public int getUnits() {
		return units;
	}

	public void setUnits(int units) {
		this.units = units;
	}

	public int getMaxHR() {
		return maxHR;
	}

	public void setMaxHR(int maxHR) {
		this.maxHR = maxHR;
	}

	public float getTotalDistance() {
		return totalDistance;
	}

	public void setTotalDistance(float totalDistance) {
		this.totalDistance = totalDistance;
	}

	public float getAverageSpeed() {
		return averageSpeed;
	}

	public void setAverageSpeed(float averageSpeed) {
		this.averageSpeed = averageSpeed;
	}

	public float getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(float maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public float getMaxSpeedKPH() {
		return maxSpeedKPH;
	}

	public void setMaxSpeedKPH(float maxSpeedKPH) {
		this.maxSpeedKPH = maxSpeedKPH;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getMmfToken() {
		return mmfToken;
	}

	public void setMmfToken(String mmfToken) {
		this.mmfToken = mmfToken;
	}

	public String getMfpToken() {
		return mfpToken;
	}

	public void setMfpToken(String mfpToken) {
		this.mfpToken = mfpToken;
	}

	public String getMfpUserId() {
		return mfpUserId;
	}

	public void setMfpUserId(String mfpUserId) {
		this.mfpUserId = mfpUserId;
	}
}
