/*
 * Bound Android service that owns one BLE GATT connection and reports its state and incoming data
 * as broadcast Intents. A client binds, gets the service through LocalBinder, calls initialize to
 * obtain the adapter, then connect. The GATT callback broadcasts connection, service discovery and
 * characteristic changes, and the client enables notifications with setCharacteristicNotification
 * once services are discovered. mBluetoothGatt is the single shared connection: connect replaces
 * it, close releases it, and unbinding always calls close.
 */
package com.britelin.minicooker.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

/**
 * <p>Description: 蓝牙BLE连接服务，连接状态与收到的数据以广播发出</p>
 */
public class BluetoothLeService extends Service {
    /**
     * Actions that receivers register for; only ACTION_DATA_AVAILABLE intents carry bytes, under
     * EXTRA_DATA, and the other three carry no extra.
     */
    public final static String ACTION_GATT_CONNECTED = "com.hc_ble.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.hc_ble.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.hc_ble.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.hc_ble.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.hc_ble.bluetooth.le.EXTRA_DATA";
    // 通知开关描述符
    static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;
    private final IBinder mBinder = new LocalBinder();

    /**
     * Every callback here only turns a GATT event into a broadcast; none of them changes the
     * service's fields.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED, null);
                // Discovery starts right after connecting, so on success
                // ACTION_GATT_SERVICES_DISCOVERED follows ACTION_GATT_CONNECTED.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcastUpdate(ACTION_GATT_DISCONNECTED, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, null);
            } else {
                // A failed discovery is only logged and sends no broadcast, so a listener waiting
                // for discovery hears nothing.
                Log.w("BluetoothLeService", "onServicesDiscovered " + status);
            }
        }

        // Two overloads: the older one reads the value from the characteristic, the newer one
        // receives it as a separate array; both send the same action.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            broadcastUpdate(ACTION_DATA_AVAILABLE, value);
        }
    };

    /**
     * Bytes are attached only when present, so getByteArrayExtra(EXTRA_DATA) returns null for the
     * state broadcasts.
     */
    private void broadcastUpdate(String action, byte[] data) {
        Intent intent = new Intent(action);
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        sendBroadcast(intent);
    }

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    /**
     * 初始化蓝牙适配器，不可用时返回false
     */
    public boolean initialize(String address) {
        // The address is stored before any check, so it is kept even when this returns false.
        mBluetoothDeviceAddress = address;
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }
        // The adapter is fetched again on every call; null here means the device has no Bluetooth
        // adapter.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * 连接设备的GATT服务，结果由广播通知
     */
    public boolean connect(String address) {
        // initialize must have succeeded first, else the adapter is null and this returns false.
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // Reconnecting to the same address closes the old GATT before a new one replaces it.
        if (mBluetoothGatt != null && address.equals(mBluetoothDeviceAddress)) {
            mBluetoothGatt.close();
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // autoConnect false makes one direct attempt; true here only means the attempt began, and
        // the outcome arrives through the callback broadcasts.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        return mBluetoothGatt != null;
    }

    public BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    /**
     * 开关特征值通知（同时写入描述符，否则设备不会推送数据）
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Does nothing until connect has set a GATT.
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        // A characteristic without this descriptor gets only the local setting changed.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            // writeDescriptor is asynchronous and its return value is not checked here.
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public void close() {
        // Nulling the field turns a second close into a no-op and makes
        // setCharacteristicNotification return early until the next connect.
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }
}
