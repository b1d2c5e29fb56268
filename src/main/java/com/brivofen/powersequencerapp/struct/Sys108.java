/*
 * Holds a device's system settings and readings and converts them to and from a flat byte record.
 * ByteToSys108 fills the fields from a received array by walking a running offset through
 * fixed-width slots. Sys108ToByte writes the same fields in the same order into a 256-byte buffer,
 * then appends the seven _GroupTime108 records. The two methods share one field order, so a field
 * added or moved in one must be moved the same way in the other. Multi-byte values are converted
 * through MsgData.Transform.
 */
package com.brivofen.powersequencerapp.struct;

import com.brivofen.powersequencerapp.MsgData;

public class Sys108 {
    public static final int LenSys = 240;
    private byte[] DevName = new byte[8];
    /**
     * lock and language start at 0 and 1 here, and the constructor does not touch them, so a new
     * object encodes language as 1 until ByteToSys108 overwrites it.
     */
    private byte loadid,saveid,baudrate,id,lock=0,language=1;
    private byte cascade,AutoStart,backlight,protectmode,currentprotectmode,TimeSwitchFlag;
    private short getvoltage,OVL,UVL;
    private byte adjustvoltage,onoffstatue,bak;
    private byte AllOnOffTimerSwitch;
    private float TotalCurrent,adjustcurrent;
    /**
     * Eight per-channel current values, each taking 8 bytes in the record.
     */
    private double[] Current = new double[8];
    /**
     * Seven on/off schedules. The constructor fills every slot, so Sys108ToByte can call each one
     * without a null check.
     */
    private _GroupTime108[] MyGroupTime = new _GroupTime108[7];
    public Sys108(){
        loadid = 0;
        saveid = 0;
        baudrate = 0;
        id = 0;
        cascade = 0;
        AutoStart = 0;
        backlight = 0;
        protectmode = 0;
        currentprotectmode = 0;
        TimeSwitchFlag = 0;
        for (int i=0;i<8;i++){
            DevName[i]=0;
        }
        getvoltage=0;
        OVL = 0;
        UVL = 0;
        adjustvoltage = 0;
        onoffstatue = 0;
        bak = 0;
        for (int i=0;i<4;i++){
            Current[i]=0;
        }
        adjustcurrent=0;
        TotalCurrent=0;
        AllOnOffTimerSwitch=0;
        for(int i=0;i<7;i++){
            MyGroupTime[i]=new _GroupTime108();
        }
    }
    public void setLoadid(byte loadid) {
        this.loadid = loadid;
    }
    public byte getLoadid() {
        return loadid;
    }

    public void setOnoffstatue(byte onoffstatue) {
        this.onoffstatue = onoffstatue;
    }

    public byte getOnoffstatue() {
        return onoffstatue;
    }

    public void setTotalCurrent(float totalCurrent) {
        TotalCurrent = totalCurrent;
    }
    /**
     * Decodes the float from the start of the given array through ByteArrayToFloat.
     */
    public void setTotalCurrent(byte[] byteTotalCurrent) {
        TotalCurrent = MsgData.Transform.ByteArrayToFloat(byteTotalCurrent,0);
    }
    public float getTotalCurrent() {
        return TotalCurrent;
    }
    public void setGetvoltage(short getvoltage) {
        this.getvoltage = getvoltage;
    }

    public short getGetvoltage() {
        return getvoltage;
    }
    public byte getAdjustvoltage() {
        return adjustvoltage;
    }

    public byte getAutoStart() {
        return AutoStart;
    }

    public byte getLanguage() {
        return language;
    }

    public byte getDeviceid() {
        return id;
    }
    /**
     * Returns the field's own array, not a copy, so writes by the caller change the name that
     * Sys108ToByte sends.
     */
    public byte[] getDevName() {
        return DevName;
    }

    public void setDeviceid(byte deviceid) {
        this.id = deviceid;
    }

