/*
 * Finds a Bluetooth LE device by name, binds BluetoothLeService to connect to it, and passes the
 * link's events to subclass hooks. Results from classic discovery and from the LE scan both go
 * through bluetoothReceiver. It accepts the first device whose name equals DEVICE_NAME and whose
 * address is not in mDeviceAddressFilterSet, stops both scans and binds the service. When the
 * service reports discovered services, mGattUpdateReceiver enables notifications on the
 * characteristic and calls connectionAfter, plus startUpdate in batch mode, while incoming bytes
 * go to onReceiverData. Status reaches subclasses only as numeric handleMessage codes, and no
 * receiver is registered here.
 */
package com.britelin.minicooker.activity.config_activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.britelin.minicooker.service.BluetoothLeService;
import com.britelin.minicooker.util.XmjsTools;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * <p>Description: 蓝牙操作基类</p>
 */
public abstract class BluetoothBase extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Static, so it is shared by every instance; when true, service discovery also calls
     * startUpdate right after connectionAfter.
     */
    public static boolean batchModel;

    /**
     * Both UUID strings are parsed with UUID.fromString only when services are discovered, and the
     * device must expose both for the lookups there to find anything.
     */
    protected static String SERVICE_UUID = "0000FFE0-0000-1000-8000-00805F9B34FB";
    protected static String CHARACTERISTIC_UUID_TX = "0000ffe1-0000-1000-8000-00805f9b34fb";
    //设备名称
    public String DEVICE_NAME = "HC-08";


    protected final int sendSleep = 25;
    /**
     * Set true when the location permission is already held or later granted, and false when it is
     * denied; nothing in this class reads it.
     */
    boolean permissions = false;
    boolean updateIng = false;

    protected boolean connectionStatus = false;

    /**
     * Addresses to skip when scanning; bluetoothReceiver calls contains on it without a null
     * check, so it must be assigned before any device with a matching name shows up.
     */
    protected Set<String> mDeviceAddressFilterSet;

    BluetoothAdapter mBluetoothAdapter;
    /**
     * One-way latch, set by the first accepted device: it blocks later matches and ends the
     * countdown thread in showProgressDialog; nothing here sets it back to false.
     */
    boolean isFindDevice;
    //提示框
    ProgressDialog progressDialog = null;


    /**
     * Placeholder until onServiceConnected swaps in the instance returned by the bound service's
     * binder.
     */
    BluetoothLeService mBluetoothLeService = new BluetoothLeService();
    String mDeviceAddress;
    BluetoothGattService service;
    BluetoothGattCharacteristic characteristic;


    ServiceConnection bluetoothServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // initialize and connect both use mDeviceAddress, which bluetoothReceiver stores
            // before it binds; a failed initialize ends the activity.
            if (!mBluetoothLeService.initialize(mDeviceAddress)) {
                finish();
            }
            // A failed connect sends code 2, the same code used for a GATT disconnect and for the
            // countdown timing out.
            if (mBluetoothLeService.connect(mDeviceAddress)) {
                Log.e("address", mDeviceAddress);
            } else {
                Log.e("address", "连接失败！");
                handleMessage(2);
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
            handleMessage(1);
        }
    };

    //定义一个BroadcastReceiver来获得搜索蓝牙的结果
    public BroadcastReceiver mReceiverFind = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // If the intent carries no device the extra is null, which bluetoothReceiver ignores.
            BluetoothDevice device = arg1.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            bluetoothReceiver(device);
        }
    };

    /**
     * This same callback object is passed to stopLeScan in bluetoothReceiver, because a scan is
     * stopped by the callback it was started with.
     */
    BluetoothAdapter.LeScanCallback startLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            bluetoothReceiver(device);
        }
    };

    BluetoothAdapter.LeScanCallback stopLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

        }
    };

    protected final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        /*接收由BluetoothLeService广播发送的消息*/
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // These action strings must match the ones BluetoothLeService broadcasts, or the
            // events are silently dropped.
            if ("com.hc_ble.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                Log.w("TAG", "Gatt连接成功");
            } else if ("com.hc_ble.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.w("TAG", "Gatt连接失败！");
                handleMessage(2);
            } else if ("com.hc_ble.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                BluetoothGatt mBluetoothGatt = mBluetoothLeService.getBluetoothGatt();
                // The service and characteristic are kept in fields so other code in the activity
                // uses the same characteristic for the link.
                service = mBluetoothGatt.getService(UUID.fromString(SERVICE_UUID));
                characteristic = service.getCharacteristic(UUID.fromString(CHARACTERISTIC_UUID_TX));
                Log.w("TAG", "找到service" + service.getUuid().toString());
                Log.w("TAG", "找到characteristic" + characteristic.getUuid().toString());
                // Notifications are enabled before the subclass hooks run, so replies to anything
                // sent from connectionAfter or startUpdate arrive as DATA_AVAILABLE broadcasts.
                mBluetoothLeService.setCharacteristicNotification(characteristic, true);
                handleMessage(0);

                // Both branches call connectionAfter; batch mode only adds startUpdate after it.
                if(batchModel) {
                    connectionAfter();
                    startUpdate();
                }else{
                    connectionAfter();
                }
            } else if ("com.hc_ble.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                // The array is passed on as is, so it is null if the broadcast had no data extra.
                byte[] data= intent.getByteArrayExtra("com.hc_ble.bluetooth.le.EXTRA_DATA");
                onReceiverData(data);
            }
        }
    };


    /**
     * <p>Description: 蓝牙接收数据回调</p>
     *
     * @param data byte[]
     */
    protected abstract void onReceiverData(byte[] data);

    /**
     * <p>Description: 权限检查</p>
     */
    protected void checkPermissions() {
        // Without an adapter the activity ends before any permission or enable request is made.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "设备不支持蓝牙！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        // If the permission is missing it is requested with request code 0; the answer comes back
        // through onRequestPermissionsResult to onPermissionsGranted or onPermissionsDenied.
        if (EasyPermissions.hasPermissions(this, perms)) {
            permissions = true;

        } else {
            EasyPermissions.requestPermissions(this, "请同意开启定位权限！", 0, perms);
        }
        // The enable request is sent whatever the permission outcome, and it also uses request
        // code 0.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent turn_on = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(turn_on, 0);
        }

    }

    /**
     * <p>Description: 蓝牙接收反馈</p>
     *
     * @param device 蓝牙设备信息
     */
    public void bluetoothReceiver(BluetoothDevice device) {
        // Example: devices A and B both have the expected name and A's address is in the filter
        // set; A is only logged, B is accepted, and any later match is ignored because
        // isFindDevice is now true.
        if (!isFindDevice && device != null && device.getName() != null && device.getName().equals(DEVICE_NAME)) {
            if (!mDeviceAddressFilterSet.contains(device.getAddress())) {
                isFindDevice = true;
                handleMessage(4);
                // Both kinds of scan are stopped because a result can arrive from either one.
                mBluetoothAdapter.cancelDiscovery();
                mBluetoothAdapter.stopLeScan(startLeScanCallback);
                Log.w("TAG", "蓝牙已找到:" +
                        device.getName() + "address:" +
                        device.getAddress());
                // The address must be stored before bindService, since onServiceConnected reads
                // it.
                mDeviceAddress = device.getAddress();
                Intent gattServiceIntent = new Intent(BluetoothBase.this, BluetoothLeService.class);
                bindService(gattServiceIntent, bluetoothServiceConnection, BIND_AUTO_CREATE);
            } else {
                Log.w("TAG", "已经升级过的:" +
                        device.getName() + "address:" +
                        device.getAddress());
            }
        }
    }

    /**
     * Codes sent from this class: 0 services discovered, 1 service disconnected, 2 connect
     * failure, GATT disconnect or countdown timeout, 3 countdown tick with a "sleep" bundle, 4
     * device accepted. Codes 2 and 3 can come from the countdown's worker thread, so
     * implementations must not touch views directly.
     */
    public abstract void handleMessage(int what);
    public abstract void handleMessage(int what,Bundle bundle);

    /**
     * <p>Description: 蓝牙连接成功后的操作</p>
     */
    protected abstract void connectionAfter();

    /**
     * <p>Description: 开始发送</p>
     */
    public abstract void startUpdate();

    /**
     * <p>Description: 展示提示框</p>
     */
    public void showProgressDialog() {
        // The dialog is made once and reused, with its title and message reset each time.
        if (progressDialog == null) {
            progressDialog = XmjsTools.showProgressDialog(this, "蓝牙搜索", "正在连接机器。。。。", false);
        } else {
            progressDialog.setTitle("蓝牙搜索");
            progressDialog.setMessage("正在连接机器。。。。");
            progressDialog.show();
        }
        // Counts down from 20 at one second per tick, sending "20" to "1" as the sleep value; if
        // no device has been found after the 20th tick it sends code 2. Each call starts a new
        // thread, so two calls run two countdowns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 20;
                try {
                    while (i > 0) {
                        if (isFindDevice) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("sleep",""+i);
                        handleMessage(3,bundle);
                        Thread.sleep(1000);
                        i--;
                    }
                    handleMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 权限授予回调
     *
     * @param requestCode int
     * @param list        List<String>
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        permissions = true;
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        permissions = false;
    }
}
