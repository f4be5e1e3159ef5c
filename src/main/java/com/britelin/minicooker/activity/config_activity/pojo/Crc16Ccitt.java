package com.britelin.minicooker.activity.config_activity.pojo;

/**
 * Bitwise CRC-16 with polynomial 0x1021 and initial value 0, fed most significant bit first.
 */
public class Crc16Ccitt {
	/***********************************************************************************************
	Name:	UpdateCRC16
	Description:	Update the CCITT CRC16 check value with one byte
	Parameters:	crcIn:			crc initial value
				byte:			data
	Return Value:	crc result
	***********************************************************************************************/
	public int UpdateCRC16(int crcIn, int bytedata)
	{
		int crc = crcIn;
		// The 0x100 marker bit reaches 0x10000 after eight shifts, so the loop runs exactly once
		// per data bit.
		long in = getUnsignedInt32(bytedata|0x100);
		do
		{
			// Each data bit enters crc at bit 0; a bit shifted out into bit 16 triggers the
			// polynomial XOR.
			crc <<= 1;
			in <<= 1;
			if((in&0x100) > 0)								
				++crc;
			if((crc&0x10000) > 0)							
				crc = (crc^0x1021);
		}while ((in & 0x10000)==0);
		crc &= 0xFFFF;

		return crc;
	}

	/***********************************************************************************************
	Name:	Cal_CRC16
	Description:	Return the CCITT CRC16 check value of the byte buffer
	Parameters:	data			data first address
				size            data size
	Return Value:	crc result
	***********************************************************************************************/
	public int Cal_CRC16(byte[] data, int size)
	{
		int crc = 0x00;
		int counter = 0;
		for(counter = 0; counter < data.length; counter++)
			crc = UpdateCRC16(crc,getUnsignedByte(data[counter]));
		// Two zero bytes push the last 16 data bits through the register, giving the augmented
		// CRC.
		crc = UpdateCRC16(crc,0);
		crc = UpdateCRC16(crc,0);

		crc = crc&0xFFFF;

		return crc;
	}


	/***********************************************************************************************
	Name:	CalculateCRC
	Description:	calculate the two-byte  CCITT CRC16 check value of the byte buffer
	Parameters:	data			data first address
				size            data size
	Return Value:	crc result
	***********************************************************************************************/
	public byte[] CalculateCRC(byte[] data, int datasize)
	{
		byte crc[]=new byte[2];
		int CRC16=Cal_CRC16(data,datasize);

		// High byte first, e.g. 0x1234 → {0x12, 0x34}.
		crc[0]=(byte)((CRC16>>8)&0xFF);
		crc[1]=(byte) (CRC16&0xFF);

		return crc;
	}

	/**
	 * Maps negative bytes to 128..255, e.g. -1 → 255.
	 */
	public static int getUnsignedByte(byte data) {
		return data & 0xFF;
	}

	public int getUnsignedInt16(short data) {
		return data & 0xFFFF;
	}

	public long getUnsignedInt32(int data) {
		return data & 0xFFFFFFFF;
	}
}