    public byte getCascade() {
        return cascade;
    }
    public byte getProtectmode() {
        return protectmode;
    }
    public byte getCurrentprotectmode() {
        return currentprotectmode;
    }
    public byte getTimeSwitchFlag() {
        return TimeSwitchFlag;
    }
    /**
     * Reads the fields in record order. Bytes 0–11 are the single-byte settings from lock to
     * TimeSwitchFlag, 12–19 the device name, 20–25 three shorts, 26–28 three bytes, 29–92 eight
     * doubles, 93–100 two floats, and 101 AllOnOffTimerSwitch. The input must hold at least 102
     * bytes. Otherwise an index exception is thrown partway, and the fields read before it keep
     * their new values. The group schedules are not read here.
     */
    public void ByteToSys108(byte[]byteSys){
        int i,nOffset;
        byte []volbyte=new byte[2];
        byte[] byteCurrent = new byte[8];
        byte[] byteadjustcur = new byte[4];
        byte[] byteTotalCur = new byte[4];
        nOffset=0;
        lock = byteSys[nOffset++];
        language = byteSys[nOffset++];
        loadid = byteSys[nOffset++];
        saveid = byteSys[nOffset++];
        baudrate = byteSys[nOffset++];
        id = byteSys[nOffset++];
        cascade = byteSys[nOffset++];
        AutoStart = byteSys[nOffset++];
        backlight = byteSys[nOffset++];
        protectmode = byteSys[nOffset++];
        currentprotectmode = byteSys[nOffset++];
        TimeSwitchFlag = byteSys[nOffset++];
        for (i=0;i<8;i++){
            DevName[i]=byteSys[nOffset++];
        }
        System.arraycopy(byteSys, nOffset, volbyte, 0, volbyte.length);
        getvoltage= MsgData.Transform.ByteArrayToShort(volbyte);
        nOffset+=volbyte.length;
        System.arraycopy(byteSys, nOffset, volbyte, 0, volbyte.length);
        OVL=MsgData.Transform.ByteArrayToShort(volbyte);
        nOffset+=volbyte.length;
        System.arraycopy(byteSys, nOffset, volbyte, 0, volbyte.length);
        UVL = MsgData.Transform.ByteArrayToShort(volbyte);
        nOffset+=volbyte.length;
        adjustvoltage=byteSys[nOffset++];
        onoffstatue=byteSys[nOffset++];
        bak=byteSys[nOffset++];
        // Each pass copies the next 8 bytes into the shared scratch buffer. For example, channel 2
        // comes from offsets 29+2×8 = 45 through 52.
        for (i=0;i<8;i++){
            System.arraycopy(byteSys, nOffset, byteCurrent, 0, byteCurrent.length);
            Current[i]=MsgData.Transform.ByteArrayToDouble(byteCurrent);
            nOffset+=byteCurrent.length;

        }
        System.arraycopy(byteSys, nOffset, byteadjustcur, 0, byteadjustcur.length);
        adjustcurrent=MsgData.Transform.getFloat(byteadjustcur);
        nOffset+=byteadjustcur.length;
        System.arraycopy(byteSys, nOffset, byteTotalCur, 0, byteTotalCur.length);
        TotalCurrent=MsgData.Transform.getFloat(byteTotalCur);
        nOffset+=byteTotalCur.length;

        AllOnOffTimerSwitch=byteSys[nOffset++];
    }
    /**
     * Java zero-fills the 256-byte buffer. When the converters return 2, 8 and 4 bytes, matching
     * the reader, content ends at byte 171 (102 header bytes plus 7×10 schedule bytes) and the
     * rest stays zero.
     */
    public byte[] Sys108ToByte(){
        int i,nOffset;
        byte []volbyte;
        byte []byteSys=new byte[256];
        byte[] byteCurrent;
        byte[] byteadjustcur;
        byte[] byteTotalCur;
        nOffset=0;

        byteSys[nOffset++]=lock;
        byteSys[nOffset++]=language;
        byteSys[nOffset++]=loadid;
        byteSys[nOffset++]=saveid;
        byteSys[nOffset++]=baudrate;
        byteSys[nOffset++]=id;
        byteSys[nOffset++]=cascade;
        byteSys[nOffset++]=AutoStart;
        byteSys[nOffset++]=backlight;
        byteSys[nOffset++]=protectmode;
        byteSys[nOffset++]=currentprotectmode;
        byteSys[nOffset++]=TimeSwitchFlag;

        for (i=0;i<8;i++){
            byteSys[nOffset++]=DevName[i];
        }

        // Exactly 2 bytes are copied, but the offset advances by the array's length. The layout
        // therefore matches ByteToSys108 only while ShortToByteArray returns 2 bytes.
        volbyte=MsgData.Transform.ShortToByteArray(getvoltage);
        System.arraycopy(volbyte, 0, byteSys, nOffset, 2);
        nOffset+=volbyte.length;

        volbyte=MsgData.Transform.ShortToByteArray(OVL);
        System.arraycopy(volbyte, 0, byteSys, nOffset, 2);
        nOffset+=volbyte.length;

        volbyte=MsgData.Transform.ShortToByteArray(UVL);
        System.arraycopy(volbyte, 0, byteSys, nOffset, 2);
        nOffset+=volbyte.length;

        byteSys[nOffset++]=adjustvoltage;
        byteSys[nOffset++]=onoffstatue;
        byteSys[nOffset++]=bak;
        for (i=0;i<8;i++){
            byteCurrent=MsgData.Transform.DoubleToByteArray(Current[i]);
            System.arraycopy(byteCurrent, 0, byteSys, nOffset, byteCurrent.length);
            nOffset+=byteCurrent.length;
        }
        byteadjustcur=MsgData.Transform.FloatToByteArray(adjustcurrent);
        System.arraycopy(byteadjustcur,0, byteSys, nOffset, byteadjustcur.length);
        nOffset+=byteadjustcur.length;

        byteTotalCur=MsgData.Transform.FloatToByteArray(TotalCurrent);
        System.arraycopy(byteTotalCur,0, byteSys, nOffset, byteTotalCur.length);
        nOffset+=byteTotalCur.length;

        byteSys[nOffset++]=AllOnOffTimerSwitch;

        // The schedules follow AllOnOffTimerSwitch at 10 bytes each: 102–111 for the first,
        // through 162–171 for the seventh.
        for (i=0;i<7;i++){
            byte[] byteGroupTime = MyGroupTime[i].GroupTime108ToByteArray();
            System.arraycopy(byteGroupTime,0, byteSys, nOffset, byteGroupTime.length);
            nOffset+=byteGroupTime.length;
        }

        return byteSys;
    }
}
