/*
 * Shows the system page for the product that keeps its id in DefData.SysData rather than
 * SysData108, with the device-id field, version labels and links to the agreement and privacy
 * screens. After onActivityCreated, InitControl finds the views through the activity and wires the
 * listeners, InitText fills the labels, and InitData sets the background and the id field. An
 * edited id is clamped to 16 and written into DefData.SysData, then sent by ModifyDeviceId, which
 * reads it back from there. The background choice by DefData.nProducttype is made in both
 * InitControl and InitData.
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

public class SystemFragment extends Fragment {

    private RelativeLayout Relative = null;
    private TextView txtdeviceid = null;
    private EditText edtDeviceID = null;
    private TextView txtversion = null;
    private TextView txtappversion = null;
    private TextView txtAgreements = null;
    private TextView txtPrivacyPolicy = null;

    public static SystemFragment newInstance() {
        return new SystemFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager attaches the returned view to
        // container.
        View vHeader = inflater.inflate(R.layout.tab_system_fragment, container, false);
        return vHeader;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // InitText and InitData both test fields that only InitControl assigns, so this call must
        // come first.
        InitControl();
        InitText();
        InitData();
    }

    public void InitControl() {
        // findViewById on the activity returns the first view with that id anywhere in its
        // hierarchy, and it works here because the fragment's view is attached by now.
        Relative = (RelativeLayout) getActivity().findViewById(R.id.Relativesys);
        txtdeviceid = (TextView) getActivity().findViewById(R.id.txtdeviceid);
        edtDeviceID = (EditText) getActivity().findViewById(R.id.editdeviceid);
        edtDeviceID.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int nStart, int nBefore, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String strDevice = edtDeviceID.getText().toString();
                if (!strDevice.isEmpty()) {
                    // The empty check comes first because parseInt would throw on a cleared field.
                    int deviceid = Integer.parseInt(strDevice);
                    // Only an upper bound is applied: 40 becomes 16, and lower values pass
                    // unchanged.
                    if (deviceid > 16) {
                        deviceid = 16;
                        String strDevName = String.format("%d", deviceid);
                        // This setText re-enters afterTextChanged with "16", and that nested pass
                        // stores and sends 16. When the outer pass reaches the compare, the ids
                        // already match.
                        edtDeviceID.setText(strDevName.toCharArray(), 0, strDevName.length());
                    }
                    // Equal ids send nothing, which also covers the refill done by InitData.
                    if (deviceid != DefData.SysData.getDeviceid()) {
                        // The store has to precede ModifyDeviceId, which takes no argument and
                        // reads the id back from DefData.SysData.
                        DefData.SysData.setDeviceid((byte) deviceid);
                        ModifyDeviceId();
                    }
                }
            }
        });

        txtversion = (TextView) getActivity().findViewById(R.id.txtversion);
        txtappversion = (TextView) getActivity().findViewById(R.id.txtappversion);

        // DefData.nProducttype picks the background: 1, 2 and 3 have their own images, and any
        // other value uses the default.
        if (1 == DefData.nProducttype) {
            Relative.setBackgroundResource(R.mipmap.totallbg1_hmaudio);
        } else if (2 == DefData.nProducttype) {
            Relative.setBackgroundResource(R.mipmap.totallbg1_koer);
        } else if (3 == DefData.nProducttype) {
            Relative.setBackgroundResource(R.mipmap.totallbg1_tkt);
        } else {
            Relative.setBackgroundResource(R.mipmap.totallbg1);
        }

        txtAgreements = (TextView) getActivity().findViewById(R.id.txtAgreements);
        txtAgreements.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtAgreements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both links open AgreementsActivity; only this static flag, set right before
                // launch, differs: true here, false for the privacy policy.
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
     * Sends a PC_WRITE_ID of system data for the device-id entry, using the id now in
     * DefData.SysData. Without a message object, the new id is only kept locally.
     */
    private void ModifyDeviceId() {
        if (ManageClientConServer.msg != null) {
            ManageClientConServer.msg.WriteData(DefData.SysData.getDeviceid(), MsgData.PC_WRITE_ID, MsgData.DATA_TYPE_SYSTEM, (byte) 0, (byte) 0, MsgData.SYS_DATA_DEVICE_ID);
        }
    }

    public void InitText() {
        // txtdeviceid is set only by InitControl, so the labels stay untouched until it has run.
        if (txtdeviceid != null) {
            txtdeviceid.setText(R.string.device_id_str);
            txtversion.setText(R.string.version_str);
            txtPrivacyPolicy.setText(R.string.privacy_policy_one_str);
            txtAgreements.setText(R.string.user_agreement_str);
            txtappversion.setText(DefData.strVersion);
        }
    }

    public void InitData() {
        if (edtDeviceID != null) {
            // Repeats the background choice from InitControl, so a later call to InitData alone
            // also refreshes it.
            if (1 == DefData.nProducttype) {
                Relative.setBackgroundResource(R.mipmap.totallbg1_hmaudio);
            } else if (2 == DefData.nProducttype) {
                Relative.setBackgroundResource(R.mipmap.totallbg1_koer);
            } else if (3 == DefData.nProducttype) {
                Relative.setBackgroundResource(R.mipmap.totallbg1_tkt);
            } else {
                Relative.setBackgroundResource(R.mipmap.totallbg1);
            }
            // Setting the text fires the watcher, which sees an equal id and sends nothing.
            String strDevName = String.format("%d", DefData.SysData.getDeviceid());
            edtDeviceID.setText(strDevName.toCharArray(), 0, strDevName.length());
        }
    }
}
