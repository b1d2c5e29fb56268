/*
 * Builds one binary command frame and sends it through the shared client connection. A frame is
 * the three bytes "ZZZ", seven header bytes, the body length, up to BUFFER_LENGHT body bytes, an
 * XOR checksum and the end byte 0xAA. Callers set the header with WriteData or WriteData108, which
 * marks the message pending, and may load a body with setBuf. WriteDataEx then fills some bodies
 * from the static DefData state, computes the checksum, serialises the frame with getByteArray and
 * sends it. sendStatus is cleared only when the send succeeds.
 */
package com.brivofen.powersequencerapp;

import com.brivofen.powersequencerapp.comunicate.DataTypeTransform;
import com.brivofen.powersequencerapp.comunicate.ManageClientConServer;
import com.brivofen.powersequencerapp.struct.DefData;

/**
 * Holds the protocol code tables and the fields of one mutable frame. The same instance can be
 * rewritten and resent, and len and buf carry over between calls until something sets them again.
 */
public class MsgData {

    /**
     * Largest body in bytes. setBuf, WriteDataEx and getByteArray all index buf up to len, so len
     * has to stay within this bound.
     */
    public static final int BUFFER_LENGHT = 4096;
    /**
     * The PC_ codes are matched in the S214 branch of WriteDataEx and the CMD_ codes in the other
     * branch. Several values are shared: 0xA8 is both PC_DC_GROUP and CMD_OVERCURRENT_SETTING, and
     * 0xE1 is both CMD_CONNECT_UDP and CMD_CHANGE_LANGUAGE. Which one applies depends on the
     * product byte.
     */
    public static final byte PC_REMOTE = (byte) 0xD0; //远程
    public static final byte PC_REMOTE_EXIT = (byte) 0xD1; //退出远程
    public static final byte PC_SHAKE_HANDS = (byte) 0xA9; //握手
    public static final byte PC_AA = (byte) 0xAA; //串口操作响应
    public static final byte PC_BB = (byte) 0xBB; //设备上电状态
    public static final byte PC_WAIT = (byte) 0xAE; //收数据等待
    public static final byte PC_ALARM = (byte) 0xAF; //报警
    public static final byte PC_DC_GROUP = (byte) 0xA8; //将所有通道添加至顺序控制
    public static final byte PC_DR_GROUP = (byte) 0xA7; //将所有通道从顺序控制中删除
    public static final byte PC_READ_CH = (byte) 0xA4; //读取通道数据
    public static final byte PC_WRITE_CH = (byte) 0xA3; //写通道数据
    public static final byte PC_READ_ID = (byte) 0xA2; //读取ID号数据
    public static final byte PC_WRITE_ID = (byte) 0xA1; //写ID号数据
    public static final byte PC_READ_GROUP = (byte) 0xA6; //读取顺序控制通道数据
    public static final byte PC_WRITE_GROUP = (byte) 0xA5; //写顺序控制通道数据
    public static final byte CMD_CONNECT_STATUS = (byte) 0xE0;//主机连接状态查看
    public static final byte CMD_DEVICE_DATA = (byte) 0xC2; //设备数据
    public static final byte CMD_DEVICE_FRESH = (byte) 0xC3;
    public static final byte CMD_MODE_DATA = (byte) 0xC1; //模式存储与读取
    public static final byte CMD_SYSTEM_DATA = (byte) 0xC0; //系统数据
    public static final byte CMD_SYSTEM_SETTING = (byte) 0xB0; //系统设置
    public static final byte CMD_CH_RELAYSWITCH = (byte) 0xB2; //第N路开关控制
    public static final byte CMD_MAIN_POWER_SWITCH = (byte) 0xB1; //总开关控制
    public static final byte CMD_OVERCURRENT_SETTING = (byte) 0xA8; //过流设置
    public static final byte CMD_OVERVOLTAGE_SETTING = (byte) 0xA7; //过压、欠压设置
    public static final byte CMD_TIMER_SETTING = (byte) 0xA5; //定时器设置
    public static final byte CMD_DELAY_SETTING = (byte) 0xA3; //延时设置
    public static final byte CMD_CASCADE_SWITCH = (byte) 0xAE; //串联设置
    public static final byte CMD_CONNECT_UDP = (byte) 0xE1; //UDP连接
    public static final byte CMD_CHANGE_LANGUAGE = (byte) 0xE1;//更改语言
    public static final byte CMD_MODIFY_DEVICE_NAME = (byte) 0xE2; //更改设备名称
    /**
     * Fixed frame overhead: the ten header bytes, the length field, the sum and the end byte. It
     * adds up to 14 only when the length field is two bytes wide.
     */
    public static final short MSGFILE_LEN = (short) 14; //数据文件长度
    public static final byte _SYS_LICENSE = 0x0A;
    public static final byte _SYS_PASSWORD = 0x0B;
    public static final byte SYS_DATA_DEVNAME = 0x1F;
    public static final byte PRODUCT_S108 = 0x5E;
    public static final byte PRODUCT_S208 = 0x5F;
    public static final byte PRODUCT_S214 = 0x60;
    public static final int CH_MAX_108_NUM = 0x08;
    public static final int CH_MAX_214_NUM = 0x0E;

