/*
 * Uploads a file to a Bluetooth LE device in YMODEM-style packets, driven by single-byte replies
 * from the device. The constructor opens the file, and the caller then passes each reply to
 * response(), which uses status and waiter as a state machine. The steps are the header block with
 * name and length, then the data blocks, then EOT, then a final zero block, and status 4 marks
 * success. Each packet is built by sendYmodemPacket as STX, packet number, inverted number, 1024
 * payload bytes and a 2-byte CRC, then handed to BluetoothHelp.sendBatch. progressBarInfo is
 * advanced once per data block, and sendLook stops a reply from being handled while a send is
 * still running.
 */
package com.britelin.minicooker.activity.config_activity.help;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import com.britelin.minicooker.service.BluetoothLeService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class YmodemUploadFile {
    /**
     * Payload bytes per packet: with the 3 header bytes and 2 CRC bytes, every packet is 1029
     * bytes long.
     */
    final static int dataSize = 1024;
    final static int crcSize = 2;
    final static byte STX = 0x02;
    final static byte C = 0x43;
    final static byte S = 0x53;
    final static byte ACK = 0x06;
    final static byte EOT = 0x04;

    /**
     * Sent as a byte, so the number wraps modulo 256. Because both fields change together, the two
     * header bytes always add up to 0xFF: at packet 300 they are 0x2C and 0xD3.
     */
    int packetNumber = 0;
    int invertedPacketNumber = 0xFF;

    FileInputStream inputStream;
    /**
     * Reused for every data block and overwritten by each read; sendLast replaces it with a fresh
     * all-zero array.
     */
    byte[] data = new byte[dataSize];
    File theFile;
    Context context;

    public ProgressBarInfo progressBarInfo;

    byte[] CRC = new byte[crcSize];
    /**
     * 0 is header, 1 is data blocks, 2 is after EOT, 3 is after the final zero block, 4 is done.
     */
    int status = 0;

    /**
     * Set while response() is sending, so a reply that arrives during that time returns the
     * current status and is dropped.
     */
    boolean sendLook = false;

    public YmodemUploadFile(File file, Context context){
        theFile = file;
        this.context = context;
        // The total for the progress bar is the file length in bytes.
        progressBarInfo = new ProgressBarInfo(file.length());
        readyFile();
    }


    public void setStatus(int status){
        this.status = status;
    }
    public int getStatus(){
        return this.status;
    }

    public boolean success(){
        return this.status == 4;
    }

    /**
     * Blocks the calling thread for about six seconds: before each of three sends of the ASCII
     * byte "3" it sleeps two seconds. An interrupted sleep is logged and the send goes ahead.
     */
    public void sendSuccess(BluetoothLeService mBluetoothLeService, BluetoothGattCharacteristic uploadCharacteristic){
        for(int i = 0; i < 3; i++){
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            BluetoothHelp.send(mBluetoothLeService.getBluetoothGatt(), uploadCharacteristic, "3".getBytes());
        };

    }


    /**
     * Only blocks the calling thread for about one second.
     */
    public void finish(BluetoothLeService mBluetoothLeService, BluetoothGattCharacteristic uploadCharacteristic){
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * The reply byte that response() is waiting for next; it starts at C because the device opens
     * the exchange with C.
     */
    byte waiter = C;
    public int response(BluetoothLeService mBluetoothLeService, BluetoothGattCharacteristic uploadCharacteristic, byte[] responses){
        // responses must hold at least one byte, since only responses[0] is read. A file that could
        // not be opened is never sent, so the transfer does not get past status 0.
        Log.e("responses收到",Integer.toString(responses[0]));
        // Any byte other than waiter is ignored, and the status comes back unchanged.
        if(sendLook || inputStream == null)
            return this.status;
        if(waiter == responses[0]){
            sendLook = true;
            switch (status){
                case 0:
                    // Only one of these two branches can run per reply, because waiter is C before
                    // the header is sent and ACK after it. So C sends the header, and the
                    // following ACK moves the transfer to status 1 and waits for C again.
                    if(responses[0] == C){//收到等待序列号C
                        long startTime = System.currentTimeMillis();
                        sendFirst(mBluetoothLeService, uploadCharacteristic);
                        long endTime = System.currentTimeMillis();
                        long elapsedTime = endTime - startTime;
                        System.out.println("发送sendFirst，耗时：" + elapsedTime + " ms");
                        waiter = ACK;
                        //继续等待一个ack
                    }
                    if(responses[0] == ACK){

                        status = 1;
                        waiter = C;
                    }
                    break;
                case 1:
                    // After the first C, waiter stays ACK, so each ACK from the device releases
                    // the next block.
                    if(responses[0] == waiter){
                        long startTime = System.currentTimeMillis();
                        int readResult = readData();
                        // This zero-pads a short last block: a 2500-byte file is read as 1024,
                        // 1024 and 452 bytes, and the third block gets 572 zeros.
                        if(readResult > -1 && readResult < dataSize){//读了一些数据，剩余部分补0
                            for(int i = readResult; i < data.length;i++){
                                data[i] = 0;
                            }
                        }
                        // End of file (or a read error, see readData) sends a bare EOT instead of
                        // a packet. Its ACK then moves the transfer on from status 2.
                        if(readResult == -1){//没读到数据
                            BluetoothHelp.send(mBluetoothLeService.getBluetoothGatt(), uploadCharacteristic, new byte[]{EOT});
                            status = 2;
                        }else {
                            sendData(mBluetoothLeService, uploadCharacteristic, data, dataSize);
                            // Counts a full 1024 bytes even for a padded last block, so for the
                            // 2500-byte example the sum reaches 3072.
                            this.progressBarInfo.sumAdd(dataSize);
                            this.progressBarInfo.isNext();
                            this.progressBarInfo.isEnding();
                        }
                        waiter = ACK;
                        long endTime = System.currentTimeMillis();
                        long elapsedTime = endTime - startTime;
                        System.out.println("发送sendData，耗时：" + elapsedTime + " ms");
                    }
                    break;
                case 2:
                    // After EOT is acknowledged, sendLast sends the zero block. Its ACK in status
                    // 3 then completes the transfer.
                    if(responses[0] == ACK){
                        sendLast(mBluetoothLeService, uploadCharacteristic);
                        status = 3;
                    }
                    break;
                case 3:
                    if(responses[0] == ACK)
                        status = 4;
                    break;
            }
            sendLook = false;
        }
        return this.status;
    }

    /**
     * The CRC covers the first size bytes of data. The packet counters advance whether or not the
     * send reports success.
     */
    private void sendData(BluetoothLeService mBluetoothLeService, BluetoothGattCharacteristic uploadCharacteristic, byte[] data, int size){
        Crc16Ccitt crc16Ccitt = new Crc16Ccitt();
        CRC = crc16Ccitt.CalculateCRC(data, size);
        sendYmodemPacket(mBluetoothLeService, uploadCharacteristic, data, CRC);
        packetNumber++;
        invertedPacketNumber--;
    }

    /**
     * Returns the byte count read. It returns -1 both at end of file and on an IOException, so a
     * read error ends the transfer like a normal end of file.
     */
    private int readData(){
        try {
            return inputStream.read(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }
    /**
     * Opens the stream only once; a missing file leaves inputStream null, and response() then
     * sends nothing.
     */
    private void readyFile(){
        if(inputStream != null)
            return;
        try {
            inputStream = new FileInputStream(theFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The header block holds the file name, one zero byte, the length as decimal ASCII, then
     * zeros. For "a.bin" of 2500 bytes, the name fills 0–4, byte 5 is 0 and "2500" fills 6–9.
     * pushByte cuts text that would pass 1024 bytes.
     */
    private void sendFirst(BluetoothLeService mBluetoothLeService, BluetoothGattCharacteristic uploadCharacteristic){
        byte[] headerData = new byte[dataSize];
        String fileName = theFile.getName();

        int i = pushByte(headerData, fileName.getBytes(), 0);
        pushByte(headerData, (theFile.length() + "").getBytes(), i + 1);

        Crc16Ccitt crc16Ccitt = new Crc16Ccitt();
        CRC = crc16Ccitt.CalculateCRC(headerData, dataSize);
        sendYmodemPacket(mBluetoothLeService,uploadCharacteristic, headerData, CRC);
        packetNumber++;
        invertedPacketNumber--;
        return ;
    }

    /**
     * Resets the counters before sending, so this final all-zero block goes out as packet 0.
     */
    private void sendLast(BluetoothLeService mBluetoothLeService, BluetoothGattCharacteristic uploadCharacteristic){
        data = new byte[dataSize];
        Crc16Ccitt crc16Ccitt = new Crc16Ccitt();
        CRC = crc16Ccitt.CalculateCRC(data, dataSize);
        packetNumber = 0;
        invertedPacketNumber = 0xFF;
        sendYmodemPacket(mBluetoothLeService, uploadCharacteristic, data, CRC);
    }

    /**
     * Copies until source ends or target is full, and returns the next free index. For a 5-byte
     * target, start 3 and a 4-byte source, it copies 2 bytes and returns 5.
     */
    public static int pushByte(byte[] target, byte[] source, int startPosition){
        for(int i = 0; i < source.length; i ++){
            if(startPosition < target.length){
                target[startPosition] = source[i];
                startPosition++;
            }else{
                return startPosition;
            }
        }
        return startPosition;
    }

    /**
     * Returns sendBatch's result, or false if building or sending throws.
     */
    private boolean sendYmodemPacket(BluetoothLeService mBluetoothLeService, BluetoothGattCharacteristic characteristic, byte[] data, byte[] CRC){
        byte[] headerData = new byte[]{STX, (byte)packetNumber, (byte)invertedPacketNumber};

        byte[] sendData = new byte[headerData.length + data.length + CRC.length];
        int i = pushByte(sendData, headerData, 0);
        i = pushByte(sendData, data, i);
        pushByte(sendData, CRC, i);
        try {
            return BluetoothHelp.sendBatch(mBluetoothLeService, characteristic, sendData);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

    }


    /**
     * Runs one read and one packet build outside Android with null Bluetooth objects. Here
     * readyFile returns at once because the constructor has already opened the stream.
     */
    public static void main(String[] args) {
        YmodemUploadFile uploadFile = new YmodemUploadFile(new File("F:/STM32.bin"), null);
        uploadFile.readyFile();
        uploadFile.readData();
        uploadFile.sendData(null,null, uploadFile.data, dataSize);
    }
}
