package com.landatia.shell.treadmill.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import apps.database.UserDao;

import com.landatia.shell.treadmill.AppsRunner;
import com.landatia.shell.treadmill.AppsRunnerConnector;
import com.landatia.shell.treadmill.R;

import standin.TreadmillStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppsUserActivityTest {

	private Application app;
	private TreadmillStandIn machine;
	private ActivityController<AppsModeChooseActivity> modes;

	@Before
	public void pair() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		machine = new TreadmillStandIn("AFG Sport 5.0");
		modes = Robolectric.buildActivity(AppsModeChooseActivity.class).setup();
		AppsRunnerConnector.getInstance(modes.get()).connectDevice(machine.device());
		machine.answerConnection();
		idle();
		// no run from an earlier test is going on
		AppsRunner.getInstance(app).clear();
	}

	@After
	public void tearDown() {
		AppsRunnerConnector connector = AppsRunnerConnector.getInstance(app);
		connector.startUpdate(false, 0, 0);
		connector.disconnectDevice();
		connector.init();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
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
		byte[] request = machine.lastFrame();
		assertEquals(2, request[5]);
		assertEquals(3, request[10]);
		idle();
		modes.pause().resume();
		assertEquals("User: User 3", ((TextView) modes.get().findViewById(R.id.modeTextView7)).getText().toString());
	}

	@Test
	public void anEditIsStoredAndSentAndAnEmptyNameRefused() {
		AppsUserActivity users = open();
		users.findViewById(R.id.userButton3).performClick();
		idle();
		Dialog dialog = edit(users, "", "80");
		assertEquals(app.getString(R.string.STR_INPUT_USR_NAME),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		dialog.dismiss();

		edit(users, "Kim", "80");
		assertEquals("Kim", UserDao.getDao().getCurrentUserName(app, 2));
		assertEquals(80, UserDao.getDao().getCurrentUserWeight(app, 2));
		assertEquals(800, machine.userWeightX10(2));
		assertEquals("Kim", ((TextView) users.findViewById(R.id.userTextView3)).getText().toString());
	}

	@Test
	public void resetRestoresTheDefaultName() {
		AppsUserActivity users = open();
		users.findViewById(R.id.userButton6).performClick();
		idle();
		edit(users, "Lee", "90");
		users.findViewById(R.id.resetButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		assertEquals("User 5", ((TextView) users.findViewById(R.id.userTextView6)).getText().toString());
		assertEquals(150, UserDao.getDao().getCurrentUserWeight(app, 5));
	}
}