    /* 系统数据字段 */
    /*参数ID*/
    public static final byte SYS_DATA_POWERON = 0x00;
    public static final byte SYS_DATA_LANGUAGE = 0x01;
    public static final byte SYS_DATA_LOAD = 0x02;
    public static final byte SYS_DATA_SAVE = 0x03;
    public static final byte SYS_DATA_BAUDRATE = 0x04;
    public static final byte SYS_DATA_DEVICE_ID = 0x05;
    public static final byte SYS_DATA_CASCADE = 0x06;
    public static final byte SYS_DATA_LOCK = 0x07;
    public static final byte SYS_DATA_BACKLIGHT = 0x08;
    public static final byte SYS_DATA_PROTECTMODE = 0x09;
    public static final byte SYS_DATA_CURRENTPROTECTMODE = 0x0A;
    public static final byte SYS_DATA_TIMESWITCHFLAG = 0x0B;
    public static final byte SYS_DATA_GETVOLTAGE = 0x0C;
    public static final byte SYS_DATA_OVERVOLTAGE = 0x0D;
    public static final byte SYS_DATA_UNDERVOLTAGE = 0x0E;
    public static final byte SYS_DATA_VOLTAGECAL = 0x0F;
    public static final byte SYS_DATA_ONOFFSTATUS = 0x10;
    public static final byte SYS_DATA_AC_F = 0x11;
    public static final byte SYS_DATA_WORKMODE = 0x12;
    public static final byte SYS_DATA_RS485BAUDRATE = 0x13;
    public static final byte SYS_DATA_ONOFFWAY = 0x14;
    public static final byte SYS_DATA_AJUSTCURRENT = 0x15;
    public static final byte SYS_DATA_TOTALCURRENT = 0x16;
    public static final byte SYS_DATA_CURRENT = 0x17;
    public static final byte SYS_DATA_IPCONFIG = 0X18;
    public static final byte SYS_DATA_ALLONOFFTIMERSWITCH = 0X19;
    public static final byte SYS_DATA_MYGROUPTIME = 0X1A;
    public static final byte SYS_DATA_ONTIMEACYLIC = 0X1B;
    public static final byte SYS_DATA_OFFTIMEACYLIC = 0X1C;
    public static final byte SYS_DATA_ONTIMECYLIC = 0X1D;
    public static final byte SYS_DATA_OFFTIMECYLIC = 0X1E;
    public static final byte SYS_DATA_SYS_PASSWORD = 0X21; //主机密码ID
    public static final byte SYS_DATA_POWERONCNT = 0X20;
    public static final byte SYS_DATA_PANEL_PASSWORD = 0X22; //面板密码ID
    public static final byte SYS_DATA_RECOVER_PASSWORD = 0X23;
    public static final byte SYS_DATA_REALTIME = 0X24;
    /*数据类型*/
    public static final byte DATA_TYPE_MUSIC = 0x01;    //音乐
    public static final byte DATA_TYPE_CHRELAY = 0x02;   //通道继电器
    public static final byte DATA_TYPE_EFF = 0x03;       //效果
    public static final byte DATA_TYPE_OUT = 0x04;       //通道输出音量控制
    public static final byte DATA_TYPE_USERNAME = 0x05;  //用户信息
    public static final byte DATA_TYPE_SYSTEM = 0x06;    //系统设置参数
    public static final byte DATA_TYPE_EQBYPASS = 0x07;  //EQ均衡器增益、直通
    public static final byte DATA_TYPE_OUT_FIR = 0x0C;  //输出通道 数字 FIR 滤波器
    public static final byte DATA_TYPE_MODE = 0x0D;  //模式设置
    public static final byte DATA_TYPE_WIFI_CONF = 0x09;
    /*参数ID*/
    public static final byte DATA_ID_MODESAVE = 0x00;  //模式保存
    public static final byte DATA_ID_MODELOAD = 0x01;  //模式加载
    public static final byte DATA_ID_LANGUGE = 0x02;  //语言设置

