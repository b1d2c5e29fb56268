/*
 * Shows one bundled HTML document in a WebView, chosen once in onCreate from two inputs held in
 * static state elsewhere: the bFlag switch of this class and the language byte of the settings
 * record that matches DefData.CurProduct.
 */
package com.brivofen.powersequencerapp;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.brivofen.powersequencerapp.struct.DefData;

public class AgreementsActivity extends AppCompatActivity {
    /**
     * Read only in onCreate, so a change takes effect at the next launch of this activity; true
     * picks the user agreement pages, false the privacy policy pages.
     */
    public static boolean bFlag=true;
    private WebView  webBody=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreements);
        webBody=findViewById(R.id.webBody);
        byte Language;
        // The S214 reads SysData and loads the page without _en only for language 0. Every other
        // product reads SysData108 and does so only for language 1. Any other value loads the _en
        // page.
        if(MsgData.PRODUCT_S214== DefData.CurProduct) {
            // Example: on the S214 with language 0 and bFlag true, user_agreement.html is loaded;
            // language 1 on the same product gives user_agreement_en.html.
            Language= DefData.SysData.getLanguage();
            if(bFlag){
                if(Language==0){
                    webBody.loadUrl("file:///android_asset/user_agreement.html");
                }else{
                    webBody.loadUrl("file:///android_asset/user_agreement_en.html");
                }
            }else{
                if(Language==0){
                    webBody.loadUrl("file:///android_asset/privacy_policy.html");
                }else{
                    webBody.loadUrl("file:///android_asset/privacy_policy_en.html");
                }
            }
        }else{
            Language= DefData.SysData108.getLanguage();
            if(bFlag){
                if(Language==1){
                    webBody.loadUrl("file:///android_asset/user_agreement.html");
                }else{
                    webBody.loadUrl("file:///android_asset/user_agreement_en.html");
                }
            }else{
                if(Language==1){
                    webBody.loadUrl("file:///android_asset/privacy_policy.html");
                }else{
                    webBody.loadUrl("file:///android_asset/privacy_policy_en.html");
                }
            }
        }

    }
}
