/*
 * Checks the history screen reached after a run done on the machine. runOnTheMachine, inherited
 * from MachineTest, runs for the given number of seconds and returns the history screen that
 * follows. Each test sets its own user id before running, so totals saved by other tests never
 * land in its figures. Pairing happens before each test.
 */
package com.landatia.shell.treadmill.activity;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;

import apps.database.RecordDao;
import apps.utility.AppsDateUtil;

import com.landatia.shell.treadmill.AppsRunner;
import com.landatia.shell.treadmill.R;


@RunWith(RobolectricTestRunner.class)
public class AppsHistoryActivityTest extends MachineTest {

	private AppsModeChooseActivity modes;

	@Before
	public void pair() {
		modes = pairFromModeScreen().get();
	}

	private static String text(AppsHistoryActivity history, int id) {
		return ((TextView) history.findViewById(id)).getText().toString();
	}

	@Test
	public void aRunStoppedOnTheMachineEndsOnItsHistory() throws Exception {
		// A user id not used by the other tests keeps today's totals to this one run.
		AppsRunner.getInstance(app).setCurrentUserId(app, 1);
		AppsHistoryActivity history = runOnTheMachine(modes, 50);
		assertEquals(AppsDateUtil.getStringFromDate(new Date(), "yyyy-MM-dd"), text(history, R.id.startDateButton));
		assertEquals("00:00:50", text(history, R.id.timeTextView));
		assertEquals("0.10 Km", text(history, R.id.distanceTextView));
		// Calories are shown as the machine's value cut to a whole number.
		assertEquals(String.valueOf((int) machine.calories), text(history, R.id.caloriesTextView));
	}

	@Test
	public void twoRunsOnOneDayAddUpAndOtherUsersRunsStayApart() throws Exception {
		AppsRunner.getInstance(app).setCurrentUserId(app, 2);
		runOnTheMachine(modes, 20);
		// runs saved within one second share a start time and count once
		Thread.sleep(1100);
		AppsHistoryActivity history = runOnTheMachine(modes, 30);
		// The two runs of 20 s and 30 s are summed into one day's 50 s.
		assertEquals("00:00:50", text(history, R.id.timeTextView));

		AppsRunner.getInstance(app).setCurrentUserId(app, 3);
		history = Robolectric.setupActivity(AppsHistoryActivity.class);
		// User 3 has no runs, so the day reads zero.
		assertEquals("00:00:00", text(history, R.id.timeTextView));
	}

	@Test
	public void theSafetyKeyWhileIdleSavesNothing() throws Exception {
		AppsRunner.getInstance(app).setCurrentUserId(app, 4);
		machine.pressKey(0x50);
		idle();
		// Sleeping and idling again leaves time for any save started by the key press to reach the
		// database before the total is read.
		Thread.sleep(200);
		idle();
		String today = AppsDateUtil.getStringFromDate(new Date(), "yyyy-MM-dd");
		assertEquals(0, RecordDao.getDao().getTotalTimeByDate(app, today, today, 4));
	}
}
