/*
 * Encodes one of the schedules that Sys108 appends to its record: two switch bytes followed by an
 * on time and an off time, 10 bytes in all, with a reader and a writer that use the same layout.
 */
package com.brivofen.powersequencerapp.struct;

class _GroupTime108 {
    public static final int LenGroupTime = 10;
    /**
     * Both switch bytes start at 0 and change only through ByteArrayToGroupTime108.
     */
    private byte OnSwitch=0,OffSwitch=0;
    private FunTime108 OnTime = new FunTime108();
    private FunTime108 OffTime = new FunTime108();

    public _GroupTime108(){

    }
    /**
     * Layout is byte 0 OnSwitch, byte 1 OffSwitch, bytes 2–5 OnTime and bytes 6–9 OffTime. Input
     * shorter than 10 bytes throws an index exception.
     */
    public void ByteArrayToGroupTime108(byte[]byteGroupTime){
        int nOffset=0;
        OnSwitch=byteGroupTime[nOffset++];
        OffSwitch=byteGroupTime[nOffset++];

        byte[] byteOntime = new byte[4];
        System.arraycopy(byteGroupTime, nOffset, byteOntime, 0, byteOntime.length);
        OnTime.ByteArrayToFunTime(byteOntime);
        nOffset+=byteOntime.length;

        byte[] byteOfftime = new byte[4];
        System.arraycopy(byteGroupTime, nOffset, byteOfftime, 0, byteOfftime.length);
        OffTime.ByteArrayToFunTime(byteOfftime);
        nOffset+=byteOfftime.length;
    }
    public byte[] GroupTime108ToByteArray(){
        int nOffset=0;
        byte []byteGroupTime = new byte[10];
        byteGroupTime[nOffset++]=OnSwitch;
        byteGroupTime[nOffset++]=OffSwitch;
        // The switch bytes are written first, so the time slices start at offset 2 and match the
        // reader's layout.
        byte[] byteArry = OnTime.FunTimeToByteArray();
        System.arraycopy(byteArry,0, byteGroupTime, nOffset, byteArry.length);
        nOffset+=byteArry.length;
        byteArry = OffTime.FunTimeToByteArray();
        System.arraycopy(byteArry,0, byteGroupTime, nOffset, byteArry.length);
        nOffset+=byteArry.length;
        return byteGroupTime;
    }
}
