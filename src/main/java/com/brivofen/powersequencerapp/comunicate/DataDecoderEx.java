/*
 * Splits the byte stream of a MINA session into frames. Each frame is a 12-byte header, a body
 * whose length the header gives, and two trailing bytes. The decoder updates the shared device
 * state in DefData and tells the visible screen by broadcast. doDecode reads one frame per call,
 * clears the shared counter and, for most frame types, sets the send flag in
 * ManageClientConServer. It then hands the frame to ProcData for the S214 product or to
 * ProcData108 for any other. Some replies also write the next request into
 * ManageClientConServer.msg or send one through ManageClientConServer.clent, so received frames
 * drive a chain of reads.
 */
package com.brivofen.powersequencerapp.comunicate;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brivofen.powersequencerapp.MsgData;
import com.brivofen.powersequencerapp.struct.DefData;
import com.brivofen.powersequencerapp.struct.Option;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

import java.util.List;

/**
 * 
 * 数据的解码器类的实现
 * 
 *
 */
public class DataDecoderEx extends CumulativeProtocolDecoder {

	/**
	 * Used only to reach the activity manager and to send broadcasts in SenUpdateACtivityMsg.
	 */
	private Context context;

	public DataDecoderEx(Context context) {
		this.context = context;
	}

	/**
	 * Every path returns inside the loop, so each call handles at most one frame. A true return
	 * makes the cumulative decoder call again on what is left; a false one waits for more bytes.
	 */
	@Override
	protected boolean doDecode(IoSession ioSession, IoBuffer ioBuffer, ProtocolDecoderOutput output)
			throws Exception {
		do {
			// Needs more than 12 bytes, so a lone header with nothing after it also waits.
			if (ioBuffer.remaining() <= 12) {
				return false; // 不够一个帧头的长度，返回false
			}
			// The mark lets reset rewind past the header when the body has not fully arrived, so
			// the header is read again on the next call.
			ioBuffer.mark();// 标识记录的信息
			int p = ioBuffer.position();
			
			byte[] byteHeader = new byte[12];
			
			ioBuffer.get(byteHeader);
			// Every header, whether its frame is complete or not, sets the shared nCount back to 0
			// under lockCount.
			ManageClientConServer.lockCount.lock();
			ManageClientConServer.nCount = 0;
			ManageClientConServer.lockCount.unlock();
			
			// 帧头: 3字节设备ID, 1字节头, 产品, 帧类型, 数据类型, 用户, 通道, ID, 2字节消息长度
			int nOffset = 0;
			byte[] byteDeviceID = new byte[3];
			byteDeviceID[nOffset] = byteHeader[nOffset++];
			byteDeviceID[nOffset] = byteHeader[nOffset++];
			byteDeviceID[nOffset] = byteHeader[nOffset++];
			byte btHeader = byteHeader[nOffset++];
			byte nProduct = byteHeader[nOffset++];
			byte nFrameType = byteHeader[nOffset++];
			byte nDataType = byteHeader[nOffset++];
			byte nUser = byteHeader[nOffset++];
			byte nChannel = byteHeader[nOffset++];
			byte nID = byteHeader[nOffset++];
			byte[] byteMsgLen = new byte[2];
			System.arraycopy(byteHeader, nOffset, byteMsgLen, 0, 2);
			short nMsgLen = MsgData.Transform.ByteArrayToShort(byteMsgLen); 
			// Masking makes the length unsigned, so a raw short of -1 gives 65535 rather than a
			// negative size.
			int nLen = nMsgLen & 0xFFFF;
			nOffset = nOffset + 2;
			
            // The body is the nLen payload bytes plus two tail bytes, counted from just past the
            // header; for example, nLen 20 needs 22 more bytes.
            if (ioBuffer.remaining() < (nLen + 2))  
            {  
                ioBuffer.reset(); // 返回到刚进来的状态  
                return false;  
            }
            // byteTemp keeps the two tail bytes, so the length checks in the handlers count them
            // too.
            byte[] byteTemp = new byte[nLen + 2];
            ioBuffer.get(byteTemp);
            
            int nPosition = ioBuffer.position();
            byte cFrameTail1 = byteTemp[nLen];
            byte cFrameTail2 = byteTemp[nLen + 1];
            
			System.out.println("收到回复frametype=" + nFrameType + "user=" + nUser + "\n");
			
			// Every frame except PC_REMOTE sets m_bSendStatus, under the lock that guards it.
			if (nFrameType != MsgData.PC_REMOTE)
			{
				ManageClientConServer.lock.lock();
				ManageClientConServer.m_bSendStatus = true;
				ManageClientConServer.lock.unlock();
			}
			// Only the product byte picks the handler; any value other than PRODUCT_S214 goes to
			// the 108 path.
			if (nProduct == MsgData.PRODUCT_S214)
			{
				ProcData(nFrameType, nDataType, nUser, nChannel, nID, byteTemp);
			}
			else
			{
				ProcData108(nProduct, nFrameType, nDataType, nUser, nChannel, nID, nMsgLen, byteTemp);
			}
			
			// At least MSGFILE_LEN leftover bytes make MINA call again at once; fewer stay in the
			// cumulative buffer until more data comes.
			if (ioBuffer.remaining() > 0) {
				// 防止出现粘包
				if (ioBuffer.remaining() >= MsgData.MSGFILE_LEN) {
					return true;
				} else {
					System.out.println("package notenough  left="
							+ ioBuffer.remaining() + " length="
							+ nMsgLen + "\n");
					return false;
				}
			} else {
				
				// With nothing left, the buffer is freed before returning false.
				ioBuffer.free();
				return false;
			}

		} while (true);
	}
	
