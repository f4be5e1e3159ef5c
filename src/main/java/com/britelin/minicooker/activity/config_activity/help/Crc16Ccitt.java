/*
 * Computes a 16-bit CRC with polynomial 0x1021 and a start value of 0. Each byte is shifted in bit
 * by bit, high bit first, and two zero bytes follow to flush the register; the result comes back
 * as two bytes, high byte first.
 */
package com.britelin.minicooker.activity.config_activity.help;

/**
 * 校验值
 */
public class Crc16Ccitt {
    //下面是计算CRC的
    public int UpdateCRC16( int crcIn, int byte2)
    {
        int crc=crcIn;
        // The 0x100 marker bit reaches 0x10000 after eight left shifts, which ends the loop after
        // exactly eight data bits.
        int in=byte2|0x100;
        long in2=getUnsignedInt32(in);
        do
        {
            crc=crc<<1;
            in2=in2<<1;
            if ((in2&0x100L)>0)
                ++crc;
            if ((crc&0x10000)>0)
                crc=(crc^0x1021);
        }
        while ((in2&0x10000L)<=0);

        return (crc&0xFFFF);
    }

    public int Cal_CRC16(byte[] status,int size)
    {
        int crc=0;

        // Processes every element of status, whatever size is.
        for (int i = 0; i <status.length ; i++) {
            int x = getUnsignedByte(status[i]);
            crc=UpdateCRC16(crc,x);
        }

        crc=UpdateCRC16(crc,0);
        crc=UpdateCRC16(crc,0);

        return ( crc&0xFFFF);
    }


    public  byte[] CalculateCRC(byte[] datas,int datasize )
    {
        byte[] crc=new byte[2];
        int TempCRC=Cal_CRC16(datas,datasize);

        crc[0]=(byte)((TempCRC>>8)&0xFF);
        crc[1]=(byte)(TempCRC&0xFF);
        return  crc;
    }


    //CRC结束

    public static int getUnsignedByte (byte data){      //将data字节型数据转换为0~255 (0xFF 即BYTE)。
        return data&0x0FF ;
    }
    public int getUnsignedInt16 (short data){      //将data转换为0~65535
        return data&0x0FFFF ;
    }
    public long getUnsignedInt32 (int data){      //将data转换为long
        return data&0x0FFFFFFFF ;
    }
}
