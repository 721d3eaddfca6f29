/*
 * Keeps one shared connector that scans for Bluetooth devices, tracks the device being connected
 * and the connected one, and reconnects to the device whose address was saved last time.
 * initConnector starts a Timer that, every TRY_TIME_OUT ms, calls doUpdate; doUpdate posts to
 * handler, which checks the adapter and starts or stops scanning, or clears every device list when
 * Bluetooth is off. tryToConnectPreviousDevice arms a delayed message on connectHandler that
 * clears isConnecting and calls it again, so attempts repeat until a call finds isConnected true.
 * setIsConnected(true) moves currentConnectingDevice into currentDevice and saves its address for
 * the next reconnect.
 */
package com.landatia.shell.treadmill;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsLog;
import apps.views.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppsRunnerConnector extends AppsRunnerBaseConnector {

	/**
	 * Used both as the polling period set by initConnector and as the retry delay when no device
	 * has been scanned yet.
	 */
	private static final int TRY_TIME_OUT = 5*1000;
	/**
	 * Retry delay used by tryToConnectPreviousDevice once at least one device is in deviceList.
	 */
	private static final int TIME_OUT = 20 * 1000;
	private static AppsRunnerConnector instance = null;
	private static final String LOG_TAG = "AppsRunnerConnector";

	/**
	 * deviceList, deviceDisplayList and deviceAddressList are parallel: addDevice appends to all
	 * three at once and handler clears all three together, so index i names the same device in
	 * each.
	 */
	public List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
	public List<String> deviceDisplayList = new ArrayList<String>();
	public List<String> deviceAddressList = new ArrayList<String>();
	
	private BluetoothDevice currentDevice = null;
	private BluetoothDevice currentConnectingDevice = null;//当前正在去连接的设备
	private boolean isConnected = false;
	/**
	 * isStateConnected treats the value 2 as connected; getDeviceStateFlag reports this value only
	 * for the current device.
	 */
	public int stateConnectFlag = 0;
	
	private boolean isConnecting = false;
	
	private Timer timer;
	private TimerTask timerTask;

	
	/**
	 * Field initializers build these Handlers on the thread that first calls getInstance, so that
	 * thread needs a Looper.
	 */
	private Handler connectHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 54321) {
				// Clears the guard first, or the call below would only log "please wait" and stop
				// the retry loop.
				AppsRunnerConnector.this.isConnecting = false;
				if(!AppsRunnerConnector.this.isConnected())
				{
					AppsLog.e(LOG_TAG, "==现在还没连接上==");
				}
				AppsRunnerConnector.getInstance(applicationContext).tryToConnectPreviousDevice();
			}
		}

	};

	private Handler scanHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 12345) {
				scanAfterDelay();
			}
		}

	};

	/**
	 * Each call replaces the shared applicationContext, even when the instance already exists;
	 * only creation is done under the lock.
	 */
	public static AppsRunnerConnector getInstance(Context context) {
		applicationContext = context;
		synchronized (LOG_TAG) {
			if (instance == null) {
				instance = new AppsRunnerConnector();
			}
		}
		return instance;
	}

	private AppsRunnerConnector() {}

	/**
	 * 初始化Connector
	 */
	public void initConnector() {
			// Cancels any earlier Timer before starting a new one with no initial delay.
			startUpdate(false, 0, 0);
			startUpdate(true, 0, TRY_TIME_OUT);
	}
	
	/**
	 * 是否连接
	 */
	public boolean isConnected() {
		return isConnected;
	}
	public boolean isStateConnected(){
		return stateConnectFlag==2;
	}
	/**
	 * Matches by address, not by object identity; a null argument or no current device gives
	 * false.
	 */
	public boolean isCurrentDevice(BluetoothDevice device)
	{
		boolean isCurrent=false;
		if(device!=null && currentDevice!=null)
		{
			String address=currentDevice.getAddress();
			if(address.equals(device.getAddress()))
			{
				isCurrent=true;
			}
		}
		return isCurrent;
	}
	/**
	 * 判断当前某一蓝牙设备连接状态
	 * @param device
	 * @return 
	 */
	public boolean isDeviceConnected(BluetoothDevice device)
	{
		boolean isCurrent=false;
		if(isCurrentDevice(device))
		{
			isCurrent=isConnected();
		}
		return isCurrent;
	}
	/**
	 * 判断设备状态蓝牙连接
	 * @param device
	 * @return
	 */
	public boolean isDeviceStateConnected(BluetoothDevice device)
	{
		boolean isCurrent=false;
		if(isCurrentDevice(device))
		{
			isCurrent=isStateConnected();
		}
		return isCurrent;
	}
	/**
	 * Returns 0 for any device other than the current one.
	 */
	public int getDeviceStateFlag(BluetoothDevice device){
		int flag=0;
		if(isCurrentDevice(device)){
			flag=stateConnectFlag;
		}
		return flag;
	}

	/**
	 * On true, currentDevice becomes the device passed to connectDevice and its address is saved;
	 * if no connect was pending, currentDevice becomes null and nothing is saved. On false,
	 * currentConnectingDevice is kept.
	 */
	public void setIsConnected(boolean isConnected) {
		AppsLog.e(LOG_TAG, "setIsConnected: " + isConnected + " ｜ " + this.currentConnectingDevice);
		this.isConnected = isConnected;		
		if(this.isConnected()){
			this.currentDevice=this.currentConnectingDevice;
			getInstance(applicationContext).rememberThisDevice();
			this.currentConnectingDevice = null;
		}else{
			currentDevice=null;
		}
	}

	/**
	 * 获取设备所有列表
	 */
	public List<BluetoothDevice> getDeviceList() {
		return deviceList;
	}

	/**
	 * 添加设备到列表
	 */
	public void addDevice(BluetoothDevice device) {
		if (device != null) {
			boolean exist=false;
			for(int i=0;i<deviceList.size();i++)
			{
				BluetoothDevice d=deviceList.get(i);
				if(d.getAddress().equals(device.getAddress()))
				{
					exist=true;
					break;
				}
			}
			if(!exist)
			{
				deviceList.add(device);
				deviceDisplayList.add(device.getName());
				deviceAddressList.add(device.getAddress());
			}
		}
	}

	/**
	 * 返回是否connect
	 */
	public boolean connectDevice(BluetoothDevice device) {
		boolean isAlreadyConnect = false;
		if (device != null) {
			this.currentConnectingDevice=device;
			AppsLog.e(LOG_TAG, "==开始连接设备："+device.getName()+":"+device.getAddress()+
					"=="+getInstance(applicationContext).stateConnectFlag);
			AppsLog.e(LOG_TAG, "==this.currentConnectingDevice: "+this.currentConnectingDevice);
			if (currentDevice != null && currentDevice.getAddress().equals(device.getAddress())
					&& isConnected()) {
				isAlreadyConnect = true;
			} else {
				AppsLog.e("===处于未连接状态===", "==尝试连接==");
				connect(applicationContext, device.getAddress());
			}
		}
		return isAlreadyConnect;
	}
	
	/**
	 * 断开蓝牙连接
	 */
	public void disconnectDevice() {
		disConnect(true);
		discoverServices();
		setIsConnected(false);
	}
	
	/**
	 * After disconnecting, scanning restarts and a reconnect is tried; the reconnect does nothing
	 * if an earlier attempt still holds isConnecting.
	 */
	public void clearConnection() {
		disconnectDevice();
		startScan(true);
		tryToConnectPreviousDevice();
	}

	/**
	 * 重置单例
	 */
	public void init() {	
		// The old object's polling stops before the reference is dropped.
		startUpdate(false, 0, 0);
		instance = null;
	}
	
	
	/**
	 * 开始锻炼
	 */
	public void startWorkout(
			com.landatia.sdk.ble.base.Message.RProgramType programType, 
			int workOutTime, 
			int warmUpTime, 
			int coolDownTime, 
			double currentMPH, 
			double currentIncline, 
			int currentResistance
	) {
		// Speed and incline are scaled by 10 and truncated, e.g. 6.48 gives 64, and are always
		// sent with METRIC units.
		startWorkOut(
				programType, 
				workOutTime, 
				warmUpTime, 
				coolDownTime, 
				com.landatia.sdk.ble.base.Message.RUnitsType.METRIC, 
				(int)(currentMPH*10),
				(int)(currentIncline*10),
				currentResistance
		);
	}
	
	public void scanAfterDelay() {
		// Posts on the calling thread's Looper; from scanHandler that gives a scan 2000 ms after
		// the adapter was asked to turn on.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getInstance(applicationContext).startScan(true);
			}
		}, 2000);
	}
	/**
	 * 检测蓝牙是否可用：未开启时提示用户开启，已开启则开始扫描
	 */
	public boolean checkBluetooth() {
		boolean res = false;
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (!mBluetoothAdapter.isEnabled()) {
			CustomDialog.Builder builder = new CustomDialog.Builder(
					applicationContext);
			builder.setTitle(R.string.prompt);
			builder.setMessage(applicationContext.getResources().getString(
					R.string.STR_ALERT_TIP_NOT_OPEN_BLUETOOTH));
			builder.setPositiveButton(
					applicationContext.getResources().getString(
							R.string.STR_ALERT_TIP_CONFIRM),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... params) {
									// enable() returns before the adapter is on, which is why the
									// scan is reached through scanHandler and the 2000 ms delay
									// rather than started here.
									BluetoothAdapter
											.getDefaultAdapter().
											enable();
									
									Message msg = new Message();
									msg.what = 12345;
									scanHandler.sendMessage(msg);

									return null;
								}

							}.execute();
						}
					});
			builder.setNegativeButton(
					applicationContext.getResources().getString(
							R.string.STR_ALERT_TIP_CANCEL),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			CustomDialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.show();

		} else {
			res = true;
			getInstance(applicationContext).startScan(
					true);
		}

		return res;
	}

	/**
	 * 开始/停止蓝牙扫描
	 * @param isScan_Start
	 */
	public void startScan(boolean isScan_Start) {
		if (isScan_Start) {
			
			AppsLog.e(LOG_TAG, "==开始搜索==");
			// Delegates to the no-argument startScan inherited from the base connector.
			this.startScan();
		} else {
			AppsLog.e(LOG_TAG, "==停止搜索==");
			this.stopScan();
		}
	}
	
	
	public void stopWorkOut() {
		AppsLog.e(LOG_TAG, "==Stop Workout==");
		stopWorkoutCompletion();
		
	}

	public void getMachineInfo() {
		AppsLog.e(LOG_TAG, "==Get Machine Info==");
		getMachineInfoCompletion();
	}

	public void getUserInfo() {
		AppsLog.e(LOG_TAG, "==Get User Info==");
		getUserData(AppsRunner.getInstance(AppsRunnerConnector.applicationContext).getCurrentUserId(AppsRunnerConnector.applicationContext));
	
	}

	public void pauseWorkOut(int i) {
		pauseWorkoutCompletion(i);
	}

	public void selectProgram() {
		selectProgram(com.landatia.sdk.ble.base.Message.RProgramType.RProgramType_5K);
	}

	public void changeWorkout() {
		changeWorkout(com.landatia.sdk.ble.base.Message.RProgramType.RProgramType_WeightLoss, 500, 500, 500);
	}

	public void setCurrentSpeed(double speed) {
		AppsLog.e(LOG_TAG, "==调整Speed : "+speed+"==");
		// Rounds to the nearest tenth, e.g. 8.25 becomes 83, while setCurrentIncline truncates,
		// e.g. 3.57 becomes 35.
		setSpeed(com.landatia.sdk.ble.base.Message.RUnitsType.METRIC, (int)Math.round(speed*10));
	}

	public void setCurrentIncline(double currentIncline) {
		AppsLog.e(LOG_TAG, "==调整incline : "+currentIncline+"==");
		setIncline((int)(currentIncline*10));
	}

	public void setCurrentResistance(int currentResistance) {
		AppsLog.e(LOG_TAG, "==调整Resistance : "+currentResistance+"==");
		setResistance(currentResistance);
	}

	public void setDefaults() {
		setDefaults(1, 1, 1, 1, 1, 1, 1, com.landatia.sdk.ble.base.Message.RGenderType.RGender_Male, 1, 1, 1, 1,
				com.landatia.sdk.ble.base.Message.RSwitch.RSwitch_On,
				com.landatia.sdk.ble.base.Message.RSwitch.RSwitch_On,
				com.landatia.sdk.ble.base.Message.RLanguageType.RLanguageType_US,
				com.landatia.sdk.ble.base.Message.RUnitsType.METRIC, 10, 1, 10, 1, 10, 1,
				com.landatia.sdk.ble.base.Message.RTimeFormat.RTimeFormat_12H,
				10, 1);
	}

	public void isWorkoutDataCompletion() {
		getWorkoutDataCompletion();
	}
	
	public void rememberThisDevice(){
		AppsLog.e(LOG_TAG, "rememberThisDevice："+this.currentDevice+" |");
		if(this.currentDevice!=null){
			String address=this.currentDevice.getAddress();
			// An empty address is not stored, so the next reconnect attempt has no target.
			if(!AppsCommonUtil.stringIsEmpty(address)){
				AppsLocalConfig.saveConfig(applicationContext, "PREVIOUS_CONNECTED_DEVICE", address, 5);
			}
			AppsLog.e("====记住这次连接的设备====", "| "+address);
		}
	}
	
	public void setCurrentDeviceToThis() {
		if(this.currentConnectingDevice!=null){
			this.currentDevice=this.currentConnectingDevice;
		}
	}
	
	public boolean dontRememberAnyDevice(){
		// Returns true when a non-empty address is stored.
		String previousConnectedDeviceAddress = (String)AppsLocalConfig.readConfig(applicationContext, "PREVIOUS_CONNECTED_DEVICE", "", 5);
		return !AppsCommonUtil.stringIsEmpty(previousConnectedDeviceAddress);
	}
	
	public void tryToConnectPreviousDevice(){
		if(isConnecting){
			AppsLog.e("----正在连接中----", "-----请等待----");
		}else{
			isConnecting = true;
			
			// 超时后重置连接状态并重试
			Message msg = new Message();
			msg.what = 54321;
			this.connectHandler.removeMessages(54321);
			// Waits 5 s when nothing has been scanned yet and 20 s otherwise before the retry
			// fires.
			this.connectHandler.sendMessageDelayed(msg, (deviceList.size()==0?TRY_TIME_OUT:TIME_OUT));
			
			// When already connected, the retry just armed is removed, which ends the loop.
			if(isConnected() ){
				isConnecting = false;
				this.connectHandler.removeMessages(54321);
				AppsLog.e("----已经连接上----", "-----已经连接上----");
			}else{
				
				boolean havePrevious = false;
				String previousConnectedDeviceAddress = (String)AppsLocalConfig.readConfig(applicationContext, "PREVIOUS_CONNECTED_DEVICE", "", 5);
				
				BluetoothDevice willConnectThisDevice = null;
				if(deviceList.size()>0){
					
					AppsLog.e(LOG_TAG, "-----尝试连接上一次连接的设备------"+deviceList.size() +" | "+previousConnectedDeviceAddress);
					
					if(!AppsCommonUtil.stringIsEmpty(previousConnectedDeviceAddress)){
						havePrevious = true;
						// Uses deviceAddressList at the same index as deviceList, relying on the
						// two lists staying aligned.
						for (int i = 0; i < deviceList.size(); i++) {

							BluetoothDevice d = deviceList.get(i);															
							String add=deviceAddressList.get(i);
							if(add.equals(previousConnectedDeviceAddress)){
								willConnectThisDevice = d;
								break;
							}
						}
					}

					
					// Both branches only log the first scanned address; a connection starts only
					// when the saved address was found in the list.
					if(!havePrevious){
						AppsLog.e(LOG_TAG, "-----检测到上次没连接过设备------"+deviceList.size() +" | "+previousConnectedDeviceAddress);
						String addd="";
						if(deviceList.size()!=0){
							addd=deviceAddressList.get(0);
							AppsLog.e(LOG_TAG, "----"+addd+"---");
						}
					}else{
						
						AppsLog.e(LOG_TAG, "-----检测到上次连接过设备，将开始连接旧设备------"+deviceList.size() +" | "+previousConnectedDeviceAddress);
						String addd = "";
						if(deviceList.size()!=0){
							addd=deviceAddressList.get(0);
							AppsLog.e(LOG_TAG, "----"+addd+"---");
						}
					}
					
					if(willConnectThisDevice != null){
						connectDevice(willConnectThisDevice);
					}
				}				
			}
		}
	}

	public boolean isBluetoothOpened() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (!mBluetoothAdapter.isEnabled()) {
			return false;
		}
		return true;
	}

	/**
	 * scheduleAtFixedRate rejects a refreshTime of zero or less; that exception, like any other
	 * here, is printed and swallowed, leaving no timer running.
	 */
	public void startUpdate(boolean flag, int delay, int refreshTime) {
		try {
			if (flag) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
				timer = new Timer();
				timerTask = new TimerTask() {
					@Override
					public void run() {
						doUpdate();
					}
				};
				timer.scheduleAtFixedRate(timerTask, delay, refreshTime);
			} else {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs on the Timer thread and hands the checks to handler, so list changes and scans happen
	 * on the handler's thread. The message is still posted once after the timer is stopped;
	 * polling resumes only through another startUpdate(true, ...).
	 */
	public void doUpdate() {
		// 程序进入后台时停止定时更新
		if (AppsCommonUtil.isApplicationBroughtToBackground(applicationContext)) {
			startUpdate(false, 0, 0);
		}

		Message msg = new Message();
		handler.sendMessage(msg);
	}
	
	private boolean bluetoothEnabled = false;
	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			boolean currentBluetoothStatusAbled = isBluetoothOpened();
			if(currentBluetoothStatusAbled){
				// bluetoothEnabled only limits the "turned on" log to the first tick after a
				// change.
				if(!bluetoothEnabled){
					AppsLog.e(LOG_TAG, "==蓝牙正开启==");
				}
				bluetoothEnabled = true;
				if(isConnected()){
					if(isScaning){
						AppsRunnerConnector.this.stopScan();
					}
				}else{
					if(!isScaning){
						startScan();
					}
				}
			}else{
				AppsLog.e(LOG_TAG, "==蓝牙已开闭==");
				bluetoothEnabled = false;
				deviceList.clear();
				deviceAddressList.clear();
				deviceDisplayList.clear();

				currentDevice = null;
				currentConnectingDevice = null;
				
				Intent intent = new Intent();
				intent.setAction("NOTIFICATION_REFRESH_DEVICE_LIST_DATA");
				applicationContext.sendBroadcast(intent);
			}
		}
	};

}
