/*
 * Channel page for fourteen relay channels, driven by DefData.RelayStatus and DefData.SysData:
 * fourteen relay buttons, a main power button and a voltage readout. Once the activity exists,
 * InitControl binds views and listeners, then InitText sets labels and InitData paints button
 * images and voltage from the shared DefData state. Each tap is checked against the
 * ManageClientConServer client: with no live connection an alert dialog is shown, otherwise a
 * WriteData command is sent through ManageClientConServer.msg. Images never change on a tap; they
 * are repainted only when InitData or Update_valtage runs again.
 */
package com.brivofen.powersequencerapp;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivofen.powersequencerapp.comunicate.ManageClientConServer;
import com.brivofen.powersequencerapp.struct.DefData;

public class ChannelFragment extends Fragment {
    private RelativeLayout Relative=null;
    private TextView txttchitle=null;//标题
    /**
     * Slot i holds the button for channel i+1, matching RelayStatus[i] in InitData and the index
     * sent by ClickedChannel; the length of 14 must match the loop bound in InitData.
     */
    private ImageButton btnChannel[]=new ImageButton[14];//通道按键
    private TextView txtch[]=new TextView[14];//通道名称

    private ImageButton imgbtnChPower=null;//电源按键
    /**
     * The only readout on this page; unlike the eight-channel page there is no current display.
     */
    private TextView txtChValtage=null;


    /**
     * Passes no Bundle, so instances carry no arguments and take everything from DefData.
     */
    public static ChannelFragment newInstance() {
        ChannelFragment fragment = new ChannelFragment();

        return fragment;
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_channel_fragment, container, false);

