/*
 * Drives a firmware upgrade of a Bluetooth device: the connection button scans for the device, the
 * sync button fetches the upgrade file, and the update button sends it. Scan, connect and error
 * events arrive as numbered codes through handleMessage into a Handler that updates the progress
 * dialog and the connection button. Once connected, startUpdate sends a start command on one
 * thread and runs a watchdog on another. Each packet from the device goes through onReceiverData
 * to YmodemUploadFile, which answers it and reports a stage. The shared stopTime counter links the
 * two threads: received data resets it, and the watchdog ends the upgrade when it reaches 6.
 */
package com.britelin.minicooker.activity.config_activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.config_activity.help.BluetoothHelp;
import com.britelin.minicooker.activity.config_activity.help.YmodemUploadFile;
import com.britelin.minicooker.context.Constant;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.util.LogUtil;
import com.britelin.minicooker.util.XmjsTools;

import java.io.File;
import java.util.HashSet;

public class IAPBluetoothActivity extends BluetoothBase implements  ActivityConstrains {

    Button connectionStatusButton;
    Button syncButton;
    TextView messageTextView;

    /**
     * Guards connection so a second press doesn't start another scan; it is cleared only when the
     * handler gets code 2 while the dialog is showing.
     */
    boolean isStart = false;
    TextView progressTextView = null;
    TextView surplusTimeTextView = null;
    Button updateButton = null;
    public ProgressBar progressBar = null;

