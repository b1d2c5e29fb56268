/*
 * Holds a power-on delay and a power-off delay, each a short, and converts them to and from a
 * 4-byte block. Bytes 0-1 hold the power-on delay and bytes 2-3 hold the power-off delay, each
 * pair encoded by MsgData.Transform.
 */
package com.brivofen.powersequencerapp.struct;

import com.brivofen.powersequencerapp.MsgData;

class OnOffDelayTime {
	// 长度
	public static final int LenOnOffDelayTime = 4; 
// 自定义数据区
	private short PowerOnDelayS; // 上电延时时间秒
	private short PowerOffDelayS; // 断电延时时间秒


	public OnOffDelayTime() {
		PowerOnDelayS=0;
		PowerOffDelayS=0;
	}

// 以下是自定义方法
	// 字节数组转 数据结构
	public void ByteArrayToOnOffDelayTime( byte[] byteOnOffDelayTime) {
		int offset = 0;
		byte[] volbyte = new byte[2];

		// The same two-byte buffer is reused, because arraycopy overwrites it before each decode.
		// An input shorter than 4 bytes makes arraycopy throw.
		System.arraycopy(byteOnOffDelayTime, offset, volbyte, 0, volbyte.length);
		PowerOnDelayS  = MsgData.Transform.ByteArrayToShort(volbyte);
		offset += volbyte.length;

		System.arraycopy(byteOnOffDelayTime, offset, volbyte, 0, volbyte.length);
		PowerOffDelayS  = MsgData.Transform.ByteArrayToShort(volbyte);
		offset += volbyte.length;

	}

	// 数据结构转 结构字节数组
	public byte[] OnOffDelayTimeToByteArray() {
		byte[] byteOnOffDelayTime = new byte[LenOnOffDelayTime];
		int offset = 0;
		byte[] volbyte;

        volbyte = MsgData.Transform.ShortToByteArray( PowerOnDelayS);
        // Exactly 2 bytes are copied at the current offset.
        System.arraycopy(volbyte, 0, byteOnOffDelayTime, offset, 2);
        offset += volbyte.length;

        volbyte = MsgData.Transform.ShortToByteArray( PowerOffDelayS);
        System.arraycopy(volbyte, 0, byteOnOffDelayTime, offset, 2);
        offset += volbyte.length;

		return byteOnOffDelayTime;
	}
}
