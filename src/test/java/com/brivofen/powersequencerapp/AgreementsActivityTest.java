/*
 * Checks that AgreementsActivity loads one of four HTML assets, picked by the agreement flag, the
 * current product and the language byte of the system record. It also checks that all four assets
 * ship with the app.
 */
package com.brivofen.powersequencerapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.brivofen.powersequencerapp.struct.DefData;
import com.brivofen.powersequencerapp.struct.Sys;
import com.brivofen.powersequencerapp.struct.Sys108;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page follows the link, the product and the device's language. */
@RunWith(RobolectricTestRunner.class)
public class AgreementsActivityTest {

	/**
	 * Writes the language into byte 1 of a zeroed record and parses that record into both the S214
	 * and S108 system records, so the record the product reads carries the same language either
	 * way. It then builds the screen and returns only the file name of the last URL the WebView
	 * loaded.
	 */
	private static String page(byte product, byte language, boolean agreement) {
		DefData.CurProduct = product;
		byte[] record = new byte[Sys.LenSys];
		record[1] = language;
		DefData.SysData = new Sys();
		DefData.SysData.Byte2Sys(record);
		DefData.SysData108 = new Sys108();
		DefData.SysData108.ByteToSys108(record);
		AgreementsActivity.bFlag = agreement;
		AgreementsActivity page = Robolectric.buildActivity(AgreementsActivity.class).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.webBody)).getLastLoadedUrl();
		return url.substring(url.lastIndexOf('/') + 1);
	}

	@Test
	public void pagePickedByLinkProductAndLanguage() throws Exception {
		// The language values map the other way round for the two families. On S214, 0 gives the
		// plain page and 1 the _en page; on S108 and S208, 1 gives the plain page and 0 the _en
		// page.
		assertEquals("user_agreement.html", page(MsgData.PRODUCT_S214, (byte) 0, true));
		assertEquals("privacy_policy_en.html", page(MsgData.PRODUCT_S214, (byte) 1, false));
		assertEquals("privacy_policy.html", page(MsgData.PRODUCT_S108, (byte) 1, false));
		assertEquals("user_agreement_en.html", page(MsgData.PRODUCT_S208, (byte) 0, true));
		// Opening an asset throws if it is missing, so the loop fails the test on any absent page.
		for (String asset : new String[]{"user_agreement.html", "user_agreement_en.html", "privacy_policy.html", "privacy_policy_en.html"})
			RuntimeEnvironment.getApplication().getAssets().open(asset).close();
	}
}
