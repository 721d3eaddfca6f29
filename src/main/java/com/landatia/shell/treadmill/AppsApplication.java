/*
 * Sets up the user store and the saved language when the process starts, then serves as the
 * listener for the machine link. Most callbacks update the connector or the AppsRunner run,
 * broadcast an action to this app's own receivers, or both. Callbacks that touch connection or run
 * state are posted through one main-looper Handler, while those for machine info, workout data,
 * user data and the safety key run on the calling thread. doRefreshToken renews the fitness
 * service tokens on a thread of its own.
 */
package com.landatia.shell.treadmill;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import apps.common.AppsLanguageManager;
import apps.database.UserDao;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsLog;
import apps.utility.HttpUtil2;

import org.json.JSONException;
import org.json.JSONObject;

import com.landatia.sdk.ble.base.BleListener;
import com.landatia.sdk.ble.base.MachineInfo;
import com.landatia.sdk.ble.base.Message.ACK_TYPE;
import com.landatia.sdk.ble.base.UserInfo;
import com.landatia.sdk.ble.base.WorkDataStatus;
import com.landatia.sdk.ble.base.WorkDataStatus.BLE_WORK_STATUS;
import com.landatia.sdk.ble.base.WorkOutData;
import com.landatia.shell.treadmill.activity.AppsModeChooseActivity;

/**
 * The app: seeds the users, applies the saved language, and turns the machine's callbacks into
 * the broadcasts the screens listen for. The callbacks may arrive off the main thread.
 */
public class AppsApplication extends Application implements BleListener {
	private static final String TAG = "AppsApplication";

	/**
	 * Built on the main looper, so posted runnables run on the UI thread one after another, in
	 * posting order.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();
		UserDao.getDao().initDao(this);
		AppsLanguageManager.getInstance().initLanguage(this);
	}

	private void broadcast(String action) {
		broadcast(new Intent(action));
	}

	private void broadcast(Intent intent) {
		// Limiting the intent to this package keeps other apps from receiving these broadcasts.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private AppsRunnerConnector connector() {
		return AppsRunnerConnector.getInstance(this);
	}

	/**
	 * Refreshes, off the main thread, the tokens of each fitness service that has a refresh token
	 * stored, and keeps the new ones. The client ids and secrets are the user's settings.
	 */
	public void doRefreshToken(Context context) {
		// The application context outlives the caller, so the worker thread does not keep an
		// activity alive.
		final Context app = context.getApplicationContext();
		final AppsOauthClient client = AppsOauthClient.getInstance(app);
		new Thread() {
			@Override
			public void run() {
				// A service with no stored refresh token is skipped.
				if (!AppsCommonUtil.stringIsEmpty(client.getMapMyFitnessRefreshToken())) {
					JSONObject json = parse(HttpUtil2.getInstance().refreshMapMyFitnessAccessToken(setting(app, "MMF_CLIENT_ID"),
							setting(app, "MMF_CLIENT_SECRET"), client.getMapMyFitnessRefreshToken()));
					// When parse returns null, the stored tokens stay as they are. optString gives
					// the empty string for a missing refresh_token; that empty string would then
					// be stored and make the check above skip this service the next time.
					if (json != null) {
						client.saveMapMyFitnessTokens(json.optString("access_token"), json.optString("refresh_token"));
					}
				}
				if (!AppsCommonUtil.stringIsEmpty(client.getMyFitnessPalRefreshToken())) {
					JSONObject json = parse(HttpUtil2.getInstance().refreshMyFitnessPalAccessToken(setting(app, "MFP_CLIENT_ID"),
							setting(app, "MFP_CLIENT_SECRET"), client.getMyFitnessPalRefreshToken(), client.getMyFitnessPalUserId()));
					if (json != null) {
						client.saveMyFitnessPalTokens(json.optString("access_token"), json.optString("refresh_token"), client.getMyFitnessPalUserId());
					}
				}
			}
		}.start();
	}

	private static String setting(Context context, String key) {
		return (String) AppsLocalConfig.readConfig(context, key, "", 5);
	}

	/** The token answer, or null when the service gave none. */
	private static JSONObject parse(String answer) {
		try {
			JSONObject json = new JSONObject(answer);
			// A JSON answer without access_token, such as an error object, yields null without a
			// log entry; only text that does not parse is logged.
			return json.has("access_token") ? json : null;
		} catch (JSONException e) {
			AppsLog.e(TAG, "no token: " + answer);
			return null;
		}
	}

	@Override
	public void didWriteCharacteristic(int status) {
	}

