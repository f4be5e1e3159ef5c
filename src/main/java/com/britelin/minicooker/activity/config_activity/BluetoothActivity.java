/*
 * Upgrades a cooker's recipe (hex) files over Bluetooth LE, from finding and connecting the device
 * to sending each file with progress shown. Tapping send plays a sound and starts a version sync;
 * syncFormulaSuccess then runs startUpdate on a worker thread, which walks the file list, skips
 * files already recorded for this device address unless updateAll is set, and sends the rest.
 * Worker threads report to the UI through handleMessage codes 0 to 6. The flags isStart and
 * updateIng, shared between UI and worker threads, stop a second scan or upgrade while one runs.
 */
package com.britelin.minicooker.activity.config_activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.config_activity.help.BluetoothFormulaUpdateHelp;
import com.britelin.minicooker.activity.config_activity.help.ProgressBarInfo;
import com.britelin.minicooker.adapter.FileListAdapter;
import com.britelin.minicooker.context.Constant;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.ext.view.ProgressDialogPlus;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.listener.OnDialogSelectedListener;
import com.britelin.minicooker.manager.HexFileManager;
import com.britelin.minicooker.pojo.HexFile;
import com.britelin.minicooker.pojo.HexFileUpdateRecord;
import com.britelin.minicooker.util.XmjsRemind;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.util2.ExecutionLimit;

import java.io.File;
import java.util.HashSet;
import java.util.List;

/**
 * Bluetooth state such as connectionStatus, updateIng, batchModel, progressDialog and the GATT
 * service fields is inherited from BluetoothBase; this class adds the views, the file list and the
 * upgrade loops.
 */
public class BluetoothActivity extends BluetoothBase implements ActivityConstrains {

    /**
     * 下载进度处理
     */
    public static ProgressBarInfo progressBarInfo;

    /**
     * 声音播放
     */
    public static MediaPlayer mPlayer = null;

    /**
     * 进度条
     */
    public ProgressBar progressBar = null;
    /**
     * 进度图形化百分比
     */
    TextView progressTextView = null;
    /**
     * 剩余时间图形化
     */
    TextView surplusTimeTextView = null;

    /**
     * 提示信息
     */
    TextView messageTextView = null;

    // 开始发送数据按钮
    Button sendButton = null;
    // 开始发送数据按钮(单个)
    Button sendButtonOne = null;
    //连接
    Button connectionStatusButton;
    /**
     * 是否已经开始
     */
    boolean isStart = false;

    /**
     * 当前类
     */
    BluetoothActivity that = null;

    /**
     * hex文件列表
     */
    List<HexFile> hexFileList;

    /**
     * hex文件列表显示
     */
    ListView fileListView;

    /**
     * 文件列表适配器
     */
    FileListAdapter fileListAdapter;

    /**
     * 数据库操作实例
     **/
    HexFileManager hexFileManager;

    /**
     * 下载数据
     **/
    Button downloadDataButton;

    /**
     * 搜索
     */
    Button findButton;

    /**
     * 过滤内容
     */
    EditText filterEditText;

    /**
     * 同步版本失败次数
     */
    int syncFailureCount = 0;

    /**
     * 是否更新全部
     */
    boolean updateAll = false;

