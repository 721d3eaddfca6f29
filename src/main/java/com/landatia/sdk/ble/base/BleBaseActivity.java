/*
 * Runs a single Bluetooth LE link to a fitness machine from an Android activity, turning command
 * calls into binary frames and incoming frames into listener callbacks. connect opens a GATT
 * connection. The state callback then starts service discovery, and onServicesDiscovered picks the
 * service and the write and notify characteristics by device-name prefix and turns on
 * notifications. Each command method builds a frame and writes it: a 10-byte header of sync word,
 * transaction id, lingo, command, payload length and CRC of the payload, followed by the payload.
 * Notifications are turned into hex text, gathered in bigBuffer and cut into frames by
 * scanBigBuffer, which decodes them and reports to the static BleListener. The GATT handle,
 * characteristics, listener and pending second write are static, so every instance shares one
 * connection, and onCreate must run before any command because it creates the adapter handle and
 * the transaction map.
 */
package com.landatia.sdk.ble.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.Charsets;

/**
 * Subclasses call the protected scan and connect methods and the public command methods. A
 * command's boolean only says whether the write was started; the device's answer arrives later
 * through the listener.
 */
public class BleBaseActivity extends Activity {

	private String TAG = "BLE_SDK";

	/**
	 * Static, so the listener last set by any instance receives every callback. Each callback
	 * below calls it without a null check, so it must be set before scanning or connecting.
	 */
	private static BleListener bleListener;

	public void setBleListenr(BleListener bleListener) {
		BleBaseActivity.bleListener = bleListener;
	}

	/**
	 * Address of the current link. connect compares against it to decide whether the existing GATT
	 * can be reused, and clearGatt resets it together with the three fields below.
	 */
	private static String mBluetoothAddr = null;
	private static BluetoothGatt mBluetoothGatt = null;
	/**
	 * Every outgoing frame is written to this characteristic, and incoming frames arrive on
	 * notifyCharacteristic. Both stay null until openGattService finds them, and until then the
	 * command methods return false.
	 */
	private static BluetoothGattCharacteristic gattCharacteristic = null;
	private static BluetoothGattCharacteristic notifyCharacteristic = null;

	private BluetoothAdapter mBluetoothAdapter;

	private byte[] responeData;

	/**
	 * Hex text of the notification being handled. It is moved into bigBuffer and emptied straight
	 * away.
	 */
	private StringBuffer buffer = new StringBuffer();
	/**
	 * Hex text not yet used up as frames, at two characters per byte. It is kept across
	 * notifications so that a frame split over several of them is joined before decoding.
	 */
	private StringBuffer bigBuffer = new StringBuffer();

	/**
	 * Set to 1 while onCharacteristicChanged appends to and scans bigBuffer. That method waits for
	 * it to read 0 before entering.
	 */
	private int lock = 0;

