/*
 * Checks the targets AppsRunnerControlFilter returns for each program on each machine type, with
 * every expected value compared exactly (delta 0). Each test gets its filter through filter(),
 * which writes the mode and machine type into the AppsRunner singleton and then loads the filter's
 * tables for that same pair. So the state left by an earlier test is always overwritten before any
 * lookup. An answer of -1 means the filter has no target to send at that time or distance. The
 * first argument of each lookup is the seconds or kilometres into the run.
 */
package com.landatia.shell.treadmill;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class AppsRunnerControlFilterTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The same mode and machine type go both to the singleton and to reloadData, together with the
	 * runner's current setting, so that the filter's tables and the runner describe one program.
	 * Calling this again in the middle of a test swaps the tables for another machine or mode.
	 */
	private AppsRunnerControlFilter filter(int mode, int machineType) {
		AppsRunner.getInstance(context).setCurrentMachineType(context, machineType);
		AppsRunner.getInstance(context).setCurrentRunMode(context, mode);
		AppsRunnerControlFilter filter = AppsRunnerControlFilter.defaultFilter(context);
		filter.reloadData(mode, machineType, AppsRunner.getInstance(context).getSetting());
		return filter;
	}

	@Test
	public void fatBurnTargetsOnATreadmillFollowTheTimeTable() {
		// Mode 1 is Fat Burn. Seconds 2 and 122 fall on table entries, while 100 falls between
		// them and yields -1.
		AppsRunnerControlFilter filter = filter(1, AppsRunner.MACHINE_TREADMILL);
		assertEquals(1.0, filter.getFatBurnControlIncline(2), 0);
		assertEquals(4.0, filter.getFatBurnControlIncline(122), 0);
		assertEquals(-1, filter.getFatBurnControlIncline(100), 0);
		// after the warm-up the 240 s block repeats: 240 s reads the 270 s entry, 480 s again
		assertEquals(1.0, filter.getFatBurnControlIncline(240), 0);
		assertEquals(1.0, filter.getFatBurnControlIncline(480), 0);
		assertEquals(6.5, filter.getFatBurnControlSpeed(122), 0);
		// The ByMode variant reads the table by the given time and string key instead of the
		// runner's current state.
		assertEquals(4.0, filter.getFatBurnControlSpeedByMode(0, "1"), 0);
	}

	@Test
	public void ellipticalsReadTheirOwnTables() {
		// The EP999 table has an incline column, so second 1 gives incline 10 with resistance 4.
		// On the EP799 the same second gives no incline.
		AppsRunnerControlFilter filter = filter(1, AppsRunner.MACHINE_EP999);
		assertEquals(10, filter.getFatBurnControlIncline(1), 0);
		assertEquals(4, filter.getFatBurnControlResistance(1), 0);
		assertEquals(4, filter.getFatBurnControlResistanceByMode(1, "1"), 0);
		filter = filter(1, AppsRunner.MACHINE_EP799);
		assertEquals(-1, filter.getFatBurnControlIncline(1), 0);
		// after the warm-up the next entry is looked up one and two seconds ahead of the current
		assertEquals(-1, filter.getFatBurnControlResistance(270), 0);
		assertEquals(6, filter.getFatBurnControlResistance(300), 0);
		// Mode 2 is Hill Climb; at 61 s the EP999 table gives resistance 16.
		filter = filter(2, AppsRunner.MACHINE_EP999);
		assertEquals(16, filter.getHillClimbControlResistance(61), 0);
	}

	@Test
	public void fiveKTargetsComeByDistanceAtMostFiveTimesEach() {
		// Mode 3 is 5K. The same distance asked six times returns its target five times and then
		// -1, so a caller polling one spot gets the target at most five times.
		AppsRunnerControlFilter filter = filter(3, AppsRunner.MACHINE_TREADMILL);
		for (int i = 0; i < 5; i++) {
			assertEquals(0.5, filter.getKmControlInclineByDistance4TM(0.001), 0);
		}
		assertEquals(-1, filter.getKmControlInclineByDistance4TM(0.001), 0);

		filter = filter(3, AppsRunner.MACHINE_EP799);
		// 0.41 km lies within the first 25 m of a band, so it gets resistance 7.
		assertEquals(7, filter.getKmControlResistanceByDistance4EP(0.41), 0);
		// past the band's first 25 m nothing is sent
		assertEquals(-1, filter.getKmControlResistanceByDistance4EP(0.45), 0);
		filter = filter(3, AppsRunner.MACHINE_EP999);
		assertEquals(6, filter.getKmControlResistanceByDistance4EP(4.51), 0);
	}

	@Test
	public void aHeartRateFarAboveTargetLowersInclineAndResistance() {
		// Mode 5 is heart-rate control, with a heart rate of 160 against a target of 130.
		AppsRunnerControlFilter filter = filter(5, AppsRunner.MACHINE_TREADMILL);
		// At 600 s nothing is sent yet. The values only change after the main looper has advanced
		// ten seconds and the calls are made at 610 s.
		assertEquals(-1, filter.getHeartRateControlIncline(160, 130, 5, 15, 600, 3600), 0);
		assertEquals(-1, filter.getHeartRateControlResistance(160, 130, 10, 20, 600, 3600), 0);
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		// After the wait each value drops one step below the third argument: incline 5 becomes
		// 4.5, and resistance 10 becomes 9.
		assertEquals(4.5, filter.getHeartRateControlIncline(160, 130, 5, 15, 610, 3600), 0);
		assertEquals(9, filter.getHeartRateControlResistance(160, 130, 10, 20, 610, 3600), 0);
	}

	@Test
	public void fitTestTargetsFromTimeAndWatts() {
		// Mode 4 is the fit test. On a treadmill it maps elapsed time to speed, and 50 to a VO2max
		// of 31.0.
		AppsRunnerControlFilter filter = filter(4, AppsRunner.MACHINE_TREADMILL);
		assertEquals(4.0, filter.getFitTestControlSpeed4TM(1), 0);
		assertEquals(31.0, filter.getFitTestVO2Max4TM(50), 0);
		filter = filter(4, AppsRunner.MACHINE_EP799);
		// 35 W at 60 rpm lies between the 25 W and 50 W steps
		assertEquals(1, filter.getFitTestControlResistance4EP(10, 62f, 0), 0);
		// Near the end of the test (1790 s), a reading of 15 gives resistance 10.
		assertEquals(10, filter.getFitTestControlResistance4EP(1790, 15f, 0), 0);
	}
}
