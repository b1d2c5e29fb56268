/*
 * Packs an on time and an off time, each a FunTime, into an 8-byte record and unpacks them again.
 */
package com.brivofen.powersequencerapp.struct;

class _GroupTime {
    public static final int LenGroupTime = 8;
    private FunTime OnTime = new FunTime();
    private FunTime OffTime = new FunTime();
    /**
     * Needs at least 8 input bytes. Bytes 0–3 go to OnTime and 4–7 to OffTime through fresh 4-byte
     * copies, so each FunTime is handed only its own slice.
     */
    public void ByteArrayToGroupTime(byte[]byteGroupTime){
        int nOffset=0;
        byte[] byteOntime = new byte[4];
        System.arraycopy(byteGroupTime, nOffset, byteOntime, 0, byteOntime.length);
        OnTime.ByteArrayToFunTime(byteOntime);
        nOffset+=byteOntime.length;

        byte[] byteOfftime = new byte[4];
        System.arraycopy(byteGroupTime, nOffset, byteOfftime, 0, byteOfftime.length);
        OffTime.ByteArrayToFunTime(byteOfftime);
        nOffset+=byteOfftime.length;
    }
    public byte[] GroupTimeToByteArray(){
        int nOffset=0;
        byte []byteGroupTime = new byte[8];
        // Each FunTime's bytes are copied in turn. The result fits only if both arrays together
        // total no more than 8 bytes; otherwise arraycopy throws.
        byte[] byteArry = OnTime.FunTimeToByteArray();
        System.arraycopy(byteArry,0, byteGroupTime, nOffset, byteArry.length);
        nOffset+=byteArry.length;
        byteArry = OffTime.FunTimeToByteArray();
        System.arraycopy(byteArry,0, byteGroupTime, nOffset, byteArry.length);
        nOffset+=byteArry.length;
        return byteGroupTime;
    }
}