        return rootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: InitText and InitData test imgbtnChPower, which InitControl sets, and all
        // three look views up through getActivity(), so the fragment's layout must already be in
        // the activity.
        InitControl();
        InitText();
        InitData();
    }
    public void InitControl()
    {
        // Lookups go through the activity's view tree, not the root returned from onCreateView; an
        // id that is not found returns null and the setOnClickListener calls that follow would
        // throw.
        Relative=(RelativeLayout)getActivity().findViewById(R.id.Relativechannel);
        //控件初始化
        txttchitle=(TextView)getActivity().findViewById(R.id.txttchitle);
        btnChannel[0]=(ImageButton)getActivity().findViewById(R.id.btnchannel1);
        btnChannel[0].setOnClickListener(new ClickListenerChannel1());
        btnChannel[1]=(ImageButton)getActivity().findViewById(R.id.btnchannel2);
        btnChannel[1].setOnClickListener(new ClickListenerChannel2());
        btnChannel[2]=(ImageButton)getActivity().findViewById(R.id.btnchannel3);
        btnChannel[2].setOnClickListener(new ClickListenerChannel3());
        btnChannel[3]=(ImageButton)getActivity().findViewById(R.id.btnchannel4);
        btnChannel[3].setOnClickListener(new ClickListenerChannel4());
        btnChannel[4]=(ImageButton)getActivity().findViewById(R.id.btnchannel5);
        btnChannel[4].setOnClickListener(new ClickListenerChannel5());
        btnChannel[5]=(ImageButton)getActivity().findViewById(R.id.btnchannel6);
        btnChannel[5].setOnClickListener(new ClickListenerChannel6());
        btnChannel[6]=(ImageButton)getActivity().findViewById(R.id.btnchannel7);
        btnChannel[6].setOnClickListener(new ClickListenerChannel7());
        btnChannel[7]=(ImageButton)getActivity().findViewById(R.id.btnchannel8);
        btnChannel[7].setOnClickListener(new ClickListenerChannel8());
        btnChannel[8]=(ImageButton)getActivity().findViewById(R.id.btnchannel9);
        btnChannel[8].setOnClickListener(new ClickListenerChannel9());
        btnChannel[9]=(ImageButton)getActivity().findViewById(R.id.btnchannel10);
        btnChannel[9].setOnClickListener(new ClickListenerChannel10());
        btnChannel[10]=(ImageButton)getActivity().findViewById(R.id.btnchannel11);
        btnChannel[10].setOnClickListener(new ClickListenerChannel11());
        btnChannel[11]=(ImageButton)getActivity().findViewById(R.id.btnchannel12);
        btnChannel[11].setOnClickListener(new ClickListenerChannel12());
        btnChannel[12]=(ImageButton)getActivity().findViewById(R.id.btnchannel13);
        btnChannel[12].setOnClickListener(new ClickListenerChannel13());
        btnChannel[13]=(ImageButton)getActivity().findViewById(R.id.btnchannel14);
        btnChannel[13].setOnClickListener(new ClickListenerChannel14());

        txtch[0]=(TextView)getActivity().findViewById(R.id.txtch1);
        txtch[1]=(TextView)getActivity().findViewById(R.id.txtch2);
        txtch[2]=(TextView)getActivity().findViewById(R.id.txtch3);
        txtch[3]=(TextView)getActivity().findViewById(R.id.txtch4);
        txtch[4]=(TextView)getActivity().findViewById(R.id.txtch5);
        txtch[5]=(TextView)getActivity().findViewById(R.id.txtch6);
        txtch[6]=(TextView)getActivity().findViewById(R.id.txtch7);
        txtch[7]=(TextView)getActivity().findViewById(R.id.txtch8);
        txtch[8]=(TextView)getActivity().findViewById(R.id.txtch9);
        txtch[9]=(TextView)getActivity().findViewById(R.id.txtch10);
        txtch[10]=(TextView)getActivity().findViewById(R.id.txtch11);
        txtch[11]=(TextView)getActivity().findViewById(R.id.txtch12);
        txtch[12]=(TextView)getActivity().findViewById(R.id.txtch13);
        txtch[13]=(TextView)getActivity().findViewById(R.id.txtch14);

        txtChValtage=(TextView)getActivity().findViewById(R.id.txtchvaltage);
        imgbtnChPower=(ImageButton)getActivity().findViewById(R.id.btnchpower);
        imgbtnChPower.setOnClickListener(new ClickListenerChPower());
        // nProducttype picks one of three branded backgrounds for 1, 2 or 3; every other value
        // falls back to totallbg1.
        if(1==DefData.nProducttype) {
            Relative.setBackgroundResource(R.mipmap.totallbg1_hmaudio);
        }else if(2==DefData.nProducttype) {
            Relative.setBackgroundResource(R.mipmap.totallbg1_koer);
        }else if(3==DefData.nProducttype) {
            Relative.setBackgroundResource(R.mipmap.totallbg1_tkt);
        }else
            Relative.setBackgroundResource(R.mipmap.totallbg1);
    }
    public void InitText()
    {
        // Skipped entirely when InitControl has not run, since the label views would still be
        // null.
        if(imgbtnChPower!=null){//按键是否初始化
            //赋值
            txttchitle.setText(R.string.ch_switch_str);
            // Labels come from string resources and so follow the resource locale; the label for
            // channel i+1 goes to txtch[i].
            txtch[0].setText(R.string.ch_1_str);
            txtch[1].setText(R.string.ch_2_str);
            txtch[2].setText(R.string.ch_3_str);
            txtch[3].setText(R.string.ch_4_str);
            txtch[4].setText(R.string.ch_5_str);
            txtch[5].setText(R.string.ch_6_str);
            txtch[6].setText(R.string.ch_7_str);
            txtch[7].setText(R.string.ch_8_str);
            txtch[8].setText(R.string.ch_9_str);
            txtch[9].setText(R.string.ch_10_str);
            txtch[10].setText(R.string.ch_11_str);
            txtch[11].setText(R.string.ch_12_str);
            txtch[12].setText(R.string.ch_13_str);
            txtch[13].setText(R.string.ch_14_str);
        }
    }
    public void InitData()
    {
        if(imgbtnChPower!=null){//按键是否初始化
            //状态显示
            for(int i=0;i<14;i++) {
                // Reads the shared RelayStatus array directly: 0 gives the disconnected image, any
                // other value the connected one. RelayStatus must hold at least 14 entries or this
                // loop throws.
                if(DefData.RelayStatus[i]==0)
                    btnChannel[i].setImageResource(R.mipmap.disconnect);
                else
                    btnChannel[i].setImageResource(R.mipmap.connect1);
            }
            // Only 1 shows power on; any other value, including 0, shows the off image.
            if(DefData.SysData.getOnoffstatue()==1)
                imgbtnChPower.setImageResource(R.mipmap.power_on);
            else
                imgbtnChPower.setImageResource(R.mipmap.power_off);
            Update_valtage();
        }
    }
    /**
     * Called from InitData; it reads SysData on each call, so calling it again refreshes the
     * readout.
     */
    public void Update_valtage()
    {

        // Measured voltage plus the calibration value, e.g. 228 measured with a calibration of 2
        // prints ~230V.
        int nValtage=DefData.SysData.getGetvoltage()+DefData.SysData.getVoltagecal();
        String strText;
        strText=String.format("~%dV",nValtage);
        txtChValtage.setText(strText);
    }
    //任意通道点击处理
    private void ClickedChannel(int nCh,View v) {
        //未连接服务器时提示
        if(ManageClientConServer.clent==null||!ManageClientConServer.clent.IsConnect()) {
            // Reached with either a null client or a closed connection; the title, message and
            // button text come from string resources, which needs the fragment to be attached.
            String strTitle;
            String strTips;
            String strOK;
            strTitle=getString(R.string.warnning_str);
            strTips=getString(R.string.network_failed_str);
            strOK=getString(R.string.ok_str);
            // The dialog is built from the tapped view's context and its OK button has a null
            // listener, so OK simply dismisses it.
            new AlertDialog.Builder(v.getContext()).setTitle(strTitle).setMessage(strTips).setPositiveButton(strOK,null).show();
            // Returning here means a tap while offline changes neither device state nor the button
            // images.
            return;
        }
        byte pid,op;
        // nCh is zero-based, 0 to 13.
        pid=DefData.SysData.getDeviceid();
        // The device id from SysData addresses the command; the channel index goes in the fifth
        // WriteData argument with zeros around it, under the channel-relay data type and the PC
        // write opcode.
        op=MsgData.PC_WRITE_ID;
        ManageClientConServer.msg.WriteData(pid,op,MsgData.DATA_TYPE_CHRELAY,(byte)0,(byte)nCh,(byte)0);
    }
    /**
     * The fourteen channel listeners differ only in the zero-based index they pass, plus the
     * tapped view used for the offline dialog.
     */
    class ClickListenerChannel1 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickedChannel(0,v);
        }
    }
    class ClickListenerChannel2 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickedChannel(1,v);
        }
    }
    class ClickListenerChannel3 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickedChannel(2,v);
        }
    }
    class ClickListenerChannel4 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickedChannel(3,v);
        }
    }
    class ClickListenerChannel5 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickedChannel(4,v);
        }
    }
    class ClickListenerChannel6 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickedChannel(5,v);
        }
    }
    class ClickListenerChannel7 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickedChannel(6,v);
        }
    }
    class ClickListenerChannel8 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickedChannel(7,v);
        }
    }
    class ClickListenerChannel9 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickedChannel(8,v);
        }
    }
    class ClickListenerChannel10 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickedChannel(9,v);
        }
    }
    class ClickListenerChannel11 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickedChannel(10,v);
        }
    }
    class ClickListenerChannel12 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickedChannel(11,v);
        }
    }
    class ClickListenerChannel13 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickedChannel(12,v);
        }
    }
    class ClickListenerChannel14 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickedChannel(13,v);
        }
    }
    //电源按键点击处理
    class ClickListenerChPower implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //未连接服务器时提示
            if(ManageClientConServer.clent==null||!ManageClientConServer.clent.IsConnect()) {
                // Same offline check and dialog as ClickedChannel, so power taps while
                // disconnected also send nothing.
                String strTitle;
                String strTips;
                String strOK;
                strTitle=getString(R.string.warnning_str);
                strTips=getString(R.string.network_failed_str);
                strOK=getString(R.string.ok_str);
                new AlertDialog.Builder(v.getContext()).setTitle(strTitle).setMessage(strTips).setPositiveButton(strOK,null).show();
                return;
            }
            byte pid,op;
            pid=DefData.SysData.getDeviceid();
            op=MsgData.PC_WRITE_ID;
            // Writes to the system data type with SYS_DATA_ONOFFSTATUS as the last argument and a
            // zero channel; the power image updates only when InitData runs again.
            ManageClientConServer.msg.WriteData(pid,op,MsgData.DATA_TYPE_SYSTEM,(byte)0,(byte)0,MsgData.SYS_DATA_ONOFFSTATUS);
        }
    }

}
