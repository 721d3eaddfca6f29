/*
 * Scan-and-connect screen for the BLE SDK's base activity. Its listener turns scan results and
 * connection status into Messages for a Handler, which updates the two TextViews. The expected
 * flow is scan, connect to the address typed in the field, then discover services; a successful
 * discovery opens BleTestActivity. onRestart registers this screen's listener again when the
 * screen comes back after being stopped.
 */
package com.example.bluetooth.test;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.landatia.sdk.ble.base.BleBaseActivity;
import com.landatia.sdk.ble.base.BleListener;
import com.landatia.sdk.ble.base.MachineInfo;
import com.landatia.sdk.ble.base.Message.ACK_TYPE;
import com.landatia.sdk.ble.base.UserInfo;
import com.landatia.sdk.ble.base.WorkDataStatus;
import com.landatia.sdk.ble.base.WorkOutData;
import com.landatia.shell.treadmill.R;

public class BleTestScanActivity extends BleBaseActivity {
	private TextView device;
	private TextView connect_result;
	private EditText et_address;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may change the views. A message with what 0 carries a found address, and one with what 1
	 * carries a connection result.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Only addresses beginning with "78", the same prefix as the pre-filled address,
				// are shown; a device reported twice is appended twice.
				if (msg.getData().getString("address").startsWith("78")) {
					device.setText(device.getText() + "  " + msg.getData().getString("address"));
				}
				break;
			case 1:
				connect_result.setText("连接的结果：" + msg.getData().getString("connect"));
				break;

			default:
				break;
			}
		}
	};
	private BleListener bleListener = new BleListener() {

		// Any status but connected is reported as a failure.
		public void didconnected(int status) {
			System.out.println("连接的结果：" + status);
			android.os.Message msg = new android.os.Message();
			msg.what = 1;
			Bundle bundle = new Bundle();
			bundle.putString("connect", status == BluetoothProfile.STATE_CONNECTED ? "已连接上" : "连接失败");
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

		@Override
		public void didWriteCharacteristic(int status) {
		}

		@Override
		public void didFindDevices(BluetoothDevice device, int rssi, byte[] scanRecord) {

			String address = device.getAddress();
			System.out.println("搜索到：" + address);
			// The address goes through the handler instead of being written to the TextView here,
			// so the view change is made from handleMessage.
			android.os.Message msg = new android.os.Message();
			msg.what = 0;
			Bundle bundle = new Bundle();
			bundle.putString("address", device.getAddress());
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

		@Override
		public void didDiscoverService(int status) {
			System.out.println("发现服务的结果：" + status);
			// The test screen starts only after the services are known.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Intent intent = new Intent(BleTestScanActivity.this, BleTestActivity.class);
				startActivity(intent);
			}
		}

		@Override
		public void didGetMachineInfo(MachineInfo machineInfo) {

		}

		@Override
		public void didGetWorkOutData(WorkOutData workOutData) {

		}

		@Override
		public void didResponed(int result, ACK_TYPE ack_type) {

		}

		@Override
		public void didGetUserData(UserInfo userInfo) {

		}

		@Override
		public void didGetWorkoutDataStatus(WorkDataStatus workDataStatus) {

		}

		@Override
		public void didGetSafeSwitchData(int safeSwitch) {

		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_activity);
		device = (TextView) findViewById(R.id.devices);
		connect_result = (TextView) findViewById(R.id.connect_result);
		et_address = (EditText) findViewById(R.id.et_addrss);
		setBleListenr(bleListener);
		// Pre-filled default that connect() trims and sends; editing the field changes the target.
		et_address.setText("78:00:00:00:00:01");
	}

	public void bleScan(View view) {
		startScan();
	}

	public void stopScan(View view) {
		stopScan();

	}

	public void connect(View view) {
		// Trimmed so that spaces typed around the address are not passed to the base-class
		// connect.
		connect(et_address.getText().toString().trim());
	}

	public void disConnect(View view) {
		disConnect();
	}

	public void startFindService(View view) {
		discoverServices();
	}

	@Override
	protected void onRestart() {
		// Set before super.onRestart() so that this screen's listener is in place again on
		// returning from BleTestActivity, which sets its own listener in onCreate.
		setBleListenr(bleListener);
		super.onRestart();
	}


}
