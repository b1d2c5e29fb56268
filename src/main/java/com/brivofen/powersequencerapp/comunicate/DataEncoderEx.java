/*
 * Turns each outgoing message into the bytes of its toString() text, in the platform default
 * charset, and writes them to the session as one buffer.
 */
package com.brivofen.powersequencerapp.comunicate;

import android.content.Context;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * 
 * 数据的编码器的实现类
 * 
 *
 */
public class DataEncoderEx extends ProtocolEncoderAdapter {
	private Context context;
	public DataEncoderEx(Context context) { 
		this.context = context;
    }  
	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out)
			throws Exception {
		// 创建一个缓冲区，类似于管道的缓冲区如需要复杂的封装需要缓冲次区 
        IoBuffer buffer = IoBuffer.allocate(100).setAutoExpand(true);
        buffer.put(message.toString().getBytes());
        // The buffer starts at 100 bytes and grows as needed; flip sets the limit to the bytes
        // written so the output reads from the start.
        buffer.flip();
        out.write(buffer);
	}
}