	@Override
	public void didFindDevices(final BluetoothDevice device, int rssi, byte[] scanRecord) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The device joins the list, and a reconnect to the previously used device is
				// tried before the list screen is told to refresh.
				connector().addDevice(device);
				connector().tryToConnectPreviousDevice();
				broadcast("NOTIFICATION_REFRESH_DEVICE_LIST_DATA");
			}
		});
	}

	@Override
	public void didconnected(final int status) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The status is kept as reported. Only 0 clears the connected flag; any other
				// value leaves it as it was until didDiscoverService sets it.
				connector().stateConnectFlag = status;
				if (status == 0) {
					connector().setIsConnected(false);
				}
				broadcast("NOTIFICATION_REFRESH_DEVICE_LIST_DATA");
			}
		});
	}

	@Override
	public void didDiscoverService(int status) {
		// A failed discovery is only logged, so the link is not marked connected and no broadcast
		// goes out.
		if (status != 0) {
			AppsLog.e(TAG, "service not found: " + status);
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The link counts as connected and the screens are told before machine and user
				// info are requested. Their answers come back through didGetMachineInfo and
				// didGetUserData.
				connector().setIsConnected(true);
				broadcast("NOTIFICATION_DIDCONNECT");
				broadcast("NOTIFICATION_REFRESH_DEVICE_LIST_DATA");
				connector().getMachineInfo();
				connector().getUserInfo();
			}
		});
	}

	@Override
	public void didGetMachineInfo(MachineInfo machineInfo) {
		// machine type 1 is an elliptical, told apart by its top speed and resistance levels
		int machineType = AppsRunner.MACHINE_TREADMILL;
		// Any other type stays MACHINE_TREADMILL. The type is saved before the broadcast so that
		// receivers read the new one.
		if (machineInfo.getMachineType() == 1) {
			machineType = AppsRunnerFilter.filterMachineType(machineInfo.getMaxMPH(), machineInfo.getMaxResistanceLevel());
		}
		AppsRunner.getInstance(this).setCurrentMachineType(this, machineType);
		broadcast("NOTIFICATION_DID_GET_MACHINE_INFO_SUCCESS");
	}

	@Override
	public void didGetWorkOutData(WorkOutData workOutData) {
		// Runs on the calling thread; AppsRunner drops the report unless a run is in progress.
		AppsRunner.getInstance(this).addWorkOutData(workOutData);
	}

	@Override
	public void didResponed(int result, final ACK_TYPE ack_type) {
		AppsLog.e(TAG, "ack " + ack_type + ": " + result);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Acknowledgments of other types are only logged.
				if (ack_type == ACK_TYPE.START_WORK_OUT) {
					// the machine started the program the app asked for: the run starts in the chosen mode
					AppsRunner runner = AppsRunner.getInstance(AppsApplication.this);
					runner.startRun(runner.getCurrentRunMode(AppsApplication.this));
					ACKTester.startWorkoutSuccess(runner.getMainContext());
				} else if (ack_type == ACK_TYPE.STOP_WORK_OUT) {
					ACKTester.stopWorkoutSuccess(AppsApplication.this);
				}
			}
		});
	}

	@Override
	public void didGetUserData(UserInfo userInfo) {
		// The user is stored before the broadcast so that receivers read the updated record.
		UserDao.getDao().updateUser(this, userInfo);
		broadcast("NOTIFICATION_DID_GET_USER");
	}

	@Override
	public void didGetWorkoutDataStatus(final WorkDataStatus workDataStatus) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				workoutStatusChanged(workDataStatus);
			}
		});
	}

	private void workoutStatusChanged(WorkDataStatus status) {
		AppsRunner runner = AppsRunner.getInstance(this);
		// A headTag that matches none of the three statuses changes nothing.
		if (status.getHeadTag() == BLE_WORK_STATUS.BLE_WORK_STATUS_STARTED.getInt()) {
			Context main = runner.getMainContext();
			if (main instanceof AppsModeChooseActivity) {
				// the mode screen builds the setting and opens the running screen
				((AppsModeChooseActivity) main).testStartFromDevice();
			}
			// The mode comes from the reported program type and is saved as the current mode
			// before the run starts in it.
			int mode = getRunMode(status.getProgramType());
			runner.setCurrentRunMode(this, mode);
			runner.startRun(mode);
		} else if (status.getHeadTag() == BLE_WORK_STATUS.BLE_WORK_STATUS_PAUSED.getInt()) {
			// A restart only sends the broadcast; the runner is not resumed here.
			if (status.getPauseTag() == 0) {
				runner.pauseRun();
				broadcast("NOTIFICATION_DID_PAUSE_WORKOUT");
			} else {
				broadcast("NOTIFICATION_DID_RESTART_WORKOUT");
			}
		} else if (status.getHeadTag() == BLE_WORK_STATUS.BLE_WORK_STATUS_STOPPED.getInt()) {
			// the run ends unsaved: the mode screen saves it on the broadcast
			runner.pauseRun();
			ACKTester.stopWorkoutSuccess(this);
		}
	}

	/** The app's run mode for a machine program type (AppsRunnerFilter.getProgramType reversed). */
	private static int getRunMode(int programType) {
		// Tries modes 0 to 5 in order, each with both flag values, and returns the first mode
		// whose program type matches. A type that no mode maps to gives mode 0.
		for (int mode = 0; mode <= 5; mode++) {
			if (AppsRunnerFilter.getProgramType(mode, false) == programType
					|| AppsRunnerFilter.getProgramType(mode, true) == programType) {
				return mode;
			}
		}
		return 0;
	}

	@Override
	public void didGetSafeSwitchData(int safeSwitch) {
		Intent intent = new Intent("NOTIFICATION_RECEIVE_SAFE_KEY_FROM_DEVICE");
		// The value is passed on unchanged and sent from the calling thread.
		intent.putExtra("Extra_Key_SafetyKey_State", safeSwitch);
		broadcast(intent);
	}
}
