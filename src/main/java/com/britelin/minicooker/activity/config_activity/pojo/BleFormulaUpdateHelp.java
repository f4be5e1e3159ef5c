/*
 * Streams recipe files to a Bluetooth LE device and collects the device's version reply, and also
 * replaces the local recipe files and their database records from a server download.
 * sendFormulaFile reads a file byte by byte into 20-byte chunks and writes each through
 * send/sendSync, using the four-byte patterns compared by frameEq to choose when to flush and how
 * long to pause. receiverVersionData gathers incoming packets in static buffers until five seconds
 * pass with no new packet, then parses them with execVersionData and clears all receive state
 * through resetData. Sending and receiving both keep their state in static fields, so only one
 * transfer of each kind can run at a time.
 */
package com.britelin.minicooker.activity.config_activity.pojo;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.britelin.minicooker.DBHelper;
import com.britelin.minicooker.activity.config_activity.BluetoothActivity;
import com.britelin.minicooker.adapter.FileListAdapter;
import com.britelin.minicooker.init.Constant;
import com.britelin.minicooker.listener.ZipDownload;
import com.britelin.minicooker.manager.HexFileManager;
import com.britelin.minicooker.pojo.HexFile;
import com.britelin.minicooker.util.CheckUtil;
import com.britelin.minicooker.util.LogUtil;
import com.britelin.minicooker.util.XmjsRemind;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.util2.DownLoadData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙发送方案并返回更新
 */
public class BleFormulaUpdateHelp {

    /**
     * Retry counter for send; it is static, so every caller shares it, and send zeroes it before
     * and after each write.
     */
    static int errorCount = 0;
    public static int errorSum = 0;
    /**
     * Delay in milliseconds set by changeSleep and applied after a chunk that ends with backFrame;
     * it stays 0 until a pattern matches.
     */
    private static int sleep;

    private static final byte[] backFrame = {(byte) 0xee, (byte) 0x01, (byte) 0xee, (byte) 0xee};
    private static final byte[] frame1 = {(byte) 0xfe, (byte) 0xfe, 00, (byte) 0xfe};
    private static final byte[] frame2 = {(byte) 0xef, (byte) 0xef, 00, (byte) 0xef};
    private static final byte[] frame3 = {(byte) 0xfe, (byte) 0xef, 00, (byte) 0xfe};
    private static final byte[] frame4 = {(byte) 0xef, (byte) 0xfe, 00, (byte) 0xfe};

    public static boolean isBackFrame(byte[] frame) {
        return frameEq(frame, backFrame);
    }

    /**
     * Byte 2 of each template is overwritten with frame[2] first, so that position always matches
     * and only bytes 0, 1 and 3 decide. Templates are tried in order: fe fe ?? fe gives 10, ef ef
     * ?? ef gives 100, fe ef ?? fe gives 30 and ef fe ?? fe gives 10. With no match, the previous
     * delay is kept.
     */
    public static void changeSleep(byte[] frame) {
        frame1[2] = frame[2];
        if (frameEq(frame, frame1)) {
            sleep = 10;
            return;
        }
        frame2[2] = frame[2];
        if (frameEq(frame, frame2)) {
            sleep = 100;
            return;
        }
        frame3[2] = frame[2];
        if (frameEq(frame, frame3)) {
            sleep = 30;
            return;
        }
        frame4[2] = frame[2];
        if (frameEq(frame, frame4)) {
            sleep = 10;
            return;
        }
    }

    public static int getSleep() {
        return sleep;
    }

