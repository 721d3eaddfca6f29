package com.landatia.shell.treadmill;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import apps.utility.AppsLog;

import com.landatia.sdk.ble.base.BleListener;
import com.landatia.sdk.ble.base.MachineInfo;
import com.landatia.sdk.ble.base.Message;
import com.landatia.sdk.ble.base.Message.ACK_TYPE;
import com.landatia.sdk.ble.base.Message.BLE_LINGO;
import com.landatia.sdk.ble.base.Message.BLE_LINGO_GENERAL_COMMANDS;
import com.landatia.sdk.ble.base.Message.BLE_LINGO_REMOTE_COMMANDS;
import com.landatia.sdk.ble.base.Message.BLE_LINGO_SETTINGS_COMMANDS;
import com.landatia.sdk.ble.base.Message.BleHeader;
import com.landatia.sdk.ble.base.Message.RGenderType;
import com.landatia.sdk.ble.base.Message.RLanguageType;
import com.landatia.sdk.ble.base.Message.RProgramType;
import com.landatia.sdk.ble.base.Message.RSwitch;
import com.landatia.sdk.ble.base.Message.RTimeFormat;
import com.landatia.sdk.ble.base.Message.RUnitsType;
import com.landatia.sdk.ble.base.UserInfo;
import com.landatia.sdk.ble.base.WorkDataStatus;
import com.landatia.sdk.ble.base.WorkDataStatus.BLE_WORK_STATUS;
import com.landatia.sdk.ble.base.WorkOutData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.Charsets;

/**
 * Because the connection state is static, two instances work on the same GATT: a disconnect or
 * scan started from one tears down the link the other is using. Only the listener, buffers, ack
 * map and send queue are separate.
 */
public class AppsRunnerBaseConnector {
    private String TAG = "BLE_SDK";

    /**
     * Staging text for one notification's value, as lowercase hex; it is moved into bigBuffer and
     * emptied straight after each append, so it never holds data between notifications.
     */
    private StringBuffer buffer = new StringBuffer();
    /**
     * Hex text received but not yet consumed as a frame, two characters per byte, so every header
     * byte offset is doubled when indexing it. The notify callback reads and changes it only
     * inside synchronized(bigBuffer).
     */
    private StringBuffer bigBuffer = new StringBuffer();
    private int lock = 0;
    /**
     * Maps the transaction id of each sent command to its kind, so an incoming acknowledgment can
     * be reported with a type. Entries are added just before sending and removed when the matching
     * ack is parsed; an id never answered keeps its entry.
     */
    private Map<Integer, ACK_TYPE> ackTypeMap = null;
    /**
     * True from the moment a segment write is started until onCharacteristicWrite finds the queue
     * empty; read and written only while holding mMsgList, and while it is set new segments are
     * queued rather than written.
     */
    private boolean mSendingMsg = false;
    /**
     * Segments waiting to be written, oldest first, possibly from several messages back to back.
     * The list also serves as the lock for mSendingMsg and mLastMsg.
     */
    private List<byte[]> mMsgList = null;
    /**
     * The segment most recently handed to the write characteristic, or null once the queue has
     * drained or been cleared.
     */
    private byte[] mLastMsg = null;

    /**
     * Set on STATE_CONNECTED and cleared only by disConnect. connect uses it to decide whether an
     * existing link can be reused.
     */
    private static boolean mConnected = false;

    /**
     * The mac address.
     */
    private static String mBluetoothAddr = null;

    /**
     * The open GATT client; null before the first connect and after clearGatt. Every send path
     * dereferences it, so commands depend on connect having run.
     */
    private static BluetoothGatt mBluetoothGatt;
    /**
     * Characteristic that outgoing segments are written to, found by openGattService.
     */
    private static BluetoothGattCharacteristic gattCharacteristic;
    /**
     * Characteristic whose notifications carry the machine's frames into onCharacteristicChanged.
     */
    private static BluetoothGattCharacteristic notifyCharacteristic;

    /**
     * The application context.
     */
    protected static Context applicationContext;

    /**
     * The ble listener.
     */
    public BleListener bleListener;
    private byte[] responeData;

    /**
     * First UUID set, used for one device-name prefix. In openGattService the *_TRANS_RX string is
     * looked up as the write characteristic and *_CONNECTION_PARAMETER_CHAR as the notify
     * characteristic, whatever the names suggest.
     */
    private String UUIDSTR_ISSC_PROPRIETARY_SERVICE = "14839AC4-7D7E-415C-9A42-167340CF2339";
    private String UUIDSTR_CONNECTION_PARAMETER_CHAR = "0734594a-a8e7-4b1a-a6b1-cd5243059a57";
    private String UUIDSTR_ISSC_TRANS_RX = "8B00ACE7-EB0B-49B0-BBE9-9AEE0A26E1A3";
    /**
     * Second UUID set, shared by three other name prefixes, with the same roles as the first:
     * *_TRANS_RX2 for writing and *_CONNECTION_PARAMETER_CHAR2 for notifications.
     */
    private String UUIDSTR_ISSC_PROPRIETARY_SERVICE2 = "0000fff0-0000-1000-8000-00805f9b34fb";
    private String UUIDSTR_CONNECTION_PARAMETER_CHAR2 = "0000FFF4-0000-1000-8000-00805f9b34fb";
    private String UUIDSTR_ISSC_TRANS_RX2 = "0000FFF3-0000-1000-8000-00805f9b34fb";
    /**
     * The descriptor on the notify characteristic that ENABLE_NOTIFICATION_VALUE is written to
     * after service discovery.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private int index = 0;
    private boolean repeat = false;
    private int repint = 0;

    /**
     * Only stores the listener; the context argument is ignored, and applicationContext is left as
     * it was.
     */
    public void setBleListenr(Context context, BleListener bleListener) {
        this.bleListener = bleListener;

    }

    /**
     * Nulls the static handles and the address without disconnecting or closing the GATT;
     * disConnect closes the client before calling this, and startScan calls it after disConnect so
     * the handles are cleared even when there was no GATT to close.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void clearGatt() {
        mBluetoothAddr = null;
        mBluetoothGatt = null;
        gattCharacteristic = null;
        notifyCharacteristic = null;
    }

    /**
     * Instantiates a new treadmill connector.
     *
     */
    public AppsRunnerBaseConnector() {
        // Both collections are per instance, while the connection they serve is static and shared.
        ackTypeMap = new HashMap<Integer, ACK_TYPE>();
        mMsgList = new ArrayList<byte[]>();
    }

