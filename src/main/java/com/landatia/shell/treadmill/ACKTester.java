/*
 * Static helpers broadcast a workout start or stop action to any registered receivers; the start
 * helper also opens AppsRunningActivity.
 */
package com.landatia.shell.treadmill;

import android.content.Context;
import android.content.Intent;

import com.landatia.shell.treadmill.activity.AppsRunningActivity;

public class ACKTester {

	public static void startWorkoutSuccess(Context con){
		Intent nIntent = new Intent();
	  	nIntent.setAction("NOTIFICATION_DID_START_WORKOUT");
	      
	  	con.sendBroadcast(nIntent);
	  	
		// No new-task flag is set, so con should be an Activity context.
		Intent intent = new Intent(con, AppsRunningActivity.class);
		con.startActivity(intent);
	}
	
	/**
	 * Unlike the start helper, this only broadcasts and opens no screen.
	 */
	public static void stopWorkoutSuccess(Context con) {
		Intent nIntent = new Intent();
	  	nIntent.setAction("NOTIFICATION_DID_STOP_WORKOUT");		      
	  	con.sendBroadcast(nIntent);
	}
	
}
