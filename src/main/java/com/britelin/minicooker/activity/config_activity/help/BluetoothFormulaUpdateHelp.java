/*
 * Sends formula files to a cooker over a GATT characteristic, and runs the formula-version sync
 * that follows. sendFormulaFile reads a file one byte at a time and sends it in 20-byte writes
 * through BluetoothHelp.send, pausing after each reply frame and moving both the overall and the
 * per-file ProgressBarInfo. startFormulaSync writes the start frame and opens the receive lock.
 * Each later notification goes through receiverVersionData into byteData, and a worker thread
 * waits for three quiet seconds before getCheckVersionData splits the buffer into version blocks,
 * whose code/version triples become update records. All state is static, so only one transfer or
 * sync can run at a time, and resetData clears it after each sync.
 */
package com.britelin.minicooker.activity.config_activity.help;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.britelin.minicooker.activity.config_activity.BluetoothActivity;
import com.britelin.minicooker.adapter.FileListAdapter;
import com.britelin.minicooker.context.Constant;
import com.britelin.minicooker.context.DBHelper;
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
 * 同步配方专用 蓝牙传输辅助类
 */
public class BluetoothFormulaUpdateHelp {


    /**
     * Counts failed file sends across all calls; this class only ever increments it.
     */
    public static int errorSum = 0;
    /**
     * Bytes read since the last reply frame; because it is static, the count carries over from one
     * file to the next.
     */
    private static int backFrameAfterByteCount = 0;// 帧后数据部分

    /**
     * 接收锁(避免开始接收错误数据造成失败)
     */
    private static boolean receiverDataLock = false;


    // ************ 常用帧 *************
    // EE 01 EE EE  回复帧
    private static final byte[] backFrame = {(byte) 0xEE, (byte) 0x01, (byte) 0xEE, (byte) 0xEE};

    /**
     * Patterns that changeSleep compares against; it first overwrites their byte 2 with the
     * incoming frame's byte 2, so only bytes 0, 1 and 3 decide whether they match.
     */
    private static final byte[] frame1 = {(byte) 0xFE, (byte) 0xFE, (byte) 0x00, (byte) 0xFE};
    private static final byte[] frame2 = {(byte) 0xEF, (byte) 0xEF, (byte) 0x00, (byte) 0xEF};
    private static final byte[] frame3 = {(byte) 0xFE, (byte) 0xEF, (byte) 0x00, (byte) 0xFE};
    private static final byte[] frame4 = {(byte) 0xEF, (byte) 0xFE, (byte) 0x00, (byte) 0xFE};
    // ************ 常用帧 结束 *************
    public static boolean isBackFrame(byte[] frame4Byte) {
        // True when the first four bytes equal EE 01 EE EE.
        return frameEq(frame4Byte, backFrame);
    }

    /**
     * Copies byte 2 of frame4Byte into frame1, frame2, frame3 and frame4 in turn, stopping at the
     * first pattern that then matches; the patterns keep the last byte 2 copied into them.
     */
    public static void changeSleep(byte[] frame4Byte) {
        frame1[2] = frame4Byte[2];
        if (frameEq(frame4Byte, frame1)) {
            return;
        }
        frame2[2] = frame4Byte[2];
        if (frameEq(frame4Byte, frame2)) {
            return;
        }
        frame3[2] = frame4Byte[2];
        if (frameEq(frame4Byte, frame3)) {
            return;
        }
        frame4[2] = frame4Byte[2];
        if (frameEq(frame4Byte, frame4)) {
            return;
        }
    }


