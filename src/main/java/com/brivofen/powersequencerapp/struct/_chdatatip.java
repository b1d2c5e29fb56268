/*
 * Pairs two _cycletip values, an on moment and an off moment, and converts them to and from an
 * 8-byte record, with bytes 0–3 for on and 4–7 for off.
 */
package com.brivofen.powersequencerapp.struct;

class _chdatatip {
    public static final int Lenchdatatip = 8;
    /**
     * The fields are public, so callers may set weekday, hour, minute and second directly before
     * encoding.
     */
    public _cycletip on = new _cycletip();
    public _cycletip off = new _cycletip();
    /**
     * Each half is copied into its own 4-byte array because _cycletip reads from index 0.
     */
    public void ByteArrayToChdatatip(byte[]byteChdatatip){
        int nOffset=0;
        byte[] byteOn = new byte[4];
        System.arraycopy(byteChdatatip,nOffset, byteOn, 0, byteOn.length);
        on.ByteArrayToCycetip(byteOn);
        nOffset+=byteOn.length;

        byte[] byteOff = new byte[4];
        System.arraycopy(byteChdatatip,nOffset, byteOff, 0, byteOff.length);
        off.ByteArrayToCycetip(byteOff);
        nOffset+=byteOff.length;
    }
    public byte[] ChdatatipToByteArray(){
        int nOffset=0;
        byte []byteChdatatip = new byte[8];

        byte[] byteOn = on.CycetipToByteArray();
        System.arraycopy(byteOn,0, byteChdatatip, nOffset, byteOn.length);
        nOffset+=byteOn.length;

        byte[] byteOff = off.CycetipToByteArray();
        System.arraycopy(byteOff,0, byteChdatatip, nOffset, byteOff.length);
        nOffset+=byteOff.length;
        return byteChdatatip;
    }
}
