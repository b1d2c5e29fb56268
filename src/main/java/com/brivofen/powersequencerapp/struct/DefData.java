/*
 * Keeps app-wide state as static fields that screens and connection code read and write directly,
 * plus two helpers that show or hide the soft keyboard for an EditText. SysData108, Mode and
 * SysData start null and need to be assigned before use.
 */
package com.brivofen.powersequencerapp.struct;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brivofen.powersequencerapp.MsgData;

import java.util.Timer;

public class DefData {
    public static Sys108 SysData108 = null;
    public static ModeData Mode = null;
    public static Sys SysData = null;
    /**
     * Fourteen slots each; ChData entries are null until filled, and RelayStatus bytes start at 0.
     */
    public static Option[] ChData = new Option[14];
    public static byte[] RelayStatus = new byte[14];

    public static int m_Language = 0;
    public static byte g_cOverCurrentProtect = 0;
    public static byte g_cOverVoltageProtect = 0;

    /**
     * Starts as the S108. MinaClientThread.CloseSession picks its message format by comparing this
     * with PRODUCT_S214.
     */
    public static byte CurProduct = MsgData.PRODUCT_S108;
    public static String strVersion = "1.1.1T";

    public static Timer timer = null;
    public static int nProducttype = 0;
    public static int nConnType = 0;
    /**
     * CloseSession converts this with StringToHex and sends it as the exit frame's buffer.
     */
    public static String ConnDevice = "";
    public static short nSendChData = 0;

    public static int m_cCascade = 0;

    public interface CONNTYPE {
        int ConnType_NULL = 0;
        int ConnType_Network = 1;
        int ConnType_Remote = 2;
    }

    /**
     * 调用这个方法打开软键盘
     *
     * @param et 要接收软键盘输入内容的EditText
     */
    public static void ShowKeyboard(Context context,EditText et) {

        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Focus comes first because showSoftInput acts on the view that has focus.
            et.requestFocus();//获得焦点
            imm.showSoftInput(et, 0);
        }
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Context context,EditText et) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through et's window token.
        if (imm.isActive() && et != null) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

}
