/*
 * Drives formula-file transfer and version sync with a cooker over a BLE characteristic, and
 * replaces the local formula file table from a server download. sendFormulaFile streams a file in
 * 20-byte writes through BluetoothHelp.send and flushes early whenever a reply frame completes.
 * startSync must run before receiverVersionData, because it opens the notify gate, sends the start
 * frame and creates versionByteArrayList. Incoming packets collect in the static byteData buffer
 * until a worker thread sees five quiet seconds. The worker then parses blocks with
 * getCheckVersionData and getCodeAndVersionList, records matching files as updated for that MAC,
 * and calls resetData to clear the shared static state.
 */
package com.britelin.minicooker.activity.config_activity.pojo;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.activity.config_activity.BluetoothActivity;
import com.britelin.minicooker.adapter.FileListAdapter;
import com.britelin.minicooker.context.Constant;
import com.britelin.minicooker.listener.OnBackListener;
import com.britelin.minicooker.listener.ZipDownload;
import com.britelin.minicooker.manager.HexFileManager;
import com.britelin.minicooker.pojo.HexFile;
import com.britelin.minicooker.pojo.HexFileUpdateRecord;
import com.britelin.minicooker.util.LogUtil;
import com.britelin.minicooker.util.XmjsRemind;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.util2.DownLoadData;
import com.britelin.minicooker.util2.TextUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 配方错误检测文件
 * 版本校验文件
 * 配方更新文件
 */
public class BluetoothFormulaUpdateHelp {

    /**
     * 升级文件发送错误累计次数
     */
    public static int errorSum = 0;

    //文件发送相关

    /**
     * 在发送回复帧之后 已经发送了多少字节
     */
    private static int backFrameAfterByteCount = 0;

    /**
     * 判断当前后是否可以将数据同步
     */
    private static boolean notify = false;


    /**
     * True when the four-byte window equals the reply frame 0xEE 0x01 0xEE 0xEE. It flushes
     * packets while sending and ends a version block while parsing.
     */
    public static boolean isBackFrame(byte[] frame){
        return frameEq(frame, backFrame);
    }
    /**
     * 回复帧
     */
    private static final byte[] backFrame = new byte[]{(byte)0xee,0x01,(byte)0xee,(byte)0xee};

    //其他帧
    private static final byte[] frame1 = new byte[]{(byte)0xfe,(byte)0xfe,0x00,(byte)0xfe};
    private static final byte[] frame2 = new byte[]{(byte)0xef,(byte)0xef,0x00,(byte)0xef};
    private static final byte[] frame3 = new byte[]{(byte)0xfe,(byte)0xef,0x00,(byte)0xfe};
    private static final byte[] frame4 = new byte[]{(byte)0xef,(byte)0xfe,0x00,(byte)0xfe};
    /**
     * Copies frame's third byte into each template before comparing, so only bytes 0, 1 and 3
     * decide a match, and returns at the first match. The templates are shared statics, so their
     * third byte keeps the last value copied.
     */
    public static void changeSleep(byte[] frame){
        frame1[2] = frame[2];
        if(frameEq(frame, frame1)){
            return;
        }
        frame2[2] = frame[2];
        if(frameEq(frame, frame2)){
            return;
        }
        frame3[2] = frame[2];
        if(frameEq(frame, frame3)){
            return;
        }
        frame4[2] = frame[2];
        if(frameEq(frame, frame4)){
            return;
        }
    }

