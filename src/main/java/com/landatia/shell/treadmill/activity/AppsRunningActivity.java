/*
 * Runs the live workout screen around a one-second Handler tick. Each tick redraws values from
 * AppsRunner's data lists and, while the runner is running, polls the connector and sends the
 * current program's speed, resistance or incline targets. The meters, the program targets and the
 * machine's reported values all meet in speedValue and inclineValue: send skips a value equal to
 * the stored one, and refresh stores reported values, so a value the machine already reported is
 * not sent back to it. Broadcasts for pause, restart and stop update the runner or close the
 * screen, and onDestroy stops the tick.
 */
package com.landatia.shell.treadmill.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import apps.activity.base.AppsPredoActivity;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsUIFactory;

import com.landatia.shell.treadmill.AppsRunner;
import com.landatia.shell.treadmill.AppsRunnerConnector;
import com.landatia.shell.treadmill.AppsRunnerControlFilter;
import com.landatia.shell.treadmill.AppsRunnerSetting;
import com.landatia.shell.treadmill.R;
import com.landatia.shell.treadmill.views.AppsISMeterRulerView;
import com.landatia.shell.treadmill.views.AppsISMeterView;
import com.landatia.shell.treadmill.views.AppsRunningDisplayView;

/**
 * The running workout: live values and chart, the meters that send speed (or resistance) and
 * incline to the machine, the program's targets each second, and pause, resume and stop.
 */
