/*
 * Maps tb_RecordArticle rows for ORMLite. The setters fill a new row before it is saved, and only
 * elapsed time and average heart rate can be read back through getters.
 */
package apps.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One saved workout as the history totals read it; startdate is "yyyy-MM-dd HH:mm:ss".
 */
@DatabaseTable(tableName = "tb_RecordArticle")
public class RecordArticle {

	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * userid is an int here, while SummaryArticle and UserArticle keep theirs as String.
	 */
	@DatabaseField
	private int userid;
	@DatabaseField
	private String startdate;
	@DatabaseField
	private int elapsedtime;
	/**
	 * Distance is stored in both units side by side, and nothing here keeps km and miles
	 * consistent with each other.
	 */
	@DatabaseField
	private double km;
	@DatabaseField
	private double miles;
	@DatabaseField
	private int calories;
	@DatabaseField
	private int maximumheartrate;
	@DatabaseField
	private int averageheartrate;
	/**
	 * speed and speedkph are likewise two separate columns filled by separate setters.
	 */
	@DatabaseField
	private double speed;
	@DatabaseField
	private double speedkph;


	public void setUserid(int userid) {
		this.userid = userid;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public int getElapsedtime() {
		return elapsedtime;
	}

	public void setElapsedtime(int elapsedtime) {
		this.elapsedtime = elapsedtime;
	}

	public void setKm(double km) {
		this.km = km;
	}

	public void setMiles(double miles) {
		this.miles = miles;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public void setMaximumheartrate(int maximumheartrate) {
		this.maximumheartrate = maximumheartrate;
	}

	public int getAverageheartrate() {
		return averageheartrate;
	}

	public void setAverageheartrate(int averageheartrate) {
		this.averageheartrate = averageheartrate;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public void setSpeedkph(double speedkph) {
		this.speedkph = speedkph;
	}
}