    /* 串联开关 */
    public static final byte DATA_ID_CASCADE_SWITCH = 0x01;

    /*---------------------------------------------------------
      Variable Definitions
      ---------------------------------------------------------*/
    public static DataTypeTransform Transform = new DataTypeTransform();

    private byte[] head = new byte[3];     //帧头
    /**
     * Holds a body of up to BUFFER_LENGHT bytes. WriteDataEx also writes sum and end just past
     * len, in the two bytes kept beyond it.
     */
    private byte[] buf = new byte[BUFFER_LENGHT + 2]; //数据体
    private byte device;       //设备类型标识
    private byte product;       //设备版本标识
    private byte frametype;    //帧类型
    private byte datatype;     //数据类型
    private byte user;         //用户
    private byte ch;           //通道
    private byte id;           //ID号(二级数据类型)
    /**
     * Body length. It sizes the array built by getByteArray and sets how many buf bytes the
     * checksum covers. Only setBuf and WriteDataEx change it; WriteData and WriteData108 leave it
     * alone.
     */
    private short len;         //数据体长度
    private byte sum;          //数据校验和
    private byte end;          //帧结束

    ///发送状态 0:发送成功  1:待发送
    private int sendStatus;

	/*---------------------------------------------------------
	  Function Definitions
	  ---------------------------------------------------------*/

    /***********************************************************
     init_data()--初始化
     ***********************************************************/
    public MsgData() {
		 /* 初始化变量 */
        head[0] = (byte) 'Z';
        head[1] = (byte) 'Z';
        head[2] = (byte) 'Z';
        device = (byte) 0x0;
        product = (byte) 0x0;
        frametype = (byte) 0x0;
        datatype = (byte) 0x0;
        user = (byte) 0x0;
        ch = (byte) 0x0;
        id = (byte) 0x0;
        len = 0;
        sum = (byte) 0x0;
        // The end marker is written last in every frame and is left out of CheckFileData's XOR.
        end = (byte) 0xAA;
    }

    public void setProduct(byte p) {
        product = p;
    }

    public byte getProduct() {
        return product;
    }

    /***********************************************************
     setFrametype()--设置帧类型
     ***********************************************************/
    public void setFrametype(byte ft) {
        frametype = ft;
    }

