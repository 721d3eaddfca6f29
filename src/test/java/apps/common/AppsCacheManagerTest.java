/*
 * Checks that the cache manager deletes cached article rows by tab, by article and all at once,
 * counting the cache table after each step. Rows go in through raw SQL so the test fixes their
 * tabId and url.
 */
package apps.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import apps.database.DatabaseHelper;

import com.j256.ormlite.dao.Dao;

@RunWith(RobolectricTestRunner.class)
public class AppsCacheManagerTest {

	@Test
	public void clearsByTabByArticleAndAll() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Dao<?, Integer> dao = new DatabaseHelper(context).getCacheDao();
		for (String row : new String[] { "'1','a'", "'1','b'", "'2','a'", "'3','c'" }) {
			dao.executeRaw("INSERT INTO tb_CacheArticle (tabId, url) VALUES (" + row + ")");
		}
		// Tab 1 holds two of the four rows, leaving (2,a) and (3,c).
		AppsCacheManager.defaultManager().clearAll(context, "1");
		assertEquals(2, dao.countOf());
		// Of those two, only (2,a) matches, so one row remains.
		AppsCacheManager.defaultManager().clearAll(context, "a", "2");
		assertEquals(1, dao.countOf());
		AppsCacheManager.defaultManager().clear(context);
		assertEquals(0, dao.countOf());
	}
}