    /**
     * 发送配方文件
     *
     * @param context
     * @param mBluetoothGatt
     * @param characteristic
     * @param listAdapter
     * @param sendSleep
     * @param file
     * @param index
     * @throws Exception
     */
    public static boolean sendFormulaFile(BluetoothActivity context, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic, FileListAdapter listAdapter, int sendSleep,File file, int index) throws Exception {
        // Per-file progress for the list row at index, advanced together with the global
        // BluetoothActivity.progressBarInfo.
        com.britelin.minicooker.activity.config_activity.help.ProgressBarInfo itemProgressBarInfo = listAdapter.getProgressBarInfo(index);
        BufferedInputStream is = new BufferedInputStream(new FileInputStream(file));

        // One BLE packet. BluetoothHelp.send zeroes it after each write, so a packet flushed
        // before it is full carries zeros after the copied bytes.
        byte[] data = new byte[20];
        int dataIndex = 0;
        byte[] frame = new byte[4];
        int b, i = 0;
        while ((b = is.read()) != -1) {
            XmjsTools.moveSet(frame, b);
            data[dataIndex++] = (byte) b;
            backFrameAfterByteCount++;
            boolean backResult = BluetoothFormulaUpdateHelp.isBackFrame(frame);
            // A packet goes out when 20 bytes are buffered, or as soon as the byte just read
            // completes a reply frame, so such a frame ends its write.
            if (backResult || dataIndex == data.length) {
                Thread.sleep(sendSleep);
                boolean succ = BluetoothHelp.send(mBluetoothGatt, characteristic, data);

                // After a reply frame, the pause depends on backFrameAfterByteCount, which carries
                // over between calls: exactly 9 gives 35 ms, under 30 gives 12 ms, and otherwise
                // count^0.673 ms, so 500 bytes gives about 65 ms.
                if (backResult) {
                    if (backFrameAfterByteCount == 9) {
                        Thread.sleep(35);
                    } else if (backFrameAfterByteCount < 30) {
                        Thread.sleep(12);
                    } else {
                        Thread.sleep((int) Math.pow(backFrameAfterByteCount, 0.673));
                    }
                    backFrameAfterByteCount = 0;
                }
                if (!succ) {
                    //发送失败
                    BluetoothActivity.progressBarInfo.addErrorCount();
                    return false;
                }
                // Progress counts only the bytes copied into this packet, not the 20 sent.
                BluetoothActivity.progressBarInfo.sumAdd(dataIndex);
                if (BluetoothActivity.progressBarInfo.isNext()) {
                    context.progressBar.setProgress(BluetoothActivity.progressBarInfo.getProgress());
                    Bundle bundle = new Bundle();
                    bundle.putString("progress", BluetoothActivity.progressBarInfo.getProgress() + "");
                    context.handleMessage(5, bundle);
                }
                itemProgressBarInfo.sumAdd(dataIndex);
                if (itemProgressBarInfo.isNext()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", index);
                    context.handleMessage(6, bundle);
                }
                // Adds 20 per packet regardless of fill, so after 51 packets i reaches 1020 and
                // XmjsRemind.resetRinges is called.
                i += 20;
                if (i > 1000) {//每发送了多少包，播放一次声音
                    i = 0;
                    XmjsRemind.resetRinges(BluetoothActivity.mPlayer);
                }
                dataIndex = 0;
            }
        }
        is.close();
        return true;
    }

    /**
     * 接收到的版本数据缓存
     */
    static byte[] byteData = new byte[10000];
    static int byteDataIndex = 0;

