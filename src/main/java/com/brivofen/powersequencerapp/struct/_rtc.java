/*
 * Holds a calendar date and time and maps it to an 8-byte record. The year is a 2-byte value
 * converted through MsgData.Transform, followed by month, date, hour, minute, second and week at
 * one byte each.
 */
package com.brivofen.powersequencerapp.struct;

import com.brivofen.powersequencerapp.MsgData;

class _rtc {
    public static final int LenRtc=8;
    public short year = 0;
    public byte month = 0;
    public byte date = 0;
    public byte hour = 0;
    public byte minute = 0;
    public byte second = 0;
    public byte week = 0;
    /**
     * The year is always taken from bytes 0–1, and the running offset then starts at 2. For
     * example, second comes from byte 6 and week from byte 7. No value is range-checked.
     */
    public void ByteArrayTortc(byte[]bytertc){
        int nOffset=0;
        byte [] byteYaer = new byte[2];
        System.arraycopy(bytertc, 0, byteYaer, 0, byteYaer.length);
        year=MsgData.Transform.ByteArrayToShort(byteYaer);
        nOffset+=byteYaer.length;
        month = bytertc[nOffset++];
        date = bytertc[nOffset++];
        hour = bytertc[nOffset++];
        minute = bytertc[nOffset++];
        second = bytertc[nOffset++];
        week = bytertc[nOffset++];
    }

    public byte[] rtcToByteArray(){
        int nOffset=0;
        byte[] byteRtc = new byte[8];
        // The offset advances by the length ShortToByteArray returns, so the single-byte fields
        // land at 2–7 only when it returns 2 bytes.
        byte [] byteYaer=MsgData.Transform.ShortToByteArray(year);
        System.arraycopy(byteYaer, 0, byteRtc, nOffset, byteYaer.length);
        nOffset+=byteYaer.length;
        byteRtc[nOffset++]=month;
        byteRtc[nOffset++]=date;
        byteRtc[nOffset++]=hour;
        byteRtc[nOffset++]=minute;
        byteRtc[nOffset++]=second;
        byteRtc[nOffset++]=week;
        return byteRtc;
    }

}
