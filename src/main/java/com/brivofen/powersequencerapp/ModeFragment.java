/*
 * Drives the ten-button load-mode screen for the device whose state sits in DefData.SysData,
 * showing its loaded mode, power state and voltage. onActivityCreated calls InitControl, InitText
 * and InitData in that order, since the later two use the views and listeners InitControl finds.
 * When connected, a mode button writes a PC_READ_GROUP request with the scene number, opens a
 * loading dialog and posts message 1 so mHandler closes it after 8000 ms unless closeLoading does
 * so first. Without a connection, both the mode buttons and the power button show a warning alert
 * instead of sending. The display changes only when InitData or Update_valtage runs again.
 */
package com.brivofen.powersequencerapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivofen.powersequencerapp.comunicate.ManageClientConServer;
import com.brivofen.powersequencerapp.struct.DefData;

public class ModeFragment extends Fragment {
    private final static int MAX_MODE=10;
    private RelativeLayout Relative = null;
    private TextView txttitle = null;
    /**
     * Index i holds the button for mode i+1, matching the loadid that InitData compares against
     * and the scene that ResetBtnStatus sends.
     */
    private Button[] btnMode = new Button[MAX_MODE];
    private TextView txtValtage = null;
    private ImageButton imgbtnmodepower = null;
    /**
     * Holds the latest loading dialog; each new pick replaces it, and mHandler and closeLoading
     * close whichever one it holds when they run.
     */
    private Dialog mWeiboDialog = null;

    /**
     * Message 1 is the only one handled; ResetBtnStatus posts it, and closeLoading and
     * onDestroyView remove it if it is still pending.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // mWeiboDialog is set before message 1 is ever posted, so it is not null when
                    // this runs.
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    break;
                default:
                    break;
            }

        }
    };



    public static ModeFragment newInstance() {
        ModeFragment fragment = new ModeFragment();
        return fragment;
    }

    public ModeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tab_mode_fragment, container, false);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pending close would hold this fragment and reach a dialog whose screen is gone.
        mHandler.removeMessages(1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // InitText and InitData use the views InitControl assigns, so that call has to stay first.
        InitControl();
        InitText();
        InitData();
    }

    public void InitControl(){
        // Views are found through the activity, so the layout inflated in onCreateView must
        // already be part of the activity's view hierarchy.
        Relative=(RelativeLayout)getActivity().findViewById(R.id.Relativemode);
        txttitle=(TextView)getActivity().findViewById(R.id.txttitle);
        btnMode[0] = (Button)getActivity().findViewById(R.id.btnmode1);
        btnMode[0].setOnClickListener(new ClickListenerMode1());
        btnMode[1] = (Button)getActivity().findViewById(R.id.btnmode2);
        btnMode[1].setOnClickListener(new ClickListenerMode2());
        btnMode[2] = (Button)getActivity().findViewById(R.id.btnmode3);
        btnMode[2].setOnClickListener(new ClickListenerMode3());
        btnMode[3] = (Button)getActivity().findViewById(R.id.btnmode4);
        btnMode[3].setOnClickListener(new ClickListenerMode4());
        btnMode[4] = (Button)getActivity().findViewById(R.id.btnmode5);
        btnMode[4].setOnClickListener(new ClickListenerMode5());
        btnMode[5] = (Button)getActivity().findViewById(R.id.btnmode6);
        btnMode[5].setOnClickListener(new ClickListenerMode6());
        btnMode[6] = (Button)getActivity().findViewById(R.id.btnmode7);
        btnMode[6].setOnClickListener(new ClickListenerMode7());
        btnMode[7] = (Button)getActivity().findViewById(R.id.btnmode8);
        btnMode[7].setOnClickListener(new ClickListenerMode8());
        btnMode[8] = (Button)getActivity().findViewById(R.id.btnmode9);
        btnMode[8].setOnClickListener(new ClickListenerMode9());
        btnMode[9] = (Button)getActivity().findViewById(R.id.btnmode10);
        btnMode[9].setOnClickListener(new ClickListenerMode10());

        txtValtage=(TextView)getActivity().findViewById(R.id.txtvaltage);
        imgbtnmodepower=(ImageButton)getActivity().findViewById(R.id.btnmodepower);
        imgbtnmodepower.setOnClickListener(new ClickListenerModePower());
        // nProducttype 1, 2 and 3 select their own backgrounds; every other value uses the default
        // totallbg1.
        if(1==DefData.nProducttype){//设置背景图片
            Relative.setBackgroundResource(R.mipmap.totallbg1_hmaudio);
        }else if(2==DefData.nProducttype){
            Relative.setBackgroundResource(R.mipmap.totallbg1_koer);
        }else if(3==DefData.nProducttype){
            Relative.setBackgroundResource(R.mipmap.totallbg1_tkt);
        }else{
            Relative.setBackgroundResource(R.mipmap.totallbg1);
        }
    }

    public void InitText(){
        DefData.SysData.getLanguage();
        txttitle.setText(R.string.load_mode_str);
        btnMode[0].setText(R.string.mode_one_str);
        btnMode[1].setText(R.string.mode_two_str);
        btnMode[2].setText(R.string.mode_three_str);
        btnMode[3].setText(R.string.mode_four_str);
        btnMode[4].setText(R.string.mode_five_str);
        btnMode[5].setText(R.string.mode_six_str);
        btnMode[6].setText(R.string.mode_seven_str);
        btnMode[7].setText(R.string.mode_eight_str);
        btnMode[8].setText(R.string.mode_nine_str);
        btnMode[9].setText(R.string.mode_ten_str);

    }



    public void InitData(){
        // A call made before InitControl has run is skipped by this check rather than failing on
        // null views.
        if(imgbtnmodepower!=null){
            byte mode=DefData.SysData.getLoadid();
            // Only the button whose mode number equals getLoadid is drawn with modalbtn; loadid 10
            // highlights btnMode[9], and 0 or any value above 10 highlights none.
            for(int i=0;i<MAX_MODE;i++){
                if((i+1)==mode){
                    btnMode[i].setBackgroundResource(R.mipmap.modalbtn);
                }else{
                    btnMode[i].setBackgroundResource(R.mipmap.modebtn);
                }
            }
            // Here 0 is the only off value and any non-zero status shows power_on.
            byte nPower=DefData.SysData.getOnoffstatue();
            if(nPower==0){
                imgbtnmodepower.setImageResource(R.mipmap.power_off);
            }else{
                imgbtnmodepower.setImageResource(R.mipmap.power_on);
            }

            Update_valtage();
        }
    }

    /**
     * The voltage shown is getGetvoltage plus getVoltagecal, so 230 and -3 give "~227V"; this
     * screen has no current readout.
     */
    public void Update_valtage(){
        //更新电压
        int nValtage=DefData.SysData.getGetvoltage()+
                DefData.SysData.getVoltagecal();
        String strText=String.format("~%dV",nValtage);//转成字符串
        txtValtage.setText(strText);
    }

