/*
 * Stores a weekly moment as four raw bytes, sent on the wire in the order weekday, hour, minute,
 * second.
 */
package com.brivofen.powersequencerapp.struct;

class _cycletip {
    public static final int Lencycletip = 4;
    public byte weekday = 0;
    public byte hour = 0;
    public byte minute = 0;
    public byte second = 0;
    /**
     * Copies bytes 0–3 without range checks, so any signed byte value is kept. Fewer than 4 bytes
     * throws.
     */
    public void ByteArrayToCycetip(byte[]byteCycletip){
        int nOffset=0;
        weekday = byteCycletip[nOffset++];
        hour = byteCycletip[nOffset++];
        minute = byteCycletip[nOffset++];
        second = byteCycletip[nOffset++];
    }
    public byte[] CycetipToByteArray(){
        int nOffset=0;
        byte[] byteCycletip = new byte[4];
        byteCycletip[nOffset++]=weekday;
        byteCycletip[nOffset++]=hour;
        byteCycletip[nOffset++]=minute;
        byteCycletip[nOffset++]=second;
        return byteCycletip;
    }

}
