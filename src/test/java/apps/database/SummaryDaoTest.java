/*
 * Checks how the summary DAO sorts saved offline workouts into the lists waiting to be shared to
 * two services, one keyed by mmfToken and one by mfpToken. Marking a row shared or refused, by id
 * or by token, takes it out of that service's list. The row itself stays in the full offline list.
 */
package apps.database;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import apps.database.entity.SummaryArticle;

@RunWith(RobolectricTestRunner.class)
public class SummaryDaoTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Every row shares date, time, distance, speed and user, so only the two tokens and the
	 * calories decide which lists it joins.
	 */
	private void save(String mmfToken, String mfpToken, int calories) {
		SummaryArticle a = new SummaryArticle();
		a.setSummaryDate("2026-03-01 08:00:00");
		a.setElapsedTime(600);
		a.setTotalDistance(2.5f);
		a.setCalories(calories);
		a.setAverageSpeed(7.5f);
		a.setUserid("1");
		a.setMmfToken(mmfToken);
		a.setMfpToken(mfpToken);
		SummaryDao.getDao().saveOfflineSummary(context, "1", a);
	}

	/**
	 * List entries are maps; their "id" value is what the by-id setters take.
	 */
	private static int id(List<Map<String, Object>> list, int i) {
		return (Integer) list.get(i).get("id");
	}

	@Test
	public void recordsLeaveTheShareListsOnceSharedOrRefused() {
		SummaryDao dao = SummaryDao.getDao();
		// Empties the table so the counts below see only the four rows saved here.
		dao.clear(context);
		save("mmf-a", "mfp-a", 100);
		save("mmf-b", "", 100);
		save("0000000000000000000000000000000000000000", "mfp-c", 0);
		save("mmf-d", "mfp-d", 80);

		List<Map<String, Object>> mmf = dao.getAllMMFOfflineSummaryList(context);
		List<Map<String, Object>> mfp = dao.getAllMFPOfflineSummaryList(context);
		assertEquals(3, mmf.size());
		// no token, or no calories: nothing to send
		assertEquals(2, mfp.size());
		// Row a comes first among the two MFP entries, ahead of row d.
		assertEquals("mfp-a", mfp.get(0).get("mfpToken"));
		assertEquals(7.5f, mmf.get(0).get("averageSpeed"));
		assertEquals(7.5f, mfp.get(0).get("averageSpeed"));

		dao.setShareSuccessMMF(context, id(mmf, 0));
		dao.setCannotShareMMFByToken(context, "mmf-b");
		assertEquals(1, dao.getAllMMFOfflineSummaryList(context).size());
		dao.setCannotShareMMF(context, id(mmf, 2));
		assertEquals(0, dao.getAllMMFOfflineSummaryList(context).size());

		dao.setShareSuccessMFP(context, id(mfp, 0));
		assertEquals(1, dao.getAllMFPOfflineSummaryList(context).size());
		dao.setCannotShareMFPByToken(context, "mfp-d");
		assertEquals(0, dao.getAllMFPOfflineSummaryList(context).size());
		// Marking deletes nothing, so all four rows are still listed.
		assertEquals(4, dao.getAllOfflineSummaryList(context).size());
	}
}
