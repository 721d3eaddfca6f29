/*
 * Holds one periodic workout report from the machine as raw integers. Every field has a setter,
 * but only some have getters. AppsRunner.addWorkOutData reads those to update its totals and
 * extend its per-second series; the other fields are seen only through toString.
 */
package com.landatia.sdk.ble.base;

/**
 * One workout data report of the machine (values x10 where the protocol says so).
 */
public class WorkOutData {
	/**
	 * The only object field. It stays null until set, and toString then prints the text null.
	 */
	private String userExternalId;
	private int programType;
	private int workoutState;
	private int workoutStage;
	private int stageTime;
	/**
	 * Elapsed seconds. AppsRunner adds one series point for each second above those it already
	 * holds, all carrying this report's values. With 5 seconds recorded and 8 reported, points 6,
	 * 7 and 8 are added.
	 */
	private int workoutTime;
	private int warmUpTime;
	private int coolDownTime;
	private int timeInState;
	private int timeInStage;
	/**
	 * AppsRunner divides this by 10.0 and keeps the result as km/h, so 65 becomes 6.5.
	 */
	private int MPH;
	/**
	 * Divided by 10.0 for the incline series, so 35 becomes 3.5.
	 */
	private int incline;
	private int averagePace;
	/**
	 * Taken as the running total rather than added to it; the same value goes into the calories
	 * series.
	 */
	private int totalCalories;
	private int caloriesPerHour;
	private int mets;
	private int watts;
	/**
	 * Divided by 100.0 and kept as the distance in km, so 250 becomes 2.5.
	 */
	private int miles;
	/**
	 * 0 counts as no reading. It still replaces the current heart rate, but it is left out of the
	 * maximum and the average.
	 */
	private int heartRate;
	private int averageHeartRate;
	/**
	 * Copied into AppsRunner's float rpm with no scaling.
	 */
	private int RPM;
	private int programLevel;
	/**
	 * Used as is, without scaling, for the resistance series.
	 */
	private int resistanceLevel;
	private int targetHeartRate;
	private int targetWatts;
	private int n;
	private int nextSpeed;
	private int nextResistance;
	/**
	 * Only a positive value replaces the run's total time, so 0 keeps the time taken from the
	 * setting at the start.
	 */
	private int totalTime;

	public void setUserExternalId(String userExternalId) {
		this.userExternalId = userExternalId;
	}

	public void setProgramType(int programType) {
		this.programType = programType;
	}

	public void setWorkoutState(int workoutState) {
		this.workoutState = workoutState;
	}

	public void setWorkoutStage(int workoutStage) {
		this.workoutStage = workoutStage;
	}

	public void setStageTime(int stageTime) {
		this.stageTime = stageTime;
	}

	public int getWorkoutTime() {
		return workoutTime;
	}

	public void setWorkoutTime(int workoutTime) {
		this.workoutTime = workoutTime;
	}

	public void setWarmUpTime(int warmUpTime) {
		this.warmUpTime = warmUpTime;
	}

	public void setCoolDownTime(int coolDownTime) {
		this.coolDownTime = coolDownTime;
	}

	public int getTimeInState() {
		return timeInState;
	}

	public void setTimeInState(int timeInState) {
		this.timeInState = timeInState;
	}

	public void setTimeInStage(int timeInStage) {
		this.timeInStage = timeInStage;
	}

	public int getMPH() {
		return MPH;
	}

	public void setMPH(int MPH) {
		this.MPH = MPH;
	}

	public int getIncline() {
		return incline;
	}

	public void setIncline(int incline) {
		this.incline = incline;
	}

	public void setAveragePace(int averagePace) {
		this.averagePace = averagePace;
	}

	public int getTotalCalories() {
		return totalCalories;
	}

	public void setTotalCalories(int totalCalories) {
		this.totalCalories = totalCalories;
	}

	public void setCaloriesPerHour(int caloriesPerHour) {
		this.caloriesPerHour = caloriesPerHour;
	}

	public void setMets(int mets) {
		this.mets = mets;
	}

	public int getWatts() {
		return watts;
	}

	public void setWatts(int watts) {
		this.watts = watts;
	}

	public int getMiles() {
		return miles;
	}

	public void setMiles(int miles) {
		this.miles = miles;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}

	public void setAverageHeartRate(int averageHeartRate) {
		this.averageHeartRate = averageHeartRate;
	}

	public int getRPM() {
		return RPM;
	}

	public void setRPM(int RPM) {
		this.RPM = RPM;
	}

	public void setProgramLevel(int programLevel) {
		this.programLevel = programLevel;
	}

	public int getResistanceLevel() {
		return resistanceLevel;
	}

	public void setResistanceLevel(int resistanceLevel) {
		this.resistanceLevel = resistanceLevel;
	}

	public void setTargetHeartRate(int targetHeartRate) {
		this.targetHeartRate = targetHeartRate;
	}

	public void setTargetWatts(int targetWatts) {
		this.targetWatts = targetWatts;
	}

	public void setN(int n) {
		this.n = n;
	}

	public void setNextSpeed(int nextSpeed) {
		this.nextSpeed = nextSpeed;
	}

	public void setNextResistance(int nextResistance) {
		this.nextResistance = nextResistance;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	@Override
	public String toString() {
		return "WorkOutData{"
				+ "userExternalId=" + userExternalId
				+ ", programType=" + programType
				+ ", workoutState=" + workoutState
				+ ", workoutStage=" + workoutStage
				+ ", stageTime=" + stageTime
				+ ", workoutTime=" + workoutTime
				+ ", warmUpTime=" + warmUpTime
				+ ", coolDownTime=" + coolDownTime
				+ ", timeInState=" + timeInState
				+ ", timeInStage=" + timeInStage
				+ ", MPH=" + MPH
				+ ", incline=" + incline
				+ ", averagePace=" + averagePace
				+ ", totalCalories=" + totalCalories
				+ ", caloriesPerHour=" + caloriesPerHour
				+ ", mets=" + mets
				+ ", watts=" + watts
				+ ", miles=" + miles
				+ ", heartRate=" + heartRate
				+ ", averageHeartRate=" + averageHeartRate
				+ ", RPM=" + RPM
				+ ", programLevel=" + programLevel
				+ ", resistanceLevel=" + resistanceLevel
				+ ", targetHeartRate=" + targetHeartRate
				+ ", targetWatts=" + targetWatts
				+ ", n=" + n
				+ ", nextSpeed=" + nextSpeed
				+ ", nextResistance=" + nextResistance
				+ ", totalTime=" + totalTime
				+ "}";
	}
}
