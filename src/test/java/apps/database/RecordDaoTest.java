/*
 * Checks the per-user, per-date-range totals that the record DAO computes over saved workout rows.
 * The rows for user 3 are built to test the edges: a repeated run, a run without heart rate, and a
 * run one day past the range. One row for user 4 checks that users are kept apart.
 */
package apps.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import apps.database.entity.RecordArticle;

@RunWith(RobolectricTestRunner.class)
public class RecordDaoTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Derives miles as half the km and both speeds from distance over seconds, e.g. 2.0 km in 600
	 * s gives 6 mph and 12 kph.
	 */
	private void save(int userid, String startdate, int seconds, double km, int calories, int averageHR, int maxHR) {
		RecordArticle record = new RecordArticle();
		record.setUserid(userid);
		record.setStartdate(startdate);
		record.setElapsedtime(seconds);
		record.setKm(km);
		record.setMiles(km / 2);
		record.setCalories(calories);
		record.setAverageheartrate(averageHR);
		record.setMaximumheartrate(maxHR);
		record.setSpeed(km / 2 * 3600 / seconds);
		record.setSpeedkph(km * 3600 / seconds);
		RecordDao.getDao().saveTimePointRecord(context, record);
	}

	@Test
	public void totalsForAUserAndADateRange() {
		RecordDao dao = RecordDao.getDao();
		save(3, "2026-03-01 08:00:00", 600, 2.0, 100, 150, 170);
		save(3, "2026-03-02 23:30:00", 1200, 4.0, 200, 120, 160);
		// a second row of the same run counts once in the totals
		save(3, "2026-03-02 23:30:00", 1200, 4.0, 200, 120, 160);
		// without heart rate: no weight in the average heart rate
		save(3, "2026-03-02 10:00:00", 300, 1.0, 50, 0, 0);
		// Lies one day after the range end used below, so every range total must leave it out.
		save(3, "2026-03-03 08:00:00", 900, 9.0, 900, 90, 190);
		save(4, "2026-03-02 09:00:00", 900, 9.0, 900, 90, 190);

		// 600 + 1200 + 300 = 2100 seconds; the repeated row, the 03-03 row and user 4's row are
		// left out.
		assertEquals(2100, dao.getTotalTimeByDate(context, "2026-03-01", "2026-03-02", 3));
		// Unit 1 sums km, 2 + 4 + 1 = 7; unit 0 sums the stored miles, 1 + 2 + 0.5 = 3.5.
		assertEquals(7.0, dao.getTotalDistanceByDate(context, "2026-03-01", "2026-03-02", 3, 1), 1e-9);
		assertEquals(3.5, dao.getTotalDistanceByDate(context, "2026-03-01", "2026-03-02", 3, 0), 1e-9);
		// 100 + 200 + 50 = 350.
		assertEquals(350, dao.getTotalCaloriesByDate(context, "2026-03-01", "2026-03-02", 3));
		assertEquals(170, dao.getMaxHeartRateByDate(context, "2026-03-01", "2026-03-02", 3));
		// Weighted by time: (150 × 600 + 120 × 1200) / 1800 = 130, where a plain mean of 150 and
		// 120 would give 135.
		assertEquals(130.0, dao.getAverageHeartHRByDate(context, "2026-03-01", "2026-03-02", 3), 1e-9);
		// the mean of the per-run speeds: 12, 12 and 12 km/h
		assertEquals(12.0, dao.getMinMilesByDate(context, "2026-03-01", "2026-03-02", 3, 1), 1e-9);

		assertEquals(900, dao.getTotalTimeByDate(context, "2026-03-01", "2026-03-02", 4));
		// A range with no rows yields 0.
		assertEquals(0, dao.getTotalTimeByDate(context, "2026-03-04", "2026-03-05", 3));
	}
}
