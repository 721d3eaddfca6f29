/*
 * STAND-IN: a treadmill (or elliptical) for Robolectric runs. It is not the real machine: it sits
 * on Robolectric's Bluetooth shadows, advertises as a device the app accepts, offers the service
 * with its write and notify characteristics, reads the frames the app writes, keeps the speed,
 * incline, resistance, user records, elapsed time and distance those frames set, and answers
 * with frames of its own once the app has switched its notifications on. Its buttons send what
 * the machine's console would.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.landatia.sdk.ble.base.Message.BLE_LINGO;
import com.landatia.sdk.ble.base.Message.BLE_LINGO_GENERAL_COMMANDS;
import com.landatia.sdk.ble.base.Message.BLE_LINGO_REMOTE_COMMANDS;

public class TreadmillStandIn {
	public static final String ADDRESS = "78:00:00:00:00:01";
	static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	static final UUID WRITE = UUID.fromString("0000FFF3-0000-1000-8000-00805f9b34fb");
	static final UUID NOTIFY = UUID.fromString("0000FFF4-0000-1000-8000-00805f9b34fb");
	static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static final int GENERAL = BLE_LINGO.BLE_LINGO_GENERAL.getInt();
	private static final int REMOTE = BLE_LINGO.BLE_LINGO_REMOTE.getInt();

	private final BluetoothDevice device;
	private final BluetoothGattService service;
	private final BluetoothGattCharacteristic notify;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	/** Whether the app has switched this connection's notifications on; the machine notifies only then. */
	public boolean notifying;

	private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
	/** Every whole frame the app wrote, in order. */
	public final List<byte[]> framesFromApp = new ArrayList<byte[]>();
	/** Every write the app made, as written (segments of at most 15 bytes). */
	public final List<byte[]> writes = new ArrayList<byte[]>();
	private final Map<Integer, byte[]> users = new HashMap<Integer, byte[]>();
	private int transactionId = 1000;

	/** 0 treadmill, 1 elliptical. */
	public int machineType = 0;
	public int maxMPHX10 = 120;
	public int maxResistanceLevel = 20;
	public int speedX10;
	public int inclineX10;
	public int resistance = 1;
	public int programType;
	public int heartRate;
	public boolean running;
	public boolean paused;
	public int elapsedSeconds;
	/** The workout's length in seconds, 0 when open-ended. */
	public int workoutTime;
	public double distanceKm;
	public double calories;

	public TreadmillStandIn(String name) {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		shadowOf(device).setName(name);
		service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
	}

	public BluetoothDevice device() {
		return device;
	}

	/** Shows the machine to every scan in progress. */
	public void advertise() {
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
			callback.onLeScan(device, -50, new byte[0]);
		}
	}

	/**
	 * Takes the app's latest connection to this machine, offers the service on it and reports
	 * the link up; the app then discovers the service.
	 */
	public void answerConnection() {
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		gatt = gatts.get(gatts.size() - 1);
		app = shadowOf(gatt).getGattCallback();
		notifying = false;
		// the link's events reach the app later, as on a real link
		shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						app.onConnectionStateChange(g, status, newState);
					}
				});
			}

			@Override
			public void onServicesDiscovered(final BluetoothGatt g, final int status) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						app.onServicesDiscovered(g, status);
					}
				});
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				notifying = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, d.getValue());
			}

			@Override
			public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
				received(c.getValue());
				handler.post(new Runnable() {
					@Override
					public void run() {
						app.onCharacteristicWrite(g, c, status);
					}
				});
			}
		});
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(notify);
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
	}

	/** The machine drops the link. */
	public void disconnect() {
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
	}

	/** Time passes on the machine: a running, unpaused workout counts it, with distance and calories. */
	public void advance(int seconds) {
		if (running && !paused) {
			elapsedSeconds += seconds;
			distanceKm += speedX10 / 10.0 * seconds / 3600;
			calories += seconds * (speedX10 + inclineX10 + resistance * 5) / 600.0;
		}
	}

	// ---- the machine's console ----

	public void pressStart(int programType, int workoutTime, int speedX10, int inclineX10, int resistance) {
		this.programType = programType;
		this.speedX10 = speedX10;
		this.inclineX10 = inclineX10;
		this.resistance = resistance;
		this.workoutTime = workoutTime;
		running = true;
		paused = false;
		elapsedSeconds = 0;
		distanceKm = 0;
		calories = 0;
		send(REMOTE, BLE_LINGO_REMOTE_COMMANDS.BLE_START_WORKOUT.getInt(), ++transactionId,
				le(programType, 2), le(workoutTime, 2), le(0, 2), le(0, 2), le(0, 1), le(speedX10, 2), le(inclineX10, 2), le(resistance, 1));
	}

	/** Pause (true) or restart (false) from the console. */
	public void pressPause(boolean pause) {
		paused = pause;
		send(REMOTE, BLE_LINGO_REMOTE_COMMANDS.BLE_PAUSE_WORKOUT.getInt(), ++transactionId, le(pause ? 0 : 1, 1));
	}

	public void pressStop() {
		running = false;
		send(GENERAL, BLE_LINGO_GENERAL_COMMANDS.BLE_STOP_WORKOUT.getInt(), ++transactionId);
	}

	public void pressKey(int keyCode) {
		send(REMOTE, BLE_LINGO_REMOTE_COMMANDS.BLE_KEY_PRESS.getInt(), ++transactionId, le(keyCode, 1));
	}

	/** The stored record of a user, as the app last sent it, or null. */
	public byte[] user(int userId) {
		return users.get(userId);
	}

	/** A user's weight in tenths as stored on the machine, or -1. */
	public int userWeightX10(int userId) {
		byte[] u = users.get(userId);
		return u == null ? -1 : (u[20] & 0xff) | ((u[21] & 0xff) << 8);
	}

	/** The last whole frame the app wrote, or null. */
	public byte[] lastFrame() {
		return framesFromApp.isEmpty() ? null : framesFromApp.get(framesFromApp.size() - 1);
	}

	// ---- frames ----

	private void received(byte[] segment) {
		writes.add(segment.clone());
		incoming.write(segment, 0, segment.length);
		byte[] data = incoming.toByteArray();
		int start = 0;
		while (data.length - start >= 10) {
			if (data[start] != 0x55 || data[start + 1] != (byte) 0xAA) {
				start++; // not a frame's start: skip to the next sync word
				continue;
			}
			int length = (data[start + 6] & 0xff) | ((data[start + 7] & 0xff) << 8);
			if (data.length - start < 10 + length) {
				break;
			}
			byte[] frame = Arrays.copyOfRange(data, start, start + 10 + length);
			start += 10 + length;
			framesFromApp.add(frame);
			handle(frame);
		}
		incoming.reset();
		incoming.write(data, start, data.length - start);
	}

	private void handle(byte[] frame) {
		int tx = (frame[2] & 0xff) | ((frame[3] & 0xff) << 8);
		int lingo = frame[4];
		int command = frame[5];
		byte[] payload = Arrays.copyOfRange(frame, 10, frame.length);
		if (command == BLE_LINGO_REMOTE_COMMANDS.BLE_REMOTE_ACKNOWLEDGMENT.getInt()) {
			return; // the app's own acknowledgment
		}
		if (lingo == GENERAL) {
			if (command == BLE_LINGO_GENERAL_COMMANDS.BLE_GET_MACHINE_INFO.getInt()) {
				send(GENERAL, command, tx, machineInfo());
				return;
			} else if (command == BLE_LINGO_GENERAL_COMMANDS.BLE_GET_USER_DATA.getInt()) {
				send(GENERAL, command, tx, userRecord(payload[0] & 0xff));
				return;
			} else if (command == BLE_LINGO_GENERAL_COMMANDS.BLE_GET_WORKOUT_DATA.getInt()) {
				send(GENERAL, command, tx, workoutData());
				return;
			} else if (command == BLE_LINGO_GENERAL_COMMANDS.BLE_SET_USER_DATA.getInt()) {
				users.put(payload[0] & 0xff, payload);
			} else if (command == BLE_LINGO_GENERAL_COMMANDS.BLE_STOP_WORKOUT.getInt()) {
				running = false;
				paused = false;
			}
		} else if (lingo == REMOTE) {
			if (command == BLE_LINGO_REMOTE_COMMANDS.BLE_START_WORKOUT.getInt()) {
				programType = u16(payload, 0);
				workoutTime = u16(payload, 2);
				speedX10 = u16(payload, 9);
				inclineX10 = u16(payload, 11);
				resistance = payload[13] & 0xff;
				running = true;
				paused = false;
				elapsedSeconds = 0;
				distanceKm = 0;
				calories = 0;
			} else if (command == BLE_LINGO_REMOTE_COMMANDS.BLE_PAUSE_WORKOUT.getInt()) {
				paused = payload[0] == 0;
			} else if (command == BLE_LINGO_REMOTE_COMMANDS.BLE_SET_SPEED.getInt()) {
				speedX10 = u16(payload, 0);
			} else if (command == BLE_LINGO_REMOTE_COMMANDS.BLE_SET_INCLINE.getInt()) {
				inclineX10 = u16(payload, 0);
			} else if (command == BLE_LINGO_REMOTE_COMMANDS.BLE_SET_RESISTANCE.getInt()) {
				resistance = payload[0] & 0xff;
			}
		}
		// acknowledgment: the command it answers, then 0 for success
		send(lingo, BLE_LINGO_REMOTE_COMMANDS.BLE_REMOTE_ACKNOWLEDGMENT.getInt(), tx, le(command, 1), le(0, 1));
	}

	private byte[] machineInfo() {
		return concat(le(1, 1), le(machineType, 1), new byte[5], ascii("TM0001", 15), ascii("FR0001", 15), ascii("STANDIN", 36),
				le(0, 2), le(5, 2), le(maxMPHX10, 2), le(8, 2), le(maxMPHX10 * 16 / 10, 2), le(0, 2), le(120, 2),
				le(1, 2), le(maxResistanceLevel, 2), new byte[12], new byte[10], le(1, 1), new byte[4], le(6, 1),
				new byte[12], le(0, 1), le(running ? 1 : 0, 1), new byte[8], new byte[4], le(0, 1));
	}

	private byte[] userRecord(int userId) {
		byte[] stored = users.get(userId);
		if (stored != null) {
			return stored;
		}
		return concat(le(userId, 1), ascii("", 14), ascii("0000", 4), le(0, 1), le(700, 2), le(30, 1), le(1990, 2),
				le(1, 1), le(1, 1), le(0, 1), le(0, 1), ascii(userId == 0 ? "" : "USER " + userId, 65), le(1, 1), le(0, 1));
	}

	private byte[] workoutData() {
		return concat(ascii("", 36), le(programType, 1), le(running ? 1 : 0, 1), le(0, 1), le(0, 2), le(elapsedSeconds, 2),
				le(0, 2), le(0, 2), le(elapsedSeconds, 2), le(0, 2), le(speedX10, 2), le(inclineX10, 2), le(0, 2),
				le((int) calories, 2), le(0, 2), le(0, 2), le(resistance * 10, 2), le((int) (distanceKm * 100), 2), le(heartRate, 2),
				le(heartRate, 2), le(running ? 60 : 0, 2), le(1, 2), le(resistance, 2), le(0, 2), le(0, 2), le(0, 2),
				le(0, 2), le(0, 1), le(workoutTime, 2));
	}

	/** Frames a message and notifies it to the app. */
	private void send(int lingo, int command, int tx, byte[]... parts) {
		sendRaw(frame(lingo, command, tx, concat(parts)));
	}

	/** A whole frame: header with the payload's length and CRC, then the payload. */
	public static byte[] frame(int lingo, int command, int tx, byte[] payload) {
		return concat(le(0xAA55, 2), le(tx, 2), le(lingo, 1), le(command, 1), le(payload.length, 2), le(crc(payload), 2), payload);
	}

	/** Notifies bytes to the app as they are, in 20-byte notifications, once notifications are on. */
	public void sendRaw(final byte[] bytes) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; notifying && i < bytes.length; i += 20) {
					notify.setValue(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20)));
					app.onCharacteristicChanged(gatt, notify);
				}
			}
		});
	}

	/** CRC-16/CCITT, polynomial 0x1021, initial 0xFFFF; 0 for no data. */
	public static int crc(byte[] data) {
		if (data.length == 0) {
			return 0;
		}
		int crc = 0xFFFF;
		for (byte b : data) {
			crc ^= (b & 0xff) << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
			}
		}
		return crc;
	}

	public static byte[] le(int value, int length) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			b[i] = (byte) (value >> (8 * i));
		}
		return b;
	}

	static int u16(byte[] b, int offset) {
		return (b[offset] & 0xff) | ((b[offset + 1] & 0xff) << 8);
	}

	private static byte[] ascii(String text, int length) {
		return Arrays.copyOf(text.getBytes(StandardCharsets.US_ASCII), length);
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}
}