    /**
     * Background threads post numeric codes here through handleMessage. 0 is connected, 1 is a
     * transfer error, 2 is device not found, 3 is a wait countdown, 4 is device found, 5 is total
     * progress and 6 is one row's progress.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // 连接成功
            if (msg.what == 0) {
                // Only code 0 returns true. The connect button stays disabled from here on, so a
                // second connection cannot be started.
                connectionStatus = true;
                connectionStatusButton.setEnabled(false);
                connectionStatusButton.setText("连接成功!");
                if (progressDialog.isShowing()) progressDialog.dismiss();
                return true;
            }

            if (msg.what == 1) {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                XmjsTools.messageShow(that, "蓝牙传输异常！", "请重新开始！");
            } else if (msg.what == 2) {
                // The not-found message shows only while the search dialog is up. Clearing isStart
                // lets the connect button start a new search.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    isStart = false;
                    XmjsTools.messageShow(that, "没有找到机器！或连接失败", "");
                }
            } else if (msg.what == 3) {
                Bundle bundle = msg.getData();
                // Senders of code 3 must put a "sleep" value in the bundle; without it get returns
                // null and this line throws.
                String sleep = bundle.get("sleep").toString();
                that.runOnUiThread(() ->
                        that.progressDialog.setTitle("等待(" + sleep + "秒)")
                );
            } else if (msg.what == 4) {
                that.runOnUiThread(() ->
                        that.progressDialog.setTitle("已经找到设备，正在连接中。。。")
                );
            } else if (msg.what == 5) {
                // 更新总进度
                String progress = msg.getData().getString("progress");
                that.runOnUiThread(() -> {
                    that.progressTextView.setText(progress);
                    surplusTimeTextView.setText(progressBarInfo.surplusTimeToString(1.5));
                });
            } else if (msg.what == 6) {
                Bundle bundle = msg.getData();
                int index = bundle.getInt("index");
                // The row's text view is looked up by list index. The null check below skips rows
                // that have no view in the map.
                TextView listitemProgressTextView = fileListAdapter.progressTextViewMap.get(index);
                that.runOnUiThread(() -> {
                    // 更新单个进度条
                    ProgressBarInfo progressBarInfo = fileListAdapter.getProgressBarInfo(index);
                    if (progressBarInfo != null && listitemProgressTextView != null) {
                        listitemProgressTextView.setText(progressBarInfo.getPercentage());
                    }
                });
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        findViews();
        setListeners();
        initData();
        checkPermissions();
    }

    /**
     * Loads the hex file list, builds the adapter and sizes the overall ProgressBarInfo from the
     * summed file lengths; for example, files of 100 and 300 bytes give a total of 400. The
     * download handlers also call this to reload the list.
     */
    @Override
    protected void connectionAfter() {
        //加载配方信息
        hexFileList = hexFileManager.findHexFileList();
        long length = 0;
        for (HexFile hexFile : hexFileList) {
            length += hexFile.getLength();
        }
        fileListAdapter = new FileListAdapter(that, hexFileList);
        // The adapter is built off the UI thread, but attaching it to the ListView must happen on
        // the UI thread.
        runOnUiThread(() -> fileListView.setAdapter(fileListAdapter));

        progressBar.setMax(100);
        progressBar.setProgress(0);

        progressBarInfo = new ProgressBarInfo(length);
    }

    /**
     * 同步状态
     */
    public void syncIng() {
        // Raising updateIng makes the send, download and search buttons refuse to act while the
        // sync runs.
        updateIng = true;
        runOnUiThread(() -> messageTextView.setText("配方同步中。。。"));
    }

    /**
     * 同步版本成功
     */
    public void syncFormulaSuccess() {
        syncFailureCount = 0;
        runOnUiThread(() -> {
            fileListAdapter.notifyDataSetChanged();
            messageTextView.setText("当前进度：");
        });
        // A successful sync starts the file transfer. The failure counter is reset first, so a
        // later sync gets a fresh count of retries.
        startUpdate();
    }

    /**
     * 同步版本失败
     */
    public void syncFormulaFailure() {
        syncFailureCount++;
        updateIng = false;
        runOnUiThread(() -> messageTextView.setText("本次失败！正在重新同步"));
        // A counter above 5 means the sixth consecutive failure. Instead of retrying at once, the
        // user is asked whether to continue; either answer resets the counter to 0.
        if (syncFailureCount > 5) {
            runOnUiThread(() -> XmjsTools.showAlterDialog(that, "多次同步错误", "是否要继续升级!", "继续升级", "退出升级", new OnDialogSelectedListener() {
                @Override
                public void selectedListener(boolean leftOrRight) {
                    syncFailureCount = 0;
                    if (leftOrRight) {
                        BluetoothFormulaUpdateHelp.startFormulaSync(mBluetoothLeService.getBluetoothGatt(), characteristic);
                    } else {
                        finish();
                    }
                }
            }));
        } else {
            // 重新开始
            BluetoothFormulaUpdateHelp.startFormulaSync(mBluetoothLeService.getBluetoothGatt(), characteristic);
        }
    }