    /**
     * Handles the GATT events of the connected device.
     */
    @SuppressLint("NewApi")
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Android calls these methods on a Bluetooth thread, not the caller's thread, which is why
        // the receive buffer and the send queue are guarded by locks shared with the public
        // command methods.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, "onConnectionStateChange : " + status + "  | " + newState);
            // Without a listener, the application context, cast to BleListener, is installed on
            // the AppsRunnerConnector instance; the cast throws ClassCastException if the
            // Application object does not implement BleListener.
            if (bleListener == null) {
                AppsRunnerConnector.getInstance(applicationContext).setBleListenr(applicationContext, (BleListener) applicationContext.getApplicationContext());
            }
            if (bleListener != null) {
                // The listener gets the raw BluetoothProfile state for every change, not only for
                // connected and disconnected.
                bleListener.didconnected(newState);
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "STATE_CONNECTED");
                mConnected = true;
                // Segments left over from an earlier link are dropped, so the first write on this
                // link starts a fresh chain with mSendingMsg false.
                clearSending();
                // if connection is sucessful, start to discover service.
                discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Closes and clears the GATT only if the link had reached connected; after a first
                // attempt that failed, mConnected is false and mBluetoothGatt stays in place until
                // connect replaces it.
                disConnect(false);
                Log.i(TAG, "Disconnected from GATT server:" + mBluetoothGatt);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i(TAG, "onServicesDiscovered " + "GATT_SUCCESS");
            String deviceName = gatt.getDevice().getName();
            Log.i(TAG, "deviceName===" + deviceName);
            Log.i(TAG, "UUIDS===" + Arrays.toString(gatt.getDevice().getUuids()));
            // Characteristic selection depends on the advertised name, so a device whose name is
            // null gets no lookup, no didDiscoverService call and no notification setup.
            if (deviceName != null) {
                // result is 0 when the characteristics are found or were already set, and 2 when
                // the service or either characteristic is missing.
                int result = openGattService(deviceName);
                if (bleListener != null) {
                    bleListener.didDiscoverService(result);
                }
                List<BluetoothGattService> servicelist = gatt.getServices();
                Log.i(TAG, "servicelist: " + servicelist.size());

                for (BluetoothGattService service : servicelist) {
                    String uuid = service.getUuid().toString();

                    Log.i(TAG, "uuid:" + uuid);
                }
                // Start notify
                if (mBluetoothGatt != null && null != notifyCharacteristic) {
                    // Turns on local delivery of this characteristic's notifications to
                    // onCharacteristicChanged; it returns without waiting for the device.
                    mBluetoothGatt.setCharacteristicNotification(notifyCharacteristic, true);
                    // the device notifies only once its client configuration says so
                    BluetoothGattDescriptor config = notifyCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                    if (config != null) {
                        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        // The descriptor write completes asynchronously in onDescriptorWrite,
                        // which only logs, so commands may be sent before notifications are
                        // enabled on the device.
                        mBluetoothGatt.writeDescriptor(config);
                    }
                }

            } else {
                Log.i(TAG, "gatt.getDevice().getName() = " + gatt.getDevice().getName());
            }
        }

        // Tries to consume one frame from the front of bigBuffer. It returns true when a frame was
        // handled or rejected, so the caller should scan again, and false when more data is
        // needed. Frames are located by the hex text 55aa, the payload length comes from header
        // bytes 6-7, and only a whole frame with a matching CRC is dispatched by lingo (byte 4)
        // and command (byte 5). Example: length bytes 0e00 mean 14 payload bytes, so the scan
        // waits for (14 + 10) * 2 = 48 hex characters.
        private boolean scanBigBuffer() {
            Log.i(TAG, "scanBigBuffer:" + bigBuffer.toString());
            boolean hasCompleteMsg = false;
            // Fewer than 4 characters cannot yet hold the marker, so the text is kept for the next
            // notification and false is returned.
            if (bigBuffer.length() < 4) {
                Log.i(TAG, "length < 4");
            } else {
                //清除多余的数据
                int index = bigBuffer.indexOf("55aa");
                // With no marker anywhere nothing can start a frame, so the whole text is
                // discarded, even a trailing partial marker, and false is returned.
                if (index == -1) {
                    Log.i(TAG, "clear as no 55aa: " + bigBuffer.length());
                    bigBuffer.delete(0, bigBuffer.length());
                } else {
                    // Drops everything before the first marker; the header offsets used below
                    // assume the marker now sits at position 0.
                    bigBuffer.delete(0, index);
                    // 20 hex characters make the 10-byte header; with fewer the length field
                    // cannot be read, so the text is kept.
                    if (bigBuffer.length() < 20) {
                        Log.i(TAG, "length < 10");
                    } else {
                        //判断数据完整性
                        String lengthHex = bigBuffer.substring(12, 16);//bytes转十进制
                        // Characters 12-16 are header bytes 6 and 7, read little-endian: the text
                        // 0e00 gives bytes 0x0e, 0x00 and a count of 14.
                        int count = toInt(hexStringToByte(lengthHex));
                        // A length over 400 is treated as a false start: the four marker
                        // characters are removed and the scan recurses, which finds the next 55aa
                        // or clears the buffer.
                        if (count < 0 || count > 400) {
                            bigBuffer.delete(0, 4);
                            Log.i(TAG, "count: " + count);
                            hasCompleteMsg = scanBigBuffer();
                        } else {
                            // A frame is count payload bytes plus 10 header bytes, two characters
                            // each; until that much text is present false is returned and the text
                            // kept.
                            if (bigBuffer.length() < (count + 10) * 2) {
                                Log.i(TAG, "no enough data: " + count + " | " + bigBuffer.length());
                            } else {
                                //console complete order
                                String content = bigBuffer.substring(0, (count + 10) * 2);
                                // Another 55aa inside the candidate frame makes this start
                                // suspect; only its marker is removed and the scan recurses, so
                                // the later marker gets its turn.
                                if (content.lastIndexOf("55aa") > 0) {
                                    bigBuffer.delete(0, 4);
                                    Log.i(TAG, "multi 55aa in content: " + count);
                                    hasCompleteMsg = scanBigBuffer();
                                } else {
                                    hasCompleteMsg = true;
                                    // The frame is cut from the buffer before decoding, so every
                                    // return below, the early ones included, leaves the buffer
                                    // past this frame.
                                    bigBuffer.delete(0, (count + 10) * 2);
                                    System.out.println("扫描到的指令内容:" + content);
                                    byte[] contentByte = hexStringToByte(content);
                                    //get message content after the 10-byte header.
                                    byte[] body = new byte[contentByte.length - 10];
                                    System.arraycopy(contentByte, 10, body, 0, body.length);
                                    // The CRC covers the payload only and is sent little-endian in
                                    // bytes 8-9; the final 0xffff mask drops the sign extension
                                    // that shifting byte 9 brings in.
                                    int realCRC = AppsRunnerBaseConnector.GenerateCRC_CCITT(body, body.length) & 0xffff;
                                    int sendCRC = (((contentByte[8] & 0xff) | ((contentByte[9] << 8))) & 0xffff);
                                    // A frame with a bad CRC is still counted as consumed,
                                    // returning true, so the caller goes on scanning what follows
                                    // it.
                                    if (realCRC != sendCRC) {
                                        Log.i(TAG, "Invalid CRC checksum: should be " + Integer.toHexString(realCRC) + " but get: " + Integer.toHexString(sendCRC));
                                        return true;
                                    }
                                    // ACK
                                    if (contentByte[5] == BLE_LINGO_REMOTE_COMMANDS.BLE_REMOTE_ACKNOWLEDGMENT.getInt()) {
                                        if (isPayloadShorter(contentByte, 2)) {
                                            return true;
                                        }

                                        // Read little-endian, matching how int2byte wrote the id
                                        // into outgoing headers.
                                        int tran = AppsRunnerBaseConnector.this.toInt(new byte[]{contentByte[2], contentByte[3]});

                                        if (bleListener != null) {
                                            // contentByte[11] is the second payload byte. A
                                            // transaction with no recorded type, such as
                                            // selectProgram, is reported with a null type.
                                            bleListener.didResponed(contentByte[11], ackTypeMap.get(tran));
                                        }
                                        Log.i(TAG, "ACK 11 & ackType: " + contentByte[11] + " " + ackTypeMap.get(tran));
                                        // Removing the entry keeps the map from growing with every
                                        // answered command; a repeated ack for the same id then
                                        // gets null.
                                        ackTypeMap.remove(tran);
                                        return true;
                                    }

                                    // 2)users
                                    if (contentByte[4] == BLE_LINGO.BLE_LINGO_GENERAL.getInt()) {

                                        // Get and set user data replies share the 96-byte layout
                                        // byte2UserInfo reads, so the length is checked first. The
                                        // device is acknowledged after the listener has been told.
                                        if (contentByte[5] == BLE_LINGO_GENERAL_COMMANDS.BLE_GET_USER_DATA.getInt() || contentByte[5] == BLE_LINGO_GENERAL_COMMANDS.BLE_SET_USER_DATA.getInt()) {
                                            if (isPayloadShorter(contentByte, 96)) {
                                                return true;
                                            }
                                            try {
                                                UserInfo userInfo = byte2UserInfo(contentByte);
                                                System.out.println("用户信息：" + userInfo.toString());
                                                if (bleListener != null) {
                                                    bleListener.didGetUserData(userInfo);
                                                }
                                                sendAckToDeivice(contentByte);
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }

                                            // 3)work out report
                                        } else if (contentByte[5] == BLE_LINGO_GENERAL_COMMANDS.BLE_GET_WORKOUT_DATA.getInt()) {
                                            // 88 bytes is exactly what bytesToWorkOutData reads.
                                            // No acknowledgment is sent for this reply.
                                            if (isPayloadShorter(contentByte, 88)) {
                                                return true;
                                            }
                                            try {
                                                WorkOutData workOutData = bytesToWorkOutData(contentByte);
                                                System.out.println("工作参数：" + workOutData.toString());
                                                if (bleListener != null) {
                                                    bleListener.didGetWorkOutData(workOutData);
                                                }
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (contentByte[5] == BLE_LINGO_GENERAL_COMMANDS.BLE_GET_MACHINE_INFO.getInt()) {
                                            // No length check here: bytesToMachineInfo reads 146
                                            // payload bytes, and a shorter frame throws
                                            // ArrayIndexOutOfBoundsException, which this catch
                                            // logs, so the listener is not called.
                                            try {
                                                MachineInfo machineInfo = bytesToMachineInfo(contentByte);
                                                System.out.println("设备信息：" + machineInfo.toString());
                                                if (bleListener != null) {
                                                    bleListener.didGetMachineInfo(machineInfo);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else if (contentByte[5] == BLE_LINGO_GENERAL_COMMANDS.BLE_STOP_WORKOUT.getInt()) {
                                            // A stop carries no fields to parse; only the stopped
                                            // tag is set before the device is acknowledged.
                                            WorkDataStatus workDataStatus = new WorkDataStatus();
                                            workDataStatus.setHeadTag(BLE_WORK_STATUS.BLE_WORK_STATUS_STOPPED.getInt());

                                            if (bleListener != null) {
                                                bleListener.didGetWorkoutDataStatus(workDataStatus);
                                            }
                                            sendAckToDeivice(contentByte);
                                        }

                                        //4)remote
                                    } else if (contentByte[4] == BLE_LINGO.BLE_LINGO_REMOTE.getInt()) {
                                        if (contentByte[5] == BLE_LINGO_REMOTE_COMMANDS.BLE_PAUSE_WORKOUT.getInt()) {
                                            // The payload's first byte, at offset 10, becomes the
                                            // pause tag, so at least one byte is required.
                                            if (isPayloadShorter(contentByte, 1)) {
                                                return true;
                                            }
                                            WorkDataStatus workDataStatus = new WorkDataStatus();
                                            workDataStatus.setHeadTag(BLE_WORK_STATUS.BLE_WORK_STATUS_PAUSED.getInt());
                                            workDataStatus.setPauseTag(contentByte[10]);
                                            if (bleListener != null) {
                                                bleListener.didGetWorkoutDataStatus(workDataStatus);
                                            }
                                            sendAckToDeivice(contentByte);

                                        } else if (contentByte[5] == BLE_LINGO_REMOTE_COMMANDS.BLE_START_WORKOUT.getInt()) {
                                            // 14 bytes is the start-workout layout that
                                            // bytes2WorkDataStatus reads, the same layout
                                            // startWorkOut sends.
                                            if (isPayloadShorter(contentByte, 14)) {
                                                return true;
                                            }
                                            WorkDataStatus workDataStatus = bytes2WorkDataStatus(contentByte);
                                            workDataStatus.setHeadTag(BLE_WORK_STATUS.BLE_WORK_STATUS_STARTED.getInt());
                                            if (bleListener != null) {
                                                bleListener.didGetWorkoutDataStatus(workDataStatus);
                                            }
                                            sendAckToDeivice(contentByte);
                                        } else if (contentByte[5] == BLE_LINGO_REMOTE_COMMANDS.BLE_KEY_PRESS.getInt()) {
                                            if (isPayloadShorter(contentByte, 1)) {
                                                return true;
                                            }
                                            // Only key codes 0x50 and 0x51 reach the listener, as
                                            // 1 and 0; any other code is ignored but still
                                            // acknowledged below.
                                            switch (contentByte[10]) {
                                                case 0x50:
                                                    if (bleListener != null) {
                                                        bleListener.didGetSafeSwitchData(1);
                                                    }
                                                    Log.i(TAG, "didGetSafeSwitchData 1");
                                                    break;
                                                case 0x51:
                                                    if (bleListener != null) {
                                                        bleListener.didGetSafeSwitchData(0);
                                                    }
                                                    Log.i(TAG, "didGetSafeSwitchData 0");
                                                    break;
                                            }
                                            sendAckToDeivice(contentByte);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached from the waiting cases with false, or with the result of a recursive rescan;
            // a dispatched frame that falls through the branches above also ends here with true.
            return hasCompleteMsg;
        }

        // A notification may hold part of a frame, several frames or stray bytes. Its value is
        // appended as hex and scanBigBuffer runs until it reports nothing more to consume, so
        // frames split across notifications are joined and several frames in one are all handled.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.i(TAG, "onCharacteristicChanged");
            if (characteristic != null) {
                Log.i(TAG, "length: " + characteristic.getValue().length);
                byte[] b = characteristic.getValue();
                // Two lowercase characters per byte, matching the lowercase marker that
                // scanBigBuffer searches for.
                buffer.append(bytesToHexString(b));
                Log.i(TAG, "data: " + buffer.toString());
                // The lock keeps the append and the scan loop together, so bigBuffer is never
                // scanned while another append is half done.
                synchronized (bigBuffer) {
                    bigBuffer.append(buffer);
                    buffer.delete(0, buffer.length());
                    while (scanBigBuffer()) ;
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.i(TAG, "onCharacteristicRead");
            byte[] data = characteristic.getValue();
            Log.i(TAG, "onCharacteristicRead:" + Arrays.toString(data));
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Every completed write is reported to the listener with its status, including each
            // segment of a split message, so one command can produce several calls.
            if (bleListener != null) {
                bleListener.didWriteCharacteristic(status);
            }
            Log.i(TAG, "onCharacteristicWrite   status:" + status);
            byte[] data = characteristic.getValue();
            AppsLog.i(TAG, "data:" + Arrays.toString(data));
            boolean needSend = false;
            // The next queued segment is taken whatever the status. This is done under the lock so
            // that a concurrent sendBytesToDevice sees mSendingMsg and the queue change together.
            synchronized (mMsgList) {
                mLastMsg = null;
                if (!mMsgList.isEmpty()) {
                    mLastMsg = mMsgList.get(0);
                    gattCharacteristic.setValue(mLastMsg);

                    mMsgList.remove(0);
                    needSend = true;
                } else {
                    // The queue is empty, so the chain ends and the next sendBytesToDevice writes
                    // its first segment directly.
                    mSendingMsg = false;
                }
            }
            if (needSend) {
                mBluetoothGatt.writeCharacteristic(gattCharacteristic);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i(TAG, "onDescriptorRead");
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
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

    /**
     * Every scan result is passed to the listener unfiltered; nothing is stored here, so choosing
     * a device is up to the listener.
     */
    @SuppressLint("NewApi")
    private LeScanCallback mLeScanCallback = new LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (bleListener != null) {
                bleListener.didFindDevices(device, rssi, scanRecord);
            }
        }
    };


    /**
     * Taken once when the object is built; getDefaultAdapter returns null on a device without
     * Bluetooth.
     */
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Only records whether startScan or stopScan ran last; it is not updated if the platform ends
     * the scan itself.
     */
    public boolean isScaning = false;

    @SuppressWarnings({"deprecation", "unused"})
    @SuppressLint("NewApi")
    protected void startScan() {
        // The current GATT is released and the cached handles dropped before scanning, so a later
        // connect always opens a fresh GATT.
        disConnect(true);
        clearGatt();
        // Uses the older startLeScan API with no filter; the scan runs until stopScan passes the
        // same callback object.
        mBluetoothAdapter.startLeScan(mLeScanCallback);
        isScaning = true;
    }

    @SuppressLint("NewApi")
    protected void stopScan() {
        AppsLog.e(TAG, "stop scan");
        // Must receive the very callback instance that startScan registered, which is why both use
        // the mLeScanCallback field.
        mBluetoothAdapter.stopLeScan(mLeScanCallback);

        isScaning = false;
    }

    /**
     * Connect.
     *
     * @param address the address
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    protected void connect(Context context, String address) {
        Log.i(TAG, "connect: " + address + "; mBluetoothAddr = " + mBluetoothAddr + "; mBluetoothGatt = " + mBluetoothGatt);
        // A new GATT is created unless this object is connected to the same address, compared
        // ignoring case, with a live client; otherwise the existing client is asked to connect
        // again.
        if (!mConnected || !address.equalsIgnoreCase(mBluetoothAddr) || mBluetoothGatt == null) {
            disConnect(true);
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            Log.i(TAG, "connecting device start-->" + address);
            // autoConnect false asks for a direct connection attempt. The client is built with the
            // static applicationContext, not the context argument, and its events go to
            // mGattCallback.
            mBluetoothGatt = device.connectGatt(applicationContext, false, mGattCallback);

        }
        if (mBluetoothGatt != null) {
            synchronized (this) {
                AppsLog.i(TAG, "connect: mBluetoothGatt = " + mBluetoothGatt);
                // The address is recorded only now, after any disConnect above has cleared it
                // through clearGatt.
                mBluetoothAddr = address;
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.connect();
                }
            }
        }
    }

    /**
     * Disconnect.
     */
    @SuppressLint("NewApi")
    protected void disConnect(boolean bForce) {
        Log.i(TAG, "disConnect " + mBluetoothGatt + " " + mBluetoothAddr + mConnected);
        // Pending segments are always dropped, even when the link is left up.
        clearSending();
        // Without force, a client whose link never reached connected keeps its GATT.
        if (bForce || mConnected) {
            if (mBluetoothGatt != null) {
                synchronized (this) {
                    // disconnect and then close release the client; after close no more callbacks
                    // come from this GATT, so the handles are cleared straight after.
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    clearGatt();
                    mConnected = false;
                }
            }
        }
    }

    /**
     * Returns true when discovery was requested, not when it succeeded; the results arrive later
     * in onServicesDiscovered.
     */
    @SuppressLint("NewApi")
    protected boolean discoverServices() {
        System.out.println("discoverServices：" + mBluetoothGatt);
        if (mBluetoothGatt != null) {
            mBluetoothGatt.discoverServices();
            return true;
        }
        return false;
    }

    /**
     * Opens the Gatt service
     *
     * @return the result.
     */
    @SuppressLint("NewApi")
    private int openGattService(String deviceName) {
        // The lookup runs only when a handle is missing; with the GATT and both characteristics
        // set it returns 0 and keeps the current characteristics.
        int result = 0;

        if (mBluetoothGatt == null || gattCharacteristic == null || notifyCharacteristic == null) {
            String UUID_SERVICE = "";
            String UUID_READ = "";
            String UUID_WRITE = "";
            // Prefixes are compared in lower case, so capitals in the advertised name make no
            // difference.
            String s = deviceName.toLowerCase();
            System.out.println("设备名称：" + s);
            if (s.startsWith("wlt2564")) {
                UUID_SERVICE = UUIDSTR_ISSC_PROPRIETARY_SERVICE;
                UUID_WRITE = UUIDSTR_ISSC_TRANS_RX;
                UUID_READ = UUIDSTR_CONNECTION_PARAMETER_CHAR;
            } else if (s.startsWith("afg sport") || s.startsWith("wlt2541") || s.startsWith("horizon")) {
                UUID_SERVICE = UUIDSTR_ISSC_PROPRIETARY_SERVICE2;
                UUID_WRITE = UUIDSTR_ISSC_TRANS_RX2;
                UUID_READ = UUIDSTR_CONNECTION_PARAMETER_CHAR2;
            }

            // A name with none of the known prefixes has no service to look up.
            BluetoothGattService myBluetoothGattService = UUID_SERVICE.isEmpty() ? null : mBluetoothGatt.getService(UUID.fromString(UUID_SERVICE));
            AppsLog.i(TAG, "openGattService: getService: " + myBluetoothGattService);
            if (null == myBluetoothGattService) {
				// 2 is the failure code passed on to didDiscoverService; 0 means the
				// characteristics are ready.
				result = 2;
			} else {
				AppsLog.i(TAG, "myBluetoothGattService: " + myBluetoothGattService.getUuid());
				gattCharacteristic = myBluetoothGattService.getCharacteristic(UUID.fromString(UUID_WRITE));
				notifyCharacteristic = myBluetoothGattService.getCharacteristic(UUID.fromString(UUID_READ));
				AppsLog.i(TAG, "openGattService: gattCharacteristic = " + gattCharacteristic + "; notifyCharacteristic = " + notifyCharacteristic);

				if (null == gattCharacteristic || null == notifyCharacteristic) {
					result = 2;
				} else {
					AppsLog.i(TAG, "mBluetoothGattCharacteristic: " + gattCharacteristic.getUuid());
					AppsLog.i(TAG, "notifyCharacteristic" + notifyCharacteristic.getUuid());
				}
			}
        }
        return result;
    }


    /**
     * Returns true when the message was written or queued, and false for null or empty input or
     * when the immediate write is rejected. At most one segment is written here; the others go to
     * mMsgList behind any segments already waiting, which keeps messages whole and in order.
     */
    @SuppressLint("NewApi")
    private boolean sendBytesToDevice(byte[] bytes) {
        boolean result = false;
        if (null != bytes) {
            // split the message into segments of at most 15 bytes
            List<byte[]> segList = new ArrayList<byte[]>();
            int maxSegLen = 15;
            // Ceiling division: 24 bytes give (24 + 14) / 15 = 2 segments of 15 and 9 bytes; 30
            // bytes give 2 segments of 15, as the remainder is 0.
            int segNum = (bytes.length + maxSegLen - 1) / maxSegLen;
            for (int i = 0; i < segNum; i ++){
                int curSegLen = maxSegLen;
                // Only a last segment with a nonzero remainder is shorter than 15 bytes.
                if ((i == (segNum - 1)) && (0 != (bytes.length % maxSegLen))){
                    curSegLen = (bytes.length % maxSegLen);
                }
                segList.add(Arrays.copyOfRange(bytes, i * maxSegLen, i * maxSegLen + curSegLen));
            }
            Log.i(TAG, "sendBytesToDevice: data =" + bytesToHexString(bytes));
            Log.i(TAG, "sendBytesToDevice: split = " + segList.size() + " : " + segList);
            for (byte[] bs : segList) {
                Log.i(TAG, "sendBytesToDevice: seg = " + bytesToHexString(bs));
            }
            if (segList.isEmpty()){
                Log.e(TAG, "sendBytesToDevice: Empty segs to send");
                return result;
            }
            boolean needSend = false;
            // the remaining segments are written from onCharacteristicWrite
            synchronized (mMsgList) {
                // If a write is already in flight, every segment of this message, the first
                // included, is queued behind earlier messages.
                if (!mSendingMsg){
                    Log.i(TAG, "sendBytesToDevice：" + gattCharacteristic + bytes);
                    // Without a write characteristic nothing is written and the segments stay
                    // queued, yet the method still returns true.
                    if (gattCharacteristic != null) {
                        mLastMsg = segList.remove(0);
                        gattCharacteristic.setValue(mLastMsg);
                        mSendingMsg = true;
                        needSend = true;
                    }
                }
                // When sending now, the first segment has already been removed from segList, so
                // only the rest are queued.
                for (byte[] bs : segList) {
                    mMsgList.add(bs);
                }
            }
            result = true;
            if (needSend){
                // The write starts after leaving the lock, so onCharacteristicWrite, which takes
                // the same lock, is not held up by it.
                result = mBluetoothGatt.writeCharacteristic(gattCharacteristic);
                // a rejected write gets no callback, so the message is dropped and sending freed
                if (!result) {
                    clearSending();
                }
                Log.i(TAG, "sendBytesToDevice immediately");
            } else {
                Log.i(TAG, "sendBytesToDevice next time");
            }
        } else {
            Log.e(TAG, "sendBytesToDevice: Empty bytes to send");
        }
        return result;
    }

    /**
     * Drops every queued segment, those of other messages included, and resets the flag so the
     * next send starts a fresh chain.
     */
    private void clearSending() {
        synchronized (mMsgList) {
            mMsgList.clear();
            mSendingMsg = false;
            mLastMsg = null;
        }
    }

    /**
     * Builds a 12-byte acknowledgment that echoes the received header's sync word, transaction id
     * and lingo and carries the two payload bytes 0x03 and 0x00. Bytes 6-9 are first copied from
     * the received frame and then overwritten with the new length 2 and the CRC of the new
     * payload, both little-endian. The bytes argument must hold at least the 10 header bytes.
     */
    @SuppressLint("NewApi")
    private void sendAckToDeivice(byte[] bytes) {
        byte[] byteTemp = new byte[12];
        for (int i = 0; i < 10; i++) {
            if (i == 5) {      // command byte 0 marks an acknowledgment
                byteTemp[i] = 0x0;
            } else {
                byteTemp[i] = bytes[i];
            }
        }
        byteTemp[10] = 0x3;
        byteTemp[11] = 0x0;

        // CRC over exactly the two payload bytes, matching what scanBigBuffer checks on received
        // frames.
        int confirm = AppsRunnerBaseConnector.GenerateCRC_CCITT(new byte[]{0x3, 0x0}, 2);
        byte[] confirmB = int2byte(confirm, 2);
        byteTemp[8] = confirmB[0];
        byteTemp[9] = confirmB[1];

        byte[] lengthB = int2byte(2, 2);
        byteTemp[6] = lengthB[0];
        byteTemp[7] = lengthB[1];
        sendBytesToDevice(byteTemp);
    }

    /**
     * Starts the treadmill's predefined workout sequence.
     *
     * @param programType    the program type
     * @param workoutTime    the workout time.
     * @param warmUpTime     the warm up time.
     * @param cooldownTime   the cooldown time.
     * @param units          the units type
     * @param speedX10       the speed x10.
     * @param inclineX10     the incline x10 .
     * @param resistance     the resistance.
     */
    @SuppressLint("NewApi")
    public boolean startWorkOut(RProgramType programType, int workoutTime, int warmUpTime, int cooldownTime, RUnitsType units, int speedX10,
                                int inclineX10, int resistance) {
        // Unlike the other commands, this one also checks the GATT client itself before building
        // the frame.
        if (mBluetoothGatt == null) {
            return false;
        }
        if (gattCharacteristic == null) {
            return false;
        }
        // Start workout sequence
        Log.i(TAG, "--------------------startWorkout-----------------"
                + " | t=" + programType + " | wot=" + workoutTime
                + " | wut=" + warmUpTime + " | cdt=" + cooldownTime + " | un=" + units + " | sp=" + speedX10 + " | inc=" + inclineX10 + " | re=" + resistance);
        // The 14-byte payload is program 2, workout time 2, warm-up 2, cool-down 2, units 1, speed
        // 2, incline 2 and resistance 1, the layout bytes2WorkDataStatus reads; the frame is 10 +
        // 14 = 24 bytes.
        byte[] datas = byteToBigByte(14, int2byte(programType.getInt(), 2), int2byte(workoutTime, 2),
                int2byte(warmUpTime, 2), int2byte(cooldownTime, 2), int2byte(units.getInt(), 1),
                int2byte(speedX10, 2), int2byte(inclineX10, 2), int2byte(resistance, 1));
        int confirm = AppsRunnerBaseConnector.GenerateCRC_CCITT(datas, 14);
        // Message.transactionId is a shared static counter incremented while the header is built,
        // so the ackTypeMap entry below is keyed by the id just written into this frame.
        byte[] bytes = byteToBigByte(24,
                int2byte(BleHeader.SyncWord.getInt(), 2), int2byte(++Message.transactionId, 2), int2byte(BLE_LINGO.BLE_LINGO_REMOTE.getInt(), 1),
                int2byte(BLE_LINGO_REMOTE_COMMANDS.BLE_START_WORKOUT.getInt(), 1), int2byte(14, 2), int2byte(confirm, 2),
                datas);
        ackTypeMap.put(Message.transactionId, ACK_TYPE.START_WORK_OUT);
        return sendBytesToDevice(bytes);
    }

    /**
     * Stops the work out completion complete.
     */
    @SuppressLint("NewApi")
    public boolean stopWorkoutCompletion() {
        if (gattCharacteristic != null) {
            Log.i(TAG, "--------------------stopWorkoutCompletion-----------------");
            // A command with no payload sends CRC 0, because GenerateCRC_CCITT returns 0 for a
            // count of 0 without reading its data argument.
            int confirm = AppsRunnerBaseConnector.GenerateCRC_CCITT(null, 0);
            byte[] bytes = byteToBigByte(10,
                    int2byte(BleHeader.SyncWord.getInt(), 2), int2byte(++Message.transactionId, 2), int2byte(BLE_LINGO.BLE_LINGO_GENERAL.getInt(), 1),
                    int2byte(BLE_LINGO_GENERAL_COMMANDS.BLE_STOP_WORKOUT.getInt(), 1), int2byte(0, 2), int2byte(confirm, 2));
            ackTypeMap.put(Message.transactionId, ACK_TYPE.STOP_WORK_OUT);
            return sendBytesToDevice(bytes);
        }
        return false;
    }

    /**
     * get machine info.
     */
    @SuppressLint("NewApi")
    public boolean getMachineInfoCompletion() {
        if (gattCharacteristic != null) {
            Log.i(TAG, "--------------------getMachineInfoCompletion-----------------");
            int confirm = AppsRunnerBaseConnector.GenerateCRC_CCITT(null, 0);
            byte[] bytes = byteToBigByte(10,
                    int2byte(BleHeader.SyncWord.getInt(), 2), int2byte(++Message.transactionId, 2), int2byte(BLE_LINGO.BLE_LINGO_GENERAL.getInt(), 1),
                    int2byte(BLE_LINGO_GENERAL_COMMANDS.BLE_GET_MACHINE_INFO.getInt(), 1), int2byte(0, 2), int2byte(confirm, 2));
            ackTypeMap.put(Message.transactionId, ACK_TYPE.GET_MACHINEINFO);
            return sendBytesToDevice(bytes);
        }
        return false;
    }

    /**
     * Pauses the work out completion.
     *
     * @param mode the mode
     *                  0 or 1, 0 Pause the treadmill, 1 restart the treadmill.
     */
    @SuppressLint("NewApi")
    public boolean pauseWorkoutCompletion(int mode) {
        if (gattCharacteristic != null) {
            Log.i(TAG, "--------------------pauseWorkoutCompletion-----------------");
            int confirm = AppsRunnerBaseConnector.GenerateCRC_CCITT(new byte[]{(byte) mode}, 1);
            byte[] bytes = byteToBigByte(11,
                    int2byte(BleHeader.SyncWord.getInt(), 2), int2byte(++Message.transactionId, 2), int2byte(BLE_LINGO.BLE_LINGO_REMOTE.getInt(), 1),
                    int2byte(BLE_LINGO_REMOTE_COMMANDS.BLE_PAUSE_WORKOUT.getInt(), 1), int2byte(1, 2), int2byte(confirm, 2),
                    int2byte(mode, 1));
            // Mode 0 is recorded as a pause and any other value as a restart; only the low 8 bits
            // of mode go on the wire.
            if (mode == 0) {
				ackTypeMap.put(Message.transactionId, ACK_TYPE.PAUSE_WORKOUT);
			} else {
				ackTypeMap.put(Message.transactionId, ACK_TYPE.RESTART_WORKOUT);
			}
            return sendBytesToDevice(bytes);
        }
        return false;
    }

    /**
     * Select program.
     *
     * @param programType the program type.
     */
    @SuppressLint("NewApi")
    public boolean selectProgram(RProgramType programType) {
        if (gattCharacteristic != null) {
            Log.i(TAG, "--------------------selectProgram-----------------");
            byte[] datas = byteToBigByte(2, int2byte(programType.getInt(), 2));
            int confirm = AppsRunnerBaseConnector.GenerateCRC_CCITT(datas, 2);
            byte[] bytes = byteToBigByte(12,
                    int2byte(BleHeader.SyncWord.getInt(), 2), int2byte(++Message.transactionId, 2), int2byte(BLE_LINGO.BLE_LINGO_REMOTE.getInt(), 1),
                    int2byte(BLE_LINGO_REMOTE_COMMANDS.BLE_SELECT_PROGRAM.getInt(), 1), int2byte(2, 2), int2byte(confirm, 2),
                    datas);
            // No ackTypeMap entry is made, so an acknowledgment for this transaction reaches the
            // listener with a null type.
            return sendBytesToDevice(bytes);
        }
        return false;
    }


    /**
     * Change workout param.
     *
     * @param programType  the program type.
     * @param workoutTime  the workout time.
     * @param warmupTime   the warm up time.
     * @param coolDownTime the cool down time.
     */
    @SuppressLint("NewApi")

    public boolean changeWorkout(RProgramType programType, int workoutTime, int warmupTime, int coolDownTime) {
        if (gattCharacteristic != null) {
            Log.i(TAG, "--------------------changeWorkout-----------------");
            // Four 2-byte little-endian fields make the 8-byte payload and an 18-byte frame.
            byte[] datas = byteToBigByte(8, int2byte(programType.getInt(), 2), int2byte(workoutTime, 2), int2byte(warmupTime, 2),
                    int2byte(coolDownTime, 2));
            int confirm = AppsRunnerBaseConnector.GenerateCRC_CCITT(datas, 8);
            byte[] bytes = byteToBigByte(18,
                    int2byte(BleHeader.SyncWord.getInt(), 2), int2byte(++Message.transactionId, 2), int2byte(BLE_LINGO.BLE_LINGO_REMOTE.getInt(), 1),
                    int2byte(BLE_LINGO_REMOTE_COMMANDS.BLE_CHANGE_WORKOUT.getInt(), 1), int2byte(8, 2), int2byte(confirm, 2),
                    datas);
            ackTypeMap.put(Message.transactionId, ACK_TYPE.CHANGE_WORKOUT);
            return sendBytesToDevice(bytes);
        }
        return false;
    }

    /**
     * Sets the speed x10.
     *
     * @param units    the units type.
     * @param speedX10 the new speed.
     */
    @SuppressLint("NewApi")
    public boolean setSpeed(RUnitsType units, int speedX10) {
        if (gattCharacteristic != null) {
            Log.i(TAG, "--------------------setSpeed-----------------| " + speedX10 + " | " + units);
            // Speed comes before units in the payload, the opposite order to the parameters.
            byte[] datas = byteToBigByte(3, int2byte(speedX10, 2), int2byte(units.getInt(), 1));
            int confirm = AppsRunnerBaseConnector.GenerateCRC_CCITT(datas, 3);
            byte[] bytes = byteToBigByte(13,
                    int2byte(BleHeader.SyncWord.getInt(), 2), int2byte(++Message.transactionId, 2), int2byte(BLE_LINGO.BLE_LINGO_REMOTE.getInt(), 1),
                    int2byte(BLE_LINGO_REMOTE_COMMANDS.BLE_SET_SPEED.getInt(), 1), int2byte(3, 2), int2byte(confirm, 2),
                    datas);
            ackTypeMap.put(Message.transactionId, ACK_TYPE.SET_SPEED);
            return sendBytesToDevice(bytes);
        }
        return false;
    }

    /**
     * Sets the Incline.
     *
     * @param incline the Incline
     * @return true, if successful
     */
    @SuppressLint("NewApi")
    public boolean setIncline(int incline) {
        if (gattCharacteristic != null) {
            Log.i(TAG, "--------------------setIncline-----------------");
            // Sent as two bytes, so an incline outside 0 to 65535 is cut to its low 16 bits.
            byte[] datas = byteToBigByte(2, int2byte(incline, 2));
            int confirm = AppsRunnerBaseConnector.GenerateCRC_CCITT(datas, 2);
            byte[] bytes = byteToBigByte(12,
                    int2byte(BleHeader.SyncWord.getInt(), 2), int2byte(++Message.transactionId, 2), int2byte(BLE_LINGO.BLE_LINGO_REMOTE.getInt(), 1),
                    int2byte(BLE_LINGO_REMOTE_COMMANDS.BLE_SET_INCLINE.getInt(), 1), int2byte(2, 2), int2byte(confirm, 2),
                    datas);
            ackTypeMap.put(Message.transactionId, ACK_TYPE.SET_INCLINE);
            return sendBytesToDevice(bytes);
        }
        return false;
    }

    /**
     * Sets the Resistance.
     *
     * @param resistance the Resistance
     * @return true, if successful
     */
    @SuppressLint("NewApi")
    public boolean setResistance(int resistance) {
        if (gattCharacteristic != null) {
            Log.i(TAG, "--------------------setResistance-----------------" + resistance);
            // Only the low 8 bits of resistance are sent, so 256 goes out as 0.
            byte[] datas = byteToBigByte(1, int2byte(resistance, 1));
            int confirm = AppsRunnerBaseConnector.GenerateCRC_CCITT(datas, 1);
            byte[] bytes = byteToBigByte(11,
                    int2byte(BleHeader.SyncWord.getInt(), 2), int2byte(++Message.transactionId, 2), int2byte(BLE_LINGO.BLE_LINGO_REMOTE.getInt(), 1),
                    int2byte(BLE_LINGO_REMOTE_COMMANDS.BLE_SET_RESISTANCE.getInt(), 1), int2byte(1, 2), int2byte(confirm, 2),
                    datas);
            ackTypeMap.put(Message.transactionId, ACK_TYPE.SET_RESISTANCE);
            return sendBytesToDevice(bytes);
        }
        return false;
    }

    /**
     * Sets the defaults.
     */
    @SuppressLint("NewApi")
    public boolean setDefaults(int maxWorkoutTime, int defaultWorkoutTime, int defaultAge, int defaultWeight10X,
                               int defaultWarmUpTime, int defaultCoolDownTime, int pauseTime, RGenderType defaultGender,
                               int volume, int brightness, int defaultTargetHeartRate, int defaultConstantWatts,
                               RSwitch powerSaveMode, RSwitch demoMode, RLanguageType languageId,
                               RUnitsType units, int maxMPH10X, int minMPH10X, int maxKPH10X, int minKPH10X, int maxincline10x,
                               int minincline10x, RTimeFormat timeFormat, int lubeBeltMiles10X, int autoLogin) {
        // Payload is 41 bytes; the field sizes listed sum to that. lubeBeltMiles10X is the only
        // 4-byte field.
        if (gattCharacteristic != null) {
            Log.i(TAG, "--------------------setDefaults-----------------");
            // byteToBigByte throws if the field sizes add up to more than 41 and zero-fills the
            // tail if they add up to less.
            byte[] datas = byteToBigByte(41, int2byte(maxWorkoutTime, 2), int2byte(defaultWorkoutTime, 2), int2byte(defaultAge, 1), int2byte(defaultWeight10X, 2),
                    int2byte(defaultWarmUpTime, 2), int2byte(defaultCoolDownTime, 2), int2byte(pauseTime, 2), int2byte(defaultGender.getInt(), 1),
                    int2byte(volume, 1), int2byte(brightness, 1), int2byte(defaultTargetHeartRate, 1), int2byte(defaultConstantWatts, 2),
                    int2byte(powerSaveMode.getInt(), 1), int2byte(demoMode.getInt(), 1), int2byte(languageId.getInt(), 1),
                    int2byte(units.getInt(), 1), int2byte(maxMPH10X, 2), int2byte(minMPH10X, 2), int2byte(maxKPH10X, 2),
                    int2byte(minKPH10X, 2), int2byte(maxincline10x, 2), int2byte(minincline10x, 2),
                    int2byte(timeFormat.getInt(), 1), int2byte(lubeBeltMiles10X, 4), int2byte(autoLogin, 1));
            int confirm = AppsRunnerBaseConnector.GenerateCRC_CCITT(datas, 41);
            // Uses the system-settings lingo and command set rather than the general or remote
            // ones.
            byte[] bytes = byteToBigByte(51,
                    int2byte(BleHeader.SyncWord.getInt(), 2), int2byte(++Message.transactionId, 2), int2byte(BLE_LINGO.BLE_LINGO_SYSTEM_SETTINGS.getInt(), 1),
                    int2byte(BLE_LINGO_SETTINGS_COMMANDS.BLE_SETTINGS_SET_DEFAULTS.getInt(), 1), int2byte(41, 2), int2byte(confirm, 2),
                    datas);
            ackTypeMap.put(Message.transactionId, ACK_TYPE.SET_DEFAULTS);
            return sendBytesToDevice(bytes);

        }
        return false;
    }

    /**
     * acquire work out data completion.
     */
    @SuppressLint("NewApi")
    public boolean getWorkoutDataCompletion() {
        if (gattCharacteristic != null) {
            Log.i(TAG, "--------------------getWorkoutDataCompletion-----------------");
            int confirm = AppsRunnerBaseConnector.GenerateCRC_CCITT(null, 0);
            byte[] bytes = byteToBigByte(10,
                    int2byte(BleHeader.SyncWord.getInt(), 2), int2byte(++Message.transactionId, 2), int2byte(BLE_LINGO.BLE_LINGO_GENERAL.getInt(), 1),
                    int2byte(BLE_LINGO_GENERAL_COMMANDS.BLE_GET_WORKOUT_DATA.getInt(), 1), int2byte(0, 2), int2byte(confirm, 2));
            Log.i(TAG, bytesToHexString(bytes));
            Log.i(TAG, "getWorkoutDataCompletion: len = " + bytes.length);
            ackTypeMap.put(Message.transactionId, ACK_TYPE.GET_WORKOUT_DATA);
            return sendBytesToDevice(bytes);
        }
        return false;
    }


    /**
     * Sends the user data to the device.
     *
     * @param userInfo the user info
     * @return true, if successful
     */
    @SuppressLint("NewApi")
    public boolean setUserData(UserInfo userInfo) {
        // The xID and user name must be non-null, because a null there throws out of this method;
        // a null passcode is caught below and gives false.
        if (gattCharacteristic == null) {
            return false;
        }
        Log.i(TAG,
                "--------------------setUserData-----------------userInfo.getUserName() = " + userInfo.getUserName());
        String xID = userInfo.getxID();
        String username = userInfo.getUserName();
        byte[] xIds = new byte[14];
        byte[] usernames = new byte[65];

        try {
            // The xID becomes exactly 14 ASCII bytes: longer IDs are cut and shorter ones padded
            // with zeros.
            byte[] xIDbytes = xID.getBytes("ASCII");
            byte[] usernamebytes = username.getBytes(Charsets.UTF_8);
            for (int i = 0; i < xIds.length; i++) {
                if (i < xIDbytes.length) {
                    xIds[i] = xIDbytes[i];
                } else {
                    xIds[i] = 0x00;
                }
            }

            // At most 65 UTF-8 bytes of the name are copied; the rest of the field keeps the zeros
            // it was allocated with, which byte2UserInfo uses as the end marker.
            for (int i = 0, length = Math.min(usernamebytes.length, usernames.length); i < length; i++) {

                if (i < usernamebytes.length) {
                    usernames[i] = usernamebytes[i];
                } else {
                    usernames[i] = 0x00;
                }

            }

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {

            // The fields total 92 bytes plus the passcode, so a 4-byte passcode fills the 96-byte
            // payload exactly, matching the 4 bytes byte2UserInfo reads. A longer passcode makes
            // byteToBigByte throw and the method return false; a shorter one leaves zeros at the
            // end.
            byte[] datas = byteToBigByte(96, int2byte(userInfo.getUserId(), 1), xIds,
                    userInfo.getPasscode().getBytes("ASCII"),
                    int2byte(userInfo.getGender(), 1), int2byte(userInfo.getUserWeightX10(), 2),
                    int2byte(userInfo.getAge(), 1), int2byte(userInfo.getBirthYear(), 2),
                    int2byte(userInfo.getBirthMonth(), 1), int2byte(userInfo.getBirthDay(), 1),
                    int2byte(userInfo.getUserLanguageId(), 1),
                    int2byte(userInfo.getDesiredDisplayUnits(), 1), usernames,
                    int2byte(userInfo.getAcceptedTerms(), 1), int2byte(userInfo.getShareWorkoutData(), 1));

            int confirm = AppsRunnerBaseConnector.GenerateCRC_CCITT(datas, 96);
            byte[] bytes = byteToBigByte(106,
                    int2byte(BleHeader.SyncWord.getInt(), 2), int2byte(++Message.transactionId, 2),
                    int2byte(BLE_LINGO.BLE_LINGO_GENERAL.getInt(), 1),
                    int2byte(BLE_LINGO_GENERAL_COMMANDS.BLE_SET_USER_DATA.getInt(), 1), int2byte(96, 2),
                    int2byte(confirm, 2),
                    datas);
            System.out.println(bytesToHexString(bytes));
            System.out.println(Arrays.toString(bytes));
            ackTypeMap.put(Message.transactionId, ACK_TYPE.SET_USER_DATA);
            // The 106-byte frame goes out in two calls of 90 and 16 bytes, which sendBytesToDevice
            // cuts into 6 and 2 segments (15 and 1); the second call normally queues behind the
            // first. The ack type was registered before either call, so it stays in the map even
            // if sending fails.
            if (sendBytesToDevice(Arrays.copyOfRange(bytes, 0, 90))) {
                if (sendBytesToDevice(Arrays.copyOfRange(bytes, 90, bytes.length))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requests the data of a user from the device.
     *
     * @param userId the user id
     * @return true, if successful
     */
    @SuppressLint("NewApi")
    public boolean getUserData(int userId) {
        if (gattCharacteristic == null) {
            return false;
        }
        Log.i(TAG, "--------------------getUserData-----------------");
        try {
            // The 1-byte payload is the user id; the reply comes back through the user-data branch
            // of scanBigBuffer and then to didGetUserData.
            byte[] datas = int2byte(userId, 1);
            int confirm = AppsRunnerBaseConnector.GenerateCRC_CCITT(datas, 1);
            byte[] bytes = byteToBigByte(11,
                    int2byte(BleHeader.SyncWord.getInt(), 2), int2byte(++Message.transactionId, 2),
                    int2byte(BLE_LINGO.BLE_LINGO_GENERAL.getInt(), 1),
                    int2byte(BLE_LINGO_GENERAL_COMMANDS.BLE_GET_USER_DATA.getInt(), 1), int2byte(1, 2),
                    int2byte(confirm, 2),
                    datas);

            ackTypeMap.put(Message.transactionId, ACK_TYPE.GET_USER_DATA);
            return sendBytesToDevice(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Table-driven 16-bit CRC over the first count bytes, starting from 0xFFFF. Each step moves
     * the CRC's low byte up and XORs in the table entry indexed by the old high byte XOR the data
     * byte. A count of 0 returns 0 without touching data, so null is accepted then. Callers keep
     * the low 16 bits through int2byte or a 0xffff mask.
     */
    public static int GenerateCRC_CCITT(byte[] data, int count) {
        int crc = 0xFFFF;
        if (count == 0)
            crc = 0;
        else {
            for (int i = 0; i < count; i++) {
                crc = ((crc << 8) & 0xFF00) ^ Message.CRC_TABLE[((crc & 0xFF00) >> 8) ^ ((data[i]) & 0xFF) & 0xFF];
            }
        }
        return crc;
    }

    /**
     * Joins the arrays in order into a new array of the given length; a shorter total leaves
     * trailing zeros and a longer one throws ArrayIndexOutOfBoundsException, so the length
     * argument also acts as a size check on each frame.
     */
    private byte[] byteToBigByte(int length, byte[]... b) {

        byte[] values = new byte[length];
        int index = 0;

        for (byte[] vs : b) {
            for (byte v : vs) {
                values[index] = v;
                index++;
            }
        }
        return values;
    }

    /**
     * 将整数转化为小端字节数组
     *
     * @param res
     * @param length:如果只有一个字节（例如命令）传int1，length=1；如果有两个字节（例如长度）传int2，length=2
     * @return
     */
    private byte[] int2byte(int res, int length) {

        byte[] targets = new byte[length];

        // Example: res 0x1234 with length 2 gives {0x34, 0x12}, and with length 1 only {0x34}; the
        // length must be at least 1, since index 0 is always written.
        targets[0] = (byte) (res & 0xff);// 最低位
        for (int i = 1; i < length; i++) {
            targets[i] = (byte) ((res >> (8 * i)) & 0xff);// 更高位
        }
        return targets;
    }

    /**
     * Two lowercase digits per byte, zero-padded: {0x05, 0xaa} gives 05aa. Null or empty input
     * returns null, not an empty string.
     */
    public  String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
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
     * Characters that are not hex digits are skipped and the remaining digits pair into bytes; an
     * odd last digit becomes the high nibble of a final byte, so 55a gives {0x55, 0xa0}. The
     * result is trimmed to the bytes actually produced.
     */
    public  byte[] hexStringToByte(String s)
    {
        // A fixed locale keeps A to F mapping onto the lowercase digit table whatever the device's
        // default locale.
        s = s.toLowerCase(Locale.ENGLISH);
        byte[] b = new byte[(s.length() + 1) / 2];
        int j = 0;
        int nibble = -1;
        String hexits = "0123456789abcdef";
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int h = hexits.indexOf(c);
            if (h >= 0) {
                if (nibble < 0) {
                    nibble = h;
                } else {
                    b[j++] = (byte) ((nibble << 4) + h);
                    nibble = -1;
                }
            }
        }
        if (nibble >= 0) {
            b[j++] = (byte) (nibble << 4);
        }
        if (j < b.length) {
            byte[] trimmedByteArray = new byte[j];
            System.arraycopy(b, 0, trimmedByteArray, 0, j);
            b = trimmedByteArray;
        }
        return b;
    }

    /**
     * Reads the 88-byte payload from offset 10: a 36-byte ASCII external user id, three
     * single-byte fields, 22 two-byte fields ending with setN, then next speed 2, next resistance
     * 1 and total time 2, which makes 36 + 3 + 44 + 2 + 1 + 2 = 88. Multi-byte fields are unsigned
     * little-endian through toInt.
     */
    private WorkOutData bytesToWorkOutData(byte[] bytes) throws UnsupportedEncodingException {
        WorkOutData workOutData = new WorkOutData();
        int index = 10;

        byte[] externalUserID = new byte[36];
        for (int i = 0, ilength = externalUserID.length; i < ilength; i++, index++) {
            externalUserID[i] = bytes[index];
        }
        // Any zero padding in the 36 bytes stays in the String as NUL characters.
        workOutData.setUserExternalId(new String(externalUserID, "ASCII"));
        workOutData.setProgramType(bytes[index++] & 0xff);
        workOutData.setWorkoutState(bytes[index++] & 0xff);
        workOutData.setWorkoutStage(bytes[index++] & 0xff);

        // Java evaluates array initializer elements left to right, so the first index++ reads the
        // low byte and the second the high byte.
        workOutData.setStageTime(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workOutData.setWorkoutTime(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workOutData.setWarmUpTime(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workOutData.setCoolDownTime(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workOutData.setTimeInState(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workOutData.setTimeInStage(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workOutData.setMPH(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workOutData.setIncline(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workOutData.setAveragePace(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workOutData.setTotalCalories(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workOutData.setCaloriesPerHour(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workOutData.setMets(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workOutData.setWatts(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workOutData.setMiles(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workOutData.setHeartRate(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workOutData.setAverageHeartRate(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workOutData.setRPM(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workOutData.setProgramLevel(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workOutData.setResistanceLevel(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workOutData.setTargetHeartRate(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workOutData.setTargetWatts(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workOutData.setN(toInt(new byte[]{bytes[index++], bytes[index++]}));

        workOutData.setNextSpeed(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workOutData.setNextResistance(bytes[index++] & 0xff);
        workOutData.setTotalTime(toInt(new byte[]{bytes[index++], bytes[index++]}));
        return workOutData;
    }

    /**
     * Reads a fixed 146-byte payload from offset 10 and checks no length itself. The strings are
     * fixed-width ASCII of 15, 15 and 36 bytes and keep any padding.
     */
    private MachineInfo bytesToMachineInfo(byte[] bytes) throws UnsupportedEncodingException {
        MachineInfo machineInfo = new MachineInfo();
        int index = 10;
        machineInfo.setBrand(bytes[index++] & 0xff);
        machineInfo.setMachineType(bytes[index++] & 0xff);
        machineInfo.setModelType(bytes[index++] & 0xff);
        machineInfo.setDriveType(bytes[index++] & 0xff);
        machineInfo.setCSAFEManufacture(bytes[index++] & 0xff);
        machineInfo.setCSAFEId(bytes[index++] & 0xff);
        machineInfo.setCSAFEModelId(bytes[index++] & 0xff);

        byte[] serialNum = new byte[15];
        for (int i = 0, len = serialNum.length; i < len; i++, index++) {
            serialNum[i] = bytes[index];
        }
        machineInfo.setSerialNumber(new String(serialNum, "ASCII"));
        serialNum = new byte[15];
        for (int i = 0, len = serialNum.length; i < len; i++, index++) {
            serialNum[i] = bytes[index];
        }
        machineInfo.setFrameSerialNumber(new String(serialNum, "ASCII"));

        serialNum = new byte[36];
        for (int i = 0, len = serialNum.length; i < len; i++, index++) {
            serialNum[i] = bytes[index];
        }
        machineInfo.setMachineIdentification(new String(serialNum, "ASCII"));
        machineInfo.setClubId(toInt(new byte[]{bytes[index++], bytes[index++]}));
        machineInfo.setMinMPH(toInt(new byte[]{bytes[index++], bytes[index++]}));
        machineInfo.setMaxMPH(toInt(new byte[]{bytes[index++], bytes[index++]}));
        machineInfo.setMinKPH(toInt(new byte[]{bytes[index++], bytes[index++]}));
        machineInfo.setMaxKPH(toInt(new byte[]{bytes[index++], bytes[index++]}));
        machineInfo.setMinIncline(toInt(new byte[]{bytes[index++], bytes[index++]}));
        machineInfo.setMaxIncline(toInt(new byte[]{bytes[index++], bytes[index++]}));
        machineInfo.setMinResistanceLevel(toInt(new byte[]{bytes[index++], bytes[index++]}));
        machineInfo.setMaxResistanceLevel(toInt(new byte[]{bytes[index++], bytes[index++]}));
        // Four-byte values go through toInt, so a top byte of 0x80 or more yields a negative int.
        machineInfo.setAccumulatedDistanceInMiles(toInt(new byte[]{bytes[index++], bytes[index++], bytes[index++], bytes[index++]}));
        machineInfo.setAccumulatedTime(toInt(new byte[]{bytes[index++], bytes[index++], bytes[index++], bytes[index++]}));
        machineInfo.setSoftwareVersion(toInt(new byte[]{bytes[index++], bytes[index++], bytes[index++], bytes[index++]}));
        machineInfo.setDAPIAPIVersion(toInt(new byte[]{bytes[index++], bytes[index++]}));
        machineInfo.setWiFiProtocolVersion(toInt(new byte[]{bytes[index++], bytes[index++]}));
        machineInfo.setWiFiUARTVersion(toInt(new byte[]{bytes[index++], bytes[index++]}));
        machineInfo.setBluetoothProtocolVersion(toInt(new byte[]{bytes[index++], bytes[index++]}));
        machineInfo.setBluetoothUARTVersion(toInt(new byte[]{bytes[index++], bytes[index++]}));
        machineInfo.setLCBVendor(bytes[index++] & 0xff);
        machineInfo.setLCBVersion(toInt(new byte[]{bytes[index++], bytes[index++]}));
        machineInfo.setOSVersion(toInt(new byte[]{bytes[index++], bytes[index++]}));
        machineInfo.setMaxUsers(bytes[index++] & 0xff);

        // The MAC and IP fields are each read as a 6-byte little-endian number and stored as its
        // decimal digits, not in colon or dotted form.
        String macString = String.valueOf(toLong(new byte[]{bytes[index++], bytes[index++], bytes[index++], bytes[index++], bytes[index++], bytes[index++]}));
        machineInfo.setMACAddress(new StringBuilder(macString).toString());
        String ipString = String.valueOf(toLong(new byte[]{bytes[index++], bytes[index++], bytes[index++], bytes[index++], bytes[index++], bytes[index++]}));
        machineInfo.setIPAddress(new StringBuilder(ipString).toString());

        machineInfo.setSecuritySwitch(bytes[index++] & 0xff);
        machineInfo.setRunStatus(bytes[index++] & 0xff);
        machineInfo.setServiceCode(toInt(new byte[]{bytes[index++], bytes[index++]}));
        machineInfo.setMotorTemperature(toInt(new byte[]{bytes[index++], bytes[index++]}));
        machineInfo.setBusCurrent(toInt(new byte[]{bytes[index++], bytes[index++]}));
        machineInfo.setBusVoltage(toInt(new byte[]{bytes[index++], bytes[index++]}));
        machineInfo.setLubeBeltMiles(toInt(new byte[]{bytes[index++], bytes[index++], bytes[index++], bytes[index++]}));
        machineInfo.setAutoLogin(bytes[index++] & 0xff);
        return machineInfo;
    }

    /**
     * Reads the 96-byte layout that setUserData writes, starting at offset 10: id 1, xID 14,
     * passcode 4, gender 1, weight 2, age 1, birth year 2, month 1, day 1, language 1, units 1,
     * name 65, then two 1-byte flags.
     */
    private UserInfo byte2UserInfo(byte[] bytes) throws UnsupportedEncodingException {
        UserInfo userInfo = new UserInfo();
        int index = 10;
        userInfo.setUserId(bytes[index++] & 0xFF);
        byte[] xID = new byte[14];
        for (int i = 0, ilength = xID.length; i < ilength; i++, index++) {
            xID[i] = bytes[index];
        }
        userInfo.setxID(new String(xID, "ASCII"));
        byte[] passcode = new byte[4];
        for (int i = 0, ilength = passcode.length; i < ilength; i++, index++) {
            passcode[i] = bytes[index];
        }
        userInfo.setPasscode(new String(passcode, "ASCII"));
        userInfo.setGender(bytes[index++] & 0xff);
        userInfo.setUserWeightX10(toInt(new byte[]{bytes[index++], bytes[index++]}));
        userInfo.setAge(bytes[index++] & 0xff);
        userInfo.setBirthYear(toInt(new byte[]{bytes[index++], bytes[index++]}));
        userInfo.setBirthMonth(bytes[index++] & 0xff);
        userInfo.setBirthDay(bytes[index++] & 0xff);
        userInfo.setUserLanguageId(bytes[index++] & 0xff);
        userInfo.setDesiredDisplayUnits(bytes[index++] & 0xff);
        // the user name field is fixed-size and zero-terminated
        byte[] userInfos = new byte[65];
        // The index moves past the full 65-byte field wherever the name ended, so the two flags
        // are always read at fixed offsets.
        int nextIndex = index + userInfos.length;
        int i = 0;
        // Stops at the first zero or after 65 bytes, so a name that fills the field has no end
        // marker and is read whole.
        while (i < userInfos.length && bytes[index + i] != 0x00) {
            i++;
        }
        userInfo.setUserName(new String(Arrays.copyOfRange(bytes, index, index + i), "utf-8"));
        index = nextIndex;

        userInfo.setAcceptedTerms(bytes[index++] & 0xff);
        userInfo.setShareWorkoutData(bytes[index++] & 0xff);

        return userInfo;
    }

    // parses the payload of a start workout message
    private WorkDataStatus bytes2WorkDataStatus(byte[] bytes) {
        // Field order and sizes mirror the payload startWorkOut builds; the caller checks the
        // 14-byte length before this runs.
        WorkDataStatus workDataStatus = new WorkDataStatus();
        int index = 10;
        workDataStatus.setHeadTag(BLE_WORK_STATUS.BLE_WORK_STATUS_STARTED.getInt());
        workDataStatus.setProgramType(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workDataStatus.setWorkoutTime(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workDataStatus.setWarmUpTime(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workDataStatus.setCoolDownTime(toInt(new byte[]{bytes[index++], bytes[index++]}));

        workDataStatus.setUnits(bytes[index++] & 0xff);
        workDataStatus.setStartSpeedX10(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workDataStatus.setStartInclineX10(toInt(new byte[]{bytes[index++], bytes[index++]}));
        workDataStatus.setStartResistance(toInt(new byte[]{bytes[index++]}));

        return workDataStatus;
    }

    /**
     * Compares the bytes after the 10-byte header with the minimum a parser will read. True means
     * the frame is skipped, and the caller then returns true so scanning goes on.
     */
    private boolean isPayloadShorter(byte[] message, int length) {
        if (message.length - 10 < length) {
            Log.i(TAG, "payload too short: " + (message.length - 10) + " < " + length);
            return true;
        }
        return false;
    }

    /**
     * Unsigned little-endian: {0x0e, 0x00} gives 14 and {0x34, 0x12} gives 0x1234. With four bytes
     * the sum can pass Integer.MAX_VALUE and wrap to a negative value.
     */
    private int toInt(byte[] bytes) {
        int sum = 0;
        for (int i = 0; i < bytes.length; i++) {
            sum += ((bytes[i] & 0xff) << (8 * i));
        }
        return sum;
    }

    /**
     * Works like toInt but widens each byte to long before shifting, so the six bytes used for the
     * MAC and IP fields give a non-negative value.
     */
    private long toLong(byte[] bytes) {
        long sum = 0;
        for (int i = 0; i < bytes.length; i++) {
            sum += ((long) (bytes[i] & 0xff) << (8 * i));
        }
        return sum;
    }

}
