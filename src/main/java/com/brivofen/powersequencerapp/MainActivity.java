package com.brivofen.powersequencerapp;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.brivofen.powersequencerapp.comunicate.ManageClientConServer;
import com.brivofen.powersequencerapp.comunicate.MinaClientThread;
import com.brivofen.powersequencerapp.struct.DefData;
import com.brivofen.powersequencerapp.struct.ModeData;
import com.brivofen.powersequencerapp.struct.Option;
import com.brivofen.powersequencerapp.struct.Sys;
import com.brivofen.powersequencerapp.struct.Sys108;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Connect screen: device address, port, an optional device code for a remote link and the
 * product. It creates the shared records, starts the send loop once, and opens SettingActivity
 * (S214) or Setting108Activity (S108/S208) when the device has answered.
 */
public class MainActivity extends AppCompatActivity {
	private MainBroadcastReceiver br;
	private EditText editip = null;
	private EditText editport = null;
	private EditText editdevicecode = null;
	private RadioGroup rgproduct = null;
	private Button btnconnect = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		InitData();
		InitControl();

		//注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.brivofen.powersequencerapp.mainact");
		br = new MainBroadcastReceiver();
		// Not exported where Android allows it (API 33 up): only this app's own broadcasts arrive.
		if (Build.VERSION.SDK_INT >= 33)
			MainActivity.this.registerReceiver(br, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			MainActivity.this.registerReceiver(br, myIntentFilter);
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

	private void InitControl() {
		editip = (EditText) findViewById(R.id.editip);
		editport = (EditText) findViewById(R.id.editport);
		editdevicecode = (EditText) findViewById(R.id.editdevicecode);
		rgproduct = (RadioGroup) findViewById(R.id.rgproduct);
		btnconnect = (Button) findViewById(R.id.btnconnect);
		btnconnect.setOnClickListener(new ClickListenerConnect());
	}

	private void InitData() {
		// The shared records live as long as the process; the screens read them all.
		if (DefData.SysData == null) {
			DefData.SysData = new Sys();
			DefData.SysData108 = new Sys108();
			DefData.Mode = new ModeData();
			for (int i = 0; i < DefData.ChData.length; i++)
				DefData.ChData[i] = new Option();
			ManageClientConServer.msg = new MsgData();
		}
		if (DefData.timer == null) {
			DefData.timer = new Timer();
			DefData.timer.schedule(new SendTimerTask(), 100, 100);
		}
	}

	private void ShowWarning() {
		String strTitle = getString(R.string.warnning_str);
		String strTips = getString(R.string.network_failed_str);
		String strOK = getString(R.string.ok_str);
		new AlertDialog.Builder(MainActivity.this).setTitle(strTitle).setMessage(strTips).setPositiveButton(strOK, null).show();
	}

	//连接按钮的监听器
	class ClickListenerConnect implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String strIP = editip.getText().toString().trim();
			String strPort = editport.getText().toString().trim();
			if (strIP.isEmpty() || strPort.isEmpty()) {
				ShowWarning();
				return;
			}
			int nChecked = rgproduct.getCheckedRadioButtonId();
			if (nChecked == R.id.rbs108)
				DefData.CurProduct = MsgData.PRODUCT_S108;
			else if (nChecked == R.id.rbs208)
				DefData.CurProduct = MsgData.PRODUCT_S208;
			else
				DefData.CurProduct = MsgData.PRODUCT_S214;
			// A device code asks the device for a remote link (0xD0) before anything is read.
			DefData.ConnDevice = editdevicecode.getText().toString().trim();
			if (DefData.ConnDevice.isEmpty())
				DefData.nConnType = DefData.CONNTYPE.ConnType_Network;
			else
				DefData.nConnType = DefData.CONNTYPE.ConnType_NULL;

			ManageClientConServer.clent = new MinaClientThread(getApplicationContext(), strIP, Integer.parseInt(strPort));
			new Thread(ManageClientConServer.clent).start();
		}
	}

	/**
	 * 发送线程, every 100 ms while the link is up: once the device has answered, a pending msg
	 * goes out, else a heartbeat about once a second. A link silent for 5 s is closed.
	 */
	static class SendTimerTask extends TimerTask {
		private int nTick = 0;

		@Override
		public void run() {
			MinaClientThread clent = ManageClientConServer.clent;
			if (clent == null || !clent.IsConnect())
				return;
			ManageClientConServer.lockCount.lock();
			int nCount = ++ManageClientConServer.nCount;
			if (nCount > 50)
				ManageClientConServer.nCount = 0;
			ManageClientConServer.lockCount.unlock();
			if (nCount > 50) {
				clent.CloseSession();
				return;
			}
			ManageClientConServer.lock.lock();
			boolean bSendStatus = ManageClientConServer.m_bSendStatus;
			ManageClientConServer.lock.unlock();
			if (!bSendStatus)
				return;
			if (ManageClientConServer.msg.getSendStatus() == 1) {
				ManageClientConServer.msg.WriteDataEx();
			} else if (++nTick >= 10) {
				nTick = 0;
				MsgData msg = new MsgData();
				if (DefData.CurProduct == MsgData.PRODUCT_S214)
					msg.WriteData(DefData.SysData.getDeviceid(), MsgData.PC_SHAKE_HANDS, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
				else
					msg.WriteData108(DefData.SysData108.getDeviceid(), DefData.CurProduct, MsgData.PC_SHAKE_HANDS, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
				msg.WriteDataEx();
			}
		}
	}

	/**
	 * 广播接收者
	 */
	public class MainBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			byte[] byteBuf = intent.getByteArrayExtra("message");
			byte frametype = byteBuf[0];
			byte datatype = byteBuf[1];

			Intent intentSetting = new Intent();
			if (frametype == MsgData.PC_READ_ID && datatype == MsgData.DATA_TYPE_SYSTEM) {//S214系统信息
				intentSetting.setClass(MainActivity.this, SettingActivity.class);
			} else if (frametype == MsgData.CMD_SYSTEM_DATA) {//S108系统信息
				intentSetting.setClass(MainActivity.this, Setting108Activity.class);
			} else {
				// 0xE0, 2: the connect failed; 0xD0: the device refused the remote link.
				if ((frametype == MsgData.CMD_CONNECT_STATUS && datatype == 2) || frametype == MsgData.PC_REMOTE)
					ShowWarning();
				return;
			}
			startActivity(intentSetting);
			finish();
		}
	}
}
