/*
 * Holds a device's identity and network details and converts them to and from an 83-byte array.
 * The array order is Factory, DevName, DevClass, the 23-byte CONFIG_MSG block, DevID, NetPort,
 * cDeviceType and szComPath, which differs from the order the fields are declared in. The network
 * block and the port are converted by CONFIG_MSG and MsgData.Transform, and both directions must
 * keep the same offsets.
 */
package com.brivofen.powersequencerapp.struct;

import com.brivofen.powersequencerapp.MsgData;

//机器信息表结构定义
public class MachineInfo {

    /**
     * 20 + 8 + 20 + 23 + 1 + 2 + 1 + 8 = 83.
     */
    public static final int LenMachineInfo = 83;
    private byte DevID;             //设备ID
    private byte[] DevClass;        //设备类型描述,表示这个设备具体类型存放的是ASC码
    private byte[] Factory;   //生产厂家
    private byte[] DevName;         //设备名字ASC码
    private CONFIG_MSG MyNetInfo;   //配置表结构定义
    private short NetPort;           //网络端口
    private byte cDeviceType; //设备类型
    private byte[] szComPath;//串口路径

    public MachineInfo() {
        Factory = new byte[20];
        DevName = new byte[8];
        DevClass = new byte[20];

        for (int i = 0; i < 20; i++) {
            this.Factory[i] = 0;
        }

        for (int i = 0; i < 8; i++) {
            this.DevName[i] = 0;
        }

        for (int i = 0; i < 20; i++) {
            this.DevClass[i] = 0;
        }

        MyNetInfo = new CONFIG_MSG();
        DevID = 0;
        NetPort = 0;
        cDeviceType = 0;
        szComPath = new byte[8];

        for (int i = 0; i < 8; i++) {
            this.szComPath[i] = 0;
        }
    }

    /**
     * Returns the internal array itself, so a caller's changes alter this object.
     */
    public byte[] getDevName() {
        return DevName;
    }

    public short getNetPort() {
        return NetPort;
    }

    /**
     * Reads exactly 83 bytes; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public void ByteArryToMachineInfo(byte[] byteMachineInfo) {
        int nOffset = 0;

        for (int i = 0; i < 20; i++, nOffset++)
            Factory[i] = byteMachineInfo[nOffset];
        for (int i = 0; i < 8; i++, nOffset++)
            DevName[i] = byteMachineInfo[nOffset];
        for (int i = 0; i < 20; i++, nOffset++)
            DevClass[i] = byteMachineInfo[nOffset];

        // The CONFIG_MSG block is bytes 48 to 70, after 20 + 8 + 20 bytes of text fields.
        byte[] byteConfigMsg = new byte[CONFIG_MSG.LenConfigMsg];
        System.arraycopy(byteMachineInfo, nOffset, byteConfigMsg, 0, byteConfigMsg.length);
        this.MyNetInfo.ByteArrayToConfigMsg(byteConfigMsg);
        nOffset += byteConfigMsg.length;

        DevID = byteMachineInfo[nOffset++];

        // DevID is at 71 and NetPort at 72 and 73; their byte order is whatever
        // Transform.ByteArrayToShort uses.
        byte[] byteValue = new byte[2];
        System.arraycopy(byteMachineInfo, nOffset, byteValue, 0, byteValue.length);
        this.NetPort = MsgData.Transform.ByteArrayToShort(byteValue);
        nOffset += byteValue.length;

        cDeviceType = byteMachineInfo[nOffset++];

        // szComPath fills bytes 75 to 82, after cDeviceType at 74.
        for (int i = 0; i < 8; i++, nOffset++)
            szComPath[i] = byteMachineInfo[nOffset];
    }

    public byte[] MachineInfoToByteArry() {
        byte[] byteMachineInfo = new byte[LenMachineInfo];
        int nOffset = 0;

        for (int i = 0; i < 20; i++, nOffset++)
            byteMachineInfo[nOffset] = Factory[i];
        for (int i = 0; i < 8; i++, nOffset++)
            byteMachineInfo[nOffset] = DevName[i];
        for (int i = 0; i < 20; i++, nOffset++)
            byteMachineInfo[nOffset] = DevClass[i];
        byte[] byteConfigMsg = this.MyNetInfo.ConfigMsgToByteArray();
        System.arraycopy(byteConfigMsg, 0, byteMachineInfo, nOffset, byteConfigMsg.length);
        nOffset += byteConfigMsg.length;

        byteMachineInfo[nOffset++] = DevID;

        // The copy uses the length ShortToByteArray returns, which must be 2 to keep cDeviceType
        // at 74 and match the reader.
        byte[] byteValue = MsgData.Transform.ShortToByteArray(NetPort);
        System.arraycopy(byteValue, 0, byteMachineInfo, nOffset, byteValue.length);
        nOffset += byteValue.length;

        byteMachineInfo[nOffset++] = cDeviceType;
        for (int i = 0; i < 8; i++, nOffset++)
            byteMachineInfo[nOffset] = szComPath[i];

        return byteMachineInfo;
    }
}