    public static boolean sendFormulaFile(BluetoothActivity context, BluetoothGatt mBluetoothGatt,
                                          BluetoothGattCharacteristic characteristic,
                                          FileListAdapter adapter,
                                          int sendSleep, File src, int index) throws Exception {
        // Per-file progress for the list row at index, advanced next to the static overall
        // progress.
        ProgressBarInfo listprogressBarInfo = adapter.getProgressBarInfo(index);
        boolean flag = true;
        BufferedInputStream reader = new BufferedInputStream(new FileInputStream(src));
        int data;
        // BluetoothHelp.send zeroes this buffer after each write, so a short chunk sent at a reply
        // frame goes out padded with zeros up to 20 bytes.
        byte[] bytes = new byte[20];
        int count = 0;
        int checkSleep = 0;
        // Holds the latest four bytes read, for the reply-frame check.
        byte[] byteFrame = new byte[4];
        while ((data = reader.read()) != -1) {
            // 记录字节
            XmjsTools.moveSet(byteFrame, data);
            bytes[count++] = (byte) data;
            backFrameAfterByteCount++;
            boolean isCheck = isBackFrame(byteFrame);
            // 遇到回复帧或凑满20字节时发送
            if (isCheck || count == bytes.length) {
                // sendSleep paces every write, whether it carries a full chunk or ends at a reply
                // frame.
                Thread.sleep(sendSleep);
                flag = BluetoothHelp.send(mBluetoothGatt, characteristic, bytes);
                if (isCheck) {
                    // After a reply frame, an extra pause scaled to the bytes since the previous
                    // one, e.g. 45 bytes gives 40 ms, and then the count starts again.
                    Thread.sleep(getSleepMillis(backFrameAfterByteCount));
                    backFrameAfterByteCount = 0;
                }
                // A failed write stops the loop at once and the method returns false, with both
                // error counters raised.
                if (!flag) {
                    BluetoothActivity.progressBarInfo.addErrorCount();
                    errorSum++;
                    break;
                }
                // Adds count, the real number of bytes in this chunk, not the 20-byte buffer size.
                BluetoothActivity.progressBarInfo.sumAdd(count);
                // isNext moves at most one step per call, so the bar is updated and message 5 sent
                // only when a step boundary is crossed.
                if (BluetoothActivity.progressBarInfo.isNext()) {
                    context.progressBar.setProgress(BluetoothActivity.progressBarInfo.getProgress());
                    Bundle bundle = new Bundle();
                    bundle.putString("progress", "" + BluetoothActivity.progressBarInfo.getProgress());
                    context.handleMessage(5, bundle);
                }
                listprogressBarInfo.sumAdd(count);
                if (listprogressBarInfo.isNext()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", index);
                    context.handleMessage(6, bundle);
                }
                // Adds 20 for each write whatever its length; it passes 1000 on the 51st write (51
                // × 20 = 1020), which resets the ringer and restarts the count.
                checkSleep += 20;
                if (checkSleep > 1000) {
                    checkSleep = 0;
                    XmjsRemind.resetRinges(BluetoothActivity.mPlayer);
                }
                count = 0;
            }
        }
        reader.close();
        return flag;
    }

    /**
     * Maps bytes-since-reply-frame to a pause in ms: exactly 9 gives 40, up to 30 gives 20, up to
     * 50 gives 40, up to 100 gives 50, up to 150 gives 60, up to 500 gives 120, above 500 gives
     * 200. Zero and negative counts fall into the 20 ms band.
     */
    private static long getSleepMillis(int count) {
        long millis = 0;
        if (count == 9) {
            millis = 40;
        } else if (count <= 30) {
            millis = 20;
        } else if (count <= 50) {
            millis = 40;
        } else if (count <= 100) {
            millis = 50;
        } else if (count <= 150) {
            millis = 60;
        } else if (count <= 500) {
            millis = 120;
        } else if (count > 500) {
            millis = 200;
        }
        return millis;
    }

    /**
     * Prints the pause for sample counts: 40, 20, 40, 40, 50, 50, 60, 60, 120, 200.
     */
    public static void main(String[] args) {
        for (int i : new int[]{9, 30, 40, 50, 60, 100, 110, 150, 500, 600}) {
            System.out.println(getSleepMillis(i));
        }
    }

    /**
     * 发送配方同步开启帧并开始接收
     */
    public static void startFormulaSync(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic) {
        // send20Byte does not clear the array, so this shared start frame stays the same for later
        // syncs; the list and the lock are set after the write, and notifications are ignored
        // until then.
        BluetoothHelp.send20Byte(mBluetoothGatt, characteristic, formulaVersionSyncStartFrame);
        versionByteArrayList = new ArrayList<>();
        receiverDataLock = true;
    }

