/*
 * Gathers the constants of the machine protocol: the sync word, the lingo numbers, the command
 * numbers within each lingo, the coded values for program, units, gender, switch, language and
 * time format, and a CRC lookup table that is filled once when the class loads. Every enum except
 * ACK_TYPE wraps one int, which getInt returns for encoding. transactionId is a static counter
 * shared by every user of the class.
 */
package com.landatia.sdk.ble.base;

/**
 * The codes of the machine protocol. A frame is a 10-byte little-endian header (sync word,
 * transaction id, lingo, command, payload length, CRC-16/CCITT of the payload) and the payload.
 * Command 0 in any lingo is an acknowledgment.
 */
public class Message {

	/** Id of the last frame sent; each command takes the next one. */
	public static int transactionId = 0;

	/** CRC-16/CCITT table for the polynomial 0x1021. */
	public static final int[] CRC_TABLE = new int[256];

	static {
		// Each entry is the CRC of a single byte. The byte is placed in the high half of 16 bits
		// and shifted out bit by bit, and the polynomial is XORed in whenever the top bit is set.
		// For i = 1, 0x0100 is shifted seven times to 0x8000, the eighth step gives 0x11021, and
		// the mask leaves 0x1021.
		for (int i = 0; i < 256; i++) {
			int crc = i << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
			// crc is not masked inside the loop, so bits above bit 15 pile up, at most up to bit
			// 23, well inside an int. Those bits never reach the 0x8000 test, so one mask here is
			// enough.
			CRC_TABLE[i] = crc & 0xFFFF;
		}
	}

	/**
	 * Because the header is little-endian, the 0xAA55 sync word goes out as the byte 0x55 followed
	 * by 0xAA.
	 */
	public enum BleHeader {
		SyncWord(0xAA55);

		private final int value;

		BleHeader(int value) {
			this.value = value;
		}

		public int getInt() {
			return value;
		}
	}

	public enum BLE_LINGO {
		BLE_LINGO_GENERAL(1), BLE_LINGO_REMOTE(2), BLE_LINGO_SYSTEM_SETTINGS(3);

		private final int value;

		BLE_LINGO(int value) {
			this.value = value;
		}

		public int getInt() {
			return value;
		}
	}

	public enum BLE_LINGO_GENERAL_COMMANDS {
		BLE_GET_MACHINE_INFO(1), BLE_GET_USER_DATA(2), BLE_SET_USER_DATA(3), BLE_GET_WORKOUT_DATA(4), BLE_STOP_WORKOUT(5);

		private final int value;

		BLE_LINGO_GENERAL_COMMANDS(int value) {
			this.value = value;
		}

		public int getInt() {
			return value;
		}
	}

	public enum BLE_LINGO_REMOTE_COMMANDS {
		BLE_REMOTE_ACKNOWLEDGMENT(0), BLE_START_WORKOUT(1), BLE_PAUSE_WORKOUT(2), BLE_SELECT_PROGRAM(3),
		BLE_CHANGE_WORKOUT(4), BLE_SET_SPEED(5), BLE_SET_INCLINE(6), BLE_SET_RESISTANCE(7), BLE_KEY_PRESS(8);

		private final int value;

		BLE_LINGO_REMOTE_COMMANDS(int value) {
			this.value = value;
		}

		public int getInt() {
			return value;
		}
	}

	public enum BLE_LINGO_SETTINGS_COMMANDS {
		BLE_SETTINGS_SET_DEFAULTS(1);

		private final int value;

		BLE_LINGO_SETTINGS_COMMANDS(int value) {
			this.value = value;
		}

		public int getInt() {
			return value;
		}
	}

	/**
	 * The values are sparse (0, 1, 10, 11, 30, 45, 46), so ordinal() does not match the wire
	 * value; use getInt.
	 */
	public enum RProgramType {
		RProgramType_Manual(0), RProgramType_WeightLoss(1), RProgramType_MountainClimb(10), RProgramType_5K(11),
		RProgramType_GerkinFitnessTest(30), RProgramType_TargetHeartRateIncline(45), RProgramType_TargetHeartRateResistance(46);

		private final int value;

		RProgramType(int value) {
			this.value = value;
		}

		public int getInt() {
			return value;
		}
	}

	public enum RUnitsType {
		METRIC(0);

		private final int value;

		RUnitsType(int value) {
			this.value = value;
		}

		public int getInt() {
			return value;
		}
	}

	public enum RGenderType {
		RGender_Male(0);

		private final int value;

		RGenderType(int value) {
			this.value = value;
		}

		public int getInt() {
			return value;
		}
	}

	public enum RSwitch {
		RSwitch_On(1);

		private final int value;

		RSwitch(int value) {
			this.value = value;
		}

		public int getInt() {
			return value;
		}
	}

	public enum RLanguageType {
		RLanguageType_US(0);

		private final int value;

		RLanguageType(int value) {
			this.value = value;
		}

		public int getInt() {
			return value;
		}
	}

	public enum RTimeFormat {
		RTimeFormat_12H(0);

		private final int value;

		RTimeFormat(int value) {
			this.value = value;
		}

		public int getInt() {
			return value;
		}
	}

	/** What an acknowledgment answers, by the request's transaction id. */
	public enum ACK_TYPE {
		START_WORK_OUT, STOP_WORK_OUT, GET_MACHINEINFO, PAUSE_WORKOUT, RESTART_WORKOUT, SELECT_PROGRAM, CHANGE_WORKOUT,
		SET_SPEED, SET_INCLINE, SET_RESISTANCE, SET_DEFAULTS, GET_WORKOUT_DATA, SET_USER_DATA, GET_USER_DATA
	}
}
