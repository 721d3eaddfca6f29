/*
 * Maps tb_UserArticle rows for ORMLite, with a getter and a setter for every column, including the
 * id.
 */
package apps.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One of the six fixed users; row id = user index + 1.
 */
@DatabaseTable(tableName = "tb_UserArticle")
public class UserArticle {

	/**
	 * allowGeneratedIdInsert lets a row be created with an id already set through setId, and an id
	 * left at 0 lets the database pick the next one. For example, calling setId(3) before create
	 * stores row 3.
	 */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private int id;
	@DatabaseField
	private String nickname;
	@DatabaseField
	private String birthday;
	/**
	 * Birthday, weight and height are kept as text, so callers must parse them;
	 * AppsCommonUtil.objToDouble, for one, turns non-numeric text into its fallback.
	 */
	@DatabaseField
	private String weight;
	@DatabaseField
	private String height;
	@DatabaseField
	private String userid;
	/**
	 * gender, modifyflag, unit and guest are plain ints, with no checks on their range.
	 */
	@DatabaseField
	private int gender;
	@DatabaseField
	private int modifyflag;
	@DatabaseField
	private int unit;
	@DatabaseField
	private int guest;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getModifyflag() {
		return modifyflag;
	}

	public void setModifyflag(int modifyflag) {
		this.modifyflag = modifyflag;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public int getGuest() {
		return guest;
	}

	public void setGuest(int guest) {
		this.guest = guest;
	}
}