    /**
     * 开始传输数据
     */
    @Override
    public void startUpdate() {
        // 初始化执行限制
        ExecutionLimit.destroy();
        // The transfer blocks, so it runs on its own thread. updateIng stays true for the whole
        // loop and drops back to false when startUpdate(list) returns.
        Thread t = new Thread(() -> {
            updateIng = true;
            startUpdate(hexFileList);
            updateIng = false;
        });
        t.start();
    }

    /**
     * 数据传输的监听
     *
     * @param data 收到的数据
     */
    @Override
    protected void onReceiverData(byte[] data) {
        // Every incoming byte array goes to the helper, together with this activity, the device
        // address, the GATT connection and the characteristic used for the version exchange.
        BluetoothFormulaUpdateHelp.receiverVersionData(this, data, mDeviceAddress, mBluetoothLeService.getBluetoothGatt(), characteristic);
    }

    /**
     * 升级开始
     *
     * @param hexFileList 升级的文件列表
     */
    private void startUpdate(List<HexFile> hexFileList) {
        // longErrorCount is reset by every successful transfer. The 11th consecutive failure ends
        // the loop; the sound stop and the state reset below still run.
        int longErrorCount = 0, errCount = 0;
        // The index i is also the row index in fileListAdapter, so status and progress updates
        // land on the matching list row.
        for (int i = 0; i < hexFileList.size(); i++) {
            HexFile hexFile = hexFileList.get(i);
            // 按照版本更新
            if (updateAll == false) {
                // Skipping needs both conditions: version mode is on and a saved update record
                // exists for this file and device address.
                HexFileUpdateRecord hexFileUpdateRecord = hexFileManager.getUpdateRecord(hexFile.getId(), mDeviceAddress);
                if (hexFileUpdateRecord != null) {
                    // 进度条计算 总进度条
                    this.fileListAdapter.addFileSuccessStatus(i);
                    // A skipped file still counts its length toward the total, so the overall bar
                    // still reaches the end when some files are not resent.
                    progressBarInfo.sumAdd(hexFile.getLength());
                    if (progressBarInfo.isNext()) {
                        progressBar.setProgress(progressBarInfo.getProgress());
                        Bundle bundle = new Bundle();
                        bundle.putString("progress", progressBarInfo.getProgress() + "");
                        handleMessage(5, bundle);
                    }
                    ProgressBarInfo listprogressBarInfo = this.fileListAdapter.getProgressBarInfo(i);
                    // Setting the row's sum to the full file length makes the row show as
                    // complete.
                    listprogressBarInfo.setSum(hexFile.getLength());
                    if (listprogressBarInfo.isEnding()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("index", i);
                        handleMessage(6, bundle);
                    }
                    continue;
                }
            }
            // 文件
            File sdcardFile = new File(Constant.RES_FILES_URL + "hex/", hexFile.getName());
            try {
                // 文件传输
                if (!BluetoothFormulaUpdateHelp.sendFormulaFile(that, mBluetoothLeService.getBluetoothGatt(), characteristic, this.fileListAdapter, sendSleep, sdcardFile, i)) throw new Exception("传输错误！");
                longErrorCount = 0;
            } catch (Exception e) {
                e.printStackTrace();
                // errCount sums whatever addFileErrorStatus returns for each failed file; the
                // final message reports this sum.
                errCount += this.fileListAdapter.addFileErrorStatus(i);
                if (longErrorCount > 9) break;
                longErrorCount++;
            }
            runOnUiThread(() -> fileListAdapter.notifyDataSetChanged());
        }
        // 停止声音
        mPlayer.stop();
        // mPlayer was created by the send button's click handler. It is stopped and released here
        // once the loop ends.
        mPlayer.release();
        // 恢复重新设置监听
        isFindDevice = false;
        // isStart must be false before connection() is called below, or its guard would skip the
        // next search.
        isStart = false;
        // In batch mode the progress is reset and the current address joins
        // mDeviceAddressFilterSet before a new search starts. This moves the upgrade on to another
        // device.
        if (batchModel == true) {
            // 批量模式
            progressBar.setProgress(0);
            Bundle bundle = new Bundle();
            bundle.putString("progress", 0 + "");
            that.handleMessage(5, bundle);
            // 添加处理过的设备
            mDeviceAddressFilterSet.add(mDeviceAddress);
            connection();
        } else {
            // The error count is copied into a final local because the lambda below can only
            // capture effectively final variables.
            int finalErrCount = errCount;
            that.runOnUiThread(() -> {
                XmjsTools.messageShow(that, "升级结束！", "错误菜谱有" + finalErrCount + "个");
                sendButton.setEnabled(true);
            });
        }

    }

