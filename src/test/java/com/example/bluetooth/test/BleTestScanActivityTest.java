/*
 * Drives the Bluetooth test screens end to end against the TreadmillStandIn machine. The scan
 * screen finds the machine and connects to it, then hands over to the test screen, whose buttons
 * send commands. Printed output and the machine's record of received writes and frames show what
 * each command did. The last step checks that the scan screen's disconnect closes the link.
 */
package com.example.bluetooth.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.landatia.shell.treadmill.R;

import standin.TreadmillStandIn;

@RunWith(RobolectricTestRunner.class)
public class BleTestScanActivityTest {

	@Test
	public void scansConnectsAndDrivesTheMachineFromTheTestButtons() {
		// Scanning and connecting need these runtime permissions and an enabled adapter, both set
		// on the shadows.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The advertised name is one the connector accepts; another name finds no service.
		TreadmillStandIn machine = new TreadmillStandIn("AFG Sport 5.0");

		BleTestScanActivity scan = Robolectric.setupActivity(BleTestScanActivity.class);
		scan.findViewById(R.id.button1).performClick();
		machine.advertise();
		// Idling delivers the scan result, posted to the main looper, before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((TextView) scan.findViewById(R.id.devices)).getText().toString().contains(TreadmillStandIn.ADDRESS));

		scan.findViewById(R.id.button3).performClick();
		machine.answerConnection();
		shadowOf(Looper.getMainLooper()).idle();
		// The text is the connection-result label with its connected value, set only after the
		// machine answers.
		assertEquals("连接的结果：已连接上", ((TextView) scan.findViewById(R.id.connect_result)).getText().toString());
		Intent next = shadowOf(scan).getNextStartedActivity();
		assertEquals(BleTestActivity.class.getName(), next.getComponent().getClassName());

		BleTestActivity test = Robolectric.buildActivity(BleTestActivity.class, next).setup().get();
		// BleTestActivity reports its results by printing, so standard output is captured here and
		// restored in the finally block.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			for (int button : new int[] { R.id.setSpeed, R.id.setUserData, R.id.getMachineInfo, R.id.getUserData, R.id.selectProgram,
					R.id.getWorkoutDataCompletion, R.id.setDefaults }) {
				test.findViewById(button).performClick();
				// Idling after each click lets the machine's answer be handled before the next
				// command.
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			System.setOut(out);
		}
		// Speed is held in tenths, so 100 is 10.0.
		assertEquals(100, machine.speedX10);
		assertEquals(10, machine.userWeightX10(1));
		String log = printed.toString();
		assertTrue(log, log.contains("MachineInfo{") && log.contains("FR0001"));
		assertTrue(log, log.contains("UserInfo{userId=1") && log.contains("userName=测试名字abc123, "));
		assertTrue(log, log.contains("工作参数："));
		// every byte written belongs to a frame whose length field counts its payload
		int written = 0, framed = 0;
		for (byte[] write : machine.writes) {
			written += write.length;
		}
		for (byte[] frame : machine.framesFromApp) {
			framed += frame.length;
		}
		// Equal sums mean no byte reached the machine outside a whole frame.
		assertEquals(written, framed);
		// the default weight is already in tenths
		assertEquals(1, machine.lastFrame()[15]);

		scan.findViewById(R.id.button4).performClick();
		List<BluetoothGatt> gatts = shadowOf(machine.device()).getBluetoothGatts();
		// The last Gatt opened on the device is closed once disconnect runs.
		assertTrue(shadowOf(gatts.get(gatts.size() - 1)).isClosed());
	}
}
