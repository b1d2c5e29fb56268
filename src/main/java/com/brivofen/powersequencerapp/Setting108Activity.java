/*
 * Shows a device's settings on three tabs (mode, channel, system) whose fragments share one
 * container and are shown or hidden rather than replaced. onCreate binds the views and registers a
 * receiver for this screen's broadcast action, and onStart reloads translated text if the language
 * changed, fills the header and opens the mode tab. The nTable field records the visible tab, so
 * the receiver refreshes only that fragment when a frame arrives. The receiver reads the frame
 * from the first five bytes of the "message" extra. The back key closes the shared
 * ManageClientConServer session and returns to MainActivity.
 */
package com.brivofen.powersequencerapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivofen.powersequencerapp.comunicate.ManageClientConServer;
import com.brivofen.powersequencerapp.struct.DefData;

/**
 * Settings screen backed by DefData.SysData108. It hosts three tab fragments in R.id.id_content
 * and refreshes them when a broadcast arrives with action
 * "com.brivofen.powersequencerapp.setting108act".
 */
public class Setting108Activity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Kept so onDestroy can unregister it; nulling it afterwards makes a repeated destroy call
	 * skip the unregister.
	 */
	private Setting108BroadcastReceiver br;
	private RelativeLayout Relative = null;//页面的布局
	private TextView txtdevicename = null;
	private ImageButton imgwifi = null;
	private ImageButton imgrefresh = null;
	private Button mTabMode = null;
	private Button mTabChannel = null;
	private Button mTabSystem = null;
	/**
	 * Index of the visible tab as set by selectTab: 0 mode, 1 channel, 2 system; the receiver uses
	 * it to pick which fragment to refresh.
	 */
	private int nTable = 0;

	/**
	 * Null until the first selectTab call creates it; the null checks in onStart rely on that.
	 */
	private Mode108Fragment mFragMode;
	private Channel108Fragment mFragChannel;
	private System108Fragment mFragSystem;

	/**
	 * The receiver is registered here and removed only in onDestroy, so broadcasts are still
	 * handled while the activity is stopped.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting108);
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕常亮
		InitControl();

		//注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.brivofen.powersequencerapp.setting108act");

		br = new Setting108BroadcastReceiver();
		// Not exported where Android allows it (API 33 up): only this app's own broadcasts arrive.
		if (Build.VERSION.SDK_INT >= 33)
			Setting108Activity.this.registerReceiver(br, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			Setting108Activity.this.registerReceiver(br, myIntentFilter);
	}

	/**
	 * Runs on every return to the screen, so a language change made elsewhere is applied and the
	 * view always reopens on the mode tab.
	 */
	protected void onStart() {
		super.onStart();

		// Text is reloaded only when the last applied language (DefData.m_Language) differs from
		// the device's; fragments not yet created are skipped.
		if (DefData.m_Language != DefData.SysData108.getLanguage()) {
			if (mFragMode != null)
				mFragMode.InitText();
			if (mFragChannel != null)
				mFragChannel.InitText();
			if (mFragSystem != null)
				mFragSystem.InitText();

			InitText();
		}
		// Storing the applied language makes the next comparison, here or in the receiver, skip
		// the reload until it changes again.
		DefData.m_Language = DefData.SysData108.getLanguage();//语言

		//填充数据
		InitData();
		// On the first start this call also creates and adds all three fragments.
		selectTab(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//注销广播
		if (br != null) {
			unregisterReceiver(br);
			br = null;
		}
	}

	/**
	 * Must run before InitText and InitData, which test imgwifi to know the views are bound.
	 */
	private void InitControl() {
		imgwifi = (ImageButton) findViewById(R.id.imgwifi);
		imgwifi.setOnClickListener(new ClickListenerWifi());
		imgrefresh = (ImageButton) findViewById(R.id.imgrefresh);
		imgrefresh.setOnClickListener(new ClickListenerRefresh());
		txtdevicename = (TextView) findViewById(R.id.txtdevicename);
		mTabMode = (Button) findViewById(R.id.id_tab_mode);
		mTabChannel = (Button) findViewById(R.id.id_tab_channel);
		mTabSystem = (Button) findViewById(R.id.id_tab_system);
		mTabMode.setOnClickListener(this);
		mTabChannel.setOnClickListener(this);
		mTabSystem.setOnClickListener(this);
	}

	private void InitText() {
		if (imgwifi != null) {
			mTabMode.setText(R.string.mode_str);
			mTabChannel.setText(R.string.channel_str);
			mTabSystem.setText(R.string.system_str);
		}
	}

	private void InitData() {
		if (imgwifi != null) {
			//设备名称
			byte[] byteName = DefData.SysData108.getDevName();
			// The stored name is a byte array converted over its full length.
			String strText = MsgData.Transform.ByteArraytoString(byteName, byteName.length);
			// A cascade value of 2 appends the s_str suffix and 1 appends m_str; any other value
			// leaves the name unchanged.
			if (DefData.m_cCascade == 2)
				strText += getString(R.string.s_str);
			else if (DefData.m_cCascade == 1)
				strText += getString(R.string.m_str);
			txtdevicename.setText(strText);

			// With no client, the wifi icon keeps whatever image it already had.
			if (ManageClientConServer.clent != null) {
				if (ManageClientConServer.clent.IsConnect() == true) {
					imgwifi.setImageResource(R.mipmap.connectbtn_on);
				} else {
					imgwifi.setImageResource(R.mipmap.connectbtn_off);
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_tab_channel:
				selectTab(1);
				break;
			case R.id.id_tab_mode:
				selectTab(0);
				break;
			case R.id.id_tab_system:
				selectTab(2);
				break;
		}
	}

	/**
	 * The first call adds all three fragments in one transaction; each call then hides every
	 * fragment and shows only the chosen one, so fragments keep their state across tab switches.
	 * In the buttons, bottombtn2 marks the selected tab and bottombtn1 the others. Example:
	 * selectTab(1) hides mode and system, shows channel and calls its InitData.
	 */
	private void selectTab(int i) {
		nTable = i;
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		//当子frag全部创建一次后又重新进入时，此时有可能mFrag等其他容器不为空
		//此时如果空指针则add
		if (mFragSystem == null) {
			mFragSystem = new System108Fragment();
			transaction.add(R.id.id_content, mFragSystem);
		}
		if (mFragChannel == null) {
			mFragChannel = new Channel108Fragment();
			transaction.add(R.id.id_content, mFragChannel);
		}
		if (mFragMode == null) {
			mFragMode = new Mode108Fragment();
			transaction.add(R.id.id_content, mFragMode);
		}

		//先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		switch (i) {
			case 0:
				mTabMode.setBackgroundResource(R.mipmap.bottombtn2);
				mTabChannel.setBackgroundResource(R.mipmap.bottombtn1);
				mTabSystem.setBackgroundResource(R.mipmap.bottombtn1);
				if (mFragMode == null) {
					mFragMode = new Mode108Fragment();
					transaction.add(R.id.id_content, mFragMode);
				} else {
					transaction.show(mFragMode);
				}
				// InitData runs before commit takes effect, so the fragment is filled while its
				// show is still pending.
				mFragMode.InitData();
				break;
			case 1:
				mTabMode.setBackgroundResource(R.mipmap.bottombtn1);
				mTabChannel.setBackgroundResource(R.mipmap.bottombtn2);
				mTabSystem.setBackgroundResource(R.mipmap.bottombtn1);
				if (mFragChannel == null) {
					mFragChannel = new Channel108Fragment();
					transaction.add(R.id.id_content, mFragChannel);
				} else {
					transaction.show(mFragChannel);
				}
				mFragChannel.InitData();
				break;
			case 2:
				mTabMode.setBackgroundResource(R.mipmap.bottombtn1);
				mTabChannel.setBackgroundResource(R.mipmap.bottombtn1);
				mTabSystem.setBackgroundResource(R.mipmap.bottombtn2);
				if (mFragSystem == null) {
					mFragSystem = new System108Fragment();
					transaction.add(R.id.id_content, mFragSystem);
				} else {
					transaction.show(mFragSystem);
				}
				mFragSystem.InitData();
				break;
		}
		// commit schedules the transaction, so the add, hide and show steps apply together.
		transaction.commit();
	}

	/**
	 * Only queues hides in the caller's transaction; nothing happens until the caller commits.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mFragMode != null) {
			transaction.hide(mFragMode);
		}
		if (mFragChannel != null) {
			transaction.hide(mFragChannel);
		}
		if (mFragSystem != null) {
			transaction.hide(mFragSystem);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) is handled, so holding the key does not
		// repeat it. The static client is cleared so other screens see no session.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (ManageClientConServer.clent != null) {
				ManageClientConServer.clent.CloseSession();
				ManageClientConServer.clent = null;
			}
			Intent intent = new Intent();
			intent.setClass(Setting108Activity.this, MainActivity.class);
			startActivity(intent);
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	//WIFI图标的监听器
	class ClickListenerWifi implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// When connected, a tap disconnects. Otherwise MainActivity is brought to the front,
			// reusing the instance already in the task.
			if (ManageClientConServer.clent != null && ManageClientConServer.clent.IsConnect() == true) {//服务器连着
				imgwifi.setImageResource(R.mipmap.connectbtn_off);
				if (ManageClientConServer.clent != null) {
					ManageClientConServer.clent.CloseSession();
					ManageClientConServer.clent = null;
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(Setting108Activity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		}
	}

	//刷新按钮的监听器
	class ClickListenerRefresh implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Asks for system data with four zero argument bytes; a CMD_SYSTEM_DATA broadcast is
			// then handled by the receiver's refresh branch.
			if (ManageClientConServer.msg != null)
				ManageClientConServer.msg.WriteData108(DefData.SysData108.getDeviceid(), DefData.CurProduct, MsgData.CMD_SYSTEM_DATA,
						(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00);
		}
	}

	/**
	 * 广播接收者
	 */
	public class Setting108BroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Frame layout: byte 0 frame type, 1 data type, 2 user, 3 com, 4 ID, so at least five
			// bytes are read.
			byte[] byteBuf = intent.getByteArrayExtra("message");
			int i = 0;
			byte frametype = byteBuf[i++];
			byte datatype = byteBuf[i++];
			byte User = byteBuf[i++];
			byte Com = byteBuf[i++];
			byte ID = byteBuf[i++];

			// A data type of 1 shows the connected icon; any other value shows the disconnected
			// icon.
			if (frametype == MsgData.CMD_CONNECT_STATUS) {//WIFI状态
				if (1 == datatype)
					imgwifi.setImageResource(R.mipmap.connectbtn_on);
				else
					imgwifi.setImageResource(R.mipmap.connectbtn_off);
			} else if (frametype == MsgData.CMD_SYSTEM_DATA) {//刷新数据
				// Only the visible fragment reloads; hidden ones get InitData when selectTab next
				// shows them.
				if (nTable == 0)
					mFragMode.InitData();
				if (nTable == 1)
					mFragChannel.InitData();
				if (nTable == 2)
					mFragSystem.InitData();

				if (DefData.m_Language != DefData.SysData108.getLanguage()) {
					if (mFragMode != null)
						mFragMode.InitText();
					if (mFragChannel != null)
						mFragChannel.InitText();
					if (mFragSystem != null)
						mFragSystem.InitText();

					InitText();
				}
				DefData.m_Language = DefData.SysData108.getLanguage();//语言
			} else if (frametype == MsgData.CMD_MODE_DATA) {
				if (1 == nTable)
					mFragChannel.InitData();
			} else if (MsgData.CMD_CH_RELAYSWITCH == frametype) {
				if (nTable == 1) {
					mFragChannel.InitData();
				}
			} else if (frametype == MsgData.CMD_SYSTEM_SETTING) {
				// For a mode-load setting, a positive User byte ends the mode fragment's loading
				// state even when another tab is showing.
				if (MsgData.DATA_ID_MODELOAD == ID) {
					if (nTable == 0) {
						mFragMode.InitData();
					}

					if (User > 0) {
						mFragMode.closeLoading();
					}
				}
			} else if (frametype == MsgData.PC_SHAKE_HANDS) {//获取指定电压信息
				// Voltage updates go to the mode or channel tab only; the system tab ignores this
				// frame.
				if (nTable == 0)
					mFragMode.Update_Valtage();
				else if (1 == nTable)
					mFragChannel.Update_valtage();
			}
		}
	}
}