    /**
     * Returns false as soon as one chunk still fails after send's retries, and true once the whole
     * file is read. A chunk is flushed when 20 bytes are buffered or when the last four bytes
     * match backFrame. The full 20-byte array is always written, so a back frame ending at byte 7
     * sends 13 trailing zero bytes, but progress advances by only 7.
     */
    public static boolean sendFormulaFile(BluetoothActivity bluetoothActivity, String mac, String SERVICE_UUID, String CHARACTERISTIC_UUID_TX, IBluetoothClient mClient, FileListAdapter fileListAdapter, int checkSleep, File file, int index) throws Exception {
        ProgressBarInfo listprogressBarInfo = fileListAdapter.getProgressBarInfo(index);
        BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));
        byte[] sendByte = new byte[20];
        int i = 0;
        int r = 0;
        byte[] frame = new byte[4];
        int k = 0;
        int mPlayerCheckSleep = 0;
        while ((r = input.read()) != -1) {
            // frame is passed through XmjsTools.moveSet with every byte before the pattern checks,
            // and changeSleep runs on every byte so the delay matches the latest pattern.
            XmjsTools.moveSet(frame, r);
            sendByte[k++] = (byte) r;
            changeSleep(frame);
            if (isBackFrame(frame) || k == sendByte.length) {
                // checkSleep is a fixed pause before every write; the extra getSleep pause comes
                // only after chunks that end with a back frame.
                Thread.sleep(checkSleep);
                boolean status = BleFormulaUpdateHelp.send(sendByte, mac, SERVICE_UUID, CHARACTERISTIC_UUID_TX, mClient);
                if (isBackFrame(frame)) {
                    Thread.sleep(getSleep());
                }
                if (!status) {
                    BluetoothActivity.progressBarInfo.addErrorCount();
                    return false;
                } else {
                    // The shared bar in BluetoothActivity and this file's row bar both advance by
                    // k, and messages 5 and 6 are posted only when their isNext reports a step.
                    BluetoothActivity.progressBarInfo.sumAdd(k);
                    i += k;
                    // 总进度条处理
                    if (BluetoothActivity.progressBarInfo.isNext()) {
                        bluetoothActivity.progressBar.setProgress(BluetoothActivity.progressBarInfo.getProgress());
                        Bundle bundle = new Bundle();
                        bundle.putString("progress", BluetoothActivity.progressBarInfo.getProgress() + "");
                        bluetoothActivity.handleMessage(5, bundle);
                    }
                    // list 进度条处理
                    listprogressBarInfo.sumAdd(k);
                    if (listprogressBarInfo.isNext()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("index", index);
                        bluetoothActivity.handleMessage(6, bundle);
                    }

                    // Counts 20 per chunk whatever its real length, so the ringer is reset after
                    // every 51 chunks, when the count first goes above 1000.
                    mPlayerCheckSleep += 20;
                    if (mPlayerCheckSleep > 1000) {
                        mPlayerCheckSleep = 0;
                        XmjsRemind.resetRinges(BluetoothActivity.mPlayer);
                    }
                }
                sendByte = new byte[20];
                k = 0;
            }
        }
        input.close();

        return true;
    }

    // 如果有重叠，其它线程就会抢夺 byteData 的权限，有其它数据进行插入
    static byte[] byteData = new byte[10000];
    /**
     * Next free index in byteData, returned by YmodemUploadFile.pushByte.
     */
    static int di = 0;
    static byte[] byteArray = new byte[10000];
    /**
     * Count of payload bytes stored in byteArray after the version header.
     */
    static int bi = 0;
    static byte[] frame = new byte[4];
    static boolean startReceiverData = false;
    /**
     * Watcher thread; null means no reply is being collected, and the next packet starts a new
     * one.
     */
    static Thread t = null;
    /**
     * Seconds left before the watcher parses the buffer; each packet sets it back to 5.
     */
    static int time = 5;
    // 版本帧头+结束帧
    final static byte[] versionSyncStartFrame = {(byte) 0xef, (byte) 0xef, (byte) 0xbb, (byte) 0xfe, (byte) 0xee, (byte) 0x01, (byte) 0xee, (byte) 0xee};
    // 更新信息帧头
    final static byte[] versionFrontFrame = {(byte) 0xef, (byte) 0xef, (byte) 0xbb, (byte) 0xfe};

    /**
     * Allocates fresh buffers instead of clearing the old ones, and clearing t lets the next
     * packet start a new watcher.
     */
    private static void resetData() {
        byteData = new byte[10000];
        di = 0;
        byteArray = new byte[10000];
        bi = 0;
        frame = new byte[4];
        startReceiverData = false;
        t = null;
        time = 5;
    }

    /**
     * 获取硬件的方案数据
     * XMJS / BLE -- read
     *
     * @param data 每收到一次数据就会调用一次
     */
    public static void receiverVersionData(byte[] data) {
        // The watcher counts time down once per second and then parses the buffer. Because every
        // packet resets time to 5, parsing happens about five seconds after the last packet.
        if (t == null) {
            t = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (time > 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        time--;
                    }
                    System.out.println("接收完成 全部打印！接受了：" + di + " 个字节");
                    // The result of execVersionData is not used here; resetData runs right after
                    // it, so the parsed payload in byteArray is then replaced.
                    BleFormulaUpdateHelp.execVersionData(byteData);
                    resetData();
                }
            });
            t.start();
        }
        // A packet that does not fit in the space left in byteData is dropped whole, not cut.
        if (data != null && data.length <= byteData.length - di) {
            di = YmodemUploadFile.pushByte(byteData, data, di);
        }
        System.out.println("收到数据！！");
        // A packet shorter than 20 bytes pauses for 25 ms, and a longer one pauses one millisecond
        // per byte, so a 100-byte packet waits 100 ms.
        time = 5;

        try {
            // sleep时间和数据长度成正比
            Thread.sleep(data.length < 20 ? 25 : data.length);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行data数据
     *
     * @return 是否执行好
     */
    public static boolean execVersionData(byte[] data) {
        // Bytes are stored only after versionFrontFrame is matched; the header's last byte is not
        // stored because of the else. The back frame's four bytes are stored and then removed
        // below.
        for (int i = 0; i < data.length; i++) {
            byte b = data[i];
            XmjsTools.moveSet(frame, b);

            // frame, bi and startReceiverData are static and are not cleared at the start, so they
            // carry over between calls until resetData runs.
            if (frameEq(frame, versionFrontFrame)) {
                startReceiverData = true;
            } else if (startReceiverData && bi < byteArray.length) {
                // 开始接受数据
                byteArray[bi++] = b;
            }

            if (isBackFrame(frame)) {
                // 接受数据完毕
                // 去掉结束帧的四个字节
                for (int j = 0; j < 4 && bi > 0; j++) {
                    byteArray[--bi] = 0;
                }
                System.out.println("接收完成 全部打印！接受了：" + bi + " 个字节");
                CheckUtil.printlnBytesHexString(byteArray);
                startReceiverData = false;
                // A reply counts as complete only with at least 3000 payload bytes. main feeds a
                // header packet, payload packets of 16, 12 and 5 bytes, and then backFrame, far
                // below that limit. Without a back frame the result is false.
                return bi >= 3000;
            }
        }
        return false;
    }

    public static void main(String[] args) {
        receiverVersionData(new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0xef, (byte) 0xef, (byte) 0xbb, (byte) 0xfe});
        receiverVersionData(new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 1, (byte) 1, (byte) 2, (byte) 2, (byte) 2, (byte) 3, (byte) 3, (byte) 3, (byte) 4, (byte) 4, (byte) 4, (byte) 5});
        receiverVersionData(new byte[]{(byte) 5, (byte) 5, (byte) 6, (byte) 6, (byte) 6, (byte) 7, (byte) 7, (byte) 7, (byte) 8, (byte) 8, (byte) 8, (byte) 9});
        receiverVersionData(new byte[]{(byte) 9, (byte) 9, (byte) 10, (byte) 10, (byte) 10});
        receiverVersionData(backFrame);
    }

    /**
     * 获取具体麦片代码-编码-版本号
     */
    public static List<byte[]> getCodeAndVersionList(byte[] data) {
        byte[] end = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0};
        // The window starts as all ones so it cannot match the four-zero end marker before four
        // real bytes have passed.
        byte[] frame = new byte[]{(byte) 1, (byte) 1, (byte) 1, (byte) 1};
        List<byte[]> result = new ArrayList<>();
        byte[] value = new byte[3];
        for (int i = 0; i < data.length; i++) {
            XmjsTools.moveSet(frame, data[i]);
            // Input is read in groups of three bytes by i % 3. An entry is added on every third
            // byte, and the next one starts in a new array.
            int yu = (i % 3);
            value[yu] = data[i];
            if (yu == 2) {
                result.add(value);
                value = new byte[3];
            }

            // Once four zero bytes are seen, the last complete triple, which holds some of those
            // zeros, is removed and parsing stops. With no marker, every complete triple is
            // returned and a trailing group of one or two bytes is dropped.
            if (frameEq(end, frame)) {
                result.remove(result.size() - 1);
                break;
            }
        }

        return result;
    }

    /**
     * 同步服务端文件
     *
     * @param activity 当前界面
     */
    public static void syncServeFiles(Activity activity) {
        String url = "https://api.vendor.example/app/client/twbUpdateData";
        // The download is handled in the ZipDownload callback. getFileList and filter come from
        // that class, and fileList is read before filter is called.
        new DownLoadData(url, activity, new ZipDownload() {
            @Override
            public void onBack(byte[] data) {
                super.onBack(data);
                LogUtil.w(activity, "数据库返回数据");
                List<File> fileList = getFileList();
                // 过滤掉不是方案的数据
                filter(new String[]{"bin", "hex"});

                // 属于JAVA后台线程直接对DB进行操作;
                SQLiteDatabase db = DBHelper.getInstance(activity).getWritableDatabase();
                try {
                    // If any step throws, endTransaction runs without setTransactionSuccessful and
                    // the database rolls back. Files already copied or deleted are not part of the
                    // transaction and stay changed.
                    db.beginTransaction();
                    HexFileManager hexFileManager = new HexFileManager(db);
                    // 删除所有历史数据;
                    hexFileManager.deleteAllHexFileAndRecord();
                    for (File file : fileList) {
                        // Each record is saved with 0 as its second value and the file length in
                        // bytes as its size, and the downloaded file is deleted after its copy is
                        // made.
                        HexFile hexFile = new HexFile(file.getName(), 0, file.length());
                        // 保存到DB
                        hexFileManager.saveHexFile(hexFile);
                        // 本地复制文件
                        DownLoadData.saveFileLocal(DownLoadData.readFile(file), Constant.RES_FILES_URL + "hex/" + file.getName());
                        file.delete();
                    }
                    db.setTransactionSuccessful();
                    // The success message is posted to the UI thread only after every file has
                    // been processed.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            XmjsTools.messageShow(activity, "同步数据成功！", "");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        });
    }

    /**
     * Compares indices 3 down to 0: end-- gives f1 the current index, and end + 1 gives f2 the
     * same index. Only the first four bytes count, so both arrays need at least four.
     */
    public static boolean frameEq(byte[] f1, byte[] f2) {
        int end = 3;
        while (end != -1) {
            if (f1[end--] != f2[end + 1]) return false;
        }
        return true;
    }

    public static boolean sendSync(byte[] sendValue, String mac, String SERVICE_UUID, String CHARACTERISTIC_UUID_TX, IBluetoothClient mClient) {
        // UUID.fromString throws IllegalArgumentException for a malformed string, and that
        // exception reaches the caller.
        UUID serviceUUID = UUID.fromString(SERVICE_UUID);
        UUID wuuid = UUID.fromString(CHARACTERISTIC_UUID_TX);
        boolean status = mClient.syncWrite(mac, serviceUUID, wuuid, sendValue);
        Log.e("sendSync", "-----");
        return status;
    }

    /**
     * Makes at most seven writes: the first, then up to six retries 200 ms apart, stopping when
     * errorCount exceeds 5. Afterwards the caller's array is zeroed whether the write worked or
     * not.
     */
    public static boolean send(byte[] sendValue, String mac, String SERVICE_UUID, String CHARACTERISTIC_UUID_TX, IBluetoothClient mClient) {
        errorCount = 0;
        boolean status = sendSync(sendValue, mac, SERVICE_UUID, CHARACTERISTIC_UUID_TX, mClient);

        while (!status) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            status = sendSync(sendValue, mac, SERVICE_UUID, CHARACTERISTIC_UUID_TX, mClient);
            errorCount += 1;
            if (errorCount > 5) {
                break;
            }
        }

        // 清空已发送的缓冲区
        for (int i = 0; i < sendValue.length; i++) {
            sendValue[i] = 0;
        }

        Log.e("status", status + "");
        errorCount = 0;
        return status;
    }

    /**
     * Uses sendSync rather than send, so the shared constant frame is not zeroed, but it also gets
     * no retry and its result is ignored.
     */
    public static void startSync(String mac, String SERVICE_UUID, String CHARACTERISTIC_UUID_TX, IBluetoothClient mClient) {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        sendSync(BleFormulaUpdateHelp.versionSyncStartFrame,
                mac,
                SERVICE_UUID,
                CHARACTERISTIC_UUID_TX,
                mClient);
    }
}
