/*
 * Holds an hour, minute and second and converts them to and from a byte array in that order.
 */
package com.brivofen.powersequencerapp.struct;

class FunTime108 {

    public static final int LenFunTime = 3;
    private byte hour;              //时
    private byte min;               //分
    private byte sec;               //秒

    public FunTime108() {
        hour = 0;
        min = 0;
        sec = 0;
    }

    public void ByteArrayToFunTime(byte[] byteFunTime) {
        int offset = 0;
        hour = byteFunTime[offset++];
        min = byteFunTime[offset++];
        sec = byteFunTime[offset++];
    }

    public byte[] FunTimeToByteArray() {
        // The output is 4 bytes, one more than LenFunTime, and its last byte stays 0.
        byte[] ArrByte = new byte[4];
        int offset = 0;
        ArrByte[offset++] = hour;
        ArrByte[offset++] = min;
        ArrByte[offset++] = sec;
        return ArrByte;
    }
}