    ///返回发送状态
    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int status) {
        sendStatus = status;
    }

    public byte[] getByteArray() {
        // Total frame size, e.g. a one-byte body gives 1 + 14 = 15 bytes.
        int lenth = len + MSGFILE_LEN;//计算出信息帧的实际长度，其中包括数据帧固定的14 个字段的长度

        int i = 0, j = 0;
        byte[] tmpbuff = new byte[lenth];

        // Bytes 0 to 9 are the three head bytes, then device, product, frametype, datatype, user,
        // ch and id, in the same order CheckFileData folds them.
        tmpbuff[i++] = head[j++];
        tmpbuff[i++] = head[j++];
        tmpbuff[i++] = head[j++];
        tmpbuff[i++] = device;
        tmpbuff[i++] = product;
        tmpbuff[i++] = frametype;
        tmpbuff[i++] = datatype;
        tmpbuff[i++] = user;
        tmpbuff[i++] = ch;
        tmpbuff[i++] = id;

        // The short length goes in right after id, starting at offset 10. The array has room only
        // if ShortToByteArray returns two bytes.
        byte[] lentmp = Transform.ShortToByteArray(len);//len字段是short类型，单独复制出来

        System.arraycopy(lentmp, 0, tmpbuff, i, lentmp.length);//数组拷贝，从第0个至第lentmp的长度，都复制到tmpbuffer中
        i = i + lentmp.length;

        // Only the first len bytes of buf are copied. Any older bytes past len, including the sum
        // and end WriteDataEx stores there, stay out of the frame.
        for (j = 0; j < len; j++) {
            tmpbuff[i++] = buf[j];
        }
        // The checksum is worked out again here from the current fields, so the frame stays
        // consistent even if fields changed after WriteDataEx stored its copy.
        sum = CheckFileData();
        tmpbuff[i++] = sum;
        tmpbuff[i++] = end;

        return tmpbuff;

    }

    /***********************************************************
     CheckFileData ()-- 效验和计算
     说明: 返回对文件数据的效验和
     参数: 无
     ***********************************************************/
    public byte CheckFileData() {
        // Returns the XOR of every header byte, both length bytes and the body. With three 'Z'
        // head bytes, two of them cancel and one 0x5A is left. The end byte is not included.
        byte nCurCheck = 0;

        nCurCheck ^= head[0];   //异或计算
        nCurCheck ^= head[1];
        nCurCheck ^= head[2];
        nCurCheck ^= device;
        nCurCheck ^= product;
        nCurCheck ^= frametype;
        nCurCheck ^= datatype;
        nCurCheck ^= user;
        nCurCheck ^= ch;
        nCurCheck ^= id;
        // The high byte is folded in, then the low byte. For len 0x0102 that is 0x01, then 0x02.
        // Because XOR does not depend on order, the result does not depend on how the bytes are
        // laid out on the wire.
        nCurCheck ^= (len >> 8) & 0xff;
        nCurCheck ^= len & 0xff;

        for (int j = 0; j < len; j++) {
            nCurCheck ^= buf[j];
        }

        return nCurCheck;
    }

    /**
     * Sets the header for the S214 path. The product is always PRODUCT_S214, so WriteDataEx takes
     * its first branch. The body is not touched, and the method always returns 1.
     */
    public int WriteData(byte deviceID, byte frameType, byte dataType, byte userid, byte _ch, byte _id) {
        device = deviceID;
        product = PRODUCT_S214;
        frametype = frameType;
        datatype = dataType;
        user = userid;
        ch = _ch;
        id = _id;
        // Marks the frame pending. Only a successful send in WriteDataEx sets it back to 0.
        sendStatus = 1;

        return 1;
    }

    /**
     * Like WriteData, but the caller picks the product byte. Any value other than PRODUCT_S214
     * sends WriteDataEx into its CMD_ branch.
     */
    public int WriteData108(byte deviceID, byte prodType, byte frameType, byte dataType, byte userid, byte ch, byte id) {
        device = deviceID;
        product = prodType;
        frametype = frameType;
        datatype = dataType;
        user = userid;
        this.ch = ch;
        this.id = id;
        sendStatus = 1;

        return 1;
    }

    public void setBuf(byte[] tmpbuf) {
        // Copies byte by byte into the fixed buf. Bytes past the new len keep their earlier
        // contents.
        if (tmpbuf != null) {

            // An empty array sets len to 0, and null leaves len and buf as they were. len is set
            // before the copy, so an array of 4099 to 32767 bytes leaves len changed when the copy
            // throws ArrayIndexOutOfBoundsException.
            len = (short) tmpbuf.length;

            for (int i = 0; i < len; i++) {
                buf[i] = tmpbuf[i];
            }
        }
    }

    /**
     * Fills the body for the frame types it recognises, appends sum and end after the body, and
     * sends the frame. For any frame type it does not recognise, the body last set by setBuf or an
     * earlier call is sent unchanged. The header fields must already be set, and ch must be a
     * valid index into the DefData arrays it reads.
     */
    public int WriteDataEx() {
        // The PC_ codes apply only when product is PRODUCT_S214; every other product value goes to
        // the else branch.
        if (product == PRODUCT_S214) {
            switch (frametype) {
                case MsgData.PC_WRITE_ID:
                    switch (datatype) {
                        case MsgData.DATA_TYPE_CHRELAY:
                            len = 1;
                            // Sends the inverse of the stored relay state, so a stored 0 sends 1
                            // and any nonzero value sends 0.
                            buf[0] = (byte) (DefData.RelayStatus[ch] == 0 ? 1 : 0);
                            break;
                        case MsgData.DATA_TYPE_MUSIC: {
                            // Tests bit ch of nSendChData. For example, ch 3 with nSendChData 0x08
                            // gives 1, and ch 2 with the same mask gives 0.
                            int tmp = (DefData.nSendChData >> ch) & 0x01;

                            if (tmp > 0) {
                                // 发送时临时取反通道状态，之后恢复
                                byte curSt = DefData.ChData[ch].getStatus();
                                // The channel status is flipped only while the options are
                                // serialised, so the sent bytes carry the inverted status.
                                DefData.ChData[ch].setStatus(curSt == 0 ? (byte) 1 : (byte) 0);
                                byte[] tmpbuff = DefData.ChData[ch].OptionToByteArray();
                                len = 8;
                                for (int i = 0; i < len; i++) {
                                    // id picks an eight-byte slice: id 2 copies bytes 16 to 23 of
                                    // OptionToByteArray. That array must be at least id*8+8 bytes
                                    // long.
                                    buf[i] = tmpbuff[id * 8 + i];
                                }
                                // The saved status is restored, so DefData keeps its original
                                // value after the send.
                                DefData.ChData[ch].setStatus(curSt);
                            } else {
                                byte[] tmpbuff = DefData.ChData[ch].OptionToByteArray();
                                len = 8;
                                for (int i = 0; i < len; i++) {
                                    buf[i] = tmpbuff[id * 8 + i];
                                }
                            }
                            break;
                        }
                        case MsgData.DATA_TYPE_SYSTEM:
                            // Most matched ids send one byte from SysData. The id selects which
                            // value is read.
                            switch (id) {
                                case MsgData.SYS_DATA_POWERON: //No1 byte 0x00
                                    len = 1;
                                    buf[0] = DefData.SysData.getPower_on();
                                    break;
                                case MsgData.SYS_DATA_LANGUAGE://1
                                    len = 1;
                                    buf[0] = DefData.SysData.getLanguage();
                                    break;
                                case MsgData.SYS_DATA_DEVICE_ID://5
                                    len = 1;
                                    buf[0] = DefData.SysData.getDeviceid();
                                    break;
                                case MsgData.SYS_DATA_CASCADE://6
                                    len = 1;
                                    buf[0] = DefData.SysData.getCascade();
                                    break;
                                case MsgData.SYS_DATA_LOCK://7
                                    // This id, and the other empty cases and the default, leave
                                    // len and buf unchanged, so whatever body was there before is
                                    // sent.
                                    break;
                                case MsgData.SYS_DATA_BACKLIGHT://8
                                    break;
                                case MsgData.SYS_DATA_PROTECTMODE://9
                                    len = 1;
                                    buf[0] = DefData.SysData.getProtectmode();
                                    break;
                                case MsgData.SYS_DATA_CURRENTPROTECTMODE://10
                                    len = 1;
                                    buf[0] = DefData.SysData.getCurrentprotectmode();
                                    break;
                                case MsgData.SYS_DATA_TIMESWITCHFLAG:
                                    len = 1;
                                    buf[0] = (byte) DefData.SysData.getTimeSwitchFlag();
                                    break;
                                case MsgData.SYS_DATA_OVERVOLTAGE:
                                    break;
                                case MsgData.SYS_DATA_UNDERVOLTAGE:
                                    break;
                                case MsgData.SYS_DATA_VOLTAGECAL:
                                    break;
                                case MsgData.SYS_DATA_ONOFFSTATUS:
                                    len = 1;
                                    int onoffstatue = DefData.SysData.getOnoffstatue();
                                    // Sends the inverse of the stored on/off state: 0 sends 1,
                                    // anything else sends 0.
                                    buf[0] = (byte) (onoffstatue == 0 ? 1 : 0);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                // The PC_WRITE_ID case also reaches this default, which only leaves the switch.
                default:
                    break;
            }
            // The checksum is taken after the body is filled, so it covers the bytes just written.
            sum = CheckFileData();
            // buf[len + 1] is written, so len must stay at most BUFFER_LENGHT. These two bytes lie
            // past the body, and getByteArray does not copy them.
            buf[len] = sum;
            buf[len + 1] = end;
        } else {//108 数据解析,回馈数据添加.
            switch (frametype) {
                case MsgData.CMD_SYSTEM_SETTING:
                    // Only parameter id 3 sends the device id. Any other id keeps the previous
                    // body.
                    if (id == 3) {
                        len = 1;
                        buf[0] = DefData.SysData108.getDeviceid();
                    }
                    break;
                case MsgData.CMD_MAIN_POWER_SWITCH:
                    len = 1;
                    // Sends the inverse of the stored main switch state.
                    buf[0] = DefData.SysData108.getOnoffstatue() == 0 ? (byte) 1 : (byte) 0;
                    break;
                case MsgData.CMD_CH_RELAYSWITCH:
                    len = 1;
                    // Sends the inverse of channel ch's state as kept in DefData.Mode.
                    buf[0] = DefData.Mode.getChannelStatue(ch) == 0 ? (byte) 1 : (byte) 0;
                    break;
                default:
                    break;
            }
            sum = CheckFileData();
            buf[len] = sum;
            buf[len + 1] = end;
        }
        // Console log only for mode frames; it does not change what is sent.
        if(frametype == MsgData.CMD_MODE_DATA) {
            System.out.println("发送数据frametype="+frametype+"user="+user+"\n");
        }

        // getByteArray builds the frame from the header, len bytes of body, the recomputed sum and
        // end.
        byte[] buffer = getByteArray();
        // With no client set, nothing is sent and sendStatus keeps its pending value.
        if (ManageClientConServer.clent != null) {
            int nRet = ManageClientConServer.clent.sendMessage(buffer);
            // Only a positive return from sendMessage counts as a successful send.
            if (nRet > 0) {
                sendStatus = 0;
            }
        }
        // Always returns 1 whether the send worked or not, so callers have to use getSendStatus to
        // learn the outcome.
        return 1;
    }
}
