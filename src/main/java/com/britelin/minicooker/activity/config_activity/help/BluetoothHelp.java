/*
 * Writes byte arrays to a GATT characteristic, retrying a write that fails to start, and splits
 * longer payloads into 20-byte writes. send and send20Byte share the static errorCount retry
 * counter, which each call sets back to zero before returning. syncServerSTE32 downloads one file
 * into the resource folder and shows the result on the UI thread.
 */
package com.britelin.minicooker.activity.config_activity.help;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.britelin.minicooker.context.Constant;
import com.britelin.minicooker.listener.OnDownLoadListener;
import com.britelin.minicooker.service.BluetoothLeService;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.util2.DownLoadData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 蓝牙传输辅助类
 */
public class BluetoothHelp {
    /**
     * 写入失败时的重试次数（蓝牙可能堵塞，需要重新发送）
     */
    static int errorCount = 0;

    /**
     * writeCharacteristic returns whether the write was started. On false the write is retried
     * every 200 ms, and the loop stops once errorCount passes 5, so there are at most 7 attempts.
     * The caller's array is then zeroed so it can be refilled, and the result of the last attempt
     * is returned.
     */
    public static boolean send(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic, byte[] bytes) {
        characteristic.setValue(bytes);
        boolean flag = mBluetoothGatt.writeCharacteristic(characteristic);
        while (!flag) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            characteristic.setValue(bytes);
            flag = mBluetoothGatt.writeCharacteristic(characteristic);
            errorCount++;
            if (errorCount > 5) {
                break;
            }
        }
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = 0;
        }
        errorCount = 0;
        return flag;
    }

    /**
     * Same retry loop as send, but the array is left unchanged, so shared constant frames can be
     * sent again.
     */
    public static boolean send20Byte(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic, byte[] bytes) {
        characteristic.setValue(bytes);
        boolean b = mBluetoothGatt.writeCharacteristic(characteristic);
        while (!b) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            characteristic.setValue(bytes);
            b = mBluetoothGatt.writeCharacteristic(characteristic);
            errorCount++;
            if (errorCount > 5)
                break;
        }
        errorCount = 0;
        return b;
    }

    /**
     * 批量发送
     *
     * @throws Exception 当发送失败抛出异常
     */
    public static boolean sendBatch(BluetoothLeService mBluetoothLeService,
                                    BluetoothGattCharacteristic characteristic,
                                    byte[] data) throws Exception {
        // Fills a 20-byte chunk and writes it when full or at the last byte, with 25 ms after each
        // write. Because send zeroes the chunk, a 45-byte payload goes out as 20, 20, then 5 bytes
        // plus 15 zeros. A failed write throws instead of returning false.
        boolean flag = true;
        int count = 0;
        byte[] bytes = new byte[20];
        for (int i = 0; i < data.length; i++) {
            bytes[count++] = data[i];
            if (count == bytes.length || i == data.length - 1) {
                flag = send(mBluetoothLeService.getBluetoothGatt(), characteristic, bytes);
                count = 0;
                Thread.sleep(25);
                if (!flag)
                    throw new Exception("发送失败！");
            }
        }
        return flag;
    }


    public static void syncServerSTE32(Activity context, String fileName) {
        // Saves the downloaded bytes as fileName under Constant.RES_FILES_URL, replacing any
        // earlier file. mkdir creates only the last directory level. A failed write removes what
        // was written and says so.
        String url = "https://www.cooker-updates.example/app/" + fileName;

        new DownLoadData(url, new OnDownLoadListener() {
            @Override
            public void onBack(byte[] rslt) {
                File fileD = new File(Constant.RES_FILES_URL);
                File file = new File(Constant.RES_FILES_URL, fileName);
                if (!fileD.exists()) {
                    //1、创建文件夹
                    fileD.mkdir();
                }

                // Starts as the success title and is replaced on any IOException; it is copied
                // into t so the Runnable can capture it.
                String title = "同步成功";
                try {
                    if (!file.exists()) {
                        //2、创建文件
                        file.createNewFile();
                    }
                    //3、写入bytes数据
                    FileOutputStream fileOutputStream
                            = new FileOutputStream(file);
                    fileOutputStream.write(rslt);
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    file.delete();
                    title = "同步失败";
                }
                String t = title;
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        XmjsTools.messageShow(context, t, "");
                    }
                });
            }
        });
    }
}
