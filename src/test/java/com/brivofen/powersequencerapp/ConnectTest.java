/*
 * Drives the connect screen and both settings screens against the SequencerDevice stub over
 * loopback sockets, using helpers inherited from LinkTestBase. The tests cover the launcher entry
 * and the three warnings: empty address, closed port and wrong device code. They also cover the
 * drop of a link that never answers, the first screen for each product family, refresh, remote
 * linking by device code, and leaving by link icon, back key or lost link.
 */
package com.brivofen.powersequencerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivofen.powersequencerapp.comunicate.ManageClientConServer;
import com.brivofen.powersequencerapp.comunicate.MinaClientThread;
import com.brivofen.powersequencerapp.struct.DefData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import stubs.SequencerDevice;

/** Starting, linking, refreshing and leaving. */
public class ConnectTest extends LinkTestBase {

	/**
	 * Building MainActivity runs InitData, which creates the shared records and one Option per
	 * ChData slot. That is why DefData.SysData and slot 13 are non-null afterwards.
	 */
	@Test
	public void launcherEntryOpensConnectScreen() {
		Context ctx = RuntimeEnvironment.getApplication();
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertEquals("", ((EditText) main.findViewById(R.id.editip)).getText().toString());
		assertEquals("5000", ((EditText) main.findViewById(R.id.editport)).getText().toString());
		assertTrue(((RadioButton) main.findViewById(R.id.rbs214)).isChecked());
		assertNotNull(DefData.SysData);
		assertNotNull(DefData.ChData[13]);
	}

	/** The screens' receivers take this app's own broadcasts only. */
	private static void assertReceiversNotExported() {
		// Every registration must carry RECEIVER_NOT_EXPORTED in its flags. MainActivity passes
		// that flag only on API 33 and up, so this check holds only when the test runs at that
		// level or higher.
		List<ShadowApplication.Wrapper> receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers();
		assertEquals(2, receivers.size()); // the connect screen's and this one's
		for (ShadowApplication.Wrapper receiver : receivers)
			assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
	}

	@Test
	public void emptyAddressWarnsAndConnectsNothing() {
		// With an empty address, onClick shows the warning and returns before any MinaClientThread
		// is built, so no client is stored.
		connect("", 5000, R.id.rbs214, "");
		assertWarning();
		assertNull(ManageClientConServer.clent);
	}

	@Test
	public void deviceThatDoesNotAnswerWarns() throws Exception {
		// Binding port 0 and then closing the socket gives a port that nothing listens on, so the
		// connect is refused.
		int port;
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		connect("127.0.0.1", port, R.id.rbs214, "");
		// The failure reaches MainActivity as a broadcast of CMD_CONNECT_STATUS with data type 2,
		// from the link's thread, so the test polls until the dialog exists.
		waitFor("the warning", () -> ShadowDialog.getLatestDialog() != null);
		assertWarning();
	}

