/*
 * Static helpers for a treadmill: unit conversions for weight, speed and distance, warm-up and
 * cool-down lengths per program index 0 to 5, and checks of whether an elapsed time lies in those
 * phases. Program indexes outside 0 to 5 give 0 from each lookup.
 */
package com.landatia.shell.treadmill;

import android.content.Context;

public class AppsRunnerFilter {

	/**
	 * 磅转换为公斤
	 */
	public static double poundToKg(double pound) {
		return 0.45359238982200622134848232240907 * pound;
	}

	/**
	 * 处理Speed Metric
	 */
	public static double changeMetricSpeedToUSSpeed(double metricSpeed) {
		// Inverse of changeUSSpeedToMetricSpeed: 16.0 gives (16000 - 2) * 125000 / 201168 / 1000 ≈
		// 9.9407, and 9.9407 converts back to 16.0.
		return ((metricSpeed * 1000 - 2) * 125000 / 201168 /1000);
	}

	/**
	 * 处理Speed US
	 */
	public static double changeUSSpeedToMetricSpeed(double USSpeed) {
		return ((USSpeed * 1000 * 201168 / 125000) + 2) / 1000;
	}
	
	/**
	 * 处理US跑步速度转Metric跑步速度
	 * @param speed
	 * @return
	 */
	public static double changeUSSpeedToMetricSpeed2(double speed){
		return ((speed * 1000 * 201168 / 125000) + 2) / 1000;
	}

	/**
	 * 从miles转换为公里
	 */
	public static double changeMilesToKm(double miles) {
		// The float literal 1.609f widens to about 1.6089999676 in double arithmetic, so results
		// differ slightly from multiplying by 1.609.
		return 1.609f * miles;
	}

	/**
	 * 从miles转换为米
	 */
	public static double changeMilesToM(double miles) {
		return 1.609f * miles * 1000;
	}
	/**
	 * 从km转换为miles
	 * @param km
	 * @return
	 */
	public static double changeKmToMiles(float km){
		// Divides in float precision before widening, e.g. 5 gives about 3.1075.
		return (km /(float)1.609);
	}
	
	/**
	 * With maxMPHX10 150, 24 levels give MACHINE_EP999 and 16 levels give MACHINE_EP799.
	 */
	public static int filterMachineType(int maxMPHX10, int maxResistanceLevel){
		
		// EP799 when the top speed value is 120 (12.0 scaled by 10) or fewer than 20 resistance
		// levels, otherwise EP999.
		if( maxMPHX10==120 || maxResistanceLevel < 20 )
			return AppsRunner.MACHINE_EP799;
		return AppsRunner.MACHINE_EP999;
	}
	
	public static int getWarnupTime(int programType){
		int warmUpTime = 0;
		if (programType == 0) {
			warmUpTime = 0;
		} else if (programType == 1) {
			warmUpTime = 240;
		} else if (programType == 2) {
			warmUpTime = 240;
		} else if (programType == 3) {
			warmUpTime = 0;
		} else if (programType == 4) {
			warmUpTime = 0;
		} else if (programType == 5) {
			warmUpTime = 60;
		}
		
		return warmUpTime;
	}

	public static int changeWeightFromUSToMetric(double USWeight) {
		return (int) Math.round(poundToKg(USWeight));
	}
	
	public static int changeWeightFromMetricToUS(double weight) {
		// Rounds to whole pounds, e.g. 70 kg gives 154; changeWeightFromUSToMetric turns 154 back
		// into 70.
		return (int) Math.round(weight / 0.4535923898220062);
	}
	
	public static int getCoolDownTime(int programType) {
		int coolDownTime = 0;
		if (programType == 0) {
			coolDownTime = 0;
		} else if (programType == 1) {
			coolDownTime = 240;
		} else if (programType == 2) {
			coolDownTime = 240;
		} else if (programType == 3) {
			coolDownTime = 0;
		} else if (programType == 4) {
			coolDownTime = 0;
		} else if (programType == 5) {
			coolDownTime = 120;
		}
		return coolDownTime;
	}
	public static int getFitTestCoolDownTime(){
		return 180;
	}
	
	/**
	 * The bound is inclusive: with isEP true, 120 s is still warm-up and 121 s is not.
	 */
	public static boolean isFitTestInWarnUpTime(int currentTime,boolean isEP){
		boolean isInWarnupTime = false;
		
		int warmUpTime=isEP?120:180;
		if (currentTime <= warmUpTime && warmUpTime != 0) {
			isInWarnupTime = true;
		}
		
		return isInWarnupTime;
	}
	
	public static boolean isInWarnUpTime(int programType,int currentTime, int workoutTimes) {
		boolean isInWarnupTime = false;

		int warmUpTime = getWarnupTime(programType);
		// Exclusive bound: for program 1, second 239 is warm-up and 240 is not; programs with 0
		// never are.
		if (currentTime < warmUpTime && warmUpTime != 0) {
			isInWarnupTime = true;
		}
		
		return isInWarnupTime;
	}

	public static boolean isInCoolDownTime(int programType,int currentTime, int workoutTimes) {
		boolean isInCooldownTime = false;
		int coolDownTime = getCoolDownTime(programType);
		// Example for program 5 with a cool-down of 120 and a workout of 1800: at 1700, 100 remain
		// and it is true; at 1680 exactly 120 remain and it is false. A workoutTimes of 0 or a
		// time past the end also gives false.
		if (workoutTimes != 0 && workoutTimes - currentTime >= 0 && workoutTimes - currentTime < coolDownTime) {
			if (coolDownTime != 0) {
				isInCooldownTime = true;
			}
		}
		return isInCooldownTime;
	}
	public static int getProgramType(int programType,boolean isJogODEp){
		int programTypeLister = 0;
		if (programType== 0) {

			programTypeLister = 0;
		} else if (programType == 1) {

			programTypeLister = 1;
		} else if (programType == 2) {

			programTypeLister = 10;
		} else if (programType == 3) {

			programTypeLister = 11;
		} else if (programType == 4) {

			programTypeLister = 30;
		} else if (programType == 5) {
			if(isJogODEp){
				programTypeLister=46;
			}else{
				programTypeLister = 45;
			}
		}
		return programTypeLister;
	}
	
	public static int changeCaloriesToEnergy(Context context,int calorie){
		// E.g. 2 gives 8372; int results stay in range for calorie up to 513015.
		return calorie*4186;
	}
	
}
