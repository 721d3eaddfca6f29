/*
 * Holds one workout status report, where headTag carries a BLE_WORK_STATUS value.
 * AppsApplication.workoutStatusChanged compares headTag with getInt(), reads pauseTag to tell a
 * pause from a restart, and maps programType to a run mode when a workout starts.
 */
package com.landatia.sdk.ble.base;

/**
 * A workout start, pause or stop reported by the machine; a start carries its 14-byte settings.
 */
public class WorkDataStatus {

	/**
	 * Here the values equal the ordinals, but headTag is compared with getInt(), so reordering the
	 * constants changes nothing in the shown code.
	 */
	public enum BLE_WORK_STATUS {
		BLE_WORK_STATUS_STOPPED(0), BLE_WORK_STATUS_STARTED(1), BLE_WORK_STATUS_PAUSED(2);

		private final int value;

		BLE_WORK_STATUS(int value) {
			this.value = value;
		}

		public int getInt() {
			return value;
		}
	}

	private int headTag;
	/**
	 * Read only when the status is paused: 0 means a pause, and any other value means a restart.
	 */
	private int pauseTag;
	/**
	 * A program type that no run mode maps to starts the run in mode 0.
	 */
	private int programType;
	private int workoutTime;
	private int warmUpTime;
	private int coolDownTime;
	private int units;
	private int startSpeedX10;
	private int startInclineX10;
	private int startResistance;

	public int getHeadTag() {
		return headTag;
	}

	public void setHeadTag(int headTag) {
		this.headTag = headTag;
	}

	public int getPauseTag() {
		return pauseTag;
	}

	public void setPauseTag(int pauseTag) {
		this.pauseTag = pauseTag;
	}

	public int getProgramType() {
		return programType;
	}

	public void setProgramType(int programType) {
		this.programType = programType;
	}

	public int getWorkoutTime() {
		return workoutTime;
	}

	public void setWorkoutTime(int workoutTime) {
		this.workoutTime = workoutTime;
	}

	/**
	 * warmUpTime, coolDownTime and units have setters but no getters, so they are visible only
	 * through toString.
	 */
	public void setWarmUpTime(int warmUpTime) {
		this.warmUpTime = warmUpTime;
	}

	public void setCoolDownTime(int coolDownTime) {
		this.coolDownTime = coolDownTime;
	}

	public void setUnits(int units) {
		this.units = units;
	}

	public int getStartSpeedX10() {
		return startSpeedX10;
	}

	public void setStartSpeedX10(int startSpeedX10) {
		this.startSpeedX10 = startSpeedX10;
	}

	public int getStartInclineX10() {
		return startInclineX10;
	}

	public void setStartInclineX10(int startInclineX10) {
		this.startInclineX10 = startInclineX10;
	}

	public int getStartResistance() {
		return startResistance;
	}

	public void setStartResistance(int startResistance) {
		this.startResistance = startResistance;
	}

	@Override
	public String toString() {
		return "WorkDataStatus{headTag=" + headTag + ", pauseTag=" + pauseTag + ", programType=" + programType
				+ ", workoutTime=" + workoutTime + ", warmUpTime=" + warmUpTime + ", coolDownTime=" + coolDownTime
				+ ", units=" + units + ", startSpeedX10=" + startSpeedX10 + ", startInclineX10=" + startInclineX10
				+ ", startResistance=" + startResistance + "}";
	}
}
