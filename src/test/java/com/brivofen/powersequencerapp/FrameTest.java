/*
 * Pins down the byte-level rules of the link without a network. It covers how MsgData lays out and
 * checksums a frame, and how DataDecoderEx rebuilds frames split across TCP reads and tells the
 * screens by broadcast. It also checks that DataEncoderEx writes a String as its bytes, and at
 * which offsets the S214, S108 and mode records keep their fields. Records are built with
 * little-endian ByteBuffers, so each offset in an assert is the device's own.
 */
package com.brivofen.powersequencerapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.brivofen.powersequencerapp.comunicate.DataDecoderEx;
import com.brivofen.powersequencerapp.comunicate.DataEncoderEx;
import com.brivofen.powersequencerapp.comunicate.ManageClientConServer;
import com.brivofen.powersequencerapp.struct.DefData;
import com.brivofen.powersequencerapp.struct.ModeData;
import com.brivofen.powersequencerapp.struct.Sys;
import com.brivofen.powersequencerapp.struct.Sys108;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The frame and record rules that the link rests on. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

	/**
	 * WriteData sets the header with the user and id bytes at 0, setBuf sets the body, and
	 * WriteDataEx completes the frame, which getByteArray then returns.
	 */
	private static byte[] frame(byte device, byte type, byte dt, byte ch, byte[] body) {
		MsgData msg = new MsgData();
		msg.WriteData(device, type, dt, (byte) 0, ch, (byte) 0);
		msg.setBuf(body);
		msg.WriteDataEx();
		return msg.getByteArray();
	}

	@Test
	public void writeDataExBuildsTheFrame() {
		// RelayStatus[3] is set first so the frame is the same on every run. With a null body,
		// WriteDataEx fills this relay frame's body itself, here with one byte of value 1.
		DefData.RelayStatus[3] = 0;
		byte[] frame = frame((byte) 7, MsgData.PC_WRITE_ID, MsgData.DATA_TYPE_CHRELAY, (byte) 3, null);
		// ZZZ, device, product, type, data type, user, channel, id, length (LE), body, sum, end
		assertArrayEquals(new byte[]{'Z', 'Z', 'Z', 7, 0x60, (byte) 0xA1, 2, 0, 3, 0, 1, 0, 1}, Arrays.copyOf(frame, 13));
		// The sum is the XOR of every byte before it, header and body together.
		byte sum = 0;
		for (int i = 0; i < 13; i++)
			sum ^= frame[i];
		assertEquals(sum, frame[13]);
		assertEquals((byte) 0xAA, frame[14]);

		// From 256 body bytes on, the length's high byte counts in the sum too.
		frame = frame((byte) 7, MsgData.PC_READ_CH, (byte) 0, (byte) 0, new byte[300]);
		sum = 0;
		for (int i = 0; i < 312; i++)
			sum ^= frame[i];
		assertEquals(sum, frame[312]);
	}

	@Test
	public void decoderCutsFramesSplitAcrossReads() throws Exception {
		DefData.SysData = new Sys();
		ManageClientConServer.msg = new MsgData();
		// m_bSendStatus starts false so that the heartbeat's effect of setting it can be seen at
		// the end.
		ManageClientConServer.m_bSendStatus = false;
		DefData.RelayStatus[3] = 0;
		LinkTestBase.top(SettingActivity.class);

		byte[] relay = frame((byte) 1, MsgData.PC_AA, MsgData.DATA_TYPE_CHRELAY, (byte) 3, new byte[0]);
		byte[] beat = new byte[12];
		// The heartbeat body holds a float at offset 1 and a short at offset 5: 2.5 is the total
		// current and 0x0102 the voltage.
		ByteBuffer.wrap(beat, 1, 6).order(ByteOrder.LITTLE_ENDIAN).putFloat(2.5f).putShort((short) 0x0102);
		byte[] heartbeat = frame((byte) 1, MsgData.PC_SHAKE_HANDS, (byte) 0, (byte) 0, beat);
		IoBuffer both = IoBuffer.allocate(relay.length + heartbeat.length).put(relay).put(heartbeat).flip();
		// The relay frame is 14 bytes. Cutting 16 bytes into the heartbeat means 12 header bytes
		// plus 4 body bytes, so the first read ends inside the heartbeat's float.
		int cut = relay.length + 16; // inside the heartbeat's body

		DataDecoderEx decoder = new DataDecoderEx(RuntimeEnvironment.getApplication());
		ProtocolCodecSession session = new ProtocolCodecSession();
		// A stream transport, as TCP is: what a read leaves over waits for the next one.
		session.setTransportMetadata(new DefaultTransportMetadata("nio", "socket", false, true,
				InetSocketAddress.class, SocketSessionConfig.class, Object.class));
		decoder.decode(session, both.getSlice(0, cut), session.getDecoderOutput());
		// The complete relay frame is handled at once, while the partial heartbeat leaves the
		// voltage at 0 until its rest arrives.
		assertEquals(1, DefData.RelayStatus[3]);
		assertEquals(0, DefData.SysData.getGetvoltage());
		// getSlice takes an index and a length, so the second read gets everything from the cut to
		// the limit.
		decoder.decode(session, both.getSlice(cut, both.limit() - cut), session.getDecoderOutput());
		assertEquals(0x0102, DefData.SysData.getGetvoltage());
		assertEquals(2.5f, DefData.SysData.getTotalCurrent(), 0);
		assertTrue(ManageClientConServer.m_bSendStatus);

		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(2, sent.size());
		assertEquals("com.brivofen.powersequencerapp.settingact", sent.get(0).getAction());
		// The screen gets a short array rather than the whole frame. It starts with the frame type
		// and data type, as MainBroadcastReceiver reads them, then holds the relay's channel, 3.
		assertArrayEquals(new byte[]{(byte) 0xAA, 2, 0, 3, 0, 0}, sent.get(0).getByteArrayExtra("message"));
		assertEquals((byte) 0xA9, sent.get(1).getByteArrayExtra("message")[0]);

		// With every screen closed the link stays: frames are still read, and no screen is told.
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.emptyList());
		// Only the voltage bytes change, to 0x0203, so this frame's effect can be told apart from
		// the earlier one.
		ByteBuffer.wrap(beat, 5, 2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0x0203);
		decoder.decode(session, IoBuffer.wrap(frame((byte) 1, MsgData.PC_SHAKE_HANDS, (byte) 0, (byte) 0, beat)),
				session.getDecoderOutput());
		assertEquals(0x0203, DefData.SysData.getGetvoltage());
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void encoderWritesTextMessages() throws Exception {
		ProtocolCodecSession session = new ProtocolCodecSession();
		// A String goes out as its bytes alone, with no frame around it.
		new DataEncoderEx(RuntimeEnvironment.getApplication()).encode(session, "ZZZ", session.getEncoderOutput());
		IoBuffer out = (IoBuffer) session.getEncoderOutputQueue().poll();
		byte[] bytes = new byte[out.remaining()];
		out.get(bytes);
		assertArrayEquals("ZZZ".getBytes(), bytes);
	}

	@Test
	public void systemRecordsAreReadLittleEndian() {
		// S214 record offsets: language 1, load id 2, device id 5, voltage 12 (short), on/off 19,
		// total current 28 (float) and name 192.
		ByteBuffer s214 = ByteBuffer.allocate(Sys.LenSys).order(ByteOrder.LITTLE_ENDIAN);
		s214.put(1, (byte) 1).put(2, (byte) 4).put(5, (byte) 9).putShort(12, (short) 230).put(19, (byte) 1)
				.putFloat(28, 3.5f).put(192, "Rack".getBytes());
		Sys sys = new Sys();
		sys.Byte2Sys(s214.array());
		assertEquals(1, sys.getLanguage());
		assertEquals(4, sys.getLoadid());
		assertEquals(9, sys.getDeviceid());
		assertEquals(230, sys.getGetvoltage());
		assertEquals(1, sys.getOnoffstatue());
		assertEquals(3.5f, sys.getTotalCurrent(), 0);
		// The name is read up to its first zero byte within 8 bytes, so "Rack" comes back without
		// padding.
		assertEquals("Rack", MsgData.Transform.ByteArraytoString(sys.getDevName(), 8));

		ByteBuffer s108 = ByteBuffer.allocate(Sys108.LenSys).order(ByteOrder.LITTLE_ENDIAN);
		// S108 record offsets: device id 5, name 12, voltage 20, voltage adjustment 26 (signed, so
		// -2 stays -2), on/off 27 and total current 97.
		s108.put(1, (byte) 1).put(5, (byte) 3).put(12, "Stage".getBytes()).putShort(20, (short) 240)
				.put(26, (byte) -2).put(27, (byte) 1).putFloat(97, 1.25f);
		Sys108 sys108 = new Sys108();
		sys108.ByteToSys108(s108.array());
		assertEquals(3, sys108.getDeviceid());
		assertEquals(240, sys108.getGetvoltage());
		assertEquals(-2, sys108.getAdjustvoltage());
		assertEquals(1, sys108.getOnoffstatue());
		assertEquals(1.25f, sys108.getTotalCurrent(), 0);
		assertEquals("Stage", MsgData.Transform.ByteArraytoString(sys108.getDevName(), 8));

		// A mode record is 60 bytes either way.
		byte[] mode = new byte[60];
		// The values 1 to 60 are all different, so any byte the round trip swaps or drops fails
		// the compare.
		for (int i = 0; i < mode.length; i++)
			mode[i] = (byte) (i + 1);
		ModeData modeData = new ModeData();
		modeData.ByteArrayToModeData(mode);
		assertArrayEquals(mode, modeData.ModeDataToByteArry());
	}
}