    class ClickListenerModePower implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // With no client or a disconnected one, an alert built on the activity is shown whose
            // OK button just dismisses it, and nothing is sent.
            if(ManageClientConServer.clent==null || ManageClientConServer.clent.IsConnect()==false){
                String strTitle=getString(R.string.warnning_str);
                String strTips=getString(R.string.network_failed_str);
                String strOK=getString(R.string.ok_str);
                new AlertDialog.Builder(getActivity()).setTitle(strTitle).setMessage(strTips)
                        .setPositiveButton(strOK,null)
                        .show();
                return;
            }
            byte device=DefData.SysData.getDeviceid();
            // The power request is a PC_WRITE_ID write of DATA_TYPE_SYSTEM for the
            // SYS_DATA_ONOFFSTATUS item with zero bytes in between; the icon is not updated here.
            ManageClientConServer.msg.WriteData(device, MsgData.PC_WRITE_ID,
                    MsgData.DATA_TYPE_SYSTEM, (byte) 0, (byte) 0, MsgData.SYS_DATA_ONOFFSTATUS);

        }
    }

    /**
     * nID is the zero-based button index; when disconnected the same warning alert as the power
     * button appears, built on the clicked view's context.
     */
    private void ResetBtnStatus(int nID, View v) {
        if(ManageClientConServer.clent==null || ManageClientConServer.clent.IsConnect()==false){
            String strTitle=getString(R.string.warnning_str);
            String strTips=getString(R.string.network_failed_str);
            String strOK=getString(R.string.ok_str);
            new AlertDialog.Builder(v.getContext()).setTitle(strTitle).setMessage(strTips)
                    .setPositiveButton(strOK,null)
                    .show();
            return;
        }

        byte device=DefData.SysData.getDeviceid();

        // Scene numbers start at 1, so index 0 sends scene 1 and index 9 sends scene 10.
        byte nScene=(byte)(nID+1);
        // The scene is the fourth argument, following PC_READ_GROUP and a zero, with zeros after
        // it.
        ManageClientConServer.msg.WriteData(device, MsgData.PC_READ_GROUP,
                (byte) 0, nScene, (byte)0, (byte) 0);
        String strText=getString(R.string.loading_str);
        mWeiboDialog= WeiboDialogUtils.createLoadingDialog(v.getContext(), strText);
        // This timed close covers the case where closeLoading is never called; every click posts
        // another message 1.
        mHandler.sendEmptyMessageDelayed(1, 8000);
    }

    /**
     * These ten listeners differ only in the zero-based index they pass, 0 for Mode1 up to 9 for
     * Mode10.
     */
    class ClickListenerMode1 implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ResetBtnStatus(0,v);
        }
    }

    class ClickListenerMode2 implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ResetBtnStatus(1,v);
        }
    }

    class ClickListenerMode3 implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ResetBtnStatus(2,v);
        }
    }

    class ClickListenerMode4 implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ResetBtnStatus(3,v);
        }
    }

    class ClickListenerMode5 implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ResetBtnStatus(4,v);
        }
    }

    class ClickListenerMode6 implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ResetBtnStatus(5,v);
        }
    }

    class ClickListenerMode7 implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ResetBtnStatus(6,v);
        }
    }

    class ClickListenerMode8 implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ResetBtnStatus(7,v);
        }
    }
    class ClickListenerMode9 implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ResetBtnStatus(8,v);
        }
    }

    class ClickListenerMode10 implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ResetBtnStatus(9,v);
        }
    }
    /**
     * Removing message 1 first means a close pending from this pick cannot later hit a dialog
     * opened by the next one; the null check allows a call before any pick.
     */
    public void closeLoading(){
        // A close still pending from this pick would otherwise close the next pick's dialog.
        mHandler.removeMessages(1);
        if(mWeiboDialog!=null) {
            WeiboDialogUtils.closeDialog(mWeiboDialog);
        }
    }
}
