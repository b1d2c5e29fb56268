/*
 * Packs a sequencer's run status, timing mode, on and off delays, enable bitmask and eight
 * per-channel timing entries into a 72-byte block, and unpacks them again. The first 8 bytes hold
 * the status, the timing way, the two delays as two-byte shorts via MsgData.Transform, the able
 * mask and a spare byte. The next 64 bytes are eight 8-byte entries handled by _chdatatip. Both
 * conversion methods walk the same field order, so any layout change must be made in both.
 */
package com.brivofen.powersequencerapp.struct;

import com.brivofen.powersequencerapp.MsgData;

public class Option {
	// 长度
	public static final int LenOption = 72; 
	public static final int POINTNUM = 8;
// 自定义数据区
	private _chdatatip [] CycleTip ;  //8个电源通道时序
	private byte status; // 当前的工作状态 0-停止 1-启动上电 2-启动断电
	
	private byte timingway; // 0电源编号上电 1电源编号断电 2时间上电 3时间断电
	private short delayon; // 所有电源编号都上电后多长时间上电
	private short delayoff;// 所有电源编号都断电，多长时间断电
	private byte able; // bit0~bit7表示从第一到第八个电源编号，bit0=1:启动上电,0:不启动上电
	private byte bak;


	public Option() {
		status=0;
		
		timingway=0;
		delayon=0;
		delayoff=0;
		able=0;
	    bak=0;

	    // All eight entries are created here so that ByteArrayToOption can decode into them in
	    // place.
	    CycleTip = new _chdatatip[8];
	    for (int i = 0; i < 8; i++) {
	    	CycleTip[i] = new _chdatatip();
	        }

	}
	
    public byte getStatus()  {
        return status;
    }

    public void setStatus(byte sta) {
        status = sta;
    }

// 以下是自定义方法
	// 字节数组转 数据结构
	public void ByteArrayToOption( byte[] byteOption) {
		int offset = 0;

		status=byteOption[offset++];
		timingway=byteOption[offset++];
		byte[] newByte;

	    newByte = new byte[2];
	    System.arraycopy(byteOption, offset, newByte, 0, newByte.length);
	    delayon = MsgData.Transform.ByteArrayToShort( newByte);
	    offset += newByte.length;

	    newByte = new byte[2];
	    System.arraycopy(byteOption, offset, newByte, 0, newByte.length);
	    delayoff = MsgData.Transform.ByteArrayToShort(newByte);
	    offset += newByte.length;

	    able=byteOption[offset++];
		bak=byteOption[offset++];

	    // Entry i occupies bytes 8+8i to 15+8i; for example, entry 2 starts at offset 24.
	    for (int i = 0; i < 8; i++) {
	    	newByte = new byte[8];
		    System.arraycopy(byteOption, offset, newByte, 0, newByte.length);
	    	CycleTip[i].ByteArrayToChdatatip( newByte);
	        offset += newByte.length;
	        }
	}

	// 数据结构转 结构字节数组
	public byte[] OptionToByteArray() {
		byte[] byteOption = new byte[LenOption];
		int offset = 0;

 		byteOption[offset++]=status;
        byteOption[offset++]=timingway;

		byte[] sbyteArr;

		sbyteArr = MsgData.Transform.ShortToByteArray( delayon);
        System.arraycopy(sbyteArr, 0, byteOption, offset, sbyteArr.length);
        offset += sbyteArr.length;  

		sbyteArr = MsgData.Transform.ShortToByteArray( delayoff);
        System.arraycopy(sbyteArr, 0, byteOption, offset, sbyteArr.length);
        offset += sbyteArr.length;  

	    byteOption[offset++]=able;
	    byteOption[offset++]=bak;

	    for (int i = 0; i < 8; i++) {
// 调用成员结构体的byte[]转换方法
	    	sbyteArr = CycleTip[i].ChdatatipToByteArray();
// 复制成员类返回的byte[]到byteOption的offset位置
	        System.arraycopy(sbyteArr, 0, byteOption, offset, sbyteArr.length);
	        offset += sbyteArr.length;
	        }

		return byteOption;
	}
}
