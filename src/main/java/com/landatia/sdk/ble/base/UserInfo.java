/*
 * A plain mutable record of one user's profile, filled either through the full constructor or
 * through the setters and read back through the matching getters. No value is checked or
 * converted, and none is kept consistent with another, so age and the birth date fields can
 * disagree.
 */
package com.landatia.sdk.ble.base;

/**
 * A user record as the machine keeps it (96-byte user data payload).
 */
public class UserInfo {
	private int userId;
	/**
	 * The three String fields start as the empty string or "0000", so an instance built with the
	 * no-argument constructor returns and prints those rather than null. Every int field starts at
	 * 0.
	 */
	private String xID = "";
	private String passcode = "0000";
	private int gender;
	private int userWeightX10;
	private int age;
	private int birthYear;
	private int birthMonth;
	private int birthDay;
	private int userLanguageId;
	private int desiredDisplayUnits;
	private String userName = "";
	private int acceptedTerms;
	private int shareWorkoutData;

	/**
	 * Leaves every field at its initial value, to be filled in through the setters.
	 */
	public UserInfo() {
	}

	/**
	 * Assigns each argument as given, in the order the fields are declared. A null string replaces
	 * the default. Since most parameters are int, two swapped arguments still compile.
	 */
	public UserInfo(int userId, String xID, String passcode, int gender, int userWeightX10, int age, int birthYear, int birthMonth, int birthDay, int userLanguageId, int desiredDisplayUnits, String userName, int acceptedTerms, int shareWorkoutData) {
		this.userId = userId;
		this.xID = xID;
		this.passcode = passcode;
		this.gender = gender;
		this.userWeightX10 = userWeightX10;
		this.age = age;
		this.birthYear = birthYear;
		this.birthMonth = birthMonth;
		this.birthDay = birthDay;
		this.userLanguageId = userLanguageId;
		this.desiredDisplayUnits = desiredDisplayUnits;
		this.userName = userName;
		this.acceptedTerms = acceptedTerms;
		this.shareWorkoutData = shareWorkoutData;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getxID() {
		return xID;
	}

	public void setxID(String xID) {
		this.xID = xID;
	}

	public String getPasscode() {
		return passcode;
	}

	/**
	 * Accepts any string, including one whose length differs from the four-character default.
	 */
	public void setPasscode(String passcode) {
		this.passcode = passcode;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getUserWeightX10() {
		return userWeightX10;
	}

	public void setUserWeightX10(int userWeightX10) {
		this.userWeightX10 = userWeightX10;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getBirthYear() {
		return birthYear;
	}

	public void setBirthYear(int birthYear) {
		this.birthYear = birthYear;
	}

	public int getBirthMonth() {
		return birthMonth;
	}

	public void setBirthMonth(int birthMonth) {
		this.birthMonth = birthMonth;
	}

	public int getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(int birthDay) {
		this.birthDay = birthDay;
	}

	public int getUserLanguageId() {
		return userLanguageId;
	}

	public void setUserLanguageId(int userLanguageId) {
		this.userLanguageId = userLanguageId;
	}

	public int getDesiredDisplayUnits() {
		return desiredDisplayUnits;
	}

	public void setDesiredDisplayUnits(int desiredDisplayUnits) {
		this.desiredDisplayUnits = desiredDisplayUnits;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getAcceptedTerms() {
		return acceptedTerms;
	}

	public void setAcceptedTerms(int acceptedTerms) {
		this.acceptedTerms = acceptedTerms;
	}

	public int getShareWorkoutData() {
		return shareWorkoutData;
	}

	public void setShareWorkoutData(int shareWorkoutData) {
		this.shareWorkoutData = shareWorkoutData;
	}

	/**
	 * Lists every field, passcode included, with strings unquoted. A default record prints "xID=,
	 * passcode=0000", and an empty name shows as "userName=, acceptedTerms=0".
	 */
	@Override
	public String toString() {
		return "UserInfo{"
				+ "userId=" + userId
				+ ", xID=" + xID
				+ ", passcode=" + passcode
				+ ", gender=" + gender
				+ ", userWeightX10=" + userWeightX10
				+ ", age=" + age
				+ ", birthYear=" + birthYear
				+ ", birthMonth=" + birthMonth
				+ ", birthDay=" + birthDay
				+ ", userLanguageId=" + userLanguageId
				+ ", desiredDisplayUnits=" + desiredDisplayUnits
				+ ", userName=" + userName
				+ ", acceptedTerms=" + acceptedTerms
				+ ", shareWorkoutData=" + shareWorkoutData
				+ "}";
	}
}
