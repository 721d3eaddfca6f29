package apps.database;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import apps.database.entity.UserArticle;

import com.landatia.sdk.ble.base.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {

	@Test
	public void sixUsersAreSeededAndTheMachinesDataUpdatesOne() {
		Context context = RuntimeEnvironment.getApplication();
		UserDao dao = UserDao.getDao();
		dao.initDao(context);
		List<UserArticle> users = dao.getUserList(context);
		assertEquals(6, users.size());
		// Seeded names are stored as resource key names.
		assertEquals("STR_GUEST", dao.getCurrentUserName(context, 0));
		assertEquals("STR_USER3", dao.getCurrentUserName(context, 3));
		assertEquals(1, dao.getCurrentUserGender(context, 3));

		// user 2 in US units: 1543 tenths of a pound are stored as 70 kg
		dao.updateUser(context, new UserInfo(2, "", "0000", 1, 1543, 40, 1986, 4, 7, 0, 1, "Ann", 1, 0));
		assertEquals("Ann", dao.getCurrentUserName(context, 2));
		// 154.3 lb is about 69.99 kg, rounded to 70.
		assertEquals(70, dao.getCurrentUserWeight(context, 2));
		// Row 3 holds user 2 as updated above; the birthday comes back zero-padded with slashes.
		assertEquals("1986/04/07", dao.getUserById(context, 3).getBirthday());
		// a blank name becomes "User" and the row id; the guest keeps its name
		dao.updateUser(context, new UserInfo(4, "", "0000", 0, 700, 40, 1986, 4, 7, 0, 0, "-", 1, 0));
		assertEquals("User 5", dao.getCurrentUserName(context, 4));
		dao.updateUser(context, new UserInfo(0, "", "0000", 0, 700, 40, 1986, 4, 7, 0, 0, "Bob", 1, 0));
		assertEquals("STR_GUEST", dao.getCurrentUserName(context, 0));

		// an emptied table is seeded again under the same ids
		dao.clear(context);
		dao.initDao(context);
		assertEquals(6, dao.getUserList(context).size());
		// The seeded names come back as well.
		assertEquals("STR_USER3", dao.getCurrentUserName(context, 3));
	}
}
