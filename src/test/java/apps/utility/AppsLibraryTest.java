/*
 * Checks the utility helpers. These cover the image cache size kept in local config and the folder
 * reset behind it, the background-to-main-thread callback, the stored device id, date stepping and
 * timeouts, and the activity manager. Each test works through the app context or a Robolectric
 * activity and reads its results back through the same helpers.
 */
package apps.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import apps.common.AppsActivityManager;

@RunWith(RobolectricTestRunner.class)
public class AppsLibraryTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aFileCachedWhenTheFolderIsResetStaysAndIsCounted() throws Exception {
		AppsDeviceUtil util = AppsDeviceUtil.getInstance();
		File cached = new File(util.getStoragePath(context, context.getPackageName() + "/sizeTest"), "new.png");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// 1024 × 1024 bytes, which the stored size then reads as 1.
			out.write(new byte[1024 * 1024]);
		}
		// no size stored yet: the folder is reset before the new file is counted
		util.clearAllCache(context, "sizeTest", "sizeTest");
		util.appendCachedSize(context, "sizeTest", "http://host/new.png", "sizeTest", 10);
		assertTrue(cached.exists());
		// Reads 1 rather than the -1 default, so the new file was counted after the reset and not
		// wiped by it.
		assertEquals(1f, AppsLocalConfig.readConfig(context, "sizeTest", "LocalCachedImageSize", -1f, 3));
	}

	@Test
	public void aBackgroundResultReachesTheForegroundOnTheMainThread() throws Exception {
		final Object[] result = new Object[2];
		// The supplier returns the name of the thread it runs on; the callback records that value
		// and its own thread.
		AppsSynCallback.call(() -> Thread.currentThread().getName(), obj -> {
			result[0] = obj;
			result[1] = Thread.currentThread();
		});
		// Up to 300 rounds of 10 ms, idling the main looper so the posted callback can run.
		for (int i = 0; i < 300 && result[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The supplier ran on another thread, while the callback ran on the test's main thread.
		assertNotEquals(Thread.currentThread().getName(), result[0]);
		assertEquals(Thread.currentThread(), result[1]);
	}

	@Test
	public void theDeviceIdFallsBackToOneStoredId() {
		String id = AppsDeviceUtil.getInstance().getIMEI(context);
		assertFalse(AppsCommonUtil.stringIsEmpty(id));
		// A second call returns the same id, so it is kept rather than made anew.
		assertEquals(id, AppsDeviceUtil.getInstance().getIMEI(context));
	}

	@Test
	public void cachedImagesAreCountedAndClearedPastTheLimit() throws Exception {
		AppsDeviceUtil util = AppsDeviceUtil.getInstance();
		String folder = AppsImageFactory.getInstance().getStoragePath(context, context.getPackageName() + "/cache-test");
		File image = new File(folder, "a.dat");
		try (FileOutputStream out = new FileOutputStream(image)) {
			out.write(new byte[1024 * 1024]);
		}
		util.clearAllCache(context, "cachePrefs", "cache-test");
		// Counting the same URL twice adds the 1 MiB file twice, giving 2.
		util.appendCachedSize(context, "cachePrefs", "http://host/a.dat", "cache-test");
		util.appendCachedSize(context, "cachePrefs", "http://host/a.dat", "cache-test");
		assertEquals(2f, (Float) AppsLocalConfig.readConfig(context, "cachePrefs", "LocalCachedImageSize", -1f, 3), 0.001);
		// past the limit the folder's files go and the count starts again
		util.checkCacheSpaceLimit(context, "cachePrefs", "cache-test", 1.5f);
		assertFalse(image.exists());
		// The default passed here is 0, so reading -1 means -1 is stored rather than missing.
		assertEquals(-1f, (Float) AppsLocalConfig.readConfig(context, "cachePrefs", "LocalCachedImageSize", 0f, 3), 0.001);
	}

	@Test
	public void datesMoveByDaysAndTimeoutsCompare() {
		Date day = AppsDateUtil.getDateFromString("2024-03-01", "yyyy-MM-dd");
		// 2024 is a leap year, so the day before 1 March is 29 February.
		assertEquals("2024-02-29", AppsDateUtil.getStringFromDate(AppsDateUtil.getDayBefore(day), "yyyy-MM-dd"));
		assertEquals("2024-03-02", AppsDateUtil.getStringFromDate(AppsDateUtil.getDayAfter(day), "yyyy-MM-dd"));
		// 30 s apart is within the 60000 ms limit; the next case is 120 s apart and past it.
		assertTrue(AppsDateUtil.isNotTimeout("2024-03-01 10:00:30", "2024-03-01 10:00:00", 60000, "yyyy-MM-dd HH:mm:ss"));
		assertFalse(AppsDateUtil.isNotTimeout("2024-03-01 10:02:00", "2024-03-01 10:00:00", 60000, "yyyy-MM-dd HH:mm:ss"));
	}

	@Test
	public void theActivityManagerFinishesTheStoredScreen() {
		Activity sicker = Robolectric.setupActivity(Activity.class);
		AppsActivityManager.getInstance().putActivity("Sicker", sicker);
		// Finishing the Doctor entry leaves the screen stored as Sicker alone.
		AppsActivityManager.getInstance().finishDoctorActivity();
		assertFalse(sicker.isFinishing());
		AppsActivityManager.getInstance().finishSickerActivity();
		assertTrue(sicker.isFinishing());
	}
}
