/*
 * Channel page for devices whose state lives in DefData.SysData108 and DefData.Mode: eight relay
 * buttons, a main power button, a voltage readout and a current readout. After the activity
 * exists, InitControl binds the views and click listeners, InitText sets labels and InitData
 * paints button images and readings from the shared DefData state. Taps do not change the images;
 * they only send a WriteData108 command through ManageClientConServer.msg, and the screen shows
 * new state only when InitData or Update_valtage runs again.
 */
package com.brivofen.powersequencerapp;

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

public class Channel108Fragment extends Fragment {
    private RelativeLayout Relative=null;
    private TextView txttchitle=null;//标题
    /**
     * Index i holds the button for channel i+1; InitData and ClickedChannel both rely on this
     * zero-based order.
     */
    private ImageButton btnChannel[]=new ImageButton[8];//通道按键
    private TextView txtch[]=new TextView[8];//通道名称

    private ImageButton imgbtnChPower=null;//电源按键
    private TextView txtChValtage=null;//通道电压
    private TextView txtchcurrent=null;//电流


    /**
     * Takes no arguments and sets no Bundle, so every instance starts identical and reads all its
     * state from DefData.
     */
    public static Channel108Fragment newInstance() {
        Channel108Fragment fragment = new Channel108Fragment();

        return fragment;
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_channel108_fragment, container, false);

        return rootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through getActivity() rather than the inflated root, so this must
        // run after the fragment's layout is attached; InitControl must come first because the
        // other two methods check imgbtnChPower.
        InitControl();
        InitText();
        InitData();
    }
    public void InitControl()
    {
        Relative=(RelativeLayout)getActivity().findViewById(R.id.Relativechannel108);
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

        txtch[0]=(TextView)getActivity().findViewById(R.id.txtch1);
        txtch[1]=(TextView)getActivity().findViewById(R.id.txtch2);
        txtch[2]=(TextView)getActivity().findViewById(R.id.txtch3);
        txtch[3]=(TextView)getActivity().findViewById(R.id.txtch4);
        txtch[4]=(TextView)getActivity().findViewById(R.id.txtch5);
        txtch[5]=(TextView)getActivity().findViewById(R.id.txtch6);
        txtch[6]=(TextView)getActivity().findViewById(R.id.txtch7);
        txtch[7]=(TextView)getActivity().findViewById(R.id.txtch8);

        txtChValtage=(TextView)getActivity().findViewById(R.id.txtchvaltage);
        txtchcurrent=(TextView)getActivity().findViewById(R.id.txtchcurrent);
        // The current readout is shown only when DefData.CurProduct equals 95; otherwise it is
        // made INVISIBLE, so it keeps its space in the layout and still receives text from
        // Update_valtage.
        if(95== DefData.CurProduct){
            txtchcurrent.setVisibility(View.VISIBLE);
        }else{
            txtchcurrent.setVisibility(View.INVISIBLE);
        }
        imgbtnChPower=(ImageButton)getActivity().findViewById(R.id.btnchpower);
        imgbtnChPower.setOnClickListener(new ClickListenerChPower());
        // nProducttype 1, 2 and 3 select branded backgrounds; any other value, including 0 or a
        // negative one, uses the default totallbg1.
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
        // A call before InitControl is a no-op rather than a crash, since every view field is
        // still null then.
        if(imgbtnChPower!=null){//按键是否初始化
            //赋值
            txttchitle.setText(R.string.ch_switch_str);
            txtch[0].setText(R.string.ch_1_str);
            txtch[1].setText(R.string.ch_2_str);
            txtch[2].setText(R.string.ch_3_str);
            txtch[3].setText(R.string.ch_4_str);
            txtch[4].setText(R.string.ch_5_str);
            txtch[5].setText(R.string.ch_6_str);
            txtch[6].setText(R.string.ch_7_str);
            txtch[7].setText(R.string.ch_8_str);
        }
    }
    public void InitData()
    {
        if(imgbtnChPower!=null){//按键是否初始化
            //状态显示
            for(int i=0;i<8;i++) {
                // Only a status of exactly 0 shows the disconnected image; any nonzero value
                // counts as connected. Channel index i maps to button i.
                if(DefData.Mode.getChannelStatue(i)==0)
                    btnChannel[i].setImageResource(R.mipmap.disconnect);
                else
                    btnChannel[i].setImageResource(R.mipmap.connect1);
            }
            // Only the value 1 shows power on; 0 or any other code shows the off image.
            if(DefData.SysData108.getOnoffstatue()==1)
                imgbtnChPower.setImageResource(R.mipmap.power_on);
            else
                imgbtnChPower.setImageResource(R.mipmap.power_off);
            Update_valtage();
        }
    }
    public void Update_valtage()
    {

        // Shown voltage is the measured value plus the adjustment, e.g. 218 measured with an
        // adjustment of 2 prints ~220V.
        int nValtage= DefData.SysData108.getGetvoltage()+DefData.SysData108.getAdjustvoltage();
        String strText;
        strText= String.format("~%dV",nValtage);
        txtChValtage.setText(strText);
        // Formatted to one decimal with the default locale, e.g. 3.14 prints ~3.1A; locales that
        // use a decimal comma print ~3,1A.
        float fCurrent =DefData.SysData108.getTotalCurrent();
        strText= String.format("~%.1fA",fCurrent);
        txtchcurrent.setText(strText);
    }
    //任意通道点击处理
    private void ClickedChannel(int nCh) {
        //未连接服务器时不发送
        if(ManageClientConServer.clent==null||!ManageClientConServer.clent.IsConnect()) {
            // A null client and a closed connection both end the tap here with no feedback to the
            // user.
            return;
        }
        byte pid,op;
        // nCh is zero-based, 0 to 7.
        pid= DefData.SysData108.getDeviceid();
        op=MsgData.CMD_CH_RELAYSWITCH;
        // Arguments in order: device id from SysData108, the current product code, the
        // relay-switch opcode, two zero bytes, the channel index, and a final zero.
        ManageClientConServer.msg.WriteData108(pid,DefData.CurProduct,op,(byte)0,(byte)0,(byte)nCh,(byte)0);
    }
    /**
     * The eight channel listeners differ only in the zero-based index passed to ClickedChannel.
     */
    class ClickListenerChannel1 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickedChannel(0);
        }
    }
    class ClickListenerChannel2 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickedChannel(1);
        }
    }
    class ClickListenerChannel3 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickedChannel(2);
        }
    }
    class ClickListenerChannel4 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickedChannel(3);
        }
    }
    class ClickListenerChannel5 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickedChannel(4);
        }
    }
    class ClickListenerChannel6 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickedChannel(5);
        }
    }
    class ClickListenerChannel7 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickedChannel(6);
        }
    }
    class ClickListenerChannel8 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickedChannel(7);
        }
    }
    //电源按键点击处理
    class ClickListenerChPower implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            byte pid,op;
            pid=DefData.SysData108.getDeviceid();
            op=MsgData.CMD_MAIN_POWER_SWITCH;
            // Unlike the channel buttons, this checks only that msg is non-null, not the client
            // connection, before sending the main power opcode with all payload bytes zero.
            if(ManageClientConServer.msg!=null)
                ManageClientConServer.msg.WriteData108(pid,DefData.CurProduct,op,(byte)0,(byte)0,(byte)0,(byte)0);

        }
    }

}
