/*
 * Holds a device's network settings and converts them to and from a 23-byte array laid out as Mac
 * (6), Lip (4), Sub (4), Gw (4), DNS_Server_IP (4) and the DHCP flag (1). Both conversions walk
 * the same order with one running offset, so a change to a field's size or position must be made
 * in both.
 */
package com.brivofen.powersequencerapp.struct;

//配置表结构定义
class CONFIG_MSG {
    /**
     * 6 + 4×4 + 1 = 23, the size MachineInfo copies out for this block.
     */
    public static final int LenConfigMsg = 23;
    private byte[] Mac;             //物理地址
    private byte[] Lip;             //模块IP地址
    private byte[] Sub;             //子网掩码
    private byte[] Gw;              //网关
    private byte[] DNS_Server_IP;   //DNS服务器
    private byte DHCP;              //是否是自动获取IP 0:用户指定; 1:DHCP服务器自动分配

    CONFIG_MSG() {
        Mac = new byte[6];
        Lip = new byte[4];
        Sub = new byte[4];
        Gw = new byte[4];
        DNS_Server_IP = new byte[4];

        for (int i = 0; i < 6; i++) {
            this.Mac[i] = 0;
        }

        for (int i = 0; i < 4; i++) {
            this.Lip[i] = 0;
        }

        for (int i = 0; i < 4; i++) {
            this.Sub[i] = 0;
        }
        for (int i = 0; i < 4; i++) {
            this.Gw[i] = 0;
        }

        for (int i = 0; i < 4; i++) {
            this.DNS_Server_IP[i] = 0;
        }

        DHCP = 0;
    }

    /**
     * Only the first 23 bytes are read, so extra bytes are ignored and a shorter array throws
     * ArrayIndexOutOfBoundsException; values are copied into the existing arrays.
     */
    public void ByteArrayToConfigMsg(byte[] byteConfigMsg) {
        int nOffset = 0;
        for (int i = 0; i < 6; i++, nOffset++)
            Mac[i] = byteConfigMsg[nOffset];
        for (int i = 0; i < 4; i++, nOffset++)
            Lip[i] = byteConfigMsg[nOffset];
        for (int i = 0; i < 4; i++, nOffset++)
            Sub[i] = byteConfigMsg[nOffset];
        for (int i = 0; i < 4; i++, nOffset++)
            Gw[i] = byteConfigMsg[nOffset];
        for (int i = 0; i < 4; i++, nOffset++)
            DNS_Server_IP[i] = byteConfigMsg[nOffset];

        DHCP = byteConfigMsg[nOffset++];
    }

    public byte[] ConfigMsgToByteArray() {
        byte[] byteConfigMsg = new byte[LenConfigMsg];
        int nOffset = 0;
        for (int i = 0; i < 6; i++, nOffset++)
            byteConfigMsg[nOffset] = Mac[i];
        for (int i = 0; i < 4; i++, nOffset++)
            byteConfigMsg[nOffset] = Lip[i];
        for (int i = 0; i < 4; i++, nOffset++)
            byteConfigMsg[nOffset] = Sub[i];
        for (int i = 0; i < 4; i++, nOffset++)
            byteConfigMsg[nOffset] = Gw[i];
        for (int i = 0; i < 4; i++, nOffset++)
            byteConfigMsg[nOffset] = DNS_Server_IP[i];

        // DHCP lands at index 22, the last byte.
        byteConfigMsg[nOffset++] = DHCP;

        return byteConfigMsg;
    }
}
