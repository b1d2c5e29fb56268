/*
 * Shows the system page for the 108 product family: the device-id field, the version labels, and
 * links to the user agreement and privacy policy. onActivityCreated runs InitControl, InitText and
 * InitData in that order, and the last two do nothing unless InitControl has already found the
 * views. A typed id is clamped to 16. When it differs from DefData.SysData108, it is stored there
 * and sent through ManageClientConServer.msg. InitData fills the field from the stored id, which
 * fires the same text watcher, but because the ids then match nothing is sent.
 */
package com.brivofen.powersequencerapp;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivofen.powersequencerapp.comunicate.ManageClientConServer;
import com.brivofen.powersequencerapp.struct.DefData;

public class System108Fragment extends Fragment {

    private RelativeLayout Relative = null;
    private TextView txtdeviceid = null;
    private EditText edtDeviceID = null;
    private TextView txtversion = null;
    private TextView txtappversion = null;
    private TextView txtAgreements = null;
    private TextView txtPrivacyPolicy = null;

    public static System108Fragment newInstance(){
        return new System108Fragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // container itself.
        View vHeader = inflater.inflate(R.layout.tab_system108_fragment, container, false);
        return vHeader;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters: InitText and InitData test fields that only InitControl assigns.
        InitControl();
        InitText();
        InitData();
    }

    public void InitControl()
    {
        // Views are found through the activity, not the returned root; by onActivityCreated the
        // fragment's view is already in the activity hierarchy, and findViewById returns the first
        // match there.
        Relative = (RelativeLayout) getActivity().findViewById(R.id.Relativesys108);

        txtdeviceid = (TextView) getActivity().findViewById(R.id.txtdeviceid);
        edtDeviceID = (EditText) getActivity().findViewById(R.id.editdeviceid);
        edtDeviceID.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int noffset, int nBefore, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int noffset, int nStart, int after)
            {
            }
            @Override
            public void afterTextChanged(Editable s)
            {
                String strDevice = edtDeviceID.getText().toString();
                if (!strDevice.isEmpty())
                {
                    // Parsing waits for the empty check because parseInt would throw on a cleared
                    // field.
                    int deviceid = Integer.parseInt(strDevice);
                    // Only an upper bound is applied, so typing 25 gives 16 and smaller values
                    // pass unchanged.
                    if (deviceid > 16)
                    {
                        deviceid = 16;
                        String strDevName = String.format("%d", deviceid);
                        // This setText re-enters afterTextChanged with "16", and that nested pass
                        // may already store and send 16. When this outer pass reaches the compare
                        // below, the ids match and nothing is sent twice.
                        edtDeviceID.setText(strDevName.toCharArray(), 0, strDevName.length());

                        // Puts the cursor after the last digit of the replaced text.
                        edtDeviceID.setSelection(strDevName.length());
                    }
                    // Skipping equal ids keeps the refill from InitData, and retyping the same
                    // value, from sending a write.
                    if (deviceid != DefData.SysData108.getDeviceid()) {
                        ModifyDeviceId((byte) deviceid);
                    }
                }
            }
        });

        txtversion = (TextView) getActivity().findViewById(R.id.txtversion);
        txtappversion = (TextView) getActivity().findViewById(R.id.txtappversion);

        // DefData.nProducttype picks the background: 1, 2 and 3 each have their own image, and any
        // other value gets the default.
        if(1 == DefData.nProducttype) {
            Relative.setBackgroundResource(R.mipmap.totallbg1_hmaudio);
        }else if(2 == DefData.nProducttype) {
            Relative.setBackgroundResource(R.mipmap.totallbg1_koer);
        }else if(3 == DefData.nProducttype) {
            Relative.setBackgroundResource(R.mipmap.totallbg1_tkt);
        }else {
            Relative.setBackgroundResource(R.mipmap.totallbg1);
        }

        txtAgreements = (TextView) getActivity().findViewById(R.id.txtAgreements);
        txtAgreements.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtAgreements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both links open AgreementsActivity and differ only in this static flag set just
                // before launch: true here, false for the privacy policy.
                AgreementsActivity.bFlag = true;
                Intent intent = new Intent(getActivity(), AgreementsActivity.class);
                startActivity(intent);
            }
        });

        txtPrivacyPolicy = (TextView) getActivity().findViewById(R.id.txtPrivacyPolicy);
        txtPrivacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementsActivity.bFlag = false;
                Intent intent = new Intent(getActivity(), AgreementsActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Stores the new id first, then sends a system-setting write whose first argument is the id
     * held before the change. For example, going from 3 to 5 stores 5 but passes 3. With no
     * message object, the change stays local.
     */
    private void ModifyDeviceId(byte newid)
    {
        byte olddeviceid = DefData.SysData108.getDeviceid();
        DefData.SysData108.setDeviceid(newid);
        if (ManageClientConServer.msg != null)
        {
            ManageClientConServer.msg.WriteData108(olddeviceid, DefData.CurProduct, MsgData.CMD_SYSTEM_SETTING, (byte) 0, (byte) 0, (byte) 0, (byte) 3);
        }
    }

    public void InitText()
    {
        // txtdeviceid is only assigned in InitControl, so the labels are skipped until that has
        // run.
        if (txtdeviceid != null)
        {
            txtdeviceid.setText(R.string.device_id_str);
            txtversion.setText(R.string.version_str);

            txtPrivacyPolicy.setText(R.string.privacy_policy_one_str);
            txtAgreements.setText(R.string.user_agreement_str);

            txtappversion.setText(DefData.strVersion);
            txtappversion.setText(DefData.strVersion);
        }
    }
    public void InitData()
    {
        // Guarded the same way; the setText below triggers the watcher, which finds equal ids.
        if (edtDeviceID != null)
        {
            String strDevName = String.format("%d", DefData.SysData108.getDeviceid());
            edtDeviceID.setText(strDevName.toCharArray(), 0, strDevName.length());
        }
    }
}
