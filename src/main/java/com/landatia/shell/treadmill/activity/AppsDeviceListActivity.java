/*
 * Lists the Bluetooth machines that AppsRunnerConnector has found and, after a confirm dialog,
 * connects to a tapped machine or disconnects it. The list adapter is built once from
 * connector.getDeviceList(), and taps look up that same call by position. The refresh and connect
 * broadcasts only redraw the adapter. Start checks that a machine is connected, stores a new run
 * setting in AppsRunner and then sends the start request, so the runner already holds the setting
 * when the machine answers.
 */
package com.landatia.shell.treadmill.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import apps.activity.base.AppsPredoActivity;
import apps.adapter.AppsDeviceListViewAdapter;
import apps.utility.AppsUIFactory;
import apps.views.CustomDialog;

import com.landatia.shell.treadmill.AppsRunner;
import com.landatia.shell.treadmill.AppsRunnerConnector;
import com.landatia.shell.treadmill.AppsRunnerControlFilter;
import com.landatia.shell.treadmill.AppsRunnerSetting;
import com.landatia.shell.treadmill.R;

/**
 * The machines found by the scan; a tap connects to one, or disconnects the connected one. Start
 * starts the chosen program on the connected machine.
 */
public class AppsDeviceListActivity extends AppsPredoActivity implements View.OnClickListener {

	/**
	 * Built in onCreate and used later by the receiver and the dialog to redraw the list, so both
	 * must run only after onCreate.
	 */
	private AppsDeviceListViewAdapter adapter;
	private View homeButton;
	private View startButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list, R.layout.activity_device_list_galaxytab10);

		// The returned views are kept because onClick tells the buttons apart by identity.
		homeButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.homeButton, this);
		((TextView) findViewById(R.id.homeTextView)).setText(R.string.STR_HOME);
		startButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.startButton, this);
		((TextView) startButton).setText(R.string.STR_START);

		// The shared connector instance; the item listener and askToConnect both go through it.
		final AppsRunnerConnector connector = AppsRunnerConnector.getInstance(this);
		adapter = new AppsDeviceListViewAdapter(this, R.layout.adapter_device_list, connector.getDeviceList());
		ListView listView = (ListView) findViewById(R.id.dataListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the connector's current list, so the adapter must show the
				// same list in the same order.
				askToConnect(connector.getDeviceList().get(position));
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction("NOTIFICATION_REFRESH_DEVICE_LIST_DATA");
		filter.addAction("NOTIFICATION_DIDCONNECT");
		// Paired with unregisterReceiver in onDestroy; both actions lead to the same redraw.
		registerAppReceiver(receiver, filter);

		// a scan drops the connected machine's link, so the list scans only while none is connected
		if (!connector.isConnected()) {
			connector.checkBluetooth();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is never read, so a list refresh and a new connection are handled the
			// same way.
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * The connected state is read once, when the dialog is built, and the confirm button acts on
	 * that value even if the state changes while the dialog is open.
	 */
	private void askToConnect(final BluetoothDevice device) {
		final AppsRunnerConnector connector = AppsRunnerConnector.getInstance(this);
		final boolean connected = connector.isDeviceConnected(device);
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(connected ? R.string.STR_WANT_TO_DISCONNECT : R.string.STR_WANT_TO_CONNECT);
		builder.setPositiveButton(getResources().getString(R.string.STR_ALERT_TIP_CONFIRM), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (connected) {
					connector.disconnectDevice();
				} else {
					connector.connectDevice(device);
				}
				// Redraws right away so the row reflects the request before any broadcast arrives.
				adapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.STR_ALERT_TIP_CANCEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		if (v == homeButton) {
			finish();
		} else if (v == startButton) {
			start();
		}
	}

	/**
	 * Asks the connected machine to start the chosen program; its acknowledgment starts the run
	 * and opens the running screen.
	 */
	private void start() {
		AppsRunnerConnector connector = AppsRunnerConnector.getInstance(this);
		// Without a connection the run setting is never built or stored.
		if (!connector.isConnected()) {
			showAlert(getResources().getString(R.string.STR_ALERT_TIP_CONNECT_DEVICE));
			return;
		}
		// The setting must reach the runner before startWorkout, because the machine's answer
		// starts the run from it.
		AppsRunnerSetting setting = AppsModeChooseActivity.newRunSetting(this);
		AppsRunner.getInstance(this).setSetting(setting);
		// The time comes from the setting in seconds; the two zeros fill the third and fourth
		// arguments, and the resistance is truncated to an int, so 1.9 is sent as 1.
		connector.startWorkout(AppsRunnerControlFilter.defaultFilter(this).getProgramType(this), setting.time, 0, 0,
				setting.speed, setting.incline, (int) setting.resistance);
	}
}
