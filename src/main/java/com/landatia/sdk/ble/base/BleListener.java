package com.landatia.sdk.ble.base;

import android.bluetooth.BluetoothDevice;

/**
 * Callbacks of the BLE connection to the machine. They may arrive off the main thread.
 */
public interface BleListener {
	/**
	 * Implementations that touch views have to post to the main thread first.
	 */
	void didWriteCharacteristic(int status);

	void didFindDevices(BluetoothDevice device, int rssi, byte[] scanRecord);

	void didconnected(int status);

	void didDiscoverService(int status);

	void didGetMachineInfo(MachineInfo machineInfo);

	void didGetWorkOutData(WorkOutData workOutData);

	void didResponed(int result, Message.ACK_TYPE ack_type);

	void didGetUserData(UserInfo userInfo);

	void didGetWorkoutDataStatus(WorkDataStatus workDataStatus);

	void didGetSafeSwitchData(int safeSwitch);
}
