package com.landatia.shell.treadmill.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.landatia.shell.treadmill.AppsRunner;
import com.landatia.shell.treadmill.AppsRunnerConnector;

import standin.TreadmillStandIn;

/**
 * Base of the screen tests that need the machine: Bluetooth on, the treadmill stand-in beside
 * the app, no run going on, and the connector, a process-wide singleton, reset after each test.
 */
public abstract class MachineTest {

	protected Application app;
	protected TreadmillStandIn machine;

	/**
	 * The Bluetooth setup comes before the machine is built, since its constructor takes its
	 * device from the default adapter.
	 */
	@Before
	public void setUpMachine() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		machine = new TreadmillStandIn("AFG Sport 5.0");
		// the runner is a process-wide singleton: no run from an earlier test goes on
		AppsRunner.getInstance(app).clear();
	}

	/**
	 * The connector is a process-wide singleton. Updates are stopped, the link is dropped and it
	 * is initialised again, so the next test starts with no device and no polling.
	 */
	@After
	public void resetConnector() {
		AppsRunnerConnector connector = AppsRunnerConnector.getInstance(app);
		connector.startUpdate(false, 0, 0);
		connector.disconnectDevice();
		connector.init();
	}

	/** Opens the mode screen and pairs the app with the stand-in. */
	protected ActivityController<AppsModeChooseActivity> pairFromModeScreen() {
		ActivityController<AppsModeChooseActivity> modes = Robolectric.buildActivity(AppsModeChooseActivity.class).setup();
		// The app has to connect first, because answerConnection takes the latest connection the
		// app opened to the device.
		AppsRunnerConnector.getInstance(modes.get()).connectDevice(machine.device());
		machine.answerConnection();
		// The connection events are posted to the main looper, so they reach the app only when it
		// is idled.
		idle();
		return modes;
	}

	/** A run of some seconds at 7.2 km/h started and stopped on the machine; returns the history screen it ends on. */
	protected AppsHistoryActivity runOnTheMachine(AppsModeChooseActivity modes, int seconds) throws Exception {
		// Program 0, workout time 0 (open-ended), speed 72 tenths (7.2 km/h), incline 0,
		// resistance 1.
		machine.pressStart(0, 0, 72, 0, 1);
		idle();
		// Robolectric does not launch started activities, so the running screen is built from the
		// intent the mode screen started.
		Intent next = shadowOf(modes).getNextStartedActivity();
		Robolectric.buildActivity(AppsRunningActivity.class, next).setup();
		seconds(seconds);
		// One more poll with the machine's clock standing, before the stop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		machine.pressStop();
		idle();
		// The history screen is started only after work that is not run on this looper, so idling
		// once is not enough.
		waitFor(() -> shadowOf(modes).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(AppsHistoryActivity.class, shadowOf(modes).getNextStartedActivity()).setup().get();
	}

	/** The machine runs on for some seconds while the screens poll it each second. */
	protected void seconds(int n) {
		for (int i = 0; i < n; i++) {
			// The machine advances before the looper runs, so each poll sees the new second.
			machine.advance(1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; worker threads and timers post to it on their own. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 500 tries 10 ms apart (about 5 s), then the assertion fails instead of the test
		// hanging.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(condition.call());
	}
}
