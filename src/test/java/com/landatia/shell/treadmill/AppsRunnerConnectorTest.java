/*
 * Exercises the treadmill connector against the TreadmillStandIn machine over Robolectric's
 * Bluetooth shadows. Setup grants permissions, connects through the connector and waits for the
 * listener to report the service found. Every listener event is kept in order in one list for the
 * tests to compare. The tests cover the frame CRC, how commands are framed and acknowledged,
 * recovery from a rejected write, a device whose service is not found, segmented writes, replies
 * split over notifications, and corrupt input. Teardown disconnects and calls init so each test
 * starts from a reset connector.
 */
package com.landatia.shell.treadmill;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Looper;

import com.landatia.sdk.ble.base.BleListener;
import com.landatia.sdk.ble.base.MachineInfo;
import com.landatia.sdk.ble.base.Message.ACK_TYPE;
import com.landatia.sdk.ble.base.Message.RUnitsType;
import com.landatia.sdk.ble.base.UserInfo;
import com.landatia.sdk.ble.base.WorkDataStatus;
import com.landatia.sdk.ble.base.WorkOutData;

import standin.TreadmillStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppsRunnerConnectorTest {

	/**
	 * Holds strings built from status callbacks and the objects passed to data callbacks, in
	 * arrival order.
	 */
	private final List<Object> heard = new ArrayList<Object>();
	private AppsRunnerConnector connector;
	private TreadmillStandIn machine;

	@Before
	public void connect() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		machine = new TreadmillStandIn("AFG Sport 5.0");
		connector = AppsRunnerConnector.getInstance(app);
		// The listener turns each callback into one entry of heard; scan results and write
		// statuses are ignored.
		connector.setBleListenr(app, new BleListener() {
			public void didWriteCharacteristic(int status) {
			}

			public void didFindDevices(BluetoothDevice device, int rssi, byte[] scanRecord) {
			}

			public void didconnected(int status) {
				heard.add("connected " + status);
			}

			public void didDiscoverService(int status) {
				heard.add("service " + status);
			}

			public void didGetMachineInfo(MachineInfo machineInfo) {
				heard.add(machineInfo);
			}

			public void didGetWorkOutData(WorkOutData workOutData) {
				heard.add(workOutData);
			}

			public void didResponed(int result, ACK_TYPE ackType) {
				heard.add("ack " + ackType + " " + result);
			}

			public void didGetUserData(UserInfo userInfo) {
				heard.add(userInfo);
			}

			public void didGetWorkoutDataStatus(WorkDataStatus status) {
				heard.add(status);
			}

			public void didGetSafeSwitchData(int state) {
				heard.add("safety " + state);
			}
		});
		connector.connectDevice(machine.device());
		machine.answerConnection();
		// Idling runs the connection and service callbacks that the shadows post to the main
		// looper.
		idle();
		assertTrue(heard.toString(), heard.contains("service 0"));
		// Cleared so each test sees only the events its own commands cause.
		heard.clear();
	}

	@After
	public void reset() {
		connector.disconnectDevice();
		connector.init();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void crcIsCcittFalse() {
		// 0x29B1 is the standard check value of CRC-16/CCITT-FALSE for the ASCII digits 1 to 9.
		assertEquals(0x29B1, AppsRunnerBaseConnector.GenerateCRC_CCITT("123456789".getBytes(StandardCharsets.US_ASCII), 9));
		// A null buffer of length 0 gives 0.
		assertEquals(0, AppsRunnerBaseConnector.GenerateCRC_CCITT(null, 0));
	}

	@Test
	public void commandsAreFramedAndAcknowledgedByTheirType() {
		// 8.5 km/h becomes 85 in tenths, the first byte of the three-byte payload.
		connector.setCurrentSpeed(8.5);
		idle();
		byte[] frame = machine.lastFrame();
		// Read after sending, so it holds the transaction id the frame carried.
		int tx = com.landatia.sdk.ble.base.Message.transactionId;
		byte[] payload = { 85, 0, 0 };
		assertArrayEquals(TreadmillStandIn.frame(2, 5, tx, payload), frame);
		assertEquals((byte) 0x55, frame[0]);
		assertEquals((byte) 0xAA, frame[1]);
		assertEquals(85, machine.speedX10);
		// One command brings exactly one acknowledgement, tagged with its type and result 0.
		assertEquals(Arrays.asList((Object) ("ack " + ACK_TYPE.SET_SPEED + " 0")), heard);

		// pauseWorkOut(1) is acknowledged as RESTART_WORKOUT.
		connector.pauseWorkOut(1);
		connector.stopWorkOut();
		idle();
		assertTrue(heard.toString(), heard.contains("ack " + ACK_TYPE.RESTART_WORKOUT + " 0"));
		assertTrue(heard.toString(), heard.contains("ack " + ACK_TYPE.STOP_WORK_OUT + " 0"));

		connector.selectProgram();
		idle();
		assertArrayEquals(TreadmillStandIn.frame(2, 3, com.landatia.sdk.ble.base.Message.transactionId, TreadmillStandIn.le(11, 2)),
				machine.lastFrame());
		// the default weight is already in tenths
		connector.setDefaults();
		idle();
		assertEquals(1, machine.lastFrame()[15]);
	}

	@Test
	public void aRejectedWriteLeavesLaterCommandsFree() {
		List<BluetoothGatt> gatts = shadowOf(machine.device()).getBluetoothGatts();
		ShadowBluetoothGatt gatt = shadowOf(gatts.get(gatts.size() - 1));
		gatt.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
		// The shadow refuses the write, so setSpeed reports false.
		assertFalse(connector.setSpeed(RUnitsType.METRIC, 70));
		gatt.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
		connector.setCurrentSpeed(6.0);
		idle();
		// The next command still reaches the machine, so the refused write left nothing pending.
		assertEquals(60, machine.speedX10);

		// a scan releases the link it replaces
		connector.startScan(true);
		// The link from setup is the one being replaced.
		assertTrue(gatt.isClosed());
	}

	@Test
	public void aDeviceOfAnotherMakerFindsNoService() {
		// Drops the setup link before connecting to a second device.
		connector.disconnectDevice();
		idle();
		TreadmillStandIn other = new TreadmillStandIn("Other Bike");
		connector.connectDevice(other.device());
		other.answerConnection();
		idle();
		// The other device reports status 2 where the treadmill reported 0.
		assertTrue(heard.toString(), heard.contains("service 2"));
	}

	@Test
	public void longFramesGoOutIn15ByteSegmentsOneWriteAtATime() {
		// Cleared so the sizes below count only this command's writes.
		machine.writes.clear();
		connector.setUserData(new UserInfo(3, "X", "1234", 1, 655, 33, 1991, 5, 6, 0, 0, "Zoé", 1, 0));
		// only the first segment is written until the machine confirms it
		assertEquals(1, machine.writes.size());
		// Idling lets the machine confirm each segment so the next one is sent.
		idle();
		List<Integer> sizes = new ArrayList<Integer>();
		for (byte[] write : machine.writes) {
			sizes.add(write.length);
		}
		assertEquals(Arrays.asList(15, 15, 15, 15, 15, 15, 15, 1), sizes);
		// Seven full segments plus one byte: 7 × 15 + 1 = 106.
		assertEquals(106, machine.lastFrame().length);
		assertEquals(655, machine.userWeightX10(3));

		connector.getUserData(3);
		idle();
		// The decoded reply is the last event; the non-ASCII name and the other fields survive the
		// round trip.
		UserInfo back = (UserInfo) heard.get(heard.size() - 1);
		assertEquals(3, back.getUserId());
		assertEquals("Zoé", back.getUserName());
		assertEquals(1991, back.getBirthYear());
		assertEquals(655, back.getUserWeightX10());
	}

	@Test
	public void machineInfoSplitOverNotificationsIsDecoded() {
		// The machine's top speed in tenths comes back from getMaxMPH unchanged, as 150.
		machine.maxMPHX10 = 150;
		// Machine info arrives over several notifications, which are joined before decoding.
		connector.getMachineInfo();
		idle();
		MachineInfo info = (MachineInfo) heard.get(0);
		assertEquals(150, info.getMaxMPH());
		assertEquals(20, info.getMaxResistanceLevel());
		assertTrue(info.getFrameSerialNumber().startsWith("FR0001"));
	}

	@Test
	public void badCrcIsDroppedAndAFalseMarkerSkipped() {
		byte[] good = TreadmillStandIn.frame(2, 8, 7, new byte[] { 0x50 });
		byte[] bad = good.clone();
		// Flipping one bit of byte 8 breaks the CRC, so the frame is dropped and nothing is heard.
		bad[8] ^= 1;
		machine.sendRaw(bad);
		idle();
		assertEquals(new ArrayList<Object>(), heard);

		// a "55aa" whose length field is impossible, then a whole frame
		byte[] noise = { 0x55, (byte) 0xAA, 1, 0, 2, 8, (byte) 0xFF, (byte) 0xFF };
		byte[] line = new byte[noise.length + good.length];
		System.arraycopy(noise, 0, line, 0, noise.length);
		System.arraycopy(good, 0, line, noise.length, good.length);
		// The reader must reject the false marker and still find the whole frame that follows.
		machine.sendRaw(line);
		idle();
		// Only the good frame's event arrives, and only once.
		assertEquals(Arrays.asList((Object) "safety 1"), heard);
	}
}