public class AppsRunningActivity extends AppsPredoActivity implements View.OnClickListener,
		AppsISMeterView.AppsISMeterViewListener {

	private AppsRunningDisplayView runningDisplayView;
	private AppsISMeterView speedRulerView;
	private AppsISMeterView inclineRulerView;
	private Button pauseButton;
	private Button resumeButton;
	private Button stopButton;
	private TextView elapsedTimeTextView;
	private TextView remainingTimeTextView;
	private TextView speedTextView;
	private TextView distanceTextView;
	private TextView caloriesTextView;
	private TextView heartRateTextView;

	/**
	 * True for an elliptical: the speed meter then shows and sends resistance as a whole level
	 * instead of a speed.
	 */
	private boolean isEP;
	/**
	 * Modes 1 to 5 each pick a branch in sendProgramTargets; any other mode sends no targets and
	 * leaves the meters to the user.
	 */
	private int mode;
	/** The last value sent to or reported by the machine, per meter. */
	private double speedValue = -1;
	/**
	 * Both start at -1, so the first reported value always differs and is shown, and send never
	 * skips the first target.
	 */
	private double inclineValue = -1;

	/**
	 * Created on the main thread, so every tick runs there and may touch views.
	 */
	private final Handler tickHandler = new Handler();
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			AppsRunner runner = AppsRunner.getInstance(AppsRunningActivity.this);
			refresh();
			// Targets are not sent while the run is paused or not running, but the display still
			// refreshes.
			if (runner.isInRunning) {
				// Its result is ignored; the call only asks the connector to check the workout
				// data.
				AppsRunnerConnector.getInstance(AppsRunningActivity.this).isWorkoutDataCompletion();
				sendProgramTargets(runner.getElapsedTime());
			}
			// Reposts itself after its own work, so the period is one second plus that work, until
			// onDestroy removes it.
			tickHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_running, R.layout.activity_running_galaxytab10);

		AppsRunner runner = AppsRunner.getInstance(this);
		isEP = runner.isEP(this);
		mode = runner.getCurrentRunMode(this);
		int machineType = runner.getCurrentMachineType(this);
		AppsRunnerSetting setting = runner.getSetting();

		runningDisplayView = (AppsRunningDisplayView) findViewById(R.id.runningDisplayView);
		speedRulerView = (AppsISMeterView) findViewById(R.id.speedRulerView);
		inclineRulerView = (AppsISMeterView) findViewById(R.id.inclineRulerView);
		pauseButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.pauseButton, this);
		resumeButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.resumeButton, this);
		stopButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.stopButton, this);
		elapsedTimeTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.tv_elapsed_time);
		remainingTimeTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.tv_remaining_time);
		speedTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.tv_speed);
		distanceTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.tv_km);
		caloriesTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.tv_calories);
		heartRateTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.tv_heart_rate);

		// on an elliptical the meters set the resistance level and the elevation
		speedRulerView.initMeterUI(getResources().getString(isEP ? R.string.STR_TITLE_LEVEL : R.string.STR_TITLE_SPEED),
				mode, runner.isEP999(this) ? 2 : 1, isEP ? 2 : 1);
		inclineRulerView.initMeterUI(getResources().getString(R.string.STR_TITLE_INCLINE), mode, isEP ? 1 : 0, 0);
		// Both meters report to this activity, and each one's ruler goes through send, so a drag
		// and a tap follow the same path to the machine.
		for (AppsISMeterView meter : new AppsISMeterView[] { speedRulerView, inclineRulerView }) {
			meter.setListener(this);
			meter.rulerView.setListener(new AppsISMeterRulerView.AppsISMeterRulerViewListener() {
				@Override
				public void appsMeterRulerDidChangeValue(AppsISMeterRulerView ruler, double value) {
					// Which meter is meant is decided by comparing the ruler with the speed
					// meter's ruler; anything else is taken as incline.
					send(ruler == speedRulerView.rulerView ? speedRulerView : inclineRulerView, value);
				}
			});
		}

		// Loads the program tables for this mode, machine and setting before the first tick asks
		// the filter for targets.
		AppsRunnerControlFilter.defaultFilter(this).reloadData(mode, machineType, setting);
		if (runner.isPauseRun()) {
			// the machine restarted a paused run
			runner.resumeRun();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("NOTIFICATION_DID_PAUSE_WORKOUT");
		filter.addAction("NOTIFICATION_DID_RESTART_WORKOUT");
		filter.addAction("NOTIFICATION_DID_STOP_WORKOUT");
		registerAppReceiver(receiver, filter);
		// post runs the first tick after onCreate returns, once every view and the filter are
		// ready.
		tickHandler.post(tick);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this the tick would keep reposting after the screen closes.
		tickHandler.removeCallbacks(tick);
		unregisterReceiver(receiver);
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("NOTIFICATION_DID_RESTART_WORKOUT".equals(action)) {
				AppsRunner.getInstance(AppsRunningActivity.this).resumeRun();
			} else if ("NOTIFICATION_DID_STOP_WORKOUT".equals(action)) {
				finish();
				return;
			}
			refresh();
		}
	};

	/** Shows the run's values and redraws the chart. */
	private void refresh() {
		AppsRunner runner = AppsRunner.getInstance(this);
		int elapsed = runner.getElapsedTime();
		elapsedTimeTextView.setText(time(elapsed));
		// Clamped at zero: with a total of 300 seconds and 310 elapsed, "00:00" is shown instead
		// of a negative time.
		remainingTimeTextView.setText(time(Math.max(0, runner.getTotalTime() - elapsed)));
		// The speed list's length sets the index for all of the runner's lists, so they are read
		// at the same sample; with no samples yet, only time, distance, heart rate and buttons are
		// updated.
		int last = runner.getSpeedDataSource().size() - 1;
		if (last >= 0) {
			double speed = isEP ? runner.resistanceDataSource.get(last) : runner.getSpeedDataSource().get(last);
			double incline = runner.inclineDataSource.get(last);
			speedTextView.setText(AppsCommonUtil.toFloatByDot(speed, 1));
			caloriesTextView.setText(runner.caloriesDataSource.get(last) + "");
			// A locked meter is not moved by reported values, and its stored value stays as it
			// was, so a later report can still move it once it is unlocked.
			if (!speedRulerView.lock && speed != speedValue) {
				speedValue = speed;
				speedRulerView.setValue(speed);
			}
			if (!inclineRulerView.lock && incline != inclineValue) {
				inclineValue = incline;
				inclineRulerView.setValue(incline);
			}
		}
		distanceTextView.setText(AppsCommonUtil.toFloatByDot(runner.getDistance(), 2));
		heartRateTextView.setText(runner.getHeartRate() + "");
		pauseButton.setVisibility(runner.isPauseRun() ? View.GONE : View.VISIBLE);
		resumeButton.setVisibility(runner.isPauseRun() ? View.VISIBLE : View.GONE);
		runningDisplayView.invalidate();
	}

	/**
	 * Minutes are not wrapped: 3725 seconds gives "62:05".
	 */
	private static String time(int seconds) {
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/** Sends the program's targets for this second, or distance, when it has one. */
	private void sendProgramTargets(int t) {
		AppsRunner runner = AppsRunner.getInstance(this);
		AppsRunnerControlFilter filter = AppsRunnerControlFilter.defaultFilter(this);
		// A value of -1 means the program sets nothing for that meter this second; the checks at
		// the end send only values of zero or more.
		double speed = -1, incline = -1;
		if (mode == 1) {
			incline = filter.getFatBurnControlIncline(t);
			speed = isEP ? filter.getFatBurnControlResistance(t) : filter.getFatBurnControlSpeed(t);
		} else if (mode == 2) {
			speed = isEP ? filter.getHillClimbControlResistance(t) : filter.getHillClimbControlSpeed(t);
		} else if (mode == 3) {
			if (isEP) {
				// In this mode targets follow distance instead of time: the elliptical gets a
				// resistance, the treadmill an incline.
				speed = filter.getKmControlResistanceByDistance4EP(runner.getDistance());
			} else {
				incline = filter.getKmControlInclineByDistance4TM(runner.getDistance());
			}
		} else if (mode == 4) {
			if (isEP) {
				speed = filter.getFitTestControlResistance4EP(t, runner.getRpm(), runner.getCurrentUserGender());
			} else {
				speed = filter.getFitTestControlSpeed4TM(t);
				incline = filter.getFitTestControlIncline4TM(t);
			}
		} else if (mode == 5) {
			int hr = runner.getHeartRate();
			// the target heart rate: 70 % of the user's maximum
			int thr = (int) ((220 - runner.getCurrentUserAge()) * 0.7);
			if (isEP) {
				// The current value and the limit are passed so the filter can step from where the
				// machine is now; the treadmill branch below does the same with incline.
				speed = filter.getHeartRateControlResistance(hr, thr, speedValue, runner.getSetting().maxResistance, t, runner.getTotalTime());
			} else {
				incline = filter.getHeartRateControlIncline(hr, thr, inclineValue, runner.getSetting().maxIncline, t, runner.getTotalTime());
			}
		}
		if (speed >= 0) {
			send(speedRulerView, speed);
		}
		if (incline >= 0) {
			send(inclineRulerView, incline);
		}
	}

	@Override
	public void meterViewDidChangeValue(AppsISMeterView meterView, double value) {
		send(meterView, value);
	}

	/** Sends a meter's value to the machine unless it is already there. */
	private void send(AppsISMeterView meter, double value) {
		AppsRunnerConnector connector = AppsRunnerConnector.getInstance(this);
		if (meter == speedRulerView) {
			if (value == speedValue) {
				return;
			}
			speedValue = value;
			if (isEP) {
				// The resistance is truncated for the machine, so 3.7 is sent as 3 while 3.7 is
				// stored and shown.
				connector.setCurrentResistance((int) value);
			} else {
				connector.setCurrentSpeed(value);
			}
		} else {
			if (value == inclineValue) {
				return;
			}
			inclineValue = value;
			connector.setCurrentIncline(value);
		}
		// Moves the meter to match the value, so a program target is also shown on its meter.
		meter.setValue(value);
	}

	@Override
	public void onClick(View v) {
		AppsRunner runner = AppsRunner.getInstance(this);
		AppsRunnerConnector connector = AppsRunnerConnector.getInstance(this);
		if (v == pauseButton) {
			// The argument selects the request: 0 here to pause, 1 below to resume; the runner is
			// updated at once, without waiting for the machine.
			connector.pauseWorkOut(0);
			runner.pauseRun();
		} else if (v == resumeButton) {
			connector.pauseWorkOut(1);
			runner.resumeRun();
		} else if (v == stopButton) {
			// the run ends unsaved; the machine's acknowledgment lets the mode screen save it
			runner.pauseRun();
			connector.stopWorkOut();
		}
		// Redraws right away so the pause and resume buttons swap without waiting for the tick.
		refresh();
	}
}
