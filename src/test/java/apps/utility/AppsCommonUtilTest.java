/*
 * Checks dot-decimal number formatting under a French default locale, and age counting on either
 * side of a birthday.
 */
package apps.utility;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

public class AppsCommonUtilTest {

	@Test
	public void toFloatByDotMakesThePlistKeysWhateverTheLocale() {
		Locale previous = Locale.getDefault();
		// French formatting uses a decimal comma, so a dot in each result shows the locale is
		// ignored.
		Locale.setDefault(Locale.FRANCE);
		try {
			assertEquals("0.26", AppsCommonUtil.toFloatByDot((100 + 159) / 1000.0, 2));
			assertEquals("0.20", AppsCommonUtil.toFloatByDot(AppsCommonUtil.objToDouble("0.19") + 0.01, 2));
			assertEquals("3", AppsCommonUtil.toFloatByDot(2.5, 0));
			// 0.3 / 0.1 is just under 3 in double arithmetic, yet the result casts to 3.
			assertEquals(3, (int) AppsCommonUtil.filterValueByDot(0.3 / 0.1, 1));
		} finally {
			Locale.setDefault(previous);
		}
	}

	@Test
	public void ageCountsOnlyBirthdaysAlreadyPassed() {
		Calendar birthday = Calendar.getInstance();
		birthday.add(Calendar.YEAR, -30);
		birthday.add(Calendar.DAY_OF_YEAR, 1);
		// Thirty years back plus one day is a birthday not yet reached this year.
		assertEquals(29, AppsCommonUtil.getAgeByBirthday(birthday.getTime()));
		birthday.add(Calendar.DAY_OF_YEAR, -2);
		assertEquals(30, AppsCommonUtil.getAgeByBirthday(birthday.getTime()));
	}
}