    /**
     * 下载校验更新的数据
     *
     * @param context
     * @param value
     * @param mac
     * @param mBluetoothGatt
     * @param characteristic
     */
    public static void receiverVersionData(BluetoothActivity context, byte[] value, String mac, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic) {
        // Packets are ignored until startSync sets notify, and the worker thread clears it again
        // when it finishes.
        if (!notify) {
            return;
        }
        // Only the first packet of a sync starts the worker; later packets just push time back to
        // 5.
        if (receiveThread == null) {
            receiveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Counts down once a second, and every packet sets time to 5, so this loop
                    // ends about five seconds after the last packet.
                    while (time > 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        time--;
                    }
                    notify = false;
                    if (getCheckVersionData(byteData)) {
                        Log.e("receiverVersionData", "通过校验");

                        // All update records for this sync are written in one transaction, which
                        // commits before syncFormulaSuccess is called.
                        SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
                        db.beginTransaction();
                        HexFileManager manager = new HexFileManager(db);//hexFile 管理工具
                        List<HexFile> hexFiles = manager.findHexFileList();
                        for (int i = versionByteArrayList.size() - 1; i > -1; i--) {
                            byte[] _byte = versionByteArrayList.get(i);
                            List<byte[]> codeVersionList = getCodeAndVersionList(_byte);
                            if (codeVersionList.size() != 0) {
                                versionSyncSaveFileUpdateRecord(context, mac, codeVersionList, manager, hexFiles);
                            }
                        }
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        context.syncFormulaSuccess();
                    } else {
                        Log.e("receiverVersionData", "校验失败 error~~~~~");
                        context.syncFormulaFailure();
                    }

                    // Runs on both outcomes, so the next startSync begins with empty buffers, a
                    // fresh window and no worker thread.
                    resetData();
                }
            });
            receiveThread.start();
        }

        // A packet that would overflow the 10000-byte buffer is dropped whole but still counts as
        // activity below. pushByte's return becomes the next write position.
        if (byteDataIndex >= 0 && value.length <= byteData.length - byteDataIndex) {
            byteDataIndex = YmodemUploadFile.pushByte(byteData, value, byteDataIndex);
        }
        context.syncIng();

        System.out.println("收到数据！！");
        time = 5;
        try {
            // Holds the callback for 25 ms on short packets and otherwise one millisecond per
            // byte, so a 20-byte packet waits 20 ms.
            Thread.sleep(value.length < 20 ? 25 : value.length);//大于20字节这里延迟多一点
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void resetData() {
        byteData = new byte[10000];
        byteDataIndex = 0;
        versionByteArray = new byte[3004];
        versionByteArrayIndex = 0;

        frame = new byte[4];
        startReceiverData = false;
        receiveThread = null;
        time = 5;
    }

    /**
     * Turns each 3-byte record into a four-character code and a version, walking from last to
     * first. Records whose version byte is 0xFF (read as -1) or whose code is 4000 or more are
     * skipped.
     */
    private static void versionSyncSaveFileUpdateRecord(Context context, String _mac, List<byte[]> codeVersionList, HexFileManager manager, List<HexFile> hexFiles) {
        for (int i = codeVersionList.size() - 1; i > -1; i--) {
            byte[] codeVersion = codeVersionList.get(i);
            int code = XmjsTools.high8PlusLow8(codeVersion[0], codeVersion[1]);
            int version = codeVersion[2];
            if (code < 4000 && version != -1) {
                String _code = TextUtil.numberToString(code, 4);
                versionSyncSaveFileUpdateRecord(_code, version, hexFiles, manager, _mac);
            }
        }
    }

    /**
     * Walks the files backwards so remove(i) never shifts an unvisited entry. A file whose name
     * starts with the code gets an update record for this MAC when its version is at most the
     * reported one and none exists yet. It is removed from hexFiles either way, so later records
     * in the same sync cannot match it again.
     */
    private static void versionSyncSaveFileUpdateRecord(String _code, Integer _version, List<HexFile> hexFiles, HexFileManager manager, String mac) {
        for (int i = hexFiles.size() - 1; i > -1; i--) {
            HexFile hexFile = hexFiles.get(i);
            if (hexFile.getName().substring(0, 4).equals(_code)) {
                if (hexFile.getV() <= _version && manager.getUpdateRecord(hexFile.getId(), mac) == null) {
                    manager.saveFileUpdateRecord(new HexFileUpdateRecord(hexFile, mac));
                }
                hexFiles.remove(i);
            }
        }
    }

    /**
     * 判断是否可以接数据了？
     */
    static boolean startReceiverData = false;
    /**
     * 接下来的数据将要存放在这个数组中
     */
    static byte[] versionByteArray = new byte[3008];
    static int versionByteArrayIndex = 0;
    /**
     * 最近收到的4个字节
     */
    static byte[] frame = new byte[4];
    /**
     * 判断从哪里接数据的帧
     */
    final static byte[] versionFrontFrame = new byte[]{(byte) 0xef, (byte) 0xef, (byte) 0xbb, (byte) 0xfe};
    static Thread receiveThread = null;
    static int time = 5;

    /**
     * 找数据
     *
     * @param by_date
     * @return
     */
    public static boolean getCheckVersionData(byte[] by_date) {
        // Scans the buffer through the shared four-byte window. Collection starts after the front
        // frame and stops at the reply frame, whose own four bytes are stored and then zeroed off.
        // A block must end up with exactly 3000 bytes (3004 collected minus 4) or none, or the
        // parse fails. The method returns true only with no failure, a front and an end frame
        // seen, and a non-empty list.
        boolean ifCurrData = true;
        boolean frontFound = false;
        boolean endFound = false;
        for (int i = 0; i < by_date.length; i++) {
            byte a = by_date[i];
            XmjsTools.moveSet(frame, a);
            if (frameEq(frame, versionFrontFrame)) {
                frontFound = true;
                startReceiverData = true;
                continue;
            }
            if (startReceiverData) {
                // Overflowing the block buffer fails the whole parse instead of writing past it.
                if (versionByteArrayIndex >= versionByteArray.length) {
                    ifCurrData = false;
                    break;
                }
                versionByteArray[versionByteArrayIndex++] = a;
            }
            if (startReceiverData && isBackFrame(frame)) {
                endFound = true;
                //去掉末尾4个回复帧字节 并归零
                versionByteArray[--versionByteArrayIndex] = 0;
                versionByteArray[--versionByteArrayIndex] = 0;
                versionByteArray[--versionByteArrayIndex] = 0;
                versionByteArray[--versionByteArrayIndex] = 0;
                System.out.println("接收完成 全部打印！接受了：" + versionByteArrayIndex + " 个字节");
                startReceiverData = false;
                // A full block is kept and a new buffer is started. An empty block is kept as a
                // zero-length array, which later yields no records.
                if (versionByteArrayIndex == 3000) {
                    versionByteArrayList.add(versionByteArray);
                    versionByteArray = new byte[3004];
                    versionByteArrayIndex = 0;
                } else if (versionByteArrayIndex == 0) {
                    versionByteArrayList.add(new byte[0]);
                } else {
                    ifCurrData = false;
                    break;
                }
            }
        }
        if (ifCurrData && frontFound && endFound && versionByteArrayList.size() > 0) {
            return ifCurrData;
        }
        return false;
    }

    /**
     * Null until the first startSync creates it. getCheckVersionData and the worker thread both
     * use it.
     */
    static List<byte[]> versionByteArrayList = null;

    /**
     * 按3字节拆分出编号与版本，遇到4个0的终止位时去掉最后一组
     *
     * @param bytes
     * @return
     */
    public static List<byte[]> getCodeAndVersionList(byte[] bytes) {
        // backTemp starts as ones so the terminator can only match after four real zero bytes.
        // Each complete group of three is added, and on four consecutive zeros the last group is
        // removed and the scan stops. For example, 01 02 05 00 00 00 00 adds {01 02 05} and {00 00
        // 00}, matches at the seventh byte, and returns only {01 02 05}.
        byte[] back = new byte[]{0, 0, 0, 0};
        byte[] backTemp = new byte[]{1, 1, 1, 1};
        List<byte[]> arrayList = new ArrayList<>();

        byte[] _byte = new byte[3];
        for (int i = 0; i < bytes.length; i++) {
            XmjsTools.moveSet(backTemp, bytes[i]);
            int i1 = i % 3;
            _byte[i1] = bytes[i];
            if (i1 == 2) {
                arrayList.add(_byte);
                _byte = new byte[3];
            }
            if (frameEq(back, backTemp)) {
                arrayList.remove(arrayList.size() - 1);
                break;
            }
        }
        return arrayList;
    }

    /**
     * 下载数据库的配方文件数据
     *
     * @param context
     * @param listener
     */
    public static void downloadServeFiles(BluetoothActivity context, OnBackListener listener) {
        String url = "https://api.cooker.example/app/client/twbUpdateData";
        // Replaces the local table by deleting all file rows and their update records. Each
        // downloaded file is then recorded with its name and length, copied under
        // Constant.RES_FILES_URL + "hex/", and its temporary copy is deleted.
        new DownLoadData(url, context, new ZipDownload() {
            @Override
            public void onBack(byte[] value) {
                super.onBack(value);
                LogUtil.w(context, "数据库返回数据");
                List<File> fileList = getFileList();//取出所有文件
                filter(new String[]{"bin", "hex"});

                //覆盖存储
                SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
                // If any step throws, the transaction is never marked successful, so
                // endTransaction rolls back the deletions and the listener is not called.
                try {
                    db.beginTransaction();
                    HexFileManager manager = new HexFileManager(db);//hexFile 管理工具
                    manager.deleteAllHexFileAndRecord();//删除文件及其更新记录
                    for (File f : fileList) {
                        manager.saveHexFile(new HexFile(f.getName(), f.length()));
                        DownLoadData.saveFileLocal(DownLoadData.readFile(f), Constant.RES_FILES_URL + "hex/" + f.getName());
                        f.delete();//用过的文件删除掉
                    }
                    db.setTransactionSuccessful();
                    listener.listener(true);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }

            }
        });
    }


    /**
     * Compares only indices 0 to 3, so both arrays need at least four elements, and longer arrays
     * match on their first four bytes alone.
     */
    public static boolean frameEq(byte[] frame1, byte[] frame2) {
        for (int i = 3; i != -1; i--) {
            if (frame1[i] != frame2[i]) {
                return false;
            }
        }
        return true;
    }

    public static void startSync(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic) {
        notify = true;
        // Uses send20Byte because send would zero the shared versionSyncStartFrame constant after
        // writing it.
        BluetoothHelp.send20Byte(mBluetoothGatt, characteristic, versionSyncStartFrame);
        versionByteArrayList = new ArrayList<>();
    }

    /**
     * The front frame followed by the reply frame, sent as one eight-byte write.
     */
    public final static byte[] versionSyncStartFrame = new byte[]{(byte)0xef,(byte)0xef,(byte)0xbb,(byte)0xfe,(byte)0xee,0x01,(byte)0xee,(byte)0xee};
}
