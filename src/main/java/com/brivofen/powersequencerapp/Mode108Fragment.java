/*
 * Drives the eight-button load-mode screen for the device whose state sits in DefData.SysData108,
 * showing its loaded mode, power state, voltage and, for the S208, total current.
 * onActivityCreated runs InitControl, InitText and InitData in that order, because the last two
 * use the views and listeners that InitControl looks up. A mode button sends a system-setting
 * command carrying the scene number, opens a loading dialog and posts message 1 so mHandler closes
 * it after 8000 ms unless closeLoading gets there first. Nothing here redraws the buttons or
 * readouts after a command; they change only when InitData or Update_Valtage runs again.
 */
package com.brivofen.powersequencerapp;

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

public class Mode108Fragment extends Fragment {
    private final static int MAX_MODE=8;
    private RelativeLayout Relative = null;
    private TextView txttitle = null;
    /**
     * Index i holds the button for mode i+1, the same numbering InitData compares against
     * getLoadid and ResetBtnStatus sends as the scene.
     */
    private Button[] btnMode = new Button[MAX_MODE];
    private TextView txtValtage = null;
    private TextView txtcurrent = null;
    private ImageButton imgbtnpower = null;
    /**
     * Holds the most recent loading dialog; a new mode pick overwrites it, and both mHandler and
     * closeLoading act on whatever it refers to at that moment.
     */
    private Dialog mWeiboDialog = null;

    /**
     * Only message 1 is handled: the delayed close posted by ResetBtnStatus, which onDestroyView
     * and closeLoading remove while it is still pending.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // No null check is needed here because message 1 is posted only after
                    // mWeiboDialog has been assigned.
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    break;
                default:
                    break;
            }

        }
    };

    public static Mode108Fragment newInstance() {
        Mode108Fragment fragment = new Mode108Fragment();
        return fragment;
    }

    public Mode108Fragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tab_mode108_fragment, container, false);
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
        // InitControl must come first, since InitText and InitData dereference the buttons and
        // text views it fills in.
        InitControl();
        InitText();
        InitData();
    }

    public void InitControl(){
        // Views are looked up through the activity rather than the inflated root, so the layout
        // from onCreateView must already be in the activity's hierarchy when this runs.
        Relative=(RelativeLayout)getActivity().findViewById(R.id.Relativemode108);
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

        txtValtage=(TextView)getActivity().findViewById(R.id.txtvaltage);
        txtcurrent=(TextView)getActivity().findViewById(R.id.txtcurrent);

        // The current readout is shown only when CurProduct is the S208. Otherwise it is
        // INVISIBLE, so it still keeps its space in the layout.
        if(MsgData.PRODUCT_S208==DefData.CurProduct){
            txtcurrent.setVisibility(View.VISIBLE);
        }else{
            txtcurrent.setVisibility(View.INVISIBLE);
        }
        imgbtnpower=(ImageButton)getActivity().findViewById(R.id.btnpower);
        imgbtnpower.setOnClickListener(new ClickListenerModePower());

        // Values 1, 2 and 3 of nProducttype each get their own background; any other value,
        // including 0, falls back to totallbg1.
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

        txttitle.setText(R.string.load_mode_str);
        btnMode[0].setText(R.string.mode_one_str);
        btnMode[1].setText(R.string.mode_two_str);
        btnMode[2].setText(R.string.mode_three_str);
        btnMode[3].setText(R.string.mode_four_str);
        btnMode[4].setText(R.string.mode_five_str);
        btnMode[5].setText(R.string.mode_six_str);
        btnMode[6].setText(R.string.mode_seven_str);
        btnMode[7].setText(R.string.mode_eight_str);

    }



    public void InitData(){
        // The null check turns a call made before InitControl has run into a no-op instead of a
        // crash.
        if(imgbtnpower!=null){
            byte mode=DefData.SysData108.getLoadid();
            // Only the button whose mode number equals getLoadid gets modalbtn; for example loadid
            // 3 highlights btnMode[2], while 0 or anything above 8 leaves every button as modebtn.
            for(int i=0;i<MAX_MODE;i++){
                if((i+1)==mode){
                    btnMode[i].setBackgroundResource(R.mipmap.modalbtn);
                }else{
                    btnMode[i].setBackgroundResource(R.mipmap.modebtn);
                }
            }
            // Only the exact value 0x01 shows the on icon; every other status, not just 0, shows
            // power_off.
            if(DefData.SysData108.getOnoffstatue()==0x01){
                imgbtnpower.setImageResource(R.mipmap.power_on);
            }else{
                imgbtnpower.setImageResource(R.mipmap.power_off);
            }

            Update_Valtage();
        }
    }

    /**
     * The voltage shown is the sum of getGetvoltage and getAdjustvoltage, so 220 and 5 give
     * "~225V"; the current gets one decimal in the default locale's format, so 12.34 becomes
     * "~12.3A".
     */
    public void Update_Valtage(){
        //更新电压
        int nValtage=DefData.SysData108.getGetvoltage()+
                DefData.SysData108.getAdjustvoltage();
        String strText=String.format("~%dV",nValtage);//转成字符串
        txtValtage.setText(strText);

        //更新电流
        float fCurrent=DefData.SysData108.getTotalCurrent();
        String strText1=String.format("~%.1fA",fCurrent);
        txtcurrent.setText(strText1);

    }

    class ClickListenerModePower implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The click is dropped silently when ManageClientConServer.msg is null; otherwise
            // CMD_MAIN_POWER_SWITCH goes out with four zero data bytes. The icon is left as it is
            // until InitData runs again.
            byte device=DefData.SysData108.getDeviceid();
            if(ManageClientConServer.msg!=null) {
                ManageClientConServer.msg.WriteData108(device, DefData.CurProduct,
                        MsgData.CMD_MAIN_POWER_SWITCH, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
            }
        }
    }

    /**
     * nID is the zero-based button index; while there is no connected client the click is ignored
     * with nothing shown to the user.
     */
    private void ResetBtnStatus(int nID, View v) {
        if(ManageClientConServer.clent==null || ManageClientConServer.clent.IsConnect()==false){
            return;
        }

        byte device=DefData.SysData108.getDeviceid();

        // Scenes are numbered from 1, so button index 0 sends scene 1 and index 7 sends scene 8.
        byte nScene=(byte)(nID+1);
        // The scene travels as the fifth argument and DATA_ID_MODELOAD as the last, with
        // CurProduct passed as the product.
        ManageClientConServer.msg.WriteData108(device, DefData.CurProduct, MsgData.CMD_SYSTEM_SETTING,
                (byte) 0, nScene, (byte)0, MsgData.DATA_ID_MODELOAD);
        String strText=getString(R.string.loading_str);
        mWeiboDialog=WeiboDialogUtils.createLoadingDialog(v.getContext(), strText);
        // The 8000 ms close is the fallback for when closeLoading is not called first; each click
        // posts its own message 1.
        mHandler.sendEmptyMessageDelayed(1, 8000);

        System.out.print("调用场景"+(int)nScene+"frametype=-80\n");
    }


    /**
     * Each of the eight listeners only forwards its button's zero-based index, 0 for Mode1 through
     * 7 for Mode8, to ResetBtnStatus.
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

    /**
     * Can be called before any pick has been made: the close is skipped while mWeiboDialog is
     * still null.
     */
    public void closeLoading(){
        // A close still pending from this pick would otherwise close the next pick's dialog.
        mHandler.removeMessages(1);
        if(mWeiboDialog!=null) {
            WeiboDialogUtils.closeDialog(mWeiboDialog);
        }
    }
}
