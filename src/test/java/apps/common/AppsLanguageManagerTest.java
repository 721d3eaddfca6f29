/*
 * Checks that a language saved through the language manager is put back into the app's resources
 * when initLanguage runs again. Ids outside the known set fall back to English.
 */
package apps.common;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.landatia.shell.treadmill.R;

@RunWith(RobolectricTestRunner.class)
public class AppsLanguageManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Saves the language, then lets a later start apply it again from a foreign locale. */
	private String fatBurnAfterRestart(int languageId) {
		AppsLanguageManager.getInstance().setLanguage(context, languageId);
		// Switching to German first means the string can only match if initLanguage replaces the
		// locale with the saved language.
		context.getResources().getConfiguration().locale = Locale.GERMAN;
		AppsLanguageManager.getInstance().initLanguage(context);
		return context.getResources().getString(R.string.STR_FAT_BURN);
	}

	@Test
	public void savedLanguageIsAppliedOnTheNextStart() {
		assertEquals("Brûle-graisse", fatBurnAfterRestart(1));
		assertEquals("Quema de grasa", fatBurnAfterRestart(2));
		assertEquals("Fat Burn", fatBurnAfterRestart(0));
		// Id 7 gives the English string and is stored back as 0, as the last assertion reads.
		assertEquals("Fat Burn", fatBurnAfterRestart(7));
		assertEquals(0, AppsLanguageManager.getInstance().getLanguageId(context));
	}
}
