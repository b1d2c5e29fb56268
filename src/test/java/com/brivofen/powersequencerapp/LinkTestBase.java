package com.brivofen.powersequencerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.robolectric.RuntimeEnvironment;

import com.brivofen.powersequencerapp.comunicate.ManageClientConServer;
import com.brivofen.powersequencerapp.struct.DefData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubs.SequencerDevice;

/**
 * Runs the app as a user would against the stand-in device on a free loopback port: Robolectric is
 * the host, so the test plays its part, keeping the running-task list on the top screen and
 * running the main looper while it waits.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LinkTestBase {
	protected SequencerDevice device;

	@Before
	public void resetApp() {
		// One process runs every test: start each one as a freshly started app.
		ManageClientConServer.clent = null;
		ManageClientConServer.m_bSendStatus = false;
		ManageClientConServer.nCount = 0;
		DefData.SysData = null;
		DefData.RelayStatus = new byte[14];
		DefData.m_Language = 0;
		DefData.m_cCascade = 0;
	}

	@After
	public void stopDevice() throws Exception {
		if (ManageClientConServer.clent != null)
			ManageClientConServer.clent.CloseSession();
		ManageClientConServer.clent = null;
		if (device != null)
			device.stop();
	}

	protected static void top(Class<? extends Activity> cls) {
		Context ctx = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(ctx, cls);
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	protected static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts MainActivity, types the address in and presses Connect. */
	protected MainActivity connect(String address, int port, int productButton, String code) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		top(MainActivity.class);
		((EditText) main.findViewById(R.id.editip)).setText(address);
		((EditText) main.findViewById(R.id.editport)).setText(String.valueOf(port));
		((EditText) main.findViewById(R.id.editdevicecode)).setText(code);
		((RadioButton) main.findViewById(productButton)).setChecked(true);
		main.findViewById(R.id.btnconnect).performClick();
		return main;
	}

	/** Waits for the screen that activity starts, and brings it up as Android would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent[] next = new Intent[1];
		waitFor(cls.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, next[0]).setup().get();
		top(cls);
		return activity;
	}

	/** Connects to the stand-in by its address and opens the settings screen of its product. */
	protected <T extends Activity> T open(SequencerDevice device) {
		this.device = device;
		boolean s214 = device.product == SequencerDevice.S214;
		int button = s214 ? R.id.rbs214 : device.product == SequencerDevice.S208 ? R.id.rbs208 : R.id.rbs108;
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) (s214 ? SettingActivity.class : Setting108Activity.class);
		T setting = follow(connect("127.0.0.1", device.getPort(), button, ""), cls);
		// The record that opened the screen is followed by the scenes (0xA6) or modes (0xC1).
		waitFor("the link to settle", () -> device.requests >= 2 && ManageClientConServer.msg.getSendStatus() == 0);
		return setting;
	}

	protected static SequencerDevice newDevice(byte product) throws Exception {
		return new SequencerDevice(0, product, null);
	}

	/** The mipmap an image button or a view's background was last given. */
	protected static int image(View v) {
		return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
	}

	protected static void assertWarning() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		assertTrue(dialog.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_failed_str),
				shadowOf((AlertDialog) dialog).getMessage().toString());
	}
}