    /**
     * 配方同步开启帧
     */
    public static final byte[] formulaVersionSyncStartFrame = new byte[]{(byte) 0xEF, (byte) 0xEF, (byte) 0xBB, (byte) 0xFE
            , (byte) 0xEE, 0x01, (byte) 0xEE, (byte) 0xEE};
    /**
     * 配方同步数据返回帧
     */
    final static byte[] formulaVersionFrontFrame = new byte[]{(byte) 0xEF, (byte) 0xEF, (byte) 0xBB, (byte) 0xFE};
    /**
     * 接收全部配方版本数据的缓冲区
     */
    static byte[] byteData = new byte[10000];
    /**
     * Next free position in byteData.
     */
    static int byteDataIndex = 0;
    /**
     * One entry per version block accepted by getCheckVersionData: a 3004-byte array whose first
     * 3000 bytes are data, or an empty array for an empty block.
     */
    static List<byte[]> versionByteArrayList = null;
    /**
     * Current block being filled; the four slots past 3000 hold the end frame before it is zeroed.
     */
    static byte[] versionByteArray = new byte[3008];
    static int byteArrayIndex = 0;// 字节数组的指标
    /**
     * Rolling window of the last four bytes scanned by getCheckVersionData.
     */
    static byte[] frame = new byte[4];
    /**
     * True between a front frame and the next end frame while scanning.
     */
    static boolean startReceiverData = false;
    /**
     * Worker thread of the current sync; null means none has started yet.
     */
    static Thread t = null;
    /**
     * Seconds of quiet still needed before the worker validates; every notification sets it back
     * to 3.
     */
    static int time = 3;

    /**
     * Clears every buffer and closes the receive lock, so notifications after a finished sync are
     * dropped until startFormulaSync runs again. versionByteArrayList is not cleared here;
     * startFormulaSync replaces it.
     */
    private static void resetData() {

        byteData = new byte[10000];
        byteDataIndex = 0;
        versionByteArray = new byte[3004];
        byteArrayIndex = 0;
        frame = new byte[4];
        startReceiverData = false;
        t = null;
        time = 3;
        screenImageIdByteArray = new byte[5];
        receiverDataLock = false;
    }

    /**
     * 配方版本
     */
    public static void receiverVersionData(BluetoothActivity context,
                                           byte[] readCharacteristic, String stm32ID,
                                           BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic) {
        // Notifications arriving before startFormulaSync, or after a sync ends, are dropped.
        if (receiverDataLock)
            receiverFormulaVersionData(context, readCharacteristic, stm32ID, mBluetoothGatt, characteristic);
    }