    /**
     * 升级单个配方
     */
    private boolean startUpdateOne(HexFile hexFile, int i) {
        // Sends one file. An update record for the device is saved only when the transfer
        // succeeds. On failure the row is marked as an error; either way the list refreshes and
        // the result is returned, which is false after any failure.
        int longErrorCount = 0;
        boolean result = false;
        // 文件
        File sdcardFile = new File(Constant.RES_FILES_URL + "hex/", hexFile.getName());
        try {
            result = BluetoothFormulaUpdateHelp.sendFormulaFile(that, mBluetoothLeService.getBluetoothGatt(), characteristic, this.fileListAdapter, sendSleep, sdcardFile, i);
            if (result == false) throw new Exception("传输错误！");
            hexFileManager.saveFileUpdateRecord(new HexFileUpdateRecord(hexFile, mDeviceAddress));
        } catch (Exception e) {
            e.printStackTrace();
            this.fileListAdapter.addFileErrorStatus(i);
            if (longErrorCount < 10) {
                longErrorCount++;
            } else {
                return false;
            }
        }
        runOnUiThread(() -> fileListAdapter.notifyDataSetChanged());
        return result;
    }

    /**
     * 连接
     */
    private void connection() {
        // The isStart guard stops repeated taps or batch restarts from running overlapping scans.
        // It is cleared again when the search fails (code 2) or an upgrade loop ends.
        if (isStart == false) {
            isStart = true;
            isFindDevice = false;
            if (!permissions) {
                return;
            }
            Log.w("TAG", "准备开始搜索蓝牙！");
            // Both a BLE scan and a classic discovery are started. Classic results arrive through
            // mReceiverFind, which is registered for ACTION_FOUND in initData.
            mBluetoothAdapter.startLeScan(startLeScanCallback);
            mBluetoothAdapter.startDiscovery();
            Log.w("TAG", "开始搜索！");
            showProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is unbound only when connectionStatus is set. Both receivers are always
        // unregistered because initData always registers them.
        if (connectionStatus) {
            unbindService(bluetoothServiceConnection);
        }
        unregisterReceiver(mReceiverFind);
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    public void handleMessage(int what) {
        // Builds a fresh Message for each call so it can be posted from any thread to the handler
        // above.
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    @Override
    public void handleMessage(int what, Bundle bundle) {
        Message msg = new Message();
        msg.what = what;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void findViews() {
        // 视图设置
        progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
        progressTextView = (TextView) findViewById(R.id.progress);
        surplusTimeTextView = (TextView) findViewById(R.id.surplusTimeTextView);
        // 发送按钮
        sendButton = (Button) findViewById(R.id.sendButton);
        sendButtonOne = (Button) findViewById(R.id.sendButtonOne);
        connectionStatusButton = (Button) findViewById(R.id.connectionStatus);
        // 文件列表
        fileListView = (ListView) findViewById(R.id.fileList);
        downloadDataButton = (Button) findViewById(R.id.downloadData);
        findButton = (Button) findViewById(R.id.find);
        filterEditText = (EditText) findViewById(R.id.filter);

        // 消息
        messageTextView = (TextView) findViewById(R.id.message);
    }

    @Override
    public void setListeners() {

        // 连接
        connectionStatusButton.setOnClickListener(view -> {
            // Connecting needs both an enabled adapter and granted permissions. Otherwise the
            // permission check runs again and no search starts.
            if (mBluetoothAdapter.isEnabled() && permissions) {
                connection();
            } else {
                checkPermissions();
            }
        });

        // 开始升级按钮
        sendButton.setOnClickListener(v -> {
            if (updateIng == true) {
                XmjsTools.messageShow(that, "正在升级中", "");
                return;
            }
            // The button stays disabled for the whole upgrade. In non-batch mode it is re-enabled
            // only when the end-of-upgrade message is shown.
            v.setEnabled(false);
            if (!connectionStatus) {
                XmjsTools.messageShow(that, "未连接上蓝牙", "请重试！");
                v.setEnabled(true);
                return;
            }
            mPlayer = XmjsRemind.soundRingRes(that, R.raw.jy);
            // A tap starts only the version sync; the file transfer begins when syncFormulaSuccess
            // is called.
            BluetoothFormulaUpdateHelp.startFormulaSync(mBluetoothLeService.getBluetoothGatt(), characteristic);
        });

        // 长按事件
        sendButton.setOnLongClickListener(v -> {
            XmjsTools.showAlterDialog(that, "更新全部或者按照版本更新", "", "更新全部", "按照版本更新", new OnDialogSelectedListener() {
                @Override
                public void selectedListener(boolean leftOrRight) {
                    if (leftOrRight) {
                        // updateAll is read by the next upgrade loop. When true, every file is
                        // resent even if an update record exists.
                        updateAll = true;
                        Toast.makeText(that, "更新全部模式", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(that, "按照版本更新模式", Toast.LENGTH_SHORT).show();
                        updateAll = false;
                    }
                }
            });
            // The long press is consumed, so lifting the finger does not also run the click
            // handler; the upgrade starts at the next tap, in the chosen mode.
            return true;
        });


        // 开始升级按钮(单个)
        sendButtonOne.setOnClickListener(v -> {
            // 错误个数初始化
            BluetoothFormulaUpdateHelp.errorSum = 0;
            // errorSum is reset before the busy check, so the count shown at the end covers only
            // this run.
            if (updateIng == true) {
                XmjsTools.messageShow(that, "正在升级中", "");
                return;
            }
            v.setEnabled(false);
            if (!connectionStatus) {
                XmjsTools.messageShow(that, "未连接上蓝牙", "请重试！");
                v.setEnabled(true);
                return;
            }
            if (fileListAdapter.getSelectedItems().size() == 0) {
                XmjsTools.messageShow(that, "至少选择一个菜谱", "请重试！");
                v.setEnabled(true);
                return;
            }
            // Indices refer to positions in hexFileList. The loop stops at the first file that
            // fails, and the remaining selected files are not sent.
            List<Integer> selectedHexIndex = fileListAdapter.getSelectedItems();
            mPlayer = XmjsRemind.soundRingRes(that, R.raw.jy);


            Thread t = new Thread(() -> {
                updateIng = true;
                boolean status = true;
                for (int i : selectedHexIndex) {
                    if (startUpdateOne(hexFileList.get(i), i) == false) {
                        status = false;
                        break;
                    }
                }
                updateIng = false;
                String message;
                if (status) {
                    message = "成功";
                } else {
                    message = "失败";
                }
                String s = message;
                runOnUiThread(() -> {
                    v.setEnabled(true);
                    // The dialog shows the helper's errorSum, which counts errors over the whole
                    // run, not only the file that stopped it.
                    XmjsTools.messageShow(that, s, "发生过" + BluetoothFormulaUpdateHelp.errorSum + "次错误");
                });
            });
            t.start();
        });


        // 下载数据
        downloadDataButton.setOnClickListener(view -> {
            if (updateIng == true) {
                XmjsTools.messageShow(that, "正在升级中", "");
                return;
            }
            // The progress dialog is shown before the question is asked, and only a download
            // callback dismisses it.
            ProgressDialogPlus progressDialogPlus = new ProgressDialogPlus(that, "下载菜谱中", "", true, 20);
            progressDialogPlus.show();
            if (hexFileManager.findHexCount() > 0) {
                XmjsTools.showAlterDialog(that, "重新下载服务器hex文件", "是否需要全部重新升级！", "--------------否--------------", "是", new OnDialogSelectedListener() {
                    @Override
                    public void selectedListener(boolean leftOrRight) {
                        // leftOrRight false is the right-hand button ("是"), which starts a
                        // download of every server file.
                        if (leftOrRight == false) {
                            view.setEnabled(false);
                            //下载文件
                            BluetoothFormulaUpdateHelp.downloadServeFiles(that, success -> {
                                runOnUiThread(() -> {
                                    progressDialogPlus.dismiss();
                                    // After a download, connectionAfter rebuilds the list and the
                                    // overall progress total from the new database contents.
                                    connectionAfter();
                                    XmjsTools.messageShow(that, "同步数据成功！", "");
                                });

                            });
                        }
                    }
                });
            } else {
                view.setEnabled(false);
                //下载文件
                BluetoothFormulaUpdateHelp.downloadServeFiles(that, success -> runOnUiThread(() -> {
                    progressDialogPlus.dismiss();
                    connectionAfter();
                    XmjsTools.messageShow(that, "同步数据成功！", "");
                }));
            }
        });

        //搜索
        findButton.setOnClickListener(view -> {
            if (updateIng == true) {
                XmjsTools.messageShow(that, "正在升级中", "");
                return;
            }
            // There is no list before the files are downloaded or the cooker is connected.
            if (fileListAdapter == null) return;
            // The filter text is handed to the adapter, which decides which rows show after the
            // refresh.
            String filter = filterEditText.getText().toString();
            fileListAdapter.setFilter(filter);
            fileListAdapter.notifyDataSetChanged();
        });

    }

    @Override
    public void initData() {
        that = this;
        // progressBarInfo is static and so outlives an activity instance. It is cleared here and
        // rebuilt in connectionAfter.
        progressBarInfo = null;

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Holds addresses already upgraded in batch mode; a new activity starts with an empty set.
        mDeviceAddressFilterSet = new HashSet<>();

        SQLiteDatabase db = DBHelper.getInstance(this).getWritableDatabase();

        hexFileManager = new HexFileManager(db);

        progressBar.setMax(100);
        progressBar.setProgress(0);

        // Classic discovery results need this receiver; it is unregistered in onDestroy.
        IntentFilter actionFindFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mReceiverFind, actionFindFilter);

        // 蓝牙连接监听器
        IntentFilter intentFilter = new IntentFilter();
        // These action names must match the ones the Bluetooth LE service broadcasts, or
        // mGattUpdateReceiver will never see connection or data events.
        intentFilter.addAction("com.hc_ble.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.hc_ble.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.hc_ble.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.hc_ble.bluetooth.le.ACTION_DATA_AVAILABLE");
        registerReceiver(mGattUpdateReceiver, intentFilter);
    }
}
