/*
 * Runs workouts started from the machine's console and checks the running screen, the runner's
 * per-second data and the commands sent back to the machine. startFromMachine presses start on the
 * machine. The mode screen then asks for AppsRunningActivity, and the test builds that screen from
 * the recorded intent. Pairing and the runner singleton are set up before each test; the seconds,
 * idle and waitFor helpers come from MachineTest.
 */
package com.landatia.shell.treadmill.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatia.shell.treadmill.AppsRunner;
import com.landatia.shell.treadmill.R;
import com.landatia.shell.treadmill.views.AppsISMeterView;


@RunWith(RobolectricTestRunner.class)
public class AppsRunningActivityTest extends MachineTest {

	private AppsModeChooseActivity modes;
	private AppsRunner runner;

	@Before
	public void pair() {
		modes = pairFromModeScreen().get();
		runner = AppsRunner.getInstance(app);
	}

	/** Starts a workout from the machine's console and opens the screen the mode screen asks for. */
	private AppsRunningActivity startFromMachine(int programType) {
		machine.pressStart(programType, 0, 50, 0, 1);
		idle();
		Intent next = shadowOf(modes).getNextStartedActivity();
		assertEquals(AppsRunningActivity.class.getName(), next.getComponent().getClassName());
		// Robolectric only records the started intent, so the test builds the running screen from
		// that intent itself.
		return Robolectric.buildActivity(AppsRunningActivity.class, next).setup().get();
	}

	@Test
	public void aWorkoutFromTheMachineIsShownSecondBySecond() {
		AppsRunningActivity running = startFromMachine(0);
		assertTrue(runner.isInRunning);
		seconds(5);
		// One speed sample per second, keyed by second from 0 through 5, which makes six entries
		// after five seconds.
		assertEquals(6, runner.getSpeedDataSource().size());
		for (int t = 0; t <= 5; t++) {
			assertTrue(runner.getSpeedDataSource().containsKey(t));
		}
		assertEquals(5, runner.getElapsedTime());
		// the screen shows each report at its next second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("5.0", ((TextView) running.findViewById(R.id.tv_speed)).getText().toString());
		assertEquals("00:05", ((TextView) running.findViewById(R.id.tv_elapsed_time)).getText().toString());
	}

	@Test
	public void theSpeedMeterSendsTheNewSpeed() {
		AppsRunningActivity running = startFromMachine(0);
		seconds(2);
		AppsISMeterView meter = (AppsISMeterView) running.findViewById(R.id.speedRulerView);
		ViewGroup buttons = (ViewGroup) meter.getChildAt(0);
		// the minus button: one step of 0.1 down from 5.0
		buttons.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		buttons.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		// The speed is kept in tenths, so one minus step takes 50 to 49.
		assertEquals(49, machine.speedX10);
		seconds(2);
		assertEquals("4.9", ((TextView) running.findViewById(R.id.tv_speed)).getText().toString());
		// hiding the buttons while minus is held ends the press's repeat
		buttons.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The second press gets one step in (48) before the buttons are hidden. lock is false
		// afterwards, which shows the press no longer repeats.
		meter.hiddenButtons(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(48, machine.speedX10);
		assertFalse(meter.lock);
	}

	@Test
	public void fatBurnSendsTheTargetsOfConfigPlist() {
		startFromMachine(1);
		assertEquals(1, runner.getCurrentRunMode(app));
		seconds(1);
		// The first Fat Burn targets arrive a second later, so the incline is still 0 at second 1
		// of the test.
		assertEquals(0, machine.inclineX10);
		seconds(1);
		// second 1 reads the 120 s entry of level 1: incline 1.0, speed 4.0
		assertEquals(10, machine.inclineX10);
		assertEquals(40, machine.speedX10);
	}

	@Test
	public void pauseAndStopReachTheMachineAndTheRun() throws Exception {
		AppsRunningActivity running = startFromMachine(0);
		seconds(3);
		running.findViewById(R.id.pauseButton).performClick();
		idle();
		// Pausing reaches both the machine and the runner, and the runner then counts as not
		// running.
		assertTrue(machine.paused);
		assertTrue(runner.isPauseRun());
		assertFalse(runner.isInRunning);

		running.findViewById(R.id.stopButton).performClick();
		idle();
		assertFalse(machine.running);
		// Stop closes the running screen at once, while the history opens later from the mode
		// screen.
		assertTrue(running.isFinishing());
		// the mode screen saves the run on a worker thread, then opens the history
		waitFor(() -> shadowOf(modes).peekNextStartedActivity() != null);
		assertEquals(AppsHistoryActivity.class.getName(), shadowOf(modes).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theSafetyKeyDuringAPauseClosesTheScreen() throws Exception {
		AppsRunningActivity running = startFromMachine(0);
		seconds(3);
		running.findViewById(R.id.pauseButton).performClick();
		// The key arrives while the run is paused.
		machine.pressKey(0x50);
		waitFor(running::isFinishing);
		// The pause flag is cleared along with closing the screen.
		assertFalse(runner.isPauseRun());
		// the mode screen saved the run once, without a second save that opens the history
		assertNull(shadowOf(modes).getNextStartedActivity());
	}
}
