/*
 * Starts whichever activity the manifest marks as the launcher, under Robolectric, and prints its
 * visible views. When an address property is given, it fills the form, presses Connect, and prints
 * either the dialog that answered or the screen that was started. Each screen is built with
 * setup(), marked as the top task through LinkTestBase.top, and waited on with
 * LinkTestBase.waitFor, which keeps running the main looper. The static client session opened by
 * Connect is closed at the end.
 */
package com.brivofen.powersequencerapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivofen.powersequencerapp.comunicate.ManageClientConServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test (the test command leaves it out): starts the app in its host, Robolectric, as Android
 * would from the launcher entry of its manifest, and prints what the screen shows. Given
 * -Daddress=HOST (and -Dport, -Dproduct=S108|S208|S214, -Dcode=DEVICE-CODE) it types them in,
 * presses Connect and prints the screen that opens. Run: mvn -B -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		// The class comes from the launch intent's component, so the manifest decides which
		// activity is built; asSubclass throws if that class is not an Activity.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity main = Robolectric.buildActivity(cls, launch).setup().get();
		LinkTestBase.top(cls);
		print(main);

		String address = System.getProperty("address");
		if (address == null)
			return;
		String product = System.getProperty("product", "S214");
		((EditText) main.findViewById(R.id.editip)).setText(address);
		((EditText) main.findViewById(R.id.editport)).setText(System.getProperty("port", "5000"));
		((EditText) main.findViewById(R.id.editdevicecode)).setText(System.getProperty("code", ""));
		// Any product value other than S108 or S208, including a misspelling, selects the S214
		// button.
		int button = "S108".equals(product) ? R.id.rbs108 : "S208".equals(product) ? R.id.rbs208 : R.id.rbs214;
		((RadioButton) main.findViewById(button)).setChecked(true);
		System.out.println("> Connect");
		main.findViewById(R.id.btnconnect).performClick();

		// A one-element array lets the lambda store the started intent, since a lambda can only
		// capture effectively final locals.
		Intent[] next = new Intent[1];
		// The dialog is checked first, so when one exists the || short-circuits and next[0] stays
		// null: a dialog wins even if an activity was also started.
		LinkTestBase.waitFor("an answer", () -> ShadowDialog.getLatestDialog() != null
				|| (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		if (next[0] == null) {
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
			return;
		}
		Class<? extends Activity> setting = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(setting, next[0]).setup().get();
		LinkTestBase.top(setting);
		// A fixed 2.5 s wait; waitFor keeps idling the main looper meanwhile and stays well inside
		// its 10 s limit.
		long end = System.currentTimeMillis() + 2500; // the scenes and a heartbeat or two
		LinkTestBase.waitFor("the link to settle", () -> System.currentTimeMillis() > end);
		print(screen);
		ManageClientConServer.clent.CloseSession();
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	/**
	 * Hidden views and everything under them are skipped. A group prints only its leaves, each as
	 * its entry name (empty without an id), quoted text, a checked mark and a mipmap name.
	 */
	private static void print(View v) {
		if (!v.isShown())
			return;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
			return;
		}
		String name = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
		StringBuilder line = new StringBuilder(name);
		if (v instanceof TextView)
			line.append(" \"").append(((TextView) v).getText()).append('"');
		if (v instanceof CompoundButton && ((CompoundButton) v).isChecked())
			line.append(" (checked)");
		// An ImageView always gets brackets, empty when its drawable is not a mipmap; other views
		// show their background only when it is one.
		if (v instanceof ImageView)
			line.append(" [").append(mipmap(v, ((ImageView) v).getDrawable())).append(']');
		else if (!mipmap(v, v.getBackground()).isEmpty())
			line.append(" [").append(mipmap(v, v.getBackground())).append(']');
		System.out.println("  " + line);
	}

	private static String mipmap(View v, Drawable d) {
		// A null drawable gives id 0 and thus "". Otherwise the resource the drawable was loaded
		// from is named only when its type is mipmap.
		int id = d == null ? 0 : shadowOf(d).getCreatedFromResId();
		return id > 0 && "mipmap".equals(v.getResources().getResourceTypeName(id)) ? v.getResources().getResourceEntryName(id) : "";
	}
}
