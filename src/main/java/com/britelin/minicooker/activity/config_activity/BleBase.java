/*
 * Finds, connects to and listens to a BLE device for subclass screens. startScan runs a 15-second
 * LE scan. The first device whose name equals DEVICE_NAME and whose address is not in
 * mDeviceAddressFilterSet is connected, and the status listener then opens notifications on the
 * fixed service and characteristic. A successful subscription calls connectionAfter, and incoming
 * bytes go to onReceiverData. Progress reaches subclasses through handleMessage: 0 connected, 1
 * disconnected, 2 search timed out, 3 countdown tick with a "sleep" extra, 4 device found.
 * isFindDevice is the state shared by the scan callback and the countdown thread.
 */
package com.britelin.minicooker.activity.config_activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.britelin.minicooker.activity.config_activity.pojo.BluetoothClientImpl;
import com.britelin.minicooker.activity.config_activity.pojo.BluetoothFormulaUpdateHelp;
import com.britelin.minicooker.activity.config_activity.pojo.IBluetoothClient;
import com.britelin.minicooker.util.XmjsTools;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BleBase extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    // 是否批量模式
    public static boolean batchModel = false;

    protected static String SERVICE_UUID = "0000FFE0-0000-1000-8000-00805F9B34FB";
    protected static String CHARACTERISTIC_UUID_TX = "0000ffe1-0000-1000-8000-00805f9b34fb";

    protected BluetoothGatt bluetoothGatt;
    BluetoothAdapter mBluetoothAdapter;

    public String DEVICE_NAME = "HC-08";

    // 发送后的休眠时间
    protected final int sendSleep = 25;


    boolean permissions = false;

    // 是否属于正在升级的设备
    boolean updateIng = false;

    // 设备是否连接
    protected boolean connectionStatus = false;

    // 设备地址
    String mDeviceAddress;
    // 设备地址过滤
    protected Set<String> mDeviceAddressFilterSet;

    ProgressDialog progressDialog = null;

    // 客户端
    public IBluetoothClient mClient;
    BluetoothGattService service;
    BluetoothGattCharacteristic characteristic;

    /**
     * Becomes true on the first accepted device and keeps any later match from connecting; it also
     * ends the countdown thread. This class only ever sets it to true.
     */
    boolean isFindDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mClient = BluetoothClientImpl.getInstance(this);
        // The request must exist before startScan passes it to search. A scan that ends without a
        // match is reported as a timeout only when the 20-second countdown in showProgressDialog
        // runs out.
        request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(15000).build();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // 检查设备上是否支持蓝牙
        if (mBluetoothAdapter == null) {
            // The client and request are already built when a missing adapter ends the screen
            // here.
            Toast.makeText(this, "您的设备不支持蓝牙BLE，将关闭", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

    }

    SearchRequest request;

    protected void startScan() {
        try {
            mClient.search(request, new SearchResponse() {
                @Override
                public void onSearchStarted() {
                    showProgressDialog();
                }

                @Override
                public void onDeviceFounded(SearchResult device) {
                    bluetoothReceiver(device);
                }

                @Override
                public void onSearchStopped() {
                }

                @Override
                public void onSearchCanceled() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts only a device whose name equals DEVICE_NAME exactly, and only while no device has
     * been found yet. mDeviceAddressFilterSet must be set before results arrive, because it is
     * read without a null check.
     */
    public void bluetoothReceiver(SearchResult device) {
        // 找到设备
        if (!isFindDevice && device != null && device.getName() != null && device.getName().equals(DEVICE_NAME)) {

            // A filtered address is skipped without stopping the scan, so the search goes on for
            // another device with the same name.
            if (mDeviceAddressFilterSet.contains(device.getAddress())) {
                Log.w("TAG", "已经升级过的:" + device.getName() + "address:" + device.getAddress());
                return;
            }


            // Set before stopSearch and connect, so the countdown thread and any further results
            // already see the device as taken.
            isFindDevice = true;
            // 关闭搜索提示
            handleMessage(4);
            mClient.stopSearch();
            Log.w("TAG", "蓝牙已找到:" + device.getName() + "address:" + device.getAddress());
            // Stored for openNotify and onDestroy, which both address the device by this value.
            mDeviceAddress = device.getAddress();
            // 执行连接
            connect(mDeviceAddress);

        }
    }

    /**
     * The status listener is registered before connecting so the connected event is not missed.
     * The connect response itself is ignored, and all follow-up work runs from that listener; up
     * to three retries are requested.
     */
    private void connect(String mac) {
        mClient.registerConnectStatusListener(mac, bleConnectStatusListener);
        BleConnectOptions options = new BleConnectOptions.Builder().setConnectRetry(3).build();
        mClient.connect(mac, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
            }
        });
    }

    protected abstract void startUpdate();

    protected abstract void connectionAfter();

    /**
     * 设备状态通知监听
     */

    BleConnectStatusListener bleConnectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            // 16 为已连接，32 为已断开
            if (status == 16) {
                // Set on connect; the disconnect branch leaves it unchanged, so onDestroy still
                // unregisters and disconnects after a drop.
                connectionStatus = true;
                Log.e("Ble", "连接成功");
                handleMessage(0);
                // 打开通知

                openNotify();

            } else if (status == 32) {
                Log.e("BLE", "断开连接");
                handleMessage(1);
            }

        }
    };

    /**
     * 处理消息
     * msg 表示消息种类
     */
    public abstract void handleMessage(int msg);

    /**
     * 用于处理消息时，需要共享的数据
     *
     * @param msg 消息种类
     * @param data 共享的数据
     */
    public abstract void handleMessage(int msg, Bundle data);

    BleNotifyResponse bleNotifyResponse = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            // The raw notification bytes go to the subclass unparsed.
            onReceiverData(value);
        }

        @Override
        public void onResponse(int code) {
            // 0 表示请求成功
            if (code == 0) {
                Log.e("BLE", "打开通知成功！");
                // Only a successful subscription lets the subclass start its work; any other code
                // leaves the device connected but with no follow-up from this class.
                connectionAfter();
            }
        }
    };

    protected abstract void onReceiverData(byte[] value);

    /**
     * Uses the address saved when the device was accepted, so this must not run before
     * bluetoothReceiver has accepted one.
     */
    public void openNotify() {
        mClient.notify(mDeviceAddress, UUID.fromString(SERVICE_UUID), UUID.fromString(CHARACTERISTIC_UUID_TX), bleNotifyResponse);
    }

    /**
     * The first call builds the dialog through XmjsTools. Later calls reuse it, reset its title
     * and message on the UI thread, and show it again.
     */
    public void showProgressDialog() {

        if (progressDialog == null) {
            progressDialog = XmjsTools.showProgressDialog(this, "蓝牙搜索", "正在连接机器。。。。", false);
        } else {
            progressDialog.setMax(15);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setTitle("蓝牙搜索");
                    progressDialog.setMessage("正在连接机器。。。。");
                }
            });

            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
        // Each call starts a new countdown thread that ticks once a second from 20 down to 1. Each
        // tick passes the remaining seconds as the "sleep" string to handleMessage(3, data), and
        // handleMessage(2) follows if no device turned up. For example, a device found after 5 s
        // ends the thread at its next check, with no timeout message. These calls come from the
        // background thread, so handleMessage implementations must move any view work to the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int sleep = 20;
                    while (sleep > 0) {
                        if (isFindDevice) {
                            return;
                        }
                        Bundle data = new Bundle();
                        data.putString("sleep", sleep + "");
                        // 倒计时
                        handleMessage(3, data);
                        Thread.sleep(1000);
                        sleep--;
                    }
                    // 搜索超时
                    handleMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied below to update the flag.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        permissions = true;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        permissions = false;
    }

    /**
     * A standalone JVM entry point. It splits a fixed byte sample with
     * BluetoothFormulaUpdateHelp.getCodeAndVersionList and prints XmjsTools.high8PlusLow8 of each
     * entry's first two bytes.
     */
    public static void main(String[] args) {
        byte[] bytes = new byte[]{0, -1, 1, 1, -18, 1, -18, 1, -18, -18};
        List<byte[]> list = BluetoothFormulaUpdateHelp.getCodeAndVersionList(bytes);

        for (byte[] b : list) {
            int r = XmjsTools.high8PlusLow8(b[0], b[1]);
            System.out.println(r);
        }
    }

    protected void checkPermissions() {
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "设备不支持蓝牙！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Fine location is requested because Android requires it for BLE scanning. The result
        // arrives later, and the enable-Bluetooth check below runs whatever the answer.
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Already have permission
            permissions = true;
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "请同意开启定位权限！",
                    0, perms);
        }

        if (!mBluetoothAdapter.isEnabled()) {
            // 打开蓝牙设备的配置
            Intent turn_on = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Shown only when the adapter is off; the permission request above may be pending at
            // the same time, and both use request code 0.
            startActivityForResult(turn_on, 0);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown runs only if a connection was reported, and by then mDeviceAddress has been
        // set.
        if (connectionStatus) {
            mClient.unregisterConnectStatusListener(mDeviceAddress, bleConnectStatusListener);
            mClient.disconnect(mDeviceAddress);
        }
    }

    // 选择单个或批量模式
    View.OnClickListener radioClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every view given this listener needs a tag, because getTag is dereferenced. Tag "1"
            // selects single mode and any other tag selects batch mode, stored in the static flag
            // shared by all instances.
            if (v.getTag().toString().equals("1")) {
                batchModel = false;
            } else {
                batchModel = true;
            }
        }
    };
}
