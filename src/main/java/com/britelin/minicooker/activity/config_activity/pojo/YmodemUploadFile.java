/*
 * Sends a file over a Bluetooth characteristic as 1029-byte YMODEM-style blocks: STX, the packet
 * number, its inverse, 1024 data bytes and a two-byte CRC. The constructor opens the file, and the
 * caller then feeds each reply into response. That steps status from 0 to 4: a header block with
 * name and size, data blocks until end of file, EOT, an all-zero closing block, then a final ACK.
 * The waiter field holds the only reply byte accepted next. Each data block advances
 * progressBarInfo, and success reports status 4.
 */
package com.britelin.minicooker.activity.config_activity.pojo;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import com.britelin.minicooker.service.BluetoothLeService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class YmodemUploadFile {
	// Ymodem协议管线
	File theFile;
	public ProgressBarInfo progressBarInfo;
	static final byte EOT = 4;
	static final byte ACK = 6;
	static final byte S = 83;
	static final byte C = 67;
	static final int dataSize = 1024;
	static final byte STX = 2;
	static final int crcSize = 2;

	FileInputStream inputStream;
	int packetNumber = 0;
	int invertedPacketNumber = 255;
	byte[] data = new byte[dataSize];
	byte[] CRC = new byte[crcSize];

	int status = 0;
	boolean sendLook = false;
	/**
	 * Reply byte the state machine waits for; it starts at C, the receiver's request for the
	 * header block.
	 */
	byte waiter = C;

	Context context;

	public YmodemUploadFile(File file, Context context) {
		theFile = file;
		this.context = context;
		progressBarInfo = new ProgressBarInfo(file.length());
		readyFile();
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public boolean success() {
		return status == 4;
	}

	/**
	 * Blocks for about six seconds: three times it waits two seconds, then writes the ASCII bytes
	 * of "3".
	 */
	public void sendSuccess(final BluetoothLeService mBluetoothLeService, final BluetoothGattCharacteristic uploadCharacteristic) {
		// 发送结束标志
		for (int i = 0; i < 3; i++) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			BluetoothHelp.send(mBluetoothLeService.getBluetoothGatt(), uploadCharacteristic, "3".getBytes());
		}
	}

	// 传入接受信息
	public int response(BluetoothLeService mBluetoothLeService, BluetoothGattCharacteristic uploadCharacteristic, byte[] responses) {
		Log.e("responses收到", Integer.toString(responses[0]));
		// While sendLook is set, or when the file could not be opened, a response is dropped and
		// the status stays as it is.
		if (sendLook || inputStream == null)
			return status;
		// Any reply whose first byte differs from waiter leaves every field unchanged.
		if (waiter != responses[0])
			return status;
		sendLook = true;
		switch (status) {
		case 0:
			// 若 C 则发送第一包数据
			if (responses[0] == C) {
				long start;
				start = System.currentTimeMillis();
				sendFirst(mBluetoothLeService, uploadCharacteristic);
				long end = System.currentTimeMillis();
				System.out.println("发送sendFirst，耗时：" + (end - start) + " ms");
				// The ACK for the header is handled in this same case and moves to status 1, where
				// C is awaited again.
				waiter = ACK;
			}
			// 若 ACK 则状态改为  等待C 状态，（前面已经发送了数据，直接转状态，等待C 信号）
			if (responses[0] == ACK) {
				status = 1;
				waiter = C;
			}

			break;
		case 1:
			// 若 ACK 则发送下一包数据
			if (responses[0] == waiter) {
				long start;
				start = System.currentTimeMillis();
				int re = readData();
				// 填充数据
				if (re > -1 && re < data.length) {
					for (int i = re; i < data.length; i++) {
						data[i] = 0;
					}
				}
				// 若数据发送完毕发送 EOT
				if (re == -1) {
					BluetoothHelp.send(mBluetoothLeService.getBluetoothGatt(), uploadCharacteristic, new byte[] { EOT });
					status = 2;
				} else {
					sendData(mBluetoothLeService, uploadCharacteristic, data, dataSize);
					// A full 1024 is added even for a short final block, so sum can pass the file
					// length; isEnding then pins progress at max.
					progressBarInfo.sumAdd(dataSize);
					progressBarInfo.isNext();
					progressBarInfo.isEnding();
				}
				waiter = ACK;
				long end = System.currentTimeMillis();
				System.out.println("发送sendData，耗时：" + (end - start) + " ms");
			}
			break;
		case 2:
			// 若 ACK 则发送结束包
			if (responses[0] == ACK) {
				sendLast(mBluetoothLeService, uploadCharacteristic);
				status = 3;
			}
			break;
		case 3:
			// 若 ACK 则结束
			if (responses[0] == ACK) {
				status = 4;
			}
			break;
		case 4:
			// 状态为4直接结束
			break;
		}
		sendLook = false;
		return status;
	}

	// 结束回收
	public void finish(BluetoothLeService mBluetoothLeService, BluetoothGattCharacteristic uploadCharacteristic) {
		try {
			// Only blocks the calling thread for about one second.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// 发送数据包
	private void sendData(BluetoothLeService mBluetoothLeService, BluetoothGattCharacteristic uploadCharacteristic, byte[] packetData, int size) {
		// CRC计算
		Crc16Ccitt cc = new Crc16Ccitt();
		CRC = cc.CalculateCRC(packetData, size);
		// 发送数据包
		sendYmodemPacket(mBluetoothLeService, uploadCharacteristic, packetData, CRC);
		// The numbers advance after sending, so the header goes out as 0/255 and the first data
		// block as 1/254; the byte cast keeps the low eight bits.
		packetNumber++;
		invertedPacketNumber--;
	}

	// 读取字节数据
	private int readData() {
		try {
			// Returns the bytes read into data, or -1 at end of file and also when reading fails,
			// which response treats as end of file.
			return inputStream.read(data);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	private void readyFile() {
		// 打开文件
		if (inputStream != null)
			return;
		try {
			// If the file is missing, inputStream stays null and response then ignores every
			// reply.
			inputStream = new FileInputStream(theFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	// 发出第一个数据包
	private void sendFirst(BluetoothLeService mBluetoothLeService, BluetoothGattCharacteristic uploadCharacteristic) {
		byte[] firstData = new byte[dataSize];
		String filename = theFile.getName();
		int temp = pushByte(firstData, filename.getBytes(), 0);
		// Skips one index so that a zero byte separates name and size. Example: "a.bin" of 2048
		// bytes fills bytes 0-4, leaves byte 5 zero, and puts "2048" at 6-9.
		temp++;
		pushByte(firstData, (theFile.length() + "").getBytes(), temp);
		// 审查码
		Crc16Ccitt cc = new Crc16Ccitt();
		CRC = cc.CalculateCRC(firstData, dataSize);
		// 发送数据
		sendYmodemPacket(mBluetoothLeService, uploadCharacteristic, firstData, CRC);
		packetNumber++;
		invertedPacketNumber--;
	}

	private void sendLast(BluetoothLeService mBluetoothLeService, BluetoothGattCharacteristic uploadCharacteristic) {
		data = new byte[dataSize];
		// 审查码
		Crc16Ccitt cc = new Crc16Ccitt();
		CRC = cc.CalculateCRC(data, dataSize);
		// 重置包序号
		packetNumber = 0;
		invertedPacketNumber = 255;
		// 发送数据
		sendYmodemPacket(mBluetoothLeService, uploadCharacteristic, data, CRC);
	}

	// 从位置开始压入数组
	public static int pushByte(byte[] des, byte[] src, int beginindex) {
		// Copies src into des from beginindex, drops bytes past the end of des, and returns the
		// index after the last byte written.
		for (int i = 0; i < src.length; i++) {
			if (beginindex < des.length) {
				des[beginindex] = src[i];
				beginindex++;
			}
		}
		return beginindex;
	}

	// 压栈发送ymodem协议数据包
	private boolean sendYmodemPacket(BluetoothLeService mBluetoothLeService, BluetoothGattCharacteristic uploadCharacteristic, byte[] data1, byte[] CRC) {
		boolean re = false;
		byte[] head = new byte[] { STX, (byte) packetNumber, (byte) invertedPacketNumber };
		byte[] dataAll = new byte[head.length + data1.length + CRC.length];
		int startindex = pushByte(dataAll, head, 0);
		startindex = pushByte(dataAll, data1, startindex);
		pushByte(dataAll, CRC, startindex);
		try {
			re = BluetoothHelp.sendBatch(mBluetoothLeService, uploadCharacteristic, dataAll);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return re;
	}

	/**
	 * Reads the first 1024 bytes of a local file and sends them as one block; the constructor
	 * already opened the file, so readyFile returns at once.
	 */
	public static void main(String[] args) {
		// 构造方法，文件对象
		YmodemUploadFile yuf = new YmodemUploadFile(new File("F:/STM32.bin"), null);
		// 打开文件
		yuf.readyFile();
		// 读取数据，数据存放在yuf.data中
		yuf.readData();
		// 发送数据，参数，数据，长度
		yuf.sendData(null, null, yuf.data, dataSize);
	}
}
