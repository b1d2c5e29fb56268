/*
 * Holds one mode's settings, eight channel status bytes, four OnOffTime blocks and eight
 * OnOffDelayTime blocks, and converts them to and from a 60-byte array. The reader takes each
 * OnOffTime as 5 bytes and each OnOffDelayTime as 4, while the writer copies whatever lengths
 * those classes return, so the two stay in step only while those lengths hold.
 */
package com.brivofen.powersequencerapp.struct;

public class ModeData {
    /**
     * 8 + 4×5 + 8×4 = 60.
     */
    public static final int LenModeData = 60;
    private byte[] ChannelStatue;
    OnOffTime OnTimeAcylic;
    OnOffTime OffTimeAcylic;
    OnOffTime OnTimeCylic;
    OnOffTime OffTimeCylic;
    /**
     * Package-private, so other classes in struct reach the time blocks directly.
     */
    OnOffDelayTime[] MyOnOffDelayTime;

    public ModeData() {
        ChannelStatue = new byte[8];
        for (int i = 0; i < 8; i++) {
            ChannelStatue[i] = 0;
        }
        OnTimeAcylic = new OnOffTime();
        OffTimeAcylic = new OnOffTime();
        OnTimeCylic = new OnOffTime();
        OffTimeCylic = new OnOffTime();
        MyOnOffDelayTime = new OnOffDelayTime[8];
        for (int i = 0; i < 8; i++) {
            this.MyOnOffDelayTime[i] = new OnOffDelayTime();
        }
    }

    /**
     * ch must be 0 to 7; any other value throws ArrayIndexOutOfBoundsException.
     */
    public void setChannelStatue(int ch, byte Statue) {
        this.ChannelStatue[ch] = Statue;
    }

    public byte getChannelStatue(int ch) {
        return this.ChannelStatue[ch];
    }

    public byte[] ModeDataToByteArry() {
        byte[] byteModeData = new byte[LenModeData];
        int nOffset = 0;
        for (int i = 0; i < 8; i++, nOffset++) {
            byteModeData[nOffset] = ChannelStatue[i];
        }

        // With 5-byte blocks, the four time blocks start at 8, 13, 18 and 23, in this fixed order.
        byte[] byteOnOffTime = OnTimeAcylic.OnOffTimeToByteArray();
        System.arraycopy(byteOnOffTime, 0, byteModeData, nOffset, byteOnOffTime.length);
        nOffset += byteOnOffTime.length;

        byteOnOffTime = OffTimeAcylic.OnOffTimeToByteArray();
        System.arraycopy(byteOnOffTime, 0, byteModeData, nOffset, byteOnOffTime.length);
        nOffset += byteOnOffTime.length;

        byteOnOffTime = OnTimeCylic.OnOffTimeToByteArray();
        System.arraycopy(byteOnOffTime, 0, byteModeData, nOffset, byteOnOffTime.length);
        nOffset += byteOnOffTime.length;

        byteOnOffTime = OffTimeCylic.OnOffTimeToByteArray();
        System.arraycopy(byteOnOffTime, 0, byteModeData, nOffset, byteOnOffTime.length);
        nOffset += byteOnOffTime.length;

        byte[] byteOnOffDelayTime = null;
        // With the 5- and 4-byte sizes the reader uses, delay block i starts at 28 + 4i, so block
        // 7 fills bytes 56 to 59, the end of the array.
        for (int i = 0; i < 8; i++) {
            byteOnOffDelayTime = MyOnOffDelayTime[i].OnOffDelayTimeToByteArray();
            System.arraycopy(byteOnOffDelayTime, 0, byteModeData, nOffset, byteOnOffDelayTime.length);
            nOffset += byteOnOffDelayTime.length;
        }
        return byteModeData;
    }

    public void ByteArrayToModeData(byte[] byteModeData) {
        int nOffset = 0;
        for (int i = 0; i < 8; i++, nOffset++) {
            ChannelStatue[i] = byteModeData[nOffset];
        }

        // One 5-byte buffer is refilled for all four blocks, so each ByteArrayToOnOffTime call
        // must take its values before the next copy overwrites it.
        byte[] byteOnOffTime = new byte[5];
        System.arraycopy(byteModeData, nOffset, byteOnOffTime, 0, byteOnOffTime.length);
        OnTimeAcylic.ByteArrayToOnOffTime(byteOnOffTime);
        nOffset += byteOnOffTime.length;

        System.arraycopy(byteModeData, nOffset, byteOnOffTime, 0, byteOnOffTime.length);
        OffTimeAcylic.ByteArrayToOnOffTime(byteOnOffTime);
        nOffset += byteOnOffTime.length;

        System.arraycopy(byteModeData, nOffset, byteOnOffTime, 0, byteOnOffTime.length);
        OnTimeCylic.ByteArrayToOnOffTime(byteOnOffTime);
        nOffset += byteOnOffTime.length;

        System.arraycopy(byteModeData, nOffset, byteOnOffTime, 0, byteOnOffTime.length);
        OffTimeCylic.ByteArrayToOnOffTime(byteOnOffTime);
        nOffset += byteOnOffTime.length;

        // The delay blocks are read in the same 4-byte steps the writer uses, starting at offset
        // 28.
        byte[] byteOnOffDelayTime = new byte[4];
        for (int i = 0; i < 8; i++) {
            System.arraycopy(byteModeData, nOffset, byteOnOffDelayTime, 0, byteOnOffDelayTime.length);
            MyOnOffDelayTime[i].ByteArrayToOnOffDelayTime(byteOnOffDelayTime);
            nOffset += byteOnOffDelayTime.length;
        }
    }
}