	@Test
	public void silentDeviceGetsNoHeartbeatAndIsDropped() throws Exception {
		// The stub accepts the app but never answers. m_bSendStatus therefore stays false and
		// SendTimerTask sends neither a msg nor a heartbeat. After 50 ticks of 100 ms the counter
		// closes the session, and that ends readAllBytes.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			connect("127.0.0.1", silent.getLocalPort(), R.id.rbs214, "");
			try (Socket link = silent.accept()) {
				link.setSoTimeout(15000);
				byte[] sent = link.getInputStream().readAllBytes(); // until the app drops the link
				// The first request and the leaving notice: nothing goes out before an answer.
				assertEquals(28, sent.length);
				// A frame with an empty body is 14 bytes: 12 of header, the sum and the end byte.
				// So 28 bytes is exactly two frames, and byte 5 of each one is its frame type.
				assertEquals((byte) 0xA2, sent[5]);
				assertEquals((byte) 0xD1, sent[14 + 5]);
			}
			// The drop ends on the timer's thread; the test's own close must not race it.
			waitFor("the dropped session", () -> MinaClientThread.ioSession == null);
		}
	}

	/**
	 * An S214 answer opens SettingActivity. Name, link icon, power and voltage are taken from the
	 * stub's first system record, and the mode tab is the only tab shown.
	 */
	@Test
	public void s214ConnectOpensSettingsWithDeviceName() throws Exception {
		SettingActivity setting = open(newDevice(SequencerDevice.S214));
		assertEquals("S214", ((TextView) setting.findViewById(R.id.txtdevicename)).getText().toString());
		assertEquals(R.mipmap.connectbtn_on, image(setting.findViewById(R.id.imgwifi)));
		assertEquals(R.mipmap.power_on, image(setting.findViewById(R.id.btnmodepower)));
		assertEquals("~220V", ((TextView) setting.findViewById(R.id.txtvaltage)).getText().toString());
		assertEquals(R.mipmap.bottombtn2, image(setting.findViewById(R.id.id_tab_mode)));
		assertFalse("the other tabs stay hidden", setting.findViewById(R.id.btnchpower).isShown());
		assertReceiversNotExported();
	}

	@Test
	public void s208ConnectOpens108SettingsWithCurrent() throws Exception {
		// With outputs 0 and 1 on, the stub reports ~1.0A. In ControlTest a single output shows as
		// ~0.5A.
		SequencerDevice s208 = newDevice(SequencerDevice.S208);
		s208.outputs[0] = 1;
		s208.outputs[1] = 1;
		Setting108Activity setting = open(s208);
		assertEquals("S208", ((TextView) setting.findViewById(R.id.txtdevicename)).getText().toString());
		TextView current = setting.findViewById(R.id.txtcurrent);
		assertEquals(View.VISIBLE, current.getVisibility());
		assertEquals("~1.0A", current.getText().toString());
		// getChannelStatue takes a 1-based channel, so channel 1 is outputs[0].
		assertEquals(1, DefData.Mode.getChannelStatue(1));
		assertReceiversNotExported();
	}

	@Test
	public void remoteLinkByDeviceCode() throws Exception {
		// The stub holds "1A2B" while the form gets "1a2b", so a lower-case entry still links. A
		// non-empty code starts the link as ConnType_NULL, and the device's acceptance turns it
		// into ConnType_Remote.
		device = new SequencerDevice(0, SequencerDevice.S214, "1A2B");
		follow(connect("127.0.0.1", device.getPort(), R.id.rbs214, "1a2b"), SettingActivity.class);
		assertEquals(DefData.CONNTYPE.ConnType_Remote, DefData.nConnType);
	}

	@Test
	public void remoteLinkWithWrongCodeWarns() throws Exception {
		// A wrong code leaves nConnType at the ConnType_NULL that MainActivity set for a non-empty
		// code. The refusal (PC_REMOTE) only shows the warning and starts no screen.
		device = new SequencerDevice(0, SequencerDevice.S108, "1A2B");
		MainActivity main = connect("127.0.0.1", device.getPort(), R.id.rbs108, "FFFF");
		waitFor("the warning", () -> ShadowDialog.getLatestDialog() != null);
		assertWarning();
		assertEquals(DefData.CONNTYPE.ConnType_NULL, DefData.nConnType);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void s214RefreshRereadsTheDevice() throws Exception {
		SettingActivity setting = open(newDevice(SequencerDevice.S214));
		device.loadId = 2; // chosen on the device's own panel
		// Scene 2 is highlighted only if refresh reads the system record again, instead of keeping
		// the one read at connect.
		setting.findViewById(R.id.imgrefresh).performClick();
		waitFor("scene 2 highlighted", () -> image(setting.findViewById(R.id.btnmode2)) == R.mipmap.modalbtn);
	}

	@Test
	public void s108RefreshRereadsTheDevice() throws Exception {
		Setting108Activity setting = open(newDevice(SequencerDevice.S108));
		// Load id 3 is set on the stub only, so mode 3 can light up only through the S108 screen's
		// own reread.
		device.loadId = 3;
		setting.findViewById(R.id.imgrefresh).performClick();
		waitFor("mode 3 highlighted", () -> image(setting.findViewById(R.id.btnmode3)) == R.mipmap.modalbtn);
	}

	@Test
	public void linkIconDisconnectsThenReturnsToConnectScreen() throws Exception {
		SettingActivity setting = open(newDevice(SequencerDevice.S214));
		View wifi = setting.findViewById(R.id.imgwifi);
		// The first tap closes the link and clears clent, but the screen stays open. Refresh on
		// the dead link then warns instead of sending.
		wifi.performClick();
		assertNull(ManageClientConServer.clent);
		assertEquals(R.mipmap.connectbtn_off, image(wifi));

		setting.findViewById(R.id.imgrefresh).performClick();
		assertWarning();

		// A second tap with no link goes back to the connect screen. The intent's flags are
		// exactly REORDER_TO_FRONT, so the existing MainActivity is brought forward rather than a
		// new one being made.
		wifi.performClick();
		Intent back = shadowOf(setting).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags());
	}

	@Test
	public void backKeyDisconnectsAndReturnsToConnectScreen() throws Exception {
		Setting108Activity setting = open(newDevice(SequencerDevice.S108));
		// The back key both disconnects and finishes the settings screen, and it starts
		// MainActivity.
		setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(ManageClientConServer.clent);
		assertTrue(setting.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lostLinkShowsIconOff() throws Exception {
		SettingActivity setting = open(newDevice(SequencerDevice.S214));
		// Stopping the stub ends the link from the device's side. The icon has to turn off with no
		// tap on the screen.
		device.stop();
		waitFor("the icon off", () -> image(setting.findViewById(R.id.imgwifi)) == R.mipmap.connectbtn_off);
	}
}
