/*
 * Gives MINA's codec filter one encoder and one decoder, both built once from the given context.
 * The same pair is returned for every session.
 */
package com.brivofen.powersequencerapp.comunicate;

import android.content.Context;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * 编解码器工厂: hands the device link's encoder and decoder to MINA's codec filter.
 */
public class MessageCodecFactory implements ProtocolCodecFactory {
	private final DataEncoderEx encoder;
	private final DataDecoderEx decoder;

	public MessageCodecFactory(Context context) {
		encoder = new DataEncoderEx(context);
		decoder = new DataDecoderEx(context);
	}

	/**
	 * The session argument is not used, so all sessions share this one encoder.
	 */
	@Override
	public ProtocolEncoder getEncoder(IoSession session) {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) {
		return decoder;
	}
}
