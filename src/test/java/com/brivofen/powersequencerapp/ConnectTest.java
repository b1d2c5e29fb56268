package com.brivofen.powersequencerapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.brivofen.powersequencerapp.struct.DefData;

import org.junit.Test;

public class ConnectTest extends LinkTestBase {

	@Test
	public void s214ConnectReadsSystemAndScenesAndOpensSettings() throws Exception {
		SettingActivity setting = openS214();
		assertEquals("S214", ((TextView) setting.findViewById(R.id.txtdevicename)).getText().toString());
		assertEquals(R.mipmap.connectbtn_on, image(setting.findViewById(R.id.imgwifi)));
		assertEquals(R.mipmap.power_on, image(setting.findViewById(R.id.btnmodepower)));
		assertEquals("~220V", ((TextView) setting.findViewById(R.id.txtvaltage)).getText().toString());
	}
}
