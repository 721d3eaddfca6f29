package com.landatia.shell.treadmill;

/**
 * The settings of one run: limits and steps of the meters, the time and the user's data.
 */
public class AppsRunnerSetting {
	/**
	 * Each meter has a working limit and a separate "Draw" limit; both start at the same value
	 * here.
	 */
	public float maxIncline = 12;
	public float maxInclineDraw = 12;
	public float defaultIncline = 0;
	public float incline = 0;
	/**
	 * An incline step of 0.5 gives 24 steps from 0 to 12.
	 */
	public float incrementInclineValue = 0.5f;

	public float maxSpeed = 12;
	public float maxSpeedDraw = 12;
	public float defaultSpeed = 0.5f;
	public float speed = 0.5f;
	/**
	 * A speed step of 0.1 gives 115 steps from 0.5 to 12.
	 */
	public float incrementSpeedValue = 0.1f;

	public float resistance = 1;
	public float maxResistance = 20;
	public float maxResistanceDraw = 20;
	public float defaultResistance = 1;

	/** 1 open-ended (time 5940), 0 counting down. */
	public int playMode = 1;
	/** Seconds. */
	public int time = 99 * 60;
	public int age = 30;
	public int weight = 150;
	public int gender = 0;
	/** Program level; config.plist has tables for levels 1 and up. */
	public int level = 1;
	public int maxCaloriesDraw = 300;
}