    /**
     * 接收者 配方版本数据
     */
    private static void receiverFormulaVersionData(BluetoothActivity context, byte[] readCharacteristic,
                                                   String stm32ID, BluetoothGatt mBluetoothGatt,
                                                   BluetoothGattCharacteristic characteristic) {
        // The first notification starts the worker; every notification appends its bytes and
        // restarts the countdown, so the worker runs about 3 to 4 seconds after the last packet.
        if (t == null) {
            t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // 等待数据接收停止3秒后再校验
                    while (true) {
                        if (time <= 0)
                            break;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        time--;
                    }
                    // Scans all 10000 bytes of byteData, including the zero tail past
                    // byteDataIndex.
                    boolean checkData = getCheckVersionData(byteData);// 校验
                    if (checkData) {
                        Log.e("receiverVersionData", "通过校验");

                        SQLiteDatabase database = DBHelper.getInstance(context).getReadableDatabase();
                        database.beginTransaction();
                        HexFileManager fileManager = new HexFileManager(database);
                        // One list shared by all blocks; matched files are removed from it, so
                        // each file is matched at most once per sync.
                        List<HexFile> hexFiles = fileManager.findHexFileList();
                        /// 开始生成 记录
                        for (int i = versionByteArrayList.size() - 1; i > -1; i--) {
                            byte[] builder = versionByteArrayList.get(i);
                            List<byte[]> codeAndVersionList = getCodeAndVersionList(builder);
                            if (codeAndVersionList.size() == 0)
                                continue;
                            versionSyncSaveFileUpdateRecord(context, stm32ID, codeAndVersionList, fileManager, hexFiles);
                        }
                        database.setTransactionSuccessful();
                        database.endTransaction();
                        // Resetting before the callback sets t back to null, so the next sync
                        // starts a new worker.
                        resetData();
                        context.syncFormulaSuccess();
                    } else {
                        Log.e("receiverVersionData", "校验失败 error~~~~~");
                        resetData();
                        context.syncFormulaFailure();
                    }
                }
            });
            t.start();
        }
        // The returned value becomes the next write position in byteData.
        byteDataIndex = YmodemUploadFile.pushByte(byteData, readCharacteristic, byteDataIndex);
        context.syncIng();
        time = 3;
        // Holds the calling thread for 25 ms on short packets, otherwise one ms per byte, e.g. 20
        // ms for a 20-byte packet.
        try {
            if (readCharacteristic.length < 20)
                Thread.sleep(25);
            else
                Thread.sleep(readCharacteristic.length);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    private static void versionSyncSaveFileUpdateRecord(
            Context context,
            String stm32ID,        // 当前的烹饪器ID
            List<byte[]> codeAndVersionList,
            HexFileManager fileManager,
            List<HexFile> hexFiles) {
        // 遍历所有不为0xFF的 codeVersion 查询数据
        for (int i = codeAndVersionList.size() - 1; i > -1; i--) {
            byte[] codeAndVersionbyte = codeAndVersionList.get(i);// 编号(2字节) + 版本(1字节)
            // The code is built from the first two bytes and the version is the third byte taken
            // as signed, so 0xFF reads as -1 and is skipped, as are codes of 4000 and above.
            int codeAsInt = XmjsTools.high8PlusLow8(codeAndVersionbyte[0], codeAndVersionbyte[1]);
            int versionAsInt = codeAndVersionbyte[2];
            if (codeAsInt >= 4000 || versionAsInt == -1)
                continue;
            // 找到其中的配方名
            String code = TextUtil.numberToString(codeAsInt, 4);
            versionSyncSaveFileUpdateRecord(code, versionAsInt, hexFiles, fileManager, stm32ID);
        }
    }

    /**
     * Walks the files backwards so removing one does not skip the next. A file matches when the
     * first four characters of its name equal code, so names need at least four characters. A
     * record is saved only when the stored version is not newer than the device's and no record
     * exists yet for that file and device; a matching file is removed from the list even when no
     * record is saved.
     */
    private static void versionSyncSaveFileUpdateRecord(String code, Integer versionAsInt, List<HexFile> hexFiles, HexFileManager fileManager, String stm32ID) {
        for (int i = hexFiles.size() - 1; i > -1; i--) {
            HexFile hexFile = hexFiles.get(i);
            if (hexFile.getName().substring(0, 4).equals(code)) {
                if (hexFile.getV() <= versionAsInt) {
                    // 需要检查 是否已经有了
                    HexFileUpdateRecord updateRecord = fileManager.getUpdateRecord(hexFile.getId(), stm32ID);
                    if (updateRecord == null)
                        fileManager.saveFileUpdateRecord(new HexFileUpdateRecord(hexFile, stm32ID));
                }
                // 将使用过的 Remove
                hexFiles.remove(i);
            }
        }
    }

    static byte[] screenImageIdByteArray = new byte[5];

    // 校验接收到的数据：按起始帧和结束帧切分出各段配方版本数据
    public static boolean getCheckVersionData(byte[] backBytes) {
        boolean flag = true;
        // 起始帧
        boolean frontOK = false;
        // 终息帧
        boolean endOK = false;
        for (int i = 0; i < backBytes.length; i++) {
            byte bitData = backBytes[i];
            XmjsTools.moveSet(frame, bitData);
            // 起始校验
            if (frameEq(frame, formulaVersionFrontFrame)) {
                frontOK = true;
                startReceiverData = true;
            } else {

                if (startReceiverData) {
                    if (byteArrayIndex == versionByteArray.length) {
                        flag = false;
                        break;
                    }
                    versionByteArray[byteArrayIndex] = bitData;
                    byteArrayIndex++;
                }
                // 终末检测
                if (isBackFrame(frame)) {
                    endOK = true;
                    // 去掉已写入的结束帧
                    versionByteArray[--byteArrayIndex] = 0x00;
                    versionByteArray[--byteArrayIndex] = 0x00;
                    versionByteArray[--byteArrayIndex] = 0x00;
                    versionByteArray[--byteArrayIndex] = 0x00;
                    System.out.println("接收完成 全部打印！接受了：" + byteArrayIndex + " 个字节");
                    startReceiverData = false;
                    // Example: 3000 data bytes plus EE 01 EE EE take the index to 3004, and
                    // rolling back four leaves exactly 3000.
                    if (byteArrayIndex == 3000) {
                        versionByteArrayList.add(versionByteArray);
                        versionByteArray = new byte[3004];
                        byteArrayIndex = 0;
                    } else if (byteArrayIndex == 0) {
                        versionByteArrayList.add(new byte[0]);
                    } else {
                        flag = false;
                        break;
                    }
                }
            }
        }
        // 找到起始帧和结束帧且至少记录了一组数据才算成功
        if (!(flag && frontOK && endOK && versionByteArrayList.size() > 0)) {
            return false;
        }
        return flag;
    }

    /**
     * 拿到所有的配方版本号
     */
    public static List<byte[]> getCodeAndVersionList(byte[] bytes) {
        byte[] backFrame = new byte[]{0x00, 0x00, 0x00, 0x00};
        // Filled with ones so the window cannot match the four-zero end pattern before four real
        // zero bytes have been read.
        byte[] frame = new byte[]{0x01, 0x01, 0x01, 0x01};
        List<byte[]> list = new ArrayList<>();
        byte[] codeAndVersionBytes = new byte[3];
        for (int i = 0; i < bytes.length; i++) {
            XmjsTools.moveSet(frame, bytes[i]);
            codeAndVersionBytes[i % 3] = bytes[i];
            if ((i % 3) == 2) {
                list.add(codeAndVersionBytes);
                codeAndVersionBytes = new byte[3];
            }
            // 遇到4个连续的0即数据结束
            if (frameEq(backFrame, frame)) {
                list.remove(list.size() - 1);
                break;
            }
        }
        return list;
    }

    /**
     * 下载二进制文件
     */
    public static void downloadServeFiles(BluetoothActivity context, OnBackListener onBackListener) {
        String url = "https://www.cooker-updates.example/app/client/twbUpdateData";
        new DownLoadData(url, context, new ZipDownload() {
            @Override
            public void onBack(byte[] bytes) {
                super.onBack(bytes);
                LogUtil.w(context, "数据库返回数据");
                List<File> fileList = getFileList();
                filter(new String[]{"bin", "hex"});
                // 先删除再写入
                SQLiteDatabase writableDatabase = DBHelper.getInstance(context).getWritableDatabase();
                try {
                    writableDatabase.beginTransaction();
                    HexFileManager fileManager = new HexFileManager(writableDatabase);
                    // 删除全部配方文件及记录
                    fileManager.deleteAllHexFileAndRecord();
                    // 重新把配方文件写入   且写入文件表
                    for (File file : fileList) {
                        // 重置 表
                        fileManager.saveHexFile(new HexFile(file.getName(), file.length()));
                        // 再写入文件
                        DownLoadData.saveFileLocal(DownLoadData.readFile(file), Constant.RES_FILES_URL +
                                "hex/" + file.getName());
                        file.delete();
                    }
                    writableDatabase.setTransactionSuccessful();
                    onBackListener.listener(true);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    writableDatabase.endTransaction();
                }
            }
        });
    }

    /**
     * 判断两个帧的前4个字节是否相等
     */
    public static boolean frameEq(byte[] byte1, byte[] byte2) {
        // Compares indexes 3 down to 0, so both arrays need at least four bytes and longer arrays
        // are judged only on their first four.
        boolean flag = true;
        // 校验 起始帧 结束帧
        for (int i = 3; i != -1; i--) {
            if (byte1[i] != byte2[i]) {
                flag = false;
                break;
            }
        }
        return flag;
    }

}
