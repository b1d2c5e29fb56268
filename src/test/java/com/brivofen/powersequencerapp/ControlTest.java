/*
 * Exercises each tab's controls on SettingActivity (S214) and Setting108Activity (S108/S208)
 * against the SequencerDevice stub. Each test checks both what the stub now holds and what the
 * screen shows once the answer comes back. Answers arrive on the link's thread, so most checks
 * poll with waitFor. Images are compared by resource id through the inherited image helper.
 */
package com.brivofen.powersequencerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;

import com.brivofen.powersequencerapp.struct.DefData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.SequencerDevice;

/** What the tabs do on a linked device: scenes, power, channels, readouts, device id and pages. */
public class ControlTest extends LinkTestBase {

	private static String text(TextView v) {
		return v.getText().toString();
	}

	@Test
	public void s214SceneLoadShowsLoadingUntilAnswered() throws Exception {
		SettingActivity setting = open(newDevice(SequencerDevice.S214));
		// A scene click shows a loading dialog, and the dialog closes only when the device's
		// answer for that scene arrives.
		setting.findViewById(R.id.btnmode3).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		waitFor("the scene's answer", () -> !loading.isShowing());
		assertEquals(3, device.loadId);
		// Only the loaded scene gets the modalbtn image; scene 1 goes back to modebtn.
		assertEquals(R.mipmap.modalbtn, image(setting.findViewById(R.id.btnmode3)));
		assertEquals(R.mipmap.modebtn, image(setting.findViewById(R.id.btnmode1)));
		// The relays the scene switched are read back when the heartbeat flags them.
		waitFor("relay 3 read back", () -> DefData.RelayStatus[2] == 1 && DefData.RelayStatus[3] == 0);
	}

	@Test
	public void s108SceneLoadShowsLoadingUntilAnswered() throws Exception {
		Setting108Activity setting = open(newDevice(SequencerDevice.S108));
		setting.findViewById(R.id.btnmode2).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		waitFor("the mode's answer", () -> !loading.isShowing());
		assertEquals(2, device.loadId);
		assertEquals(R.mipmap.modalbtn, image(setting.findViewById(R.id.btnmode2)));
		assertEquals(1, DefData.Mode.getChannelStatue(1));
	}

	@Test
	public void s214MainPowerFromModeTab() throws Exception {
		SettingActivity setting = open(newDevice(SequencerDevice.S214));
		// S214 switches main power from the mode tab, while S108 does it from the channel tab, as
		// the next test shows.
		setting.findViewById(R.id.btnmodepower).performClick();
		waitFor("power off shown", () -> image(setting.findViewById(R.id.btnmodepower)) == R.mipmap.power_off);
		assertEquals(0, device.power);
	}

	@Test
	public void s108MainPowerFromChannelTab() throws Exception {
		Setting108Activity setting = open(newDevice(SequencerDevice.S108));
		// The channel tab is opened first because btnchpower stays hidden while other tabs are
		// shown.
		setting.findViewById(R.id.id_tab_channel).performClick();
		setting.findViewById(R.id.btnchpower).performClick();
		// No answer: the device flags the change and the app reads its record again.
		waitFor("power off shown", () -> image(setting.findViewById(R.id.btnchpower)) == R.mipmap.power_off);
		assertEquals(0, device.power);
	}

	@Test
	public void s214ChannelSwitch() throws Exception {
		SettingActivity setting = open(newDevice(SequencerDevice.S214));
		setting.findViewById(R.id.id_tab_channel).performClick();
		// Button n drives output index n - 1: channel 14 starts as disconnect, and it shows
		// connect1 once the stub holds outputs[13] = 1.
		assertEquals(R.mipmap.disconnect, image(setting.findViewById(R.id.btnchannel14)));
		setting.findViewById(R.id.btnchannel14).performClick();
		waitFor("channel 14 on", () -> image(setting.findViewById(R.id.btnchannel14)) == R.mipmap.connect1);
		assertEquals(1, device.outputs[13]);
	}

	@Test
	public void s108ChannelSwitch() throws Exception {
		Setting108Activity setting = open(newDevice(SequencerDevice.S108));
		setting.findViewById(R.id.id_tab_channel).performClick();
		setting.findViewById(R.id.btnchannel8).performClick();
		waitFor("channel 8 on", () -> image(setting.findViewById(R.id.btnchannel8)) == R.mipmap.connect1);
		assertEquals(1, device.outputs[7]);
	}

	@Test
	public void s214HeartbeatKeepsVoltageAndFlagsReread() throws Exception {
		SettingActivity setting = open(newDevice(SequencerDevice.S214));
		// The new voltage reaches the screen through heartbeats alone, with no refresh pressed.
		device.voltage = 231;
		waitFor("the new voltage", () -> text(setting.findViewById(R.id.txtvaltage)).equals("~231V"));
		device.loadId = 4; // chosen on the device's own panel, which flags its system record
		device.flag = 1;
		waitFor("scene 4 highlighted", () -> image(setting.findViewById(R.id.btnmode4)) == R.mipmap.modalbtn);
	}

	@Test
	public void s208HeartbeatKeepsCurrent() throws Exception {
		Setting108Activity setting = open(newDevice(SequencerDevice.S208));
		setting.findViewById(R.id.id_tab_channel).performClick();
		// Output 5 and the voltage change on the stub only. The channel tab's readouts follow the
		// heartbeat, and one output shows as ~0.5A.
		device.outputs[5] = 1;
		device.voltage = 118;
		waitFor("the new current", () -> text(setting.findViewById(R.id.txtchcurrent)).equals("~0.5A"));
		assertEquals("~118V", text(setting.findViewById(R.id.txtchvaltage)));
	}

	@Test
	public void s214DeviceIdIsClampedAndSent() throws Exception {
		SettingActivity setting = open(newDevice(SequencerDevice.S214));
		setting.findViewById(R.id.id_tab_system).performClick();
		// The system tab shows DefData.strVersion as the app's version.
		assertEquals(DefData.strVersion, text(setting.findViewById(R.id.txtappversion)));
		EditText id = setting.findViewById(R.id.editdeviceid);
		assertEquals("1", text(id));
		// Entering 20 turns into 16 in the field itself, and 16 is the id the device receives, so
		// the clamp runs before the send.
		id.setText("20");
		assertEquals("16", text(id));
		waitFor("the device's new id", () -> device.deviceId == 16);
	}

	@Test
	public void s108DeviceIdIsSent() throws Exception {
		Setting108Activity setting = open(newDevice(SequencerDevice.S108));
		setting.findViewById(R.id.id_tab_system).performClick();
		((EditText) setting.findViewById(R.id.editdeviceid)).setText("5");
		waitFor("the device's new id", () -> device.deviceId == 5);
		// After the send, the S108 system record holds the new id too, not only the stub.
		assertEquals(5, DefData.SysData108.getDeviceid());
	}

	@Test
	public void privacyPolicyFollowsDeviceLanguage() throws Exception {
		SettingActivity setting = open(newDevice(SequencerDevice.S214));
		setting.findViewById(R.id.id_tab_system).performClick();
		// The stub's S214 record gives the plain privacy_policy.html, which under
		// AgreementsActivityTest's mapping means language 0 on S214.
		setting.findViewById(R.id.txtPrivacyPolicy).performClick();
		AgreementsActivity page = follow(setting, AgreementsActivity.class);
		WebView web = page.findViewById(R.id.webBody);
		assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
	}
}
