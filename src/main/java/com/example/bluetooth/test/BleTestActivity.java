/*
 * Test screen built on the BLE SDK's base activity. onCreate registers a listener that prints each
 * callback it receives (machine info, workout data, user data, acks and safe-switch codes) and
 * closes the screen when the connection drops. Each public method taking a View forwards to the
 * matching base-class request with fixed test arguments, and the replies arrive later through that
 * listener. The only state of its own is the paused flag that alternates the pause command.
 */
package com.example.bluetooth.test;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.view.View;

import com.landatia.sdk.ble.base.BleBaseActivity;
import com.landatia.sdk.ble.base.BleListener;
import com.landatia.sdk.ble.base.MachineInfo;
import com.landatia.sdk.ble.base.Message.ACK_TYPE;
import com.landatia.sdk.ble.base.Message.RGenderType;
import com.landatia.sdk.ble.base.Message.RLanguageType;
import com.landatia.sdk.ble.base.Message.RProgramType;
import com.landatia.sdk.ble.base.Message.RSwitch;
import com.landatia.sdk.ble.base.Message.RTimeFormat;
import com.landatia.sdk.ble.base.Message.RUnitsType;
import com.landatia.sdk.ble.base.UserInfo;
import com.landatia.sdk.ble.base.WorkDataStatus;
import com.landatia.sdk.ble.base.WorkOutData;
import com.landatia.shell.treadmill.R;

public class BleTestActivity extends BleBaseActivity {
	/**
	 * Starts at 1, so the first pauseWorkOut call sends 0x01.
	 */
	int paused = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_test);
		// Callbacks from the base class reach this screen only through the listener registered
		// here, after the layout is set.
		setBleListenr(new BleListener() {

			@Override
			public void didWriteCharacteristic(int status) {
				System.out.println("BleListener -->didWriteCharacteristic -->status: " + status);
			}

			@Override
			public void didFindDevices(BluetoothDevice device, int rssi, byte[] scanRecord) {

			}

			@Override
			public void didconnected(int status) {
				// Only a disconnect is acted on; other statuses are ignored, and finish() removes
				// this screen.
				if (status == BluetoothProfile.STATE_DISCONNECTED) {
					System.out.println("断开连接了---");
					finish();
				}
			}

			@Override
			public void didDiscoverService(int status) {

			}

			@Override
			public void didGetMachineInfo(MachineInfo machineInfo) {
				System.out.println(machineInfo.toString());
				System.out.println(machineInfo.getFrameSerialNumber() + "test");
			}

			@Override
			public void didGetWorkOutData(WorkOutData workOutData) {
				System.out.println(workOutData.toString());
			}

			@Override
			public void didResponed(int result, ACK_TYPE ack_type) {
				System.out.println("ack反馈：" + result);

			}

			@Override
			public void didGetUserData(UserInfo userInfo) {
				System.out.println(userInfo.toString());
			}

			@Override
			public void didGetWorkoutDataStatus(WorkDataStatus workDataStatus) {
				System.out.println(workDataStatus.toString());
			}

			@Override
			public void didGetSafeSwitchData(int safeSwitch) {
				System.out.println("安全开关码：" + safeSwitch);

			}
		});
	}

	public void startWorkOut(View view) {
		// Calls the base-class overload with a program type, units and numeric test values; the
		// View parameter is unused, as in every handler below.
		startWorkOut(RProgramType.RProgramType_WeightLoss, 1000, 1000, 1000, RUnitsType.METRIC, 10, 10, 1);
	}

	public void stopWorkOut(View view) {

		stopWorkoutCompletion();
	}

	public void getMachineInfo(View view) {
		getMachineInfoCompletion();
	}

	public void pauseWorkOut(View view) {

		// Toggles the flag: paused 1 becomes 0 and sends 0x01, then the next call makes it 1 again
		// and sends 0x00, so successive presses alternate the two codes.
		paused = (paused == 0 ? 1 : 0);
		pauseWorkoutCompletion(paused != 0 ? 0x00 : 0x01);

	}

	public void selectProgram(View view) {
		selectProgram(RProgramType.RProgramType_5K);
	}

	public void changeWorkout(View view) {
		changeWorkout(RProgramType.RProgramType_WeightLoss, 500, 500, 500);
	}

	public void setSpeed(View view) {
		setSpeed(RUnitsType.METRIC, 100);
	}

	public void setIncline(View view) {
		setIncline(100);
	}

	public void setResistance(View view) {
		setResistance(5);
	}

	public void setDefaults(View view) {
		// Passes a fixed set of 25 test arguments to the base-class setDefaults.
		setDefaults(1, 1, 1, 1, 1, 1, 1, RGenderType.RGender_Male, 1, 1, 1, 1, RSwitch.RSwitch_On, RSwitch.RSwitch_On, RLanguageType.RLanguageType_US, RUnitsType.METRIC, 10, 1, 10, 1, 10,
				1, RTimeFormat.RTimeFormat_12H, 10, 1);
	}

	public void getWorkoutDataCompletion(View view) {
		getWorkoutDataCompletion();
	}

	public void getUserData(View view) {
		getUserData(1);
	}

	public void setUserData(View view) {
		// Builds a UserInfo from fixed test values, including a name that mixes Chinese and ASCII
		// characters, and sends it.
		setUserData(new UserInfo(1, "12345", "1256", 1, 10, 2, 13, 2, 1, 1, 0, "测试名字abc123", 1, 1));
	}
}