	/**
	 * Stores what each frame type carries in DefData, sends a 6-byte notice to the visible screen
	 * and, for some types, writes the next request. Unknown frame types are ignored, and the
	 * result is always true.
	 */
	private boolean ProcData108(byte nProduct, byte nFrameType, byte nDataType, byte nUser, byte nChannel,
			byte nID, short nMsgLen, byte[] byteTemp)
	{
		switch(nFrameType)
		{
		case MsgData.CMD_SYSTEM_SETTING:
			{
				// A mode-load reply records nUser as the loaded mode and parses the body as mode
				// data; a mode-save reply only notifies. Other IDs do nothing.
				if (nID == MsgData.DATA_ID_MODELOAD)
				{
					System.out.println("场景调用" + nUser + "回复");
					DefData.SysData108.setLoadid(nUser);
					DefData.Mode.ByteArrayToModeData(byteTemp);
					// Notice layout is frame type, data type, user, channel and ID, with the sixth
					// byte left 0.
					byte[] byteSendMsg = new byte[6];
					byteSendMsg[0] = nFrameType;
					byteSendMsg[1] = nDataType;
					byteSendMsg[2] = nUser;
					byteSendMsg[3] = nChannel;
					byteSendMsg[4] = nID;
			    	SenUpdateACtivityMsg(byteSendMsg);
				}
				else if (nID == MsgData.DATA_ID_MODESAVE)
				{
					byte[] byteSendMsg = new byte[6];
					byteSendMsg[0] = nFrameType;
					byteSendMsg[1] = nDataType;
					byteSendMsg[2] = nUser;
					byteSendMsg[3] = nChannel;
					byteSendMsg[4] = nID;
			    	SenUpdateACtivityMsg(byteSendMsg);
				}
				
			}
			break;
		case MsgData.PC_REMOTE:
			{
				// Byte 6 of the body carries the remote state, so shorter bodies are dropped.
				if (byteTemp.length < 7)
				{
					break;
				}
				// A value of 1 acts only when no connection type is set yet: it marks the link as
				// remote and at once sends a system-data request. Values other than 1 are passed
				// to the screen in notice byte 1.
				if (byteTemp[6] == 1)  // 增加连接
                {
                    if (DefData.nConnType == DefData.CONNTYPE.ConnType_NULL)
                    {
                    	DefData.nConnType = DefData.CONNTYPE.ConnType_Remote;
                    	MsgData msg = new MsgData();
                    	msg.WriteData108(DefData.SysData108.getDeviceid(), DefData.CurProduct, MsgData.CMD_SYSTEM_DATA, (byte)0, (byte)0, (byte)0, (byte)0);
                    	byte[] byteArryData = msg.getByteArray();
                        ManageClientConServer.clent.sendMessage(byteArryData);
                    }
                }
                else
                {
                	byte[] byteSendMsg = new byte[6];
    				byteSendMsg[0] = nFrameType;
    				byteSendMsg[1] = byteTemp[6];
    		    	SenUpdateACtivityMsg(byteSendMsg);
                }
			}
			break;
		case MsgData.CMD_CH_RELAYSWITCH:
			{
				// Body byte 0 is the new state of the channel named in the header.
				DefData.Mode.setChannelStatue(nChannel, byteTemp[0]);
				byte[] byteSendMsg = new byte[6];
				byteSendMsg[0] = nFrameType;
		    	SenUpdateACtivityMsg(byteSendMsg);
			}
			break;
		case MsgData.CMD_SYSTEM_DATA:
			{
				DefData.SysData108.ByteToSys108(byteTemp);
				byte[] byteSendMsg = new byte[6];
				byteSendMsg[0] = nFrameType;
				byteSendMsg[1] = nDataType;
		    	SenUpdateACtivityMsg(byteSendMsg);
		    	// After system data, mode data is requested next, so a connection fills the system
		    	// settings first and then the mode data.
		    	ManageClientConServer.msg.WriteData108(DefData.SysData108.getDeviceid(), nProduct, MsgData.CMD_MODE_DATA, (byte)0, (byte)0, (byte)0, (byte)0);
			}
			break;
		case MsgData.CMD_MODE_DATA:
			{
				DefData.Mode.ByteArrayToModeData(byteTemp);
				byte[] byteSendMsg = new byte[6];
				byteSendMsg[0] = nFrameType;
				byteSendMsg[1] = byteTemp[0];
		    	SenUpdateACtivityMsg(byteSendMsg);
			}
			break;
		case MsgData.PC_SHAKE_HANDS:
			{
				// Handshake body: byte 0 picks the next request, bytes 1-4 hold total current, 5-6
				// voltage, 7 the over-current flag and 8 the over-voltage flag, so at least 9
				// bytes are needed.
				if (byteTemp.length < 9)
				{
					break;
				}
				int nOffset = 1;
				byte[] byteTotalCur = new byte[4];
				System.arraycopy(byteTemp, nOffset, byteTotalCur, 0, byteTotalCur.length);
				// Here the four current bytes are passed on raw, whereas the S214 path reads them
				// as a float.
				DefData.SysData108.setTotalCurrent(byteTotalCur);
				nOffset = nOffset + byteTotalCur.length;
				
				byte[] bytevoltage = new byte[2];
				System.arraycopy(byteTemp, nOffset, bytevoltage, 0, bytevoltage.length);
				DefData.SysData108.setGetvoltage(MsgData.Transform.ByteArrayToShort(bytevoltage));
				nOffset = nOffset + bytevoltage.length;
				
				DefData.g_cOverCurrentProtect = byteTemp[nOffset++];
				DefData.g_cOverVoltageProtect = byteTemp[nOffset++];
				
				byte[] byteSendMsg = new byte[6];
				byteSendMsg[0] = nFrameType;
				byteSendMsg[1] = byteTemp[0];
		    	SenUpdateACtivityMsg(byteSendMsg);
		    	// Selector 1 asks for system data, 2 for mode data and 3 for a device refresh; any
		    	// other value asks for nothing.
		    	if (1 == byteTemp[0])
		    	{
		    		ManageClientConServer.msg.WriteData108(DefData.SysData108.getDeviceid(), nProduct, MsgData.CMD_SYSTEM_DATA, (byte)0, (byte)0, (byte)0, (byte)0);
		    	}
		    	else if (2 == byteTemp[0])
		    	{
		    		ManageClientConServer.msg.WriteData108(DefData.SysData108.getDeviceid(), nProduct, MsgData.CMD_MODE_DATA, (byte)0, (byte)0, (byte)0, (byte)0);
		    	}
		    	else if (3 == byteTemp[0])
		    	{
		    		ManageClientConServer.msg.WriteData108(DefData.SysData108.getDeviceid(), nProduct, MsgData.CMD_DEVICE_FRESH, (byte)0, (byte)0, (byte)0, (byte)0);
		    	}
			}
			break;
		default:
			break;
		
		}
		return true;
	}
	
