/*
 * Holds a switch byte plus an hour, minute and second, and converts them to and from a 4-byte
 * array in that order.
 */
package com.brivofen.powersequencerapp.struct;

class FunTime {

    public static final int LenFunTime = 4;
    private byte cswitch;
    private byte hour;
    private byte min;
    private byte sec;

    public FunTime() {
        cswitch = 0;
        hour = 0;
        min = 0;
        sec = 0;
    }

    /**
     * Reads the first 4 bytes; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public void ByteArrayToFunTime(byte[] byteFunTime) {
        int offset = 0;
        cswitch = byteFunTime[offset++];
        hour = byteFunTime[offset++];
        min = byteFunTime[offset++];
        sec = byteFunTime[offset++];
    }

    public byte[] FunTimeToByteArray() {
        byte[] ArrByte = new byte[LenFunTime];
        int offset = 0;
        ArrByte[offset++] = cswitch;
        ArrByte[offset++] = hour;
        ArrByte[offset++] = min;
        ArrByte[offset++] = sec;
        return ArrByte;
    }
}
