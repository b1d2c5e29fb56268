/*
 * Stores a month, date, hour, minute and second as single raw bytes and maps them one-to-one onto
 * a 5-byte block in that order, with no range checks.
 */
package com.brivofen.powersequencerapp.struct;

class OnOffTime {
	// 长度
	public static final int LenOnOffTime = 5; 
// 自定义数据区
	private byte month;
	private byte date;
	private byte hour;
	private byte minute;
	private byte second;

	public OnOffTime() {
		month=0;
		date=0;
		hour=0;
		minute=0;
		second=0;
	}

// 以下是自定义方法
	// 字节数组转 数据结构
	public void ByteArrayToOnOffTime( byte[] byteOnOffTime) {
		int offset = 0;
		// Reads bytes 0 to 4 in field order. A shorter array throws
		// ArrayIndexOutOfBoundsException, and any extra bytes are ignored.
		month = byteOnOffTime[offset++];
		date = byteOnOffTime[offset++];
		hour = byteOnOffTime[offset++];
		minute = byteOnOffTime[offset++];
		second = byteOnOffTime[offset++];
	}

	// 数据结构转 结构字节数组
	public byte[] OnOffTimeToByteArray() {
		byte[] byteOnOffTime = new byte[LenOnOffTime];
		int offset = 0;

        byteOnOffTime[offset++] = month;
        byteOnOffTime[offset++] = date;
        byteOnOffTime[offset++] = hour;
        byteOnOffTime[offset++] = minute;
        byteOnOffTime[offset++] = second;

		return byteOnOffTime;
	}
}