	/**
	 * Handles S214 frames the same way: it stores the data in DefData, notifies the visible screen
	 * and, for some replies, writes the next read, so system data leads to channel data. Returns
	 * true for every input.
	 */
	private boolean ProcData(byte nFrameType, byte nDataType, byte nUser, byte nChannel,
			byte nID, byte[] byteTemp)
	{
		switch (nFrameType)
		{
		case MsgData.PC_READ_ID:  // 回读系统信息
			System.out.println("回读系统信息\n");
			// Data types other than system and relay are ignored.
			switch (nDataType)
			{
				case MsgData.DATA_TYPE_SYSTEM:
					DefData.SysData.Byte2Sys(byteTemp);
					byte[] byteSendMsg = new byte[6];
					byteSendMsg[0] = nFrameType;
			    	byteSendMsg[1] = nDataType;
			    	SenUpdateACtivityMsg(byteSendMsg);
			    	// After system information, the channel records are requested next.
			    	ManageClientConServer.msg.WriteData(DefData.SysData.getDeviceid(), MsgData.PC_READ_GROUP, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
					System.out.println("回读通道信息");
					break;
				case MsgData.DATA_TYPE_CHRELAY:
					// One relay byte per channel, for CH_MAX_214_NUM channels.
					if (byteTemp.length < MsgData.CH_MAX_214_NUM)
					{
						break;
					}
					for (int i = 0; i < MsgData.CH_MAX_214_NUM; i++)
					{
						DefData.RelayStatus[i] = byteTemp[i];
					}
					byte[] byteSendMsg1 = new byte[6];
			    	byteSendMsg1[0] = nFrameType;
			    	byteSendMsg1[1] = nDataType;
			    	SenUpdateACtivityMsg(byteSendMsg1);
					break;
			}
			
			break;
		case MsgData.PC_READ_GROUP: // 回读场景信息
			{
				System.out.println("回读场景信息\n");
				// The body holds one record of Option.LenOption bytes per channel, back to back;
				// channel i starts at byte i * LenOption.
				if (byteTemp.length < MsgData.CH_MAX_214_NUM * Option.LenOption)
				{
					break;
				}
				int nOffset = 0;
				for (int i = 0; i < MsgData.CH_MAX_214_NUM; i++)
				{
					byte[] byteCh = new byte[Option.LenOption];
					System.arraycopy(byteTemp, nOffset, byteCh, 0, byteCh.length);
					DefData.ChData[i].ByteArrayToOption(byteCh);
					nOffset = nOffset + byteCh.length;
				}
				// nUser is a signed byte, so only 1 to 127 are taken as the loaded mode; 0 and raw
				// values of 128 and above leave it unchanged.
				if (nUser > 0)
				{
					DefData.SysData.setLoadid(nUser);
				}
				byte[] byteSendMsg = new byte[6];
		    	byteSendMsg[0] = nFrameType;
		    	byteSendMsg[1] = nDataType;
		    	byteSendMsg[2] = nUser;
		    	byteSendMsg[3] = nChannel;
		    	byteSendMsg[4] = nID;
		    	SenUpdateACtivityMsg(byteSendMsg);
			}
			break;
		case MsgData.PC_SHAKE_HANDS:
			{
				System.out.println("心跳回复\n");
				// Handshake body: byte 0 selector, 1-4 total current as a float, 5-6 voltage, 7
				// over-current, 8 over-voltage, 9 relay flag, 10 power state, 11 cascade. Reading
				// byte 11 needs a length of at least 12.
				if (byteTemp.length < 12)
				{
					break;
				}
				
				int nOffset = 1;
				byte[] byteTotalCurr = new byte[4];
				System.arraycopy(byteTemp, nOffset, byteTotalCurr, 0, byteTotalCurr.length);
				
				float fTotalCurrent = MsgData.Transform.getFloat(byteTotalCurr);
				DefData.SysData.setTotalCurrent(fTotalCurrent);
				nOffset = nOffset + byteTotalCurr.length;
				
				byte[] bytevoltage = new byte[2];
				System.arraycopy(byteTemp, nOffset, bytevoltage, 0, bytevoltage.length);
				short voltage = MsgData.Transform.ByteArrayToShort(bytevoltage);
				DefData.SysData.setGetvoltage(voltage);
				
				nOffset = nOffset + bytevoltage.length;
				DefData.g_cOverCurrentProtect = byteTemp[nOffset++];
				DefData.g_cOverVoltageProtect = byteTemp[nOffset++];
				byte cRelayStatus = byteTemp[nOffset++];
				DefData.SysData.setOnoffstatue(byteTemp[nOffset++]);
				DefData.m_cCascade = byteTemp[nOffset++];
				
				byte[] byteSendMsg = new byte[6];
				byteSendMsg[0] = nFrameType;
		    	SenUpdateACtivityMsg(byteSendMsg);
				// A positive relay flag asks for relay states first and ignores the selector.
				// Otherwise selector 1 asks for system information and 2 for the channel records.
				if (cRelayStatus > 0)
				{
					ManageClientConServer.msg.WriteData(DefData.SysData.getDeviceid(), MsgData.PC_READ_ID, MsgData.DATA_TYPE_CHRELAY, (byte) 0, (byte) 0, (byte) 0);
				}
				else
				{
					if (1 == byteTemp[0])
					{
						ManageClientConServer.msg.WriteData(DefData.SysData.getDeviceid(), MsgData.PC_READ_ID, MsgData.DATA_TYPE_SYSTEM, (byte) 0, (byte) 0, (byte) 0);
					}
					else if (2 == byteTemp[0])
					{
						ManageClientConServer.msg.WriteData(DefData.SysData.getDeviceid(), MsgData.PC_READ_GROUP, (byte)0, (byte) 0, (byte) 0, (byte) 0);
					}
				}
			}
			break;
		case MsgData.PC_AA:
			{
				// 点击通道响应
				if (MsgData.DATA_TYPE_MUSIC == nDataType&& nID == 0)
				{
					// A reply counts only if bit nChannel of DefData.nSendChData is set. The bit
					// is then cleared, so a repeat reply is ignored until it is set again. For
					// example, mask 0b0101 with channel 2 gives bit 1, and the mask becomes
					// 0b0001.
					short nSendChData = (short)((DefData.nSendChData >> nChannel) & 1);
					if (nSendChData > 0 && nChannel >= 0 && nChannel < DefData.ChData.length)
					{
						DefData.nSendChData &= ~(1 << nChannel);
						// The reply carries no state, so the local status is flipped: 0 becomes 1
						// and any other value becomes 0.
						if (DefData.ChData[nChannel].getStatus() == 0)
						{
							DefData.ChData[nChannel].setStatus((byte) 1);
						}
						else
						{
							DefData.ChData[nChannel].setStatus((byte) 0);
						}
						byte[] byteSendMsg = new byte[6];
						byteSendMsg[0] = nFrameType;
				    	byteSendMsg[1] = nDataType;
				    	byteSendMsg[2] = nUser;
				    	byteSendMsg[3] = nChannel;
				    	byteSendMsg[4] = nID;
				    	SenUpdateACtivityMsg(byteSendMsg);
					}
				}
				// 点击电源响应
				else if (MsgData.DATA_TYPE_SYSTEM == nDataType)
				{
					if (MsgData.SYS_DATA_ONOFFSTATUS == nID)
					{
						System.out.println("点击电源开关的回复\n");
						// The power state is flipped the same way: 0 becomes 1, anything else
						// becomes 0.
						if (DefData.SysData.getOnoffstatue() == 0)
						{
							DefData.SysData.setOnoffstatue((byte) 1);
						}
						else
						{
							DefData.SysData.setOnoffstatue((byte) 0);
						}
						byte[] byteSendMsg = new byte[6];
						byteSendMsg[0] = nFrameType;
				    	byteSendMsg[1] = nDataType;
				    	byteSendMsg[2] = nUser;
				    	byteSendMsg[3] = nChannel;
				    	byteSendMsg[4] = nID;
				    	SenUpdateACtivityMsg(byteSendMsg);
					}
					else if (MsgData.SYS_DATA_DEVICE_ID == nID)
					{
						byte[] byteSendMsg = new byte[6];
						byteSendMsg[0] = nFrameType;
				    	byteSendMsg[1] = nDataType;
				    	byteSendMsg[2] = nUser;
				    	byteSendMsg[3] = nChannel;
				    	byteSendMsg[4] = nID;
				    	SenUpdateACtivityMsg(byteSendMsg);
					}
				}
				else if (MsgData.DATA_TYPE_CHRELAY == nDataType && nChannel >= 0 && nChannel < DefData.RelayStatus.length)
				{
					System.out.println("点击单个通道状态的回复\n");
					// Flips the relay state of the channel; the range check above keeps nChannel
					// inside RelayStatus.
					if (DefData.RelayStatus[nChannel] == 0)
					{
						DefData.RelayStatus[nChannel] = 1;
					}
					else
					{
						DefData.RelayStatus[nChannel] = 0;
					}
					
					byte[] byteSendMsg = new byte[6];
					byteSendMsg[0] = nFrameType;
			    	byteSendMsg[1] = nDataType;
			    	byteSendMsg[2] = nUser;
			    	byteSendMsg[3] = nChannel;
			    	byteSendMsg[4] = nID;
			    	SenUpdateACtivityMsg(byteSendMsg);
				}
			}
			break;
		case MsgData.PC_REMOTE:
			
		{
            // Same remote handling as the 108 path, except that the first request is a read of
            // system information.
            if (byteTemp.length < 7)
            {
                break;
            }
            if (byteTemp[6] == 1)  // 增加连接
            {
                if (DefData.nConnType == DefData.CONNTYPE.ConnType_NULL)
                {
                	DefData.nConnType = DefData.CONNTYPE.ConnType_Remote;
                	MsgData msg = new MsgData();
                	msg.WriteData(DefData.SysData.getDeviceid(), MsgData.PC_READ_ID, MsgData.DATA_TYPE_SYSTEM, (byte)0, (byte)0, (byte)0);
                	byte[] byteArryData = msg.getByteArray();
                    ManageClientConServer.clent.sendMessage(byteArryData);
                }
            }
            else
            {
            	byte[] byteSendMsg = new byte[6];
				byteSendMsg[0] = nFrameType;
				byteSendMsg[1] = byteTemp[6];
		    	SenUpdateACtivityMsg(byteSendMsg);
            }
			break;
		}
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Sends the notice only to the screen on top. The top task's activity class picks one of three
	 * broadcast actions, with the bytes under the "message" extra. If the top activity is none of
	 * those three, or no task is returned, nothing is sent.
	 */
	private void SenUpdateACtivityMsg(byte[] byteSendMsg)
	{
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		// With no task of this app on show there is no screen to tell.
		if (list.isEmpty() || list.get(0).topActivity == null)
			return;
		ComponentName topActivity = list.get(0).topActivity;
		
		Log.d("", "package:" + topActivity.getPackageName());
		Log.d("", "class:"  + topActivity.getClassName());
		if (topActivity.getClassName().equals("com.brivofen.powersequencerapp.MainActivity"))
		{
			Intent it = new Intent("com.brivofen.powersequencerapp.mainact");//设置Action
			it.putExtra("message", byteSendMsg);
			context.sendBroadcast(it);//发送广播
		}
		else if (topActivity.getClassName().equals("com.brivofen.powersequencerapp.SettingActivity"))
		{
			Intent it = new Intent("com.brivofen.powersequencerapp.settingact");//设置Action
			it.putExtra("message", byteSendMsg);
			context.sendBroadcast(it);//发送广播
		}
		else if (topActivity.getClassName().equals("com.brivofen.powersequencerapp.Setting108Activity"))
		{
			Intent it = new Intent("com.brivofen.powersequencerapp.setting108act");//设置Action
			it.putExtra("message", byteSendMsg);
			context.sendBroadcast(it);//发送广播
		}
	}
}