    /**
     * Set to this in initData; the listeners and the handler use it as the context for dialogs, so
     * it is null until initData has run.
     */
    IAPBluetoothActivity that;
    /**
     * Name of the upgrade image: startUpdate appends it to Constant.RES_FILES_URL, and it is also
     * passed to the sync helper.
     */
    String fileName = "MCUTWB.bin";
    /**
     * A new instance is made by each startUpdate; onReceiverData drops incoming data until the
     * first one exists.
     */
    YmodemUploadFile ymodemUploadFile;
    //收消息的超时时间
    int stopTime = 0;
    //加载等待时间
    int sleepTime = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iapbluetooth);
        // Order matters: setListeners needs the views found here, and initData sets that and the
        // Bluetooth adapter, which the listeners use when clicked.
        findViews();
        setListeners();
        initData();

        checkPermissions();
    }

    private void connection() {
        if (!isStart) {
            isStart = true;
            isFindDevice = false;
            if (permissions) {
                Log.w("TAG", "准备开始搜索蓝牙！");
                // Both an LE scan and classic discovery run; results arrive through the scan
                // callback and the ACTION_FOUND receiver registered in initData.
                mBluetoothAdapter.startLeScan(startLeScanCallback);
                mBluetoothAdapter.startDiscovery();
                Log.w("TAG", "开始搜索！");
                showProgressDialog();
            }
        }
    }

    @Override
    public void findViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
        progressTextView = (TextView) findViewById(R.id.progress);
        surplusTimeTextView = (TextView) findViewById(R.id.surplusTimeTextView);
        updateButton = (Button) findViewById(R.id.updateButton);
        connectionStatusButton = (Button) findViewById(R.id.connectionStatus);
        syncButton = (Button) findViewById(R.id.sync);
        messageTextView = (TextView) findViewById(R.id.message);
    }

    public void setListeners() {
        connectionStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查蓝牙
                if (mBluetoothAdapter.isEnabled() && permissions) {
                    connection();
                } else {
                    checkPermissions();
                }
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateIng is set by startUpdate and cleared by its watchdog thread, so both the
                // update and sync buttons refuse to act mid-upgrade.
                if (updateIng) {
                    XmjsTools.messageShow(that,"正在升级中","");
                    return;
                }
                if (!connectionStatus) {
                    XmjsTools.messageShow(that,"未连接上蓝牙","请重试！");
                } else {
                    startUpdate();
                }
            }
        });
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateIng) {
                    XmjsTools.messageShow(that,"正在升级中","");
                    return;
                }

                // The button is disabled before the sync call, so repeated taps can't start a
                // second sync from it.
                v.setEnabled(false);
                BluetoothHelp.syncServerSTE32(that, fileName);
            }
        });
    }

    /**
     * Created during field setup on the main thread, so it dispatches on the main looper and may
     * touch views; the codes are 0 connected, 1 transfer error, 2 not found or connect failed, 3
     * countdown, 4 device found.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                connectionStatus = true;
                connectionStatusButton.setEnabled(false);
                connectionStatusButton.setText("连接成功!");
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Only code 0 returns true; the other codes fall through to return false, which
                // lets the Handler's own handleMessage run after this callback.
                return true;
            } else if (msg.what == 1) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                XmjsTools.messageShow(that,"蓝牙传输异常！","请重新开始！");
            } else if (msg.what == 2) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    // This is the only place isStart is cleared, and only when the dialog was
                    // still showing, so a later press can scan again.
                    isStart = false;
                    XmjsTools.messageShow(that,"没有找到机器！或连接失败","");
                }
            } else if (msg.what == 3) {
                // Expects a Bundle with a "sleep" entry; for example, a value of 5 makes the title
                // 等待(5秒).
                String sleep = msg.getData().get("sleep").toString();
                that.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setTitle("等待(" + sleep + "秒)");
                    }
                });
            } else if (msg.what == 4) {
                that.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setTitle("已经找到设备，正在连接中。。。");
                    }
                });
            }
            return false;
        }
    });


    @Override
    public void handleMessage(int what) {
        // Both overloads wrap a code, and optionally a Bundle, in a Message, so calls from any
        // thread are handled on the handler's thread.
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    @Override
    public void handleMessage(int what, Bundle data) {
        Message msg = new Message();
        msg.what = what;
        msg.setData(data);
        handler.sendMessage(msg);
    }

    public void startUpdate() {
        //检查文件
        File file = new File(Constant.RES_FILES_URL + fileName);
        // A missing file aborts before any state changes, and the user is told to sync first.
        if (!file.exists()) {
            XmjsTools.messageShow(that,"升级文件不存在！","请先点击同步！");
            return;
        }
        ymodemUploadFile = new YmodemUploadFile(file, this);
        // stopTime is zeroed before the watchdog starts, so leftover counts from an earlier run
        // don't end this one at once.
        stopTime = 0;
        updateIng = true;

        //发送指令
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                //硬件升级
                BluetoothHelp.send(mBluetoothLeService.getBluetoothGatt(), characteristic, new byte[]{(byte) 0xEF, (byte) 0xEF, (byte) 0xAA, (byte) 0xFE, (byte) 0xEE, 0x01, (byte) 0xEE, (byte) 0xEE});
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.w(that, "app发送指令 1");
                BluetoothHelp.send(mBluetoothLeService.getBluetoothGatt(), characteristic, "1".getBytes());
            }
        });
        t.start();

        Thread stopT = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends after six one-second ticks with no data, because onReceiverData
                // resets stopTime on every packet; with a packet every 2 seconds the count never
                // passes 2, so the upgrade can run far longer than 6 seconds.
                while (stopTime < 6) {
                    //在子线程中等待，不能放在主线程里
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    stopTime++;
                    // On success the final message is sent once and the loop exits early.
                    if (ymodemUploadFile.success()) {
                        ymodemUploadFile.sendSuccess(mBluetoothLeService, characteristic);
                        break;
                    }
                }
                // updateIng is cleared after both success and timeout; the result shown depends on
                // calling success() again on the UI thread.
                updateIng = false;
                that.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ymodemUploadFile.success()) {
                            XmjsTools.messageShow(that,"升级成功","");
                        } else {
                            XmjsTools.messageShow(that,"升级失败","");
                        }
                    }
                });
            }
        });
        stopT.start();
    }


    @Override
    protected void connectionAfter() {

    }

    @Override
    protected void onReceiverData(byte[] data) {
        // Data that arrives before any startUpdate is ignored.
        if(ymodemUploadFile==null){return;}
        // response both replies to the device and returns a stage from 0 to 4; any other value
        // leaves the message text unchanged.
        int status = ymodemUploadFile.response(mBluetoothLeService, characteristic, data);
        switch (status) {
            case 0:
                messageTextView.setText("准备开始");
                break;
            case 1:
                messageTextView.setText("传输中");
                //界面显示
                progressBar.setProgress(ymodemUploadFile.progressBarInfo.getProgress());
                surplusTimeTextView.setText(ymodemUploadFile.progressBarInfo.surplusTimeToString(1.2));
                break;
            case 2:
                messageTextView.setText("即将结束");
                break;
            case 3:
                messageTextView.setText("发送完成");
                break;
            case 4:
                messageTextView.setText("升级成功");
                break;
        }
        // Any received data, whatever its stage, restarts the watchdog's six-second count.
        stopTime = 0;
    }

    @Override
    public void initData() {

        progressBar.setMax(100);
        progressBar.setProgress(0);
        that = this;

        // The adapter and the address filter set are created here, so connection and the click
        // handlers depend on initData having run.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mDeviceAddressFilterSet = new HashSet<>();

        //设置广播信息过滤
        IntentFilter actionFindFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Each receiver registered here is unregistered in onDestroy, and the two sets of calls
        // must stay paired.
        registerReceiver(mReceiverFind, actionFindFilter);

        //设置广播信息过滤
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.hc_ble.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.hc_ble.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.hc_ble.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.hc_ble.bluetooth.le.ACTION_DATA_AVAILABLE");
        registerReceiver(mGattUpdateReceiver, intentFilter);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is unbound only if a connection was made.
        if (connectionStatus) {
            unbindService(bluetoothServiceConnection);
        }
        unregisterReceiver(mReceiverFind);

        //解除监听
        unregisterReceiver(mGattUpdateReceiver);
    }
}
