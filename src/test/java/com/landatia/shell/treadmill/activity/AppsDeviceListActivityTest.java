/*
 * Drives pairing through the device list: the mode screen's start button opens the list, a tap on
 * the machine's row brings up a confirmation dialog, and the machine's answer completes the link.
 * The tests then check what the app remembers after pairing (device address, machine type, the
 * guest's weight) and what the list's start button does with and without a connection. The
 * machine, the app, pairFromModeScreen and the idle, seconds and waitFor helpers come from
 * MachineTest. The order in pairInTheList matters: the list is set up before the machine
 * advertises, and the machine answers only after the confirm click.
 */
package com.landatia.shell.treadmill.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import apps.database.UserDao;
import apps.utility.AppsLocalConfig;

import com.landatia.sdk.ble.base.Message.RProgramType;
import com.landatia.shell.treadmill.AppsRunner;
import com.landatia.shell.treadmill.AppsRunnerConnector;
import com.landatia.shell.treadmill.R;

import standin.TreadmillStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppsDeviceListActivityTest extends MachineTest {

	/** Start on the mode screen opens the device list; the stand-in found there is connected. */
	private AppsDeviceListActivity pairInTheList(AppsModeChooseActivity modes) {
		// touch sends a single ACTION_DOWN and idles the main looper, so the start button acts on
		// press and its intent is already recorded.
		AppsModeChooseActivityTest.touch(modes.findViewById(R.id.startButton));
		Intent next = shadowOf(modes).getNextStartedActivity();
		assertEquals(AppsDeviceListActivity.class.getName(), next.getComponent().getClassName());

		AppsDeviceListActivity list = Robolectric.buildActivity(AppsDeviceListActivity.class, next).setup().get();
		machine.advertise();
		idle();
		ListView listView = (ListView) list.findViewById(R.id.dataListView);
		// Row 0 is built straight from the adapter instead of the laid-out ListView, which gives
		// the first device found.
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("AFG Sport 5.0", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
		assertEquals("Not connected", ((TextView) row.findViewById(R.id.flagTextView)).getText().toString());

		// Clicking the row shows a confirmation dialog; the connection proceeds only after its
		// confirm button and the machine's answer. The idle call then lets the connection
		// callbacks run on the main looper.
		listView.performItemClick(row, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		machine.answerConnection();
		idle();
		return list;
	}

	@Test
	public void startWithoutARememberedMachineOpensTheListAndPairs() throws Exception {
		// The machine reports type 1 with a top resistance level of 10, and the app takes this as
		// MACHINE_EP799, as the assertion below shows.
		machine.machineType = 1;
		machine.maxResistanceLevel = 10;
		AppsModeChooseActivity modes = Robolectric.setupActivity(AppsModeChooseActivity.class);
		ListView listView = (ListView) pairInTheList(modes).findViewById(R.id.dataListView);

		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("Connected", ((TextView) row.findViewById(R.id.flagTextView)).getText().toString());
		// The connected address is kept in local config under PREVIOUS_CONNECTED_DEVICE. The same
		// key and the same last argument, 5, are used when the restart test seeds it.
		assertEquals(TreadmillStandIn.ADDRESS, AppsLocalConfig.readConfig(app, "PREVIOUS_CONNECTED_DEVICE", "", 5));
		assertEquals(AppsRunner.MACHINE_EP799, AppsRunner.getInstance(app).getCurrentMachineType(app));
		// the guest's data came from the machine (70.0 kg)
		assertEquals(70, UserDao.getDao().getCurrentUserWeight(app, 0));
		assertEquals(View.GONE, modes.findViewById(R.id.noBluetoothLayout).getVisibility());
	}

	@Test
	public void startInTheListStartsTheChosenProgramOnTheMachine() throws Exception {
		AppsModeChooseActivity modes = Robolectric.setupActivity(AppsModeChooseActivity.class);
		// modeButton2 selects Fat Burn, so starting from the list sends the weight-loss program
		// type to the machine.
		AppsModeChooseActivityTest.touch(modes.findViewById(R.id.modeButton2));
		AppsDeviceListActivity list = pairInTheList(modes);
		list.findViewById(R.id.startButton).performClick();
		idle();
		assertEquals(RProgramType.RProgramType_WeightLoss.getInt(), machine.programType);
		assertTrue(machine.running);

		Intent next = shadowOf(modes).getNextStartedActivity();
		assertEquals(AppsRunningActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(AppsRunningActivity.class, next).setup();
		// After two seconds the running screen has sent the program's first speed target.
		seconds(2);
		// Fat Burn's 120 s entry of level 1: speed 4.0
		assertEquals(40, machine.speedX10);
	}

	@Test
	public void theListKeepsTheLinkOfTheConnectedMachine() {
		// The mode screen is already paired here, so the list opened afterwards reuses that link
		// and its start works without pairing again.
		AppsModeChooseActivity modes = pairFromModeScreen().get();
		AppsModeChooseActivityTest.touch(modes.findViewById(R.id.startButton));
		AppsDeviceListActivity list = Robolectric.buildActivity(AppsDeviceListActivity.class, shadowOf(modes).getNextStartedActivity()).setup().get();
		list.findViewById(R.id.startButton).performClick();
		idle();
		assertTrue(machine.running);
	}

	@Test
	public void startInTheListWithoutAMachineAsksToConnect() {
		// With no connection the start button only shows the connect tip, and nothing is sent.
		AppsDeviceListActivity list = Robolectric.setupActivity(AppsDeviceListActivity.class);
		list.findViewById(R.id.startButton).performClick();
		assertEquals(app.getString(R.string.STR_ALERT_TIP_CONNECT_DEVICE),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void theRememberedMachineIsReconnectedAfterARestart() throws Exception {
		// Seeding the remembered address before the mode screen starts makes it scan for that
		// device on its own.
		AppsLocalConfig.saveConfig(app, "PREVIOUS_CONNECTED_DEVICE", TreadmillStandIn.ADDRESS, 5);
		AppsModeChooseActivity modes = Robolectric.setupActivity(AppsModeChooseActivity.class);
		final AppsRunnerConnector connector = AppsRunnerConnector.getInstance(app);
		// The machine advertises only once the connector is scanning, so the advertisement is not
		// missed.
		waitFor(() -> connector.isScaning);
		machine.advertise();
		idle();
		machine.answerConnection();
		idle();
		assertTrue(connector.isConnected());
		assertEquals(View.GONE, modes.findViewById(R.id.noBluetoothLayout).getVisibility());
	}

	@Test
	public void startWithBluetoothOffShowsTheAlert() {
		// With Bluetooth disabled, start shows the alert, and the assertion at the end shows that
		// no activity is launched.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		AppsModeChooseActivity modes = Robolectric.setupActivity(AppsModeChooseActivity.class);
		AppsModeChooseActivityTest.touch(modes.findViewById(R.id.startButton));
		assertEquals(app.getString(R.string.STR_ALERT_TIP_NOT_OPEN_BLUETOOTH),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		assertEquals(null, shadowOf(modes).getNextStartedActivity());
	}
}