	private int index = 0;
	private boolean repeat = false;
	private int repint = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Default adapter used for scanning and for resolving addresses in connect.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Every command method records its transaction id here, so this must exist before any
		// command is sent.
		ackTypeMap = new HashMap<Integer, Message.ACK_TYPE>();
	}

	/**
	 * Forgets the link state without touching the GATT object. disConnect calls it only after
	 * disconnect and close.
	 */
	@SuppressLint("NewApi")
	private void clearGatt() {
		mBluetoothAddr = null;
		mBluetoothGatt = null;
		gattCharacteristic = null;
		notifyCharacteristic = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Maps the transaction id of each sent command to its kind. An acknowledgment frame carries
	 * only the id and a result byte, so this lookup lets it be reported with its type. Entries are
	 * removed once acknowledged, and a reused id overwrites the earlier entry.
	 */
	private Map<Integer, Message.ACK_TYPE> ackTypeMap = null;

	/**
	 * Every result goes straight to bleListener.didFindDevices through mLeScanCallback, with no
	 * filtering.
	 */
	@SuppressLint("NewApi")
	protected void startScan() {
		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}

	@SuppressLint("NewApi")
	protected void stopScan() {
		 Log.i(TAG,"stop scan");
		// stopLeScan must receive the same callback object that startScan passed for the scan to
		// end.
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
	}

	/**
	 * Only starts the connection. Service discovery and characteristic setup follow from
	 * mGattCallback once the state becomes connected.
	 */
	@SuppressLint("NewApi")
	protected void connect(String address) {
		 Log.i(TAG, "connect: " + address + "; mBluetoothAddr = " + mBluetoothAddr + "; mBluetoothGatt = " + mBluetoothGatt);
		// A new GATT is opened when the address differs (case ignored) or no GATT is held, and any
		// old one is closed first by disConnect. Calling again with the connected address only
		// logs. address must not be null.
		if (!address.equalsIgnoreCase(mBluetoothAddr) || mBluetoothGatt == null) {
			disConnect();
			BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
			 Log.i(TAG,"connecting device start-->" + address);
			mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		}
		// connectGatt can return null. In that case the address is not recorded, so the next
		// connect tries again.
		if (mBluetoothGatt != null) {
			 Log.i(TAG, "connect: mBluetoothGatt = " + mBluetoothGatt);
			mBluetoothAddr = address;
		}
	}

	/**
	 * Does nothing when no GATT is held. Otherwise it disconnects, releases the GATT with close
	 * and clears all static link state, so a later connect must open a fresh GATT.
	 */
	@SuppressLint("NewApi")
	protected void disConnect() {
		 Log.i(TAG, "disConnect " + mBluetoothGatt + " "+mBluetoothAddr);
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			clearGatt();
		}
	}

	/**
	 * Android calls these methods on a Binder thread, not the main thread, so every listener
	 * method below runs off the UI thread.
	 */
	@SuppressLint("NewApi")
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@SuppressLint("NewApi")
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
											int newState) {
			 Log.i(TAG, "onConnectionStateChange :" + status + "  |  "
			 + newState);
			
			// The raw newState is forwarded before any handling, so the listener hears of a
			// connection before discovery starts.
			bleListener.didconnected(newState);
			
			if(newState==BluetoothGatt.STATE_CONNECTED){
				Log.i(TAG, "STATE_CONNECTED");
				// Discovery is requested at once; its result comes back in onServicesDiscovered.
				discoverServices();

			}else if(newState==BluetoothGatt.STATE_DISCONNECTED){
				// Any disconnect closes and clears the local GATT, so reconnecting always goes
				// through connect again.
				disConnect();
				 Log.i(TAG,"Disconnected from GATT server:"+String.valueOf(mBluetoothGatt));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Log.i(TAG, "onServicesDiscovered");
			if (status == BluetoothGatt.GATT_SUCCESS) {
				 Log.i(TAG,"onServicesDiscovered GATT_SUCCESS");
				 String deviceName = gatt.getDevice().getName();
				 Log.i(TAG,"deviceName==="+deviceName);
				 Log.i(TAG,"UUIDS==="+Arrays.toString(gatt.getDevice().getUuids()));
				 // Characteristic choice depends on the name. A device that reports no name is
				 // left without characteristics, and the listener gets no didDiscoverService call.
				 if(deviceName!=null){

					 // 0 when the characteristics are ready and 2 when the service or either
					 // characteristic is missing. 1 is sent below when discovery itself failed.
					 int result = openGattService(deviceName);
			
					 bleListener.didDiscoverService(result);
					 
					 List<BluetoothGattService> servicelist = gatt.getServices();
					 Log.i(TAG, "servicelist: " + servicelist.size());
					 for (BluetoothGattService gattService : servicelist){
					 String uuid = gattService.getUuid().toString();
					 Log.i(TAG, "uuid:" + uuid);
					 }

					 // Runs only when openGattService has the notify characteristic in place. That
					 // is the case when its result was 0, whether from a fresh lookup or from
					 // fields already set.
					 if ((mBluetoothGatt != null) && (notifyCharacteristic!=null)) {
						 //启用该字段通知
						 mBluetoothGatt.setCharacteristicNotification(notifyCharacteristic,true);
						 // the device notifies only once its client configuration says so
						 BluetoothGattDescriptor config = notifyCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
						 // A characteristic without this descriptor gets only the local
						 // notification flag.
						 if (config != null) {
							 config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							 mBluetoothGatt.writeDescriptor(config);
						 }
					 }
				 }else{
					 Log.i(TAG,"gatt.getDevice().getName() = "+gatt.getDevice().getName());
				 }

			} else {
				// A failed discovery is reported as 1, distinct from the 2 for a missing service.
				bleListener.didDiscoverService(1);
			}
		}

		// Cuts complete frames out of bigBuffer and handles them one at a time, calling itself
		// again after each frame or rejected header. Text before the first "55aa" is dropped, and
		// with no marker the whole buffer is cleared. A partial frame stays in place until more
		// notifications arrive. In hex characters, a frame holds the marker at 0-3, transaction id
		// at 4-7, lingo at 8-9, command at 10-11, payload length at 12-15, CRC at 16-19 and
		// payload after that.
		@SuppressLint("NewApi")
		private void scanBigBuffer() {
			System.out.println(bigBuffer.toString());
			int index = bigBuffer.indexOf("55aa");
			if(index==-1){
				bigBuffer.delete(0,bigBuffer.length());
			}else{
				bigBuffer.delete(0,index);
				//bigbuffer长度不少于20
				if (bigBuffer.length() >= 20) {
					// Payload length is bytes 6 and 7, low byte first. Example: "0200" decodes to
					// {0x02, 0x00} and count 2, so the whole frame is 12 bytes or 24 hex
					// characters.
					String length = bigBuffer.substring(12, 16);
					// 获取内容长度
					int count = toInt(hexStringToByte(length));
					// A length above 400 is treated as a false marker: the four marker characters
					// are dropped and the search resumes at the next marker.
					if (count < 0 || count > 400) {
						bigBuffer.delete(0, 4);
						scanBigBuffer();
					}
					else{
						// (count + 10) * 2 hex characters cover header plus payload. With fewer,
						// the method returns and waits for the rest.
						if (bigBuffer.length() >= (count + 10) * 2) {
							String content = bigBuffer.substring(0, (count + 10) * 2);
							// 内容中还有其他包头时，删除当前包头后重新扫描
							if (content.lastIndexOf("55aa") > 0) {
								bigBuffer.delete(0, 4);
								scanBigBuffer();
							} else {
								// 删除内容
								bigBuffer.delete(0, (count + 10) * 2);
								System.out.println("扫描到的指令内容:" + content);
								WorkDataStatus workDataStatus = null;
								// From here offsets are in bytes: 2-3 transaction id, 4 lingo, 5
								// command, and the payload from 10.
								byte[] contentByte = hexStringToByte(content);
								//BLE_REMOTE_ACKNOWLEDGMENT 命令返回处理
								if (contentByte[5] == Message.BLE_LINGO_REMOTE_COMMANDS.BLE_REMOTE_ACKNOWLEDGMENT.getInt()) {

									// An acknowledgment carries its result code at byte 11 and the
									// id of the acknowledged command at bytes 2-3, low byte first.
									// The id picks the type recorded when the command was sent, or
									// null if none was recorded.
									if (contentByte.length >= 12) {
										int tran = toInt(new byte[]{contentByte[2], contentByte[3]});
										bleListener.didResponed(contentByte[11], ackTypeMap.get(tran));
										// Once the entry is removed, a repeated acknowledgment for
										// the same id is reported with a null type.
										ackTypeMap.remove(tran);
									}

								} else {
									//根据不同的命令做相应的处理
									if (contentByte[4] == Message.BLE_LINGO.BLE_LINGO_GENERAL.getInt()) {
										//处理远程不同反馈信息
										if ((contentByte[5] == Message.BLE_LINGO_GENERAL_COMMANDS.BLE_GET_USER_DATA.getInt()
												|| contentByte[5] == Message.BLE_LINGO_GENERAL_COMMANDS.BLE_SET_USER_DATA.getInt())
												&& contentByte.length >= 106) {
											// A length of 106 covers byte2UserInfo's reads through
											// byte 105.
											try {

												UserInfo userInfo = byte2UserInfo(contentByte);

												System.out.println("用户信息：" + userInfo.toString());

												bleListener.didGetUserData(userInfo);

												// User data, stop, pause, start and key-press events
												// from the device are each answered with
												// sendAckToDeivice. Workout data and machine info
												// are not.
												sendAckToDeivice(contentByte);

											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
										} else if (contentByte[5] == Message.BLE_LINGO_GENERAL_COMMANDS.BLE_GET_WORKOUT_DATA.getInt()
												&& contentByte.length >= 98) {
											// A length of 98 covers the last field
											// bytesToWorkOutData reads, at bytes 96-97.
											try {
												WorkOutData workOutData =bytesToWorkOutData(contentByte);
												System.out.println("工作参数："+workOutData.toString());
												bleListener.didGetWorkOutData(workOutData);

											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
										} else if (contentByte[5] == Message.BLE_LINGO_GENERAL_COMMANDS.BLE_GET_MACHINE_INFO
												.getInt()) {
											// No length is checked here. bytesToMachineInfo reads
											// up to byte 155, and on a shorter frame the index
											// exception is caught and printed below, so the
											// listener is not called.
											try {
												MachineInfo machineInfo = bytesToMachineInfo(contentByte);
												System.out.println("设备信息："+machineInfo.toString());
												bleListener.didGetMachineInfo(machineInfo);

											} catch (Exception e) {
												e.printStackTrace();
											}
										} else if (contentByte[5] == Message.BLE_LINGO_GENERAL_COMMANDS.BLE_STOP_WORKOUT.getInt
												()) {
											/**
											 * 停止完成
											 */
											workDataStatus = new WorkDataStatus();
											// Nothing from the stop frame's payload is read; the
											// status holds only the stopped tag.
											workDataStatus.setHeadTag(WorkDataStatus.BLE_WORK_STATUS.BLE_WORK_STATUS_STOPPED.getInt());
											bleListener.didGetWorkoutDataStatus(workDataStatus);
											sendAckToDeivice(contentByte);
										}
									} else if (contentByte[4] == Message.BLE_LINGO.BLE_LINGO_REMOTE.getInt()) {
										//处理远程不同反馈信息
										/**
										 * 暂停完成
										 * */
										if (contentByte[5] == Message.BLE_LINGO_REMOTE_COMMANDS.BLE_PAUSE_WORKOUT.getInt()
												&& contentByte.length >= 11) {
											workDataStatus = new WorkDataStatus();
											workDataStatus.setHeadTag(WorkDataStatus.BLE_WORK_STATUS.BLE_WORK_STATUS_PAUSED.getInt());
											// Byte 10, the first payload byte, becomes the pause
											// tag.
											workDataStatus.setPauseTag(contentByte[10]);
											bleListener.didGetWorkoutDataStatus(workDataStatus);
											sendAckToDeivice(contentByte);
										} else if (contentByte[5] == Message.BLE_LINGO_REMOTE_COMMANDS.BLE_START_WORKOUT.getInt
												() && contentByte.length >= 24) {
											/**
											 * 开始完成
											 */
											Log.i(TAG, "BLE_START_WORKOUT");
											// A length of 24 covers bytes2WorkDataStatus's reads
											// through byte 23.
											workDataStatus = bytes2WorkDataStatus(contentByte);
											workDataStatus.setHeadTag(WorkDataStatus.BLE_WORK_STATUS.BLE_WORK_STATUS_STARTED.getInt());
											bleListener.didGetWorkoutDataStatus(workDataStatus);
											sendAckToDeivice(contentByte);
										} else if (contentByte[5] == Message.BLE_LINGO_REMOTE_COMMANDS.BLE_KEY_PRESS.getInt()
												&& contentByte.length >= 11) {
											/**
											 * 安全开关数据
											 */
											bleListener.didGetSafeSwitchData(contentByte[10]);
											sendAckToDeivice(contentByte);
										}
									}

								}
								// a second packet in the same notification is parsed too
								scanBigBuffer();
							}
						}
					}
					}
				}

		}


		// Each notification is turned into hex and added to bigBuffer, then scanned. A frame may
		// span several notifications, and one notification may hold several frames.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
											BluetoothGattCharacteristic characteristic) {
			 Log.i(TAG, "onCharacteristicChanged");
			if (characteristic != null) {
				 Log.i(TAG, "length: " + characteristic.getValue().length);
				byte[] b = characteristic.getValue();
				buffer.append(bytesToHexString(b));
				 Log.i(TAG, "data: " + buffer.toString());
				while (lock == 1);
				// lock stays 1 while bigBuffer is being changed and scanned.
				lock = 1;
				bigBuffer.append(buffer);
				//总数据清除
				buffer.delete(0,buffer.length());
				//开始扫描
				scanBigBuffer();
				lock = 0;
			}

		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
										 BluetoothGattCharacteristic characteristic, int status) {
			 Log.i(TAG, "onCharacteristicRead");
			byte[] data = characteristic.getValue();
			 Log.i(TAG, "onCharacteristicRead:" + Arrays.toString(data));
			super.onCharacteristicRead(gatt, characteristic, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
										  BluetoothGattCharacteristic characteristic, int status) {

			// Every write completion is reported: each command, each acknowledgment and both
			// halves of a split setUserData frame.
			bleListener.didWriteCharacteristic(status);

			 Log.i(TAG, "onCharacteristicWrite   status:" + status);
			byte[] data = characteristic.getValue();

			
			 Log.i(TAG, "data:" + Arrays.toString(data));
			 Log.i(TAG, "data长度:" + data.length);
			
			// setUserData leaves the last 16 bytes of its frame here. They are written only after
			// the first write completes, because a GATT client has one write in progress at a
			// time.
			if(mCommandPart2!=null){
				 Log.i(TAG, "sending part 2");
				 Log.i(TAG, Arrays.toString(mCommandPart2));
				 gattCharacteristic.setValue(mCommandPart2);
				 mBluetoothGatt.writeCharacteristic(gattCharacteristic);
				 // Cleared after the write so that the next completion does not send the second
				 // half again.
				 mCommandPart2 = null;
			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
									 BluetoothGattDescriptor descriptor, int status) {
			Log.i(TAG, "onDescriptorRead");

			super.onDescriptorRead(gatt, descriptor, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
									  BluetoothGattDescriptor descriptor, int status) {
			Log.i(TAG, "onDescriptorWrite");
			super.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			Log.i(TAG, "onReadRemoteRssi");

			super.onReadRemoteRssi(gatt, rssi, status);
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			Log.i(TAG, "onReliableWriteCompleted");

			super.onReliableWriteCompleted(gatt, status);
		}

	};

	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi,
							 byte[] scanRecord) {
			// Every scan result is forwarded unfiltered.
			bleListener.didFindDevices(device, rssi, scanRecord);
		}
	};

	/**
	 * This UUID set (service, notify, write) is used for device names starting with "wlt2564".
	 */
	private String UUIDSTR_ISSC_PROPRIETARY_SERVICE = "14839AC4-7D7E-415C-9A42-167340CF2339";
	private String UUIDSTR_CONNECTION_PARAMETER_CHAR = "0734594a-a8e7-4b1a-a6b1-cd5243059a57";
	private String UUIDSTR_ISSC_TRANS_RX = "8B00ACE7-EB0B-49B0-BBE9-9AEE0A26E1A3";

	/**
	 * This set is used for names starting with "afg sport", "wlt2541" or "horizon".
	 */
	private String UUIDSTR_ISSC_PROPRIETARY_SERVICE2 = "0000fff0-0000-1000-8000-00805f9b34fb";
	private String UUIDSTR_CONNECTION_PARAMETER_CHAR2 = "0000FFF4-0000-1000-8000-00805f9b34fb";
	private String UUIDSTR_ISSC_TRANS_RX2 = "0000FFF3-0000-1000-8000-00805f9b34fb";
	/**
	 * Standard Bluetooth client characteristic configuration descriptor, written in
	 * onServicesDiscovered to turn notifications on.
	 */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Returns 0 with no lookup when the GATT and both characteristics are already set. Otherwise
	 * it matches the lowercased name prefix to a UUID set, fetches the service and both
	 * characteristics, and returns 2 if any is missing. Example: "WLT2541-A" lowercases to
	 * "wlt2541-a" and selects the second set.
	 */
	@SuppressLint("NewApi")
	private int openGattService(String deviceName) {
		if (mBluetoothGatt == null || gattCharacteristic == null
				|| notifyCharacteristic == null) {
			String UUID_SERVICE = "";
			String UUID_READ = "";
			String UUID_WRITE = "";
			//设备名称判断，使用不同的主的Service
			String s = deviceName.toLowerCase();
			System.out.println("设备名称：" + s);
			if (s.startsWith("wlt2564")) {
				UUID_SERVICE = UUIDSTR_ISSC_PROPRIETARY_SERVICE;
				UUID_WRITE = UUIDSTR_ISSC_TRANS_RX;
				UUID_READ   =UUIDSTR_CONNECTION_PARAMETER_CHAR;
			} else if (s.startsWith("afg sport") || s.startsWith("wlt2541") || s.startsWith("horizon")) {
				UUID_SERVICE = UUIDSTR_ISSC_PROPRIETARY_SERVICE2;
				UUID_WRITE = UUIDSTR_ISSC_TRANS_RX2;
				UUID_READ   =UUIDSTR_CONNECTION_PARAMETER_CHAR2;
			}


				// a name with none of the known prefixes has no service to look up
				BluetoothGattService myBluetoothGattService = UUID_SERVICE.isEmpty() ? null : mBluetoothGatt
					.getService(UUID.fromString(UUID_SERVICE));
			 Log.i(TAG, "openGattService: getService: "
					+ myBluetoothGattService);
			// A missing service, including a name with no known prefix, gives 2.
			if (myBluetoothGattService == null) {
				return 2;
			} else {
				 Log.i(TAG,
						"myBluetoothGattService: "
								+ myBluetoothGattService.getUuid());
			}

			gattCharacteristic = myBluetoothGattService.getCharacteristic(UUID
					.fromString(UUID_WRITE));
			notifyCharacteristic = myBluetoothGattService.getCharacteristic(UUID.fromString(UUID_READ));

			 Log.i(TAG, "openGattService: gattCharacteristic = "
					+ gattCharacteristic + "; notifyCharacteristic = "
					+ notifyCharacteristic);
			// If one characteristic is missing, the fields keep what getCharacteristic returned.
			// Because the guard above tests both, the next call repeats the lookup.
			if (gattCharacteristic != null && notifyCharacteristic != null) {
				Log.i(TAG,
						"mBluetoothGattCharacteristic: "
								+ gattCharacteristic.getUuid());
				Log.i(TAG, "notifyCharacteristic"
						+ notifyCharacteristic.getUuid());
			} else {
				return 2;
			}
		}
		
		return 0;
	}

	/**
	 * Returns false only when no GATT is held. true means discovery was requested, not that it
	 * succeeded; the outcome arrives in onServicesDiscovered.
	 */
	@SuppressLint("NewApi")
	protected boolean discoverServices() {
		System.out.println("discoverServices："+mBluetoothGatt);
		if (mBluetoothGatt != null){
			mBluetoothGatt.discoverServices();
			return true;
		}else{
			return false;
		}

	}

	/*应答指令*/
	@SuppressLint("NewApi")
	private void sendAckToDeivice(byte[] bytes) {
		//重新构建byte   bytes长度为正常，12 bytes数据只能是10
		byte[] byteTemp = new byte[12];
		//填充头部+命令体
		for (int i = 0; i < 10; i++) {
			// Bytes 0-9 of the received header are copied, so the sync word, transaction id and
			// lingo are echoed. The command byte 5 becomes 0, and bytes 6-9 are overwritten below.
			if(i==5){
				byteTemp[i]=0x00;
			}
			else{
				byteTemp[i] = bytes[i];
			}
		}
		//设置命令
		byteTemp[10] = 3;
		//应答代码
		byteTemp[11] = 0x00;
		//CRC校验
		byte[] bs = new byte[2];
		// The CRC covers the same two payload bytes, {3, 0}, written at 10-11, just as command
		// frames take their CRC over the payload only.
		bs[0] = 3;
		int confirm = GenerateCRC_CCITT(bs, 2);

		// int2byte puts the low byte first, so the CRC's low byte goes to 8 and its high byte to
		// 9.
		byte[] confirmB = int2byte(confirm, 2);
		//填上CRC值
		byteTemp[8] = confirmB[0];
		byteTemp[9] = confirmB[1];
		//填上包体长度值
		byte[] lengthB = int2byte(2,2);
		// Payload length 2 is written as {0x02, 0x00}.
		byteTemp[6] = lengthB[0];
		byteTemp[7] = lengthB[1];
		//写入到设备上
		gattCharacteristic.setValue(byteTemp);
		// The acknowledgment goes out on the command characteristic and is not recorded in
		// ackTypeMap.
		mBluetoothGatt.writeCharacteristic(gattCharacteristic);
	}


	/**
	 * 开始工作
	 */
	@SuppressLint("NewApi")
	public boolean startWorkOut(Message.RProgramType programType, int workoutTime, int warmUpTime, int cooldownTime, Message.RUnitsType units, int speedX10, int inclineX10, int resistance) {

		// Unlike the other command methods, this one also checks for a GATT before writing.
		if (null == mBluetoothGatt) {
			return false;
		}

		if (null == gattCharacteristic) {
			return false;
		}
		Log.i(TAG, "--------------------startWorkout-----------------");
		// The 14-byte payload is program type 2, workout time 2, warm-up 2, cool-down 2, units 1,
		// speed×10 2, incline×10 2 and resistance 1, each low byte first. The frame is 24 bytes.
		byte[] data = byteToBigByte(14, int2byte(programType.getInt(), 2), int2byte(workoutTime, 2), int2byte(warmUpTime, 2),
				int2byte(cooldownTime, 2), int2byte(units.getInt(), 1), int2byte(speedX10, 2), int2byte(inclineX10,
						2), int2byte(resistance, 1));
		// The CRC covers the payload only, never the header.
		int confirm = GenerateCRC_CCITT(data, 14);

		// Message.transactionId is shared by all commands and incremented before use, so each
		// frame gets the next id. The same id is then stored in ackTypeMap.
		byte[] bytes = byteToBigByte(24, int2byte(Message.BleHeader.SyncWord.getInt(), 2),
				int2byte(++Message.transactionId, 2), int2byte(Message.BLE_LINGO.BLE_LINGO_REMOTE.getInt(), 1),
				int2byte(Message.BLE_LINGO_REMOTE_COMMANDS.BLE_START_WORKOUT.getInt(), 1),
				int2byte(14, 2), int2byte(confirm, 2), data);

		ackTypeMap.put(Message.transactionId, Message.ACK_TYPE.START_WORK_OUT);

		 gattCharacteristic.setValue(bytes);
		 boolean writeCharacteristic = mBluetoothGatt.writeCharacteristic(gattCharacteristic);

		return writeCharacteristic;
	}

	/**
	 * Table-driven: the running value starts at 0xFFFF, and for each byte the high byte of the
	 * value is XORed with the data byte to index Message.CRC_TABLE. The value is then shifted left
	 * one byte and XORed with the table entry. count must not exceed data.length.
	 */
	public static int GenerateCRC_CCITT(byte[] data, int count) {
		// A zero count returns 0 instead of the 0xFFFF start value, so data may be null here.
		if (count == 0) {
			return 0;
		}

		int ord;
		int ordFrom;
		int shiftL;
		int nADDRES_DATA; // index of the CRC value in the CRC table
		int crc = 0xFFFF; // set to default value

		for (int i = 0; i < count; i++) {
		    // Masking keeps a negative byte from sign-extending, so the index stays within 0-255.
		    ord = (data[i] & 0xFF);
		    ordFrom = (crc & 0xFF00) >> 8;
			nADDRES_DATA = ord ^ ordFrom;
			shiftL = (crc << 8) & 0xFF00;
			crc = shiftL ^ Message.CRC_TABLE[nADDRES_DATA & 0xFF];
		}
		return crc;
	}

	/**
	 * 停止完成
	 * 
	 */
	@SuppressLint("NewApi")
	public boolean stopWorkoutCompletion() {
		boolean writeCharacteristic = false;
		if (null == gattCharacteristic) {
			return false;
		}
		Log.i(TAG, "--------------------stopWorkoutCompletion-----------------");
		// With no payload the CRC is 0, so header-only frames carry 0 at bytes 8-9.
		int confirm = GenerateCRC_CCITT(null, 0);

		// 10 bytes: the header alone, with payload length 0.
		byte[] bytes = byteToBigByte(10, int2byte(Message.BleHeader.SyncWord.getInt(), 2), int2byte(++Message.transactionId, 2),
				int2byte(Message.BLE_LINGO.BLE_LINGO_GENERAL.getInt(), 1),
				int2byte(Message.BLE_LINGO_GENERAL_COMMANDS.BLE_STOP_WORKOUT.getInt(), 1), int2byte(0, 2), int2byte(confirm, 2));

		ackTypeMap.put(Message.transactionId, Message.ACK_TYPE.STOP_WORK_OUT);

		gattCharacteristic.setValue(bytes);
		writeCharacteristic = mBluetoothGatt.writeCharacteristic(gattCharacteristic);

		return writeCharacteristic;
	}

	/**
	 * 用于获得设备参数
	 * 
	 */
	@SuppressLint("NewApi")
	public boolean getMachineInfoCompletion() {
		boolean writeCharacteristic = false;
		if (null == gattCharacteristic) {
			return false;
		}

		Log.i(TAG, "--------------------getMachineInfoCompletion-----------------");

		
		int confirm = GenerateCRC_CCITT(null, 0);

		// The device's reply is a BLE_GET_MACHINE_INFO frame, which scanBigBuffer decodes with
		// bytesToMachineInfo.
		byte[] bytes = byteToBigByte(10, int2byte(Message.BleHeader.SyncWord.getInt(), 2), int2byte(++Message.transactionId, 2),
				int2byte(Message.BLE_LINGO.BLE_LINGO_GENERAL.getInt(), 1),
				int2byte(Message.BLE_LINGO_GENERAL_COMMANDS.BLE_GET_MACHINE_INFO.getInt(), 1), int2byte(0, 2),
				int2byte(confirm, 2));

		ackTypeMap.put(Message.transactionId, Message.ACK_TYPE.GET_MACHINEINFO);
		
		gattCharacteristic.setValue(bytes);
		writeCharacteristic = mBluetoothGatt.writeCharacteristic(gattCharacteristic);

		return writeCharacteristic;

	}

	/**
	 * 暂停完成
	 * 
	 * @param mode
	 *            1：restart ,0:pause
	 */
	@SuppressLint("NewApi")
	public boolean pauseWorkoutCompletion(int mode) {
		boolean writeCharacteristic = false;
		if (null == gattCharacteristic) {
			return false;
		}
		Log.i(TAG, "--------------------pauseWorkoutCompletion-----------------");

		// Example: mode 1 gives the payload {0x01}. The CRC covers that one byte, and the frame is
		// 11 bytes.
		int confirm = GenerateCRC_CCITT(new byte[] { (byte) mode }, 1);

		byte[] bytes = byteToBigByte(11, int2byte(Message.BleHeader.SyncWord.getInt(), 2), int2byte(++Message.transactionId, 2),
				int2byte(Message.BLE_LINGO.BLE_LINGO_REMOTE.getInt(), 1),
				int2byte(Message.BLE_LINGO_REMOTE_COMMANDS.BLE_PAUSE_WORKOUT.getInt(), 1), int2byte(1, 2), int2byte(confirm, 2),
				int2byte(mode,1));

		// Any non-zero mode is recorded as a restart.
		if(mode==0)
		ackTypeMap.put(Message.transactionId, Message.ACK_TYPE.PAUSE_WORKOUT);
		else
			ackTypeMap.put(Message.transactionId, Message.ACK_TYPE.RESTART_WORKOUT);
		gattCharacteristic.setValue(bytes);
		writeCharacteristic = mBluetoothGatt.writeCharacteristic(gattCharacteristic);

		return writeCharacteristic;
	}

	/**
	 * 选择程序
	 * 
	 * @param programType
	 */
	@SuppressLint("NewApi")
	public boolean selectProgram(Message.RProgramType programType) {
		boolean writeCharacteristic = false;
		if (null == gattCharacteristic) {
			return false;
		}
		Log.i(TAG, "--------------------selectProgram-----------------");

		// Program type as 2 bytes, low first. The frame is 12 bytes.
		byte[] data = byteToBigByte(2, int2byte(programType.getInt(), 2));

		int confirm = GenerateCRC_CCITT(data, 2);

		byte[] bytes = byteToBigByte(12, int2byte(Message.BleHeader.SyncWord.getInt(), 2), int2byte(++Message.transactionId, 2),
				int2byte(Message.BLE_LINGO.BLE_LINGO_REMOTE.getInt(), 1),
				int2byte(Message.BLE_LINGO_REMOTE_COMMANDS.BLE_SELECT_PROGRAM.getInt(), 1), int2byte(2, 2), int2byte(confirm, 2),
				data);

		ackTypeMap.put(Message.transactionId, Message.ACK_TYPE.SELECT_PROGRAM);

		gattCharacteristic.setValue(bytes);
		writeCharacteristic = mBluetoothGatt.writeCharacteristic(gattCharacteristic);

		return writeCharacteristic;
	}

	/**
	 * 修改运动时间
	 * 
	 * @param workoutTime
	 *            :运动时间
	 * @param warmupTime
	 *            :热身时间
	 * @param coolDownTime
	 *            :缓和时间
	 * @return
	 */
	@SuppressLint("NewApi")
	public boolean changeWorkout(Message.RProgramType programType,int workoutTime, int warmupTime, int coolDownTime){
		boolean writeCharacteristic = false;
		if (null == gattCharacteristic) {
			return false;
		}
		Log.i(TAG, "--------------------changeWorkout-----------------");

		// 8-byte payload: program type and the workout, warm-up and cool-down times, 2 bytes each.
		byte[] data = byteToBigByte(8, int2byte(programType.getInt(), 2),int2byte(workoutTime, 2), int2byte(warmupTime, 2),
				int2byte(coolDownTime, 2));

		int confirm = GenerateCRC_CCITT(data, 8);

		byte[] bytes = byteToBigByte(18, int2byte(Message.BleHeader.SyncWord.getInt(), 2),
				int2byte(++Message.transactionId, 2), int2byte(Message.BLE_LINGO.BLE_LINGO_REMOTE.getInt(), 1),
				int2byte(Message.BLE_LINGO_REMOTE_COMMANDS.BLE_CHANGE_WORKOUT.getInt(), 1),
				int2byte(8, 2), int2byte(confirm, 2), data);

		ackTypeMap.put(Message.transactionId, Message.ACK_TYPE.CHANGE_WORKOUT);

		gattCharacteristic.setValue(bytes);
		writeCharacteristic = mBluetoothGatt.writeCharacteristic(gattCharacteristic);

		return writeCharacteristic;
	}

	/**
	 * 设置速度
	 * 
	 * @param speedX10
	 */
	@SuppressLint("NewApi")
	public boolean setSpeed(Message.RUnitsType units,int speedX10) {
		boolean writeCharacteristic = false;
		if (null == gattCharacteristic) {
			return false;
		}
		Log.i(TAG, "--------------------setSpeed-----------------");

		// Speed comes before units here, the reverse of the order in startWorkOut's payload.
		byte[] data = byteToBigByte(3, int2byte(speedX10, 2), int2byte(units.getInt(), 1));

		int confirm = GenerateCRC_CCITT(data, 3);

		byte[] bytes = byteToBigByte(13, int2byte(Message.BleHeader.SyncWord.getInt(), 2),
				int2byte(++Message.transactionId, 2), int2byte(Message.BLE_LINGO.BLE_LINGO_REMOTE.getInt(), 1),
				int2byte(Message.BLE_LINGO_REMOTE_COMMANDS.BLE_SET_SPEED.getInt(), 1),
				int2byte(3, 2), int2byte(confirm, 2), data);

		ackTypeMap.put(Message.transactionId, Message.ACK_TYPE.SET_SPEED);

		gattCharacteristic.setValue(bytes);
		writeCharacteristic = mBluetoothGatt.writeCharacteristic(gattCharacteristic);

		return writeCharacteristic;
	}

	/**
	 * 设置斜度
	 * 
	 * @param incline
	 */
	@SuppressLint("NewApi")
	public boolean setIncline(int incline) {
		boolean writeCharacteristic = false;
		if (null == gattCharacteristic) {
			return false;
		}
		Log.i(TAG, "--------------------setIncline-----------------");

		// The caller passes whole units, which are scaled by 10 before sending. Example: 5 becomes
		// 50, sent as {0x32, 0x00}. Above 6553 the product needs more than two bytes, and only its
		// low 16 bits go out.
		byte[] data = byteToBigByte(2, int2byte(incline * 10, 2));

		int confirm = GenerateCRC_CCITT(data, 2);

		byte[] bytes = byteToBigByte(12, int2byte(Message.BleHeader.SyncWord.getInt(), 2),
				int2byte(++Message.transactionId, 2), int2byte(Message.BLE_LINGO.BLE_LINGO_REMOTE.getInt(), 1),
				int2byte(Message.BLE_LINGO_REMOTE_COMMANDS.BLE_SET_INCLINE.getInt(), 1),
				int2byte(2, 2), int2byte(confirm, 2), data);

		ackTypeMap.put(Message.transactionId, Message.ACK_TYPE.SET_INCLINE);

		gattCharacteristic.setValue(bytes);
		writeCharacteristic = mBluetoothGatt.writeCharacteristic(gattCharacteristic);

		return writeCharacteristic;
	}

	/**
	 * 设置阻力
	 * 
	 * @param resistance
	 */
	@SuppressLint("NewApi")
	public boolean setResistance(int resistance) {
		boolean writeCharacteristic = false;
		if (null == gattCharacteristic) {
			return false;
		}
		Log.i(TAG, "--------------------setResistance-----------------");

		// One byte, so only the low 8 bits of resistance are sent; 256 goes out as 0.
		byte[] data = byteToBigByte(1, int2byte(resistance, 1));

		int confirm = GenerateCRC_CCITT(data, 1);

		byte[] bytes = byteToBigByte(11, int2byte(Message.BleHeader.SyncWord.getInt(), 2),
				int2byte(++Message.transactionId, 2), int2byte(Message.BLE_LINGO.BLE_LINGO_REMOTE.getInt(), 1),
				int2byte(Message.BLE_LINGO_REMOTE_COMMANDS.BLE_SET_RESISTANCE.getInt(), 1),
				int2byte(1, 2), int2byte(confirm, 2), data);

		ackTypeMap.put(Message.transactionId, Message.ACK_TYPE.SET_RESISTANCE);

		gattCharacteristic.setValue(bytes);
		writeCharacteristic = mBluetoothGatt.writeCharacteristic(gattCharacteristic);

		return writeCharacteristic;
	}

	/**
	 * Sends a 41-byte payload under the system-settings lingo, in a 51-byte frame.
	 */
	@SuppressLint("NewApi")
	public boolean setDefaults(int maxWorkoutTime, int defaultWorkoutTime, int defaultAge, int defaultWeight10X,
			int defaultWarmUpTime, int defaultCoolDownTime, int pauseTime, Message.RGenderType defaultGender, int volume,
			int brightness, int defaultTargetHeartRate, int defaultConstantWatts, Message.RSwitch powerSaveMode,
			Message.RSwitch demoMode, Message.RLanguageType languageId, Message.RUnitsType units, int maxMPH10X, int minMPH10X, int maxKPH10X,
			int minKPH10X, int maxincline10x, int minincline10x, Message.RTimeFormat timeFormat, int lubeBeltMiles10X,
			int autoLogin) {

		boolean writeCharacteristic = false;
		if (null == gattCharacteristic) {
			return false;
		}
		Log.i(TAG, "--------------------setDefaults-----------------");

		// Field widths come from the int2byte lengths and add up to 41; lubeBeltMiles10X is the
		// only 4-byte field. Changing any width means changing both 41s and the 51.
		byte[] data = byteToBigByte(41, int2byte(maxWorkoutTime, 2), int2byte(defaultWorkoutTime, 2),
				int2byte(defaultAge, 1), int2byte(defaultWeight10X, 2), int2byte(defaultWarmUpTime, 2),
				int2byte(defaultCoolDownTime, 2), int2byte(pauseTime, 2), int2byte(defaultGender.getInt(), 1),
				int2byte(volume, 1), int2byte(brightness, 1), int2byte(defaultTargetHeartRate, 1),
				int2byte(defaultConstantWatts, 2), int2byte(powerSaveMode.getInt(), 1), int2byte(demoMode.getInt(), 1),
				int2byte(languageId.getInt(), 1), int2byte(units.getInt(), 1), int2byte(maxMPH10X, 2),
				int2byte(minMPH10X, 2), int2byte(maxKPH10X, 2), int2byte(minKPH10X, 2), int2byte(maxincline10x, 2),
				int2byte(minincline10x, 2), int2byte(timeFormat.getInt(), 1), int2byte(lubeBeltMiles10X, 4), int2byte(autoLogin, 1));

		int confirm = GenerateCRC_CCITT(data, 41);

		byte[] bytes = byteToBigByte(51, int2byte(Message.BleHeader.SyncWord.getInt(), 2),
				int2byte(++Message.transactionId, 2), int2byte(Message.BLE_LINGO.BLE_LINGO_SYSTEM_SETTINGS.getInt(), 1),
				int2byte(Message.BLE_LINGO_SETTINGS_COMMANDS.BLE_SETTINGS_SET_DEFAULTS.getInt(), 1),
				int2byte(41, 2), int2byte(confirm, 2), data);

		ackTypeMap.put(Message.transactionId, Message.ACK_TYPE.SET_DEFAULTS);

		gattCharacteristic.setValue(bytes);
		writeCharacteristic = mBluetoothGatt.writeCharacteristic(gattCharacteristic);

		return writeCharacteristic;
	}

	/**
	 * 获取工作参数
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	public boolean getWorkoutDataCompletion() {
		boolean writeCharacteristic = false;
		if (null == gattCharacteristic) {
			return false;
		}

		Log.i(TAG, "--------------------getWorkoutDataCompletion-----------------");
		
		
		int confirm = GenerateCRC_CCITT(null, 0);

		// The reply is a BLE_GET_WORKOUT_DATA frame, decoded by bytesToWorkOutData.
		byte[] bytes = byteToBigByte(10, int2byte(Message.BleHeader.SyncWord.getInt(), 2),
				int2byte(++Message.transactionId, 2), int2byte(Message.BLE_LINGO.BLE_LINGO_GENERAL.getInt(), 1),
				int2byte(Message.BLE_LINGO_GENERAL_COMMANDS.BLE_GET_WORKOUT_DATA.getInt(), 1),
				int2byte(0, 2), int2byte(confirm, 2));

		ackTypeMap.put(Message.transactionId, Message.ACK_TYPE.GET_WORKOUT_DATA);

		gattCharacteristic.setValue(bytes);
		writeCharacteristic = mBluetoothGatt.writeCharacteristic(gattCharacteristic);

		return writeCharacteristic;
	}

	/**
	 * Tail of a split setUserData frame, waiting for onCharacteristicWrite. It is static like the
	 * GATT fields.
	 */
	private static byte[] mCommandPart2 = null;
	/**
	 * 设置用户数据
	 * 
	 * @param userInfo
	 * @return
	 */
	@SuppressLint("NewApi")
	public boolean setUserData(UserInfo userInfo) {
		// Encodes the user as a 96-byte payload in a 106-byte frame and sends it as two writes.
		boolean writeCharacteristic=false;

		if(gattCharacteristic==null){

			return writeCharacteristic;
		}

		Log.i(TAG, "--------------------setUserData-----------------");


		String xID = userInfo.getxID();
		String username = userInfo.getUserName();

		// xID is zero-padded or cut to 14 bytes and the username to 65, the same widths
		// byte2UserInfo reads back.
		byte[] xIds = new byte[14];
		byte[] usernames = new byte[65];
		try {
			// If getBytes throws, xIds and usernames keep the zeros they were created with, and
			// building continues.
			byte[] xIDbytes = xID.getBytes("ASCII");
			// The username is UTF-8, so a multi-byte character crossing byte 65 is split.
			byte[] usernamebytes = username.getBytes(Charsets.UTF_8);
			for (int i = 0; i < xIds.length; i++) {
				if(i<xIDbytes.length){
					xIds[i] = xIDbytes[i];
				}
				else{
					xIds[i] = 0x0;
				}

			}
			for (int i = 0; i < usernames.length; i++) {
				if(i<usernamebytes.length){
					usernames[i] = usernamebytes[i];
				}
				else{
					usernames[i] = 0x0;
				}

			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// Payload: user id 1, xID 14, passcode, gender 1, weight×10 2, age 1, birth year 2, month
		// 1, day 1, language 1, units 1, username 65, accepted terms 1, share flag 1. That is 92
		// bytes plus the passcode, so a 4-byte ASCII passcode fills 96 exactly. A shorter one
		// leaves zero bytes at the end. A longer one overflows byteToBigByte, is caught below and
		// returns false before the transaction id is incremented.
		try {
			//按协议规定将数值数组转化为byte数组
			byte[] data = byteToBigByte(96,
					int2byte(userInfo.getUserId(), 1),
					xIds,
					userInfo.getPasscode().getBytes("ASCII"),
					int2byte(userInfo.getGender(), 1),
					int2byte(userInfo.getUserWeightX10(), 2),
					int2byte(userInfo.getAge(), 1),
					int2byte(userInfo.getBirthYear(), 2),
					int2byte(userInfo.getBirthMonth(), 1),
					int2byte(userInfo.getBirthDay(), 1),
					int2byte(userInfo.getUserLanguageId(), 1),
					int2byte(userInfo.getDesiredDisplayUnits(), 1),
					usernames,
					int2byte(userInfo.getAcceptedTerms(), 1),
					int2byte(userInfo.getShareWorkoutData(), 1));

			//获取CRC校验码
			int confirm = GenerateCRC_CCITT(data, 96);

			//将要发送的byte[]指令按协议组合
			byte[] bytes = byteToBigByte(106, int2byte(Message.BleHeader.SyncWord.getInt(), 2),
					int2byte(++Message.transactionId, 2), int2byte(Message.BLE_LINGO.BLE_LINGO_GENERAL.getInt(), 1),
					int2byte(Message.BLE_LINGO_GENERAL_COMMANDS.BLE_SET_USER_DATA.getInt(), 1),
					int2byte(96, 2), int2byte(confirm, 2), data);

			// Below, bytes 0-89 are written at once and bytes 90-105 are kept in mCommandPart2 for
			// onCharacteristicWrite.
			System.out.println(bytesToHexString(bytes));
			System.out.println(Arrays.toString(bytes));

			//记录命令TransActionid与ackType的关系
			ackTypeMap.put(Message.transactionId, Message.ACK_TYPE.SET_USER_DATA);

			//先写入90个字节
			gattCharacteristic.setValue(Arrays.copyOfRange(bytes, 0,90));
			//并记录一下要写入剩下的16个字节
			mCommandPart2 = Arrays.copyOfRange(bytes, 90, bytes.length);

			//写值到蓝牙
			writeCharacteristic = mBluetoothGatt.writeCharacteristic(gattCharacteristic);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return writeCharacteristic;
	}

	/**
	 * 获取用户数据
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	public boolean getUserData(int userId) {
		boolean writeCharacteristic=false;

		if(gattCharacteristic==null){

			return writeCharacteristic;
		}

		Log.i(TAG, "--------------------getUserData-----------------");
		try {
			// Only the low byte of userId is sent. The reply is a BLE_GET_USER_DATA frame, decoded
			// by byte2UserInfo.
			byte[] data=int2byte(userId, 1);

			int confirm = GenerateCRC_CCITT(data, 1);

			byte[] bytes = byteToBigByte(11, int2byte(Message.BleHeader.SyncWord.getInt(), 2),
					int2byte(++Message.transactionId, 2), int2byte(Message.BLE_LINGO.BLE_LINGO_GENERAL.getInt(), 1),
					int2byte(Message.BLE_LINGO_GENERAL_COMMANDS.BLE_GET_USER_DATA.getInt(), 1),
					int2byte(1, 2), int2byte(confirm, 2), data);

			ackTypeMap.put(Message.transactionId, Message.ACK_TYPE.GET_USER_DATA);

			gattCharacteristic.setValue(bytes);
			writeCharacteristic = mBluetoothGatt.writeCharacteristic(gattCharacteristic);

		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return writeCharacteristic;
	}

	/**
	 * Joins the arrays in order into a new array of exactly size bytes. size must be at least the
	 * total length, or an ArrayIndexOutOfBoundsException is thrown; any extra bytes stay zero.
	 * Example: size 3 with {1, 2} and {3} gives {1, 2, 3}.
	 */
	private byte[] byteToBigByte(int size, byte[]... b) {
		byte[] data = new byte[size];
		int m = 0;
		for (byte[] bs : b) {
			for (byte val : bs) {
				data[m++] = val;
			}
		}

		return data;
	}

	/**
	 * Little-endian, keeping only length bytes of res: int2byte(300, 2) gives {0x2C, 0x01}, and
	 * int2byte(300, 1) gives {0x2C}. length must be at least 1. Negative values come out in two's
	 * complement, so -1 with length 2 gives {0xFF, 0xFF}.
	 */
	private byte[] int2byte(int res, int length) {
		byte[] targets = new byte[length];
		targets[0] = (byte) (res & 0xff);// 最低位
		for (int i = 1; i < length; i++) {
			targets[i] = (byte) ((res >> (8 * i)) & 0xff);// 高位
		}
		return targets;
	}

	/*
	 * 将指定byte数组转换为16进制字符串，数组为空时返回null
	 * 
	 * @param src
	 *            byte[]
	 * @return String
	 */
	public String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Two lowercase characters per byte, with a leading zero added for values below 16:
			// {0x0A, 0xFF} gives "0aff".
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * Case-insensitive. Characters that are not hex digits are skipped rather than rejected, and
	 * pairs are formed from the digits that remain. Example: "0a-1" keeps "0a1", giving 0x0a and
	 * then a lone 1 padded to 0x10.
	 */
	public byte[] hexStringToByte(String hex) {
		String i = hex;
		i = i.toLowerCase(Locale.ENGLISH);
		// Sized as if every character were a digit, rounded up for odd length. The array is
		// trimmed below when skipped characters leave it too long.
		byte[] b = new byte[(i.length() + 1) / 2];
		int j = 0;
		int nibble = -1;
		String hexits = "0123456789abcdef";
		for (int h = 0; h < i.length(); h++) {
			int v = hexits.indexOf(i.charAt(h));
			if (v >= 0) {
				if (nibble < 0) {
					nibble = v;
				} else {
					b[j++] = (byte) ((nibble << 4) + v);
					nibble = -1;
				}
			}
		}
		// A leftover odd digit becomes the high nibble of a final byte.
		if (nibble >= 0)
			b[j++] = (byte) (nibble << 4);
		if (j < b.length) {
			byte dest[] = new byte[j];
			System.arraycopy(b, 0, dest, 0, j);
			b = dest;
		}
		return b;
	}

	/**
	 * Reads from byte 10, the start of the payload. First a 36-byte ASCII id, then program type,
	 * state and stage at one byte each. After that come 2-byte little-endian fields in setter
	 * order, with next resistance as a single byte, ending at byte 97.
	 */
	private WorkOutData bytesToWorkOutData(byte[] contentByte) throws UnsupportedEncodingException {

		WorkOutData workOutData = new WorkOutData();

		int index = 10;
		byte[] buffer = new byte[36];

		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = contentByte[index++];
		}
		// Zero padding in the id is kept as characters in the string.
		workOutData.setUserExternalId(new String(buffer, "ASCII"));

		workOutData.setProgramType(contentByte[index++] & 0xff);
		workOutData.setWorkoutState(contentByte[index++] & 0xff);
		workOutData.setWorkoutStage(contentByte[index++] & 0xff);

		// Example: bytes {0x2C, 0x01} give 300.
		workOutData.setStageTime(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		workOutData.setWorkoutTime(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		workOutData.setWarmUpTime(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		workOutData.setCoolDownTime(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		workOutData.setTimeInState(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		workOutData.setTimeInStage(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		workOutData.setMPH(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		workOutData.setIncline(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		workOutData.setAveragePace(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		workOutData.setTotalCalories(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		workOutData.setCaloriesPerHour(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		workOutData.setMets(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		workOutData.setWatts(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		workOutData.setMiles(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		workOutData.setHeartRate(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		workOutData.setAverageHeartRate(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		workOutData.setRPM(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		workOutData.setProgramLevel(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		workOutData.setResistanceLevel(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		workOutData.setTargetHeartRate(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		workOutData.setTargetWatts(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		workOutData.setN(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		workOutData.setNextSpeed(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		workOutData.setNextResistance(contentByte[index++] & 0xff);
		workOutData.setTotalTime(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		return workOutData;
	}

	/**
	 * Reads from byte 10: seven 1-byte fields, then ASCII strings of 15, 15 and 36 bytes. Most
	 * remaining values are 2-byte little-endian; distance, time, software version and lube-belt
	 * miles take 4 bytes. Auto-login ends the record at byte 155, so the frame must be at least
	 * 156 bytes.
	 */
	private MachineInfo bytesToMachineInfo(byte[] contentByte) throws UnsupportedEncodingException {

		MachineInfo machineInfo = new MachineInfo();

		int index = 10;

		machineInfo.setBrand(contentByte[index++] & 0xff);
		machineInfo.setMachineType(contentByte[index++] & 0xff);
		machineInfo.setModelType(contentByte[index++] & 0xff);
		machineInfo.setDriveType(contentByte[index++] & 0xff);
		machineInfo.setCSAFEManufacture(contentByte[index++] & 0xff);
		machineInfo.setCSAFEId(contentByte[index++] & 0xff);
		machineInfo.setCSAFEModelId(contentByte[index++] & 0xff);

		byte[] buffer = new byte[15];

		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = contentByte[index++];
		}
		machineInfo.setSerialNumber(new String(buffer, "ASCII"));

		buffer = new byte[15];

		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = contentByte[index++];
		}
		machineInfo.setFrameSerialNumber(new String(buffer, "ASCII"));
		buffer = new byte[36];
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = contentByte[index++];
		}
		machineInfo.setMachineIdentification(new String(buffer, "ASCII"));
		machineInfo.setClubId(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		machineInfo.setMinMPH(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		machineInfo.setMaxMPH(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		machineInfo.setMinKPH(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		machineInfo.setMaxKPH(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		machineInfo.setMinIncline(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		machineInfo.setMaxIncline(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		machineInfo.setMinResistanceLevel(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		machineInfo.setMaxResistanceLevel(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		// 4-byte values are built into an int, so a top byte of 0x80 or more gives a negative
		// number.
		machineInfo.setAccumulatedDistanceInMiles(toInt(new byte[] { contentByte[index++], contentByte[index++],
				contentByte[index++], contentByte[index++] }));
		machineInfo.setAccumulatedTime(toInt(new byte[] { contentByte[index++], contentByte[index++],
				contentByte[index++], contentByte[index++] }));
		machineInfo.setSoftwareVersion(toInt(new byte[] { contentByte[index++], contentByte[index++],
				contentByte[index++], contentByte[index++] }));

		machineInfo.setDAPIAPIVersion(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		machineInfo.setWiFiProtocolVersion(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		machineInfo.setWiFiUARTVersion(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		machineInfo.setBluetoothProtocolVersion(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		machineInfo.setBluetoothUARTVersion(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		machineInfo.setLCBVendor(contentByte[index++] & 0xff);
		machineInfo.setLCBVersion(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		machineInfo.setOSVersion(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		machineInfo.setMaxUsers(contentByte[index++] & 0xff);

		// The 6-byte MAC and IP fields are each read as one little-endian number and stored as its
		// decimal text, not in colon or dotted form. Example: bytes {1, 0, 0, 0, 0, 0} give "1".
		String i = String.valueOf(toLong(new byte[] { contentByte[index++], contentByte[index++], contentByte[index++],
				contentByte[index++], contentByte[index++], contentByte[index++] }));

		machineInfo.setMACAddress(new StringBuilder(i).toString());

		i = String.valueOf(toLong(new byte[] { contentByte[index++], contentByte[index++], contentByte[index++],
				contentByte[index++], contentByte[index++], contentByte[index++] }));
		machineInfo.setIPAddress(new StringBuilder(i).toString());

		machineInfo.setSecuritySwitch(contentByte[index++] & 0xff);
		machineInfo.setRunStatus(contentByte[index++] & 0xff);

		machineInfo.setServiceCode(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		machineInfo.setMotorTemperature(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		machineInfo.setBusCurrent(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		machineInfo.setBusVoltage(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		machineInfo.setLubeBeltMiles(toInt(new byte[] { contentByte[index++], contentByte[index++],
				contentByte[index++], contentByte[index++] }));
		machineInfo.setAutoLogin(contentByte[index++] & 0xff);

		return machineInfo;

	}

	/**
	 * Mirrors setUserData's payload from byte 10. User id is at 10, the 14-byte xID at 11-24 and
	 * the 4-byte passcode at 25-28. Gender, weight, age, birth date, language and units run
	 * through byte 38, the 65-byte username sits at 39-103, and the two flags are at 104 and 105.
	 */
	private UserInfo byte2UserInfo(byte[] contentByte) throws UnsupportedEncodingException {

		UserInfo userInfo = new UserInfo();

		int index = 10;

		userInfo.setUserId(contentByte[index++] & 0xff);

		byte[] buffer = new byte[14];
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = contentByte[index++];
		}
		// xID and passcode keep any zero padding as characters; only the username is cut at its
		// first zero.
		userInfo.setxID(new String(buffer, "ASCII"));

		buffer = new byte[4];
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = contentByte[index++];
		}
		userInfo.setPasscode(new String(buffer, "ASCII"));
		userInfo.setGender(contentByte[index++] & 0xff);

		userInfo.setUserWeightX10(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		userInfo.setAge(contentByte[index++] & 0xff);
		userInfo.setBirthYear(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		userInfo.setBirthMonth(contentByte[index++] & 0xff);
		userInfo.setBirthDay(contentByte[index++] & 0xff);
		userInfo.setUserLanguageId(contentByte[index++] & 0xff);
		userInfo.setDesiredDisplayUnits(contentByte[index++] & 0xff);

		buffer = new byte[65];

		// Finds the first zero byte within the 65-byte field; with none, all 65 bytes are taken.
		int firstZeroIndex = 0;
		for (firstZeroIndex = 0; firstZeroIndex < buffer.length; firstZeroIndex++) {
			if (contentByte[index + firstZeroIndex] == 0x0) {
				break;
			}
		}

		// Only the bytes before that zero are decoded as UTF-8.
		userInfo.setUserName(new String(Arrays.copyOfRange(contentByte, index, index + firstZeroIndex), "utf-8"));

		// Skips the whole field whatever the name's length, so the flags are always read at 104
		// and 105.
		index += buffer.length;

		userInfo.setAcceptedTerms(contentByte[index++] & 0xff);
		userInfo.setShareWorkoutData(contentByte[index++] & 0xff);
		return userInfo;
	}

	/**
	 * Decodes the start-workout payload from byte 10 in the order startWorkOut sends it. Program
	 * type and the workout, warm-up and cool-down times take 2 bytes each, then units 1, start
	 * speed×10 and incline×10 at 2 each, and resistance 1, ending at byte 23.
	 */
	private WorkDataStatus bytes2WorkDataStatus(byte[] contentByte) {

		WorkDataStatus workDataStatus = new WorkDataStatus();
		int index = 10;

		// The caller sets the same started tag again after this returns.
		workDataStatus.setHeadTag(WorkDataStatus.BLE_WORK_STATUS.BLE_WORK_STATUS_STARTED.getInt());
		workDataStatus.setProgramType(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		workDataStatus.setWorkoutTime(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		workDataStatus.setWarmUpTime(toInt(new byte[] { contentByte[index++], contentByte[index++] }));
		workDataStatus.setCoolDownTime(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		workDataStatus.setUnits(contentByte[index++] & 0xff);

		workDataStatus.setStartSpeedX10(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		workDataStatus.setStartInclineX10(toInt(new byte[] { contentByte[index++], contentByte[index++] }));

		workDataStatus.setStartResistance(toInt(new byte[] { contentByte[index++] }));
		return workDataStatus;
	}

	/**
	 * Little-endian with unsigned bytes: {0x2C, 0x01} gives 0x2C + (0x01 << 8) = 300. An empty
	 * array gives 0.
	 */
	private int toInt(byte[] bRefArr) {
		int iOutcome = 0;
		byte bLoop;
		for (int i = 0; i < bRefArr.length; i++) {
			bLoop = bRefArr[i];
			// Masking with 0xFF stops sign extension, so byte -1 adds 255 rather than -1.
			iOutcome += (bLoop & 0xFF) << (8 * i);
		}
		return iOutcome;
	}

	/**
	 * Same order into a long, so the 6-byte values read here always come out non-negative.
	 */
	private long toLong(byte[] bRefArr) {
		long iOutcome = 0;
		byte bLoop;
		for (int i = 0; i < bRefArr.length; i++) {
			bLoop = bRefArr[i];
			iOutcome += (long) (bLoop & 0xFF) << (8 * i);
		}
		return iOutcome;
	}

}
