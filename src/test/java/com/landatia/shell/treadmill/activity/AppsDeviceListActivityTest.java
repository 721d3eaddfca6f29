package com.landatia.shell.treadmill.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import apps.database.UserDao;
import apps.utility.AppsLocalConfig;

import com.landatia.shell.treadmill.AppsRunner;
import com.landatia.shell.treadmill.AppsRunnerConnector;
import com.landatia.shell.treadmill.R;

import standin.TreadmillStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppsDeviceListActivityTest {

	private Application app;
	private TreadmillStandIn machine;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		machine = new TreadmillStandIn("AFG Sport 5.0");
		machine.machineType = 1;
		machine.maxResistanceLevel = 10;
	}

	@After
	public void tearDown() {
		AppsRunnerConnector connector = AppsRunnerConnector.getInstance(app);
		connector.startUpdate(false, 0, 0);
		connector.disconnectDevice();
		connector.init();
	}

	/** Runs the main looper until the condition holds; the connector's timer ticks on its own thread. */
	static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	@Test
	public void startWithoutARememberedMachineOpensTheListAndPairs() throws Exception {
		AppsModeChooseActivity modes = Robolectric.setupActivity(AppsModeChooseActivity.class);
		AppsModeChooseActivityTest.touch(modes.findViewById(R.id.startButton));
		Intent next = shadowOf(modes).getNextStartedActivity();
		assertEquals(AppsDeviceListActivity.class.getName(), next.getComponent().getClassName());

		AppsDeviceListActivity list = Robolectric.buildActivity(AppsDeviceListActivity.class, next).setup().get();
		machine.advertise();
		shadowOf(Looper.getMainLooper()).idle();
		ListView listView = (ListView) list.findViewById(R.id.dataListView);
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("AFG Sport 5.0", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
		assertEquals("Not connected", ((TextView) row.findViewById(R.id.flagTextView)).getText().toString());

		listView.performItemClick(row, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		machine.answerConnection();
		shadowOf(Looper.getMainLooper()).idle();

		row = listView.getAdapter().getView(0, null, listView);
		assertEquals("Connected", ((TextView) row.findViewById(R.id.flagTextView)).getText().toString());
		assertEquals(TreadmillStandIn.ADDRESS, AppsLocalConfig.readConfig(app, "PREVIOUS_CONNECTED_DEVICE", "", 5));
		assertEquals(AppsRunner.MACHINE_EP799, AppsRunner.getInstance(app).getCurrentMachineType(app));
		// the guest's data came from the machine (70.0 kg)
		assertEquals(70, UserDao.getDao().getCurrentUserWeight(app, 0));
		assertEquals(View.GONE, modes.findViewById(R.id.noBluetoothLayout).getVisibility());
	}

	@Test
	public void theRememberedMachineIsReconnectedAfterARestart() throws Exception {
		AppsLocalConfig.saveConfig(app, "PREVIOUS_CONNECTED_DEVICE", TreadmillStandIn.ADDRESS, 5);
		AppsModeChooseActivity modes = Robolectric.setupActivity(AppsModeChooseActivity.class);
		final AppsRunnerConnector connector = AppsRunnerConnector.getInstance(app);
		waitFor(() -> connector.isScaning);
		machine.advertise();
		shadowOf(Looper.getMainLooper()).idle();
		machine.answerConnection();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(connector.isConnected());
		assertEquals(View.GONE, modes.findViewById(R.id.noBluetoothLayout).getVisibility());
	}

	@Test
	public void startWithBluetoothOffShowsTheAlert() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		AppsModeChooseActivity modes = Robolectric.setupActivity(AppsModeChooseActivity.class);
		AppsModeChooseActivityTest.touch(modes.findViewById(R.id.startButton));
		assertEquals(app.getString(R.string.STR_ALERT_TIP_NOT_OPEN_BLUETOOTH),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		assertEquals(null, shadowOf(modes).getNextStartedActivity());
	}
}
