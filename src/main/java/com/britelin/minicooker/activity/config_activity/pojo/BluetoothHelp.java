/*
 * Writes byte arrays to a BLE characteristic with bounded retries and downloads a server file into
 * local storage. send and send20Byte share the static errorCount retry counter and differ only in
 * whether the caller's array is zeroed afterwards. sendBatch splits a longer array into 20-byte
 * writes through send.
 */
package com.britelin.minicooker.activity.config_activity.pojo;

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

public class BluetoothHelp {

    //同步服务器文件
    public static void syncServerSTE32(Activity context, String fileName) {
        // Overwrites Constant.RES_FILES_URL + fileName with the downloaded bytes; mkdir creates
        // only the last directory level. A failed write removes what was written and says so.
        String url = "https://api.cooker.example/app/" + fileName;
        new DownLoadData(url, new OnDownLoadListener() {
            @Override
            public void onBack(byte[] value) {
                File fldr = new File(Constant.RES_FILES_URL);
                File f = new File(Constant.RES_FILES_URL, fileName);
                if (!fldr.exists()) {
                    fldr.mkdir();
                }
                String title = "同步成功";
                try {
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(f);
                    fos.write(value);
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    f.delete();
                    title = "同步失败";
                }
                // Copies title into a variable that is never reassigned so the anonymous Runnable
                // can capture it.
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


    /**
     * 当前出错次数
     */
    static int errorCount = 0;

    /**
     * 发送20个字节的数据到蓝牙上 失败的话 尝试多次发送
     *
     * @param mBluetoothGatt
     * @param characteristic
     * @param value
     * @return
     */
    public static boolean send(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        // Retries every 200 ms while the write is refused. errorCount rises with each retry and
        // the loop stops once it passes 5, so at most 7 writes are tried over about 1.2 s.
        characteristic.setValue(value);
        boolean result = mBluetoothGatt.writeCharacteristic(characteristic);
        while (!result) {
            try {
                //尝试休眠多次发送
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            characteristic.setValue(value);
            result = mBluetoothGatt.writeCharacteristic(characteristic);
            errorCount++;
            if (errorCount > 5) {
                break;
            }
        }
        // Zeroes the caller's buffer even when the write failed, so a reused packet array starts
        // clean. The counter is then reset for the next call.
        for (int i = 0; i < value.length; i++) {
            value[i] = 0;
        }
        errorCount = 0;

        return result;
    }

    /**
     * 发送数据到蓝牙上 失败的话 尝试多次发送 发送后不清空数据
     *
     * @param mBluetoothGatt
     * @param characteristic
     * @param value
     * @return
     */
    public static boolean send20Byte(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        // Uses the same retry rule as send but leaves value intact, so constant frames can be sent
        // more than once.
        characteristic.setValue(value);
        boolean result = mBluetoothGatt.writeCharacteristic(characteristic);
        while (!result) {
            try {
                //尝试休眠多次发送
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            characteristic.setValue(value);
            result = mBluetoothGatt.writeCharacteristic(characteristic);
            errorCount++;
            if (errorCount > 5) {
                break;
            }
        }
        errorCount = 0;

        return result;
    }

    /**
     * 批量发送20字节以内的小数据
     *
     * @param mBluetoothLeService
     * @param characteristic
     * @param bytes
     * @throws Exception
     */
    public static boolean sendBatch(BluetoothLeService mBluetoothLeService, BluetoothGattCharacteristic characteristic, byte[] bytes) throws Exception {
        boolean succ = true;
        byte[] data = new byte[20];
        int dataIndex = 0;
        for (int i = 0; i < bytes.length; i++) {
            data[dataIndex++] = bytes[i];

            // Flushes when 20 bytes are buffered or at the last input byte. Because send zeroes
            // data, a short final packet is padded with zeros; for example, 45 bytes go out as
            // three 20-byte writes, the last holding 5 real bytes.
            if (dataIndex == data.length || i == bytes.length - 1) {
                succ = send(mBluetoothLeService.getBluetoothGatt(), characteristic, data);
                dataIndex = 0;
                // Waits 25 ms after every write, then aborts the batch with an exception on the
                // first failure. Empty input sends nothing and returns true.
                Thread.sleep(25);//发送完毕后延迟25毫秒
                if (!succ) {
                    //发送失败
                    throw new Exception("发送失败！");
                }
            }
        }
        return succ;
    }


}
