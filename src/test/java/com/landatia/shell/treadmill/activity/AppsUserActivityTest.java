/*
 * Tests the user screen with a paired machine. Picking a user sends a request to the machine, and
 * the record it returns replaces the defaults on both the user screen and the mode screen. Editing
 * stores the name and weight in UserDao and sends the weight to the machine, while an empty name
 * is refused. Reset restores the default. modes is kept as an ActivityController so that a test
 * can pause and resume the mode screen to make it show the new user.
 */
package com.landatia.shell.treadmill.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import apps.database.UserDao;

import com.landatia.shell.treadmill.AppsRunner;
import com.landatia.shell.treadmill.R;


@RunWith(RobolectricTestRunner.class)
public class AppsUserActivityTest extends MachineTest {

	private ActivityController<AppsModeChooseActivity> modes;

	@Before
	public void pair() {
		modes = pairFromModeScreen();
	}

	private AppsUserActivity open() {
		return Robolectric.buildActivity(AppsUserActivity.class).setup().get();
	}

	/** Opens the edit dialog of the current user, fills name and weight and saves. */
	private Dialog edit(AppsUserActivity users, String name, String weight) {
		users.findViewById(R.id.editButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.userNameTextView)).setText(name);
		((EditText) dialog.findViewById(R.id.weightTextView)).setText(weight);
		dialog.findViewById(R.id.saveButton).performClick();
		idle();
		return dialog;
	}

	@Test
	public void choosingAUserAsksTheMachineAndShowsItOnTheModeScreen() {
		AppsUserActivity users = open();
		users.findViewById(R.id.userButton4).performClick();
		// The frame is read before idling, so it is the request sent by the click itself.
		byte[] request = machine.lastFrame();
		assertEquals(2, request[5]);
		assertEquals(3, request[10]);
		idle();
		// Pausing and resuming the mode screen makes it show the newly chosen user.
		modes.pause().resume();
		assertEquals("User: User 3", ((TextView) modes.get().findViewById(R.id.modeTextView7)).getText().toString());
		// the machine's record (70.0 kg, male) replaced the default (150, female) on screen
		assertEquals("Weight: 70", text(users, R.id.weightTextView));
		assertEquals("Male", text(users, R.id.genderTextView));
	}

	@Test
	public void aSavedRunNoLongerBlocksChangingTheUser() throws Exception {
		// Once a run is finished and saved, a user change applies directly; userButton2 stands for
		// id 1.
		runOnTheMachine(modes.get(), 3);
		AppsUserActivity users = open();
		users.findViewById(R.id.userButton2).performClick();
		assertEquals(1, AppsRunner.getInstance(app).getCurrentUserId(app));
	}

	@Test
	public void anEditIsStoredAndSentAndAnEmptyNameRefused() {
		AppsUserActivity users = open();
		users.findViewById(R.id.userButton3).performClick();
		idle();
		// With an empty name the edit is refused and the name tip is shown. The edit dialog is
		// then dismissed by hand.
		Dialog dialog = edit(users, "", "80");
		assertEquals(app.getString(R.string.STR_INPUT_USR_NAME),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		dialog.dismiss();

		edit(users, "Kim", "80");
		assertEquals("Kim", UserDao.getDao().getCurrentUserName(app, 2));
		assertEquals(80, UserDao.getDao().getCurrentUserWeight(app, 2));
		// The machine keeps the weight in tenths, so 80 is stored there as 800.
		assertEquals(800, machine.userWeightX10(2));
		assertEquals("Kim", ((TextView) users.findViewById(R.id.userTextView3)).getText().toString());
	}

	@Test
	public void resetRestoresTheDefaultName() {
		AppsUserActivity users = open();
		users.findViewById(R.id.userButton6).performClick();
		idle();
		edit(users, "Lee", "90");
		// Reset asks first, and only the confirm button restores the default.
		users.findViewById(R.id.resetButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		idle();
		// choosing another user and this one again asks the machine, which keeps the reset
		users.findViewById(R.id.userButton2).performClick();
		users.findViewById(R.id.userButton6).performClick();
		idle();
		// After the reset the user has the default name again and the default weight of 150.
		assertEquals("User 5", text(users, R.id.userTextView6));
		assertEquals(150, UserDao.getDao().getCurrentUserWeight(app, 5));
	}

	private static String text(AppsUserActivity users, int id) {
		return ((TextView) users.findViewById(id)).getText().toString();
	}
}
