/*
 * Runs the token setup screen, and first decides whether a saved setup lets it skip straight to a
 * later screen. In onCreate, navigations reads stored flags and configuration and may start the
 * logo, scanner or keypad screen and finish. initViews then wires the next button, which stays
 * disabled until the permission helper reports every permission granted. A click checks that the
 * token field is not empty and that the device is online, then sends the token to getProfileInfo.
 * An "OK" status stores the profile and token and moves on to CorrectTokenActivity; any other
 * status opens FailedTokenActivity.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rallerel.FiscoClicPeopleMobileCenter.R;
import com.rallerel.FiscoClicPeopleMobileCenter.alert.CustomAlert;
import com.rallerel.FiscoClicPeopleMobileCenter.models.FiscoTabProfile;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.ConnectivityReceiver;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.CustomProgressDialog;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.RuntimePermissionHelper;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.SharedPreferenceHandler;
import com.rallerel.FiscoClicPeopleMobileCenter.webservice.ResponseHandler;
import com.rallerel.FiscoClicPeopleMobileCenter.webservice.WebServiceCall;

/**
 * Route state read from preferences in navigations; only qr, phone, strColor and the token decide
 * where the screen goes.
 */
public class ConfigurationOneActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView btn_next;
    private EditText et_token;
    private String strPhone;
    private String qr,face1,phone,face2,phoneDone;

    String strToken;
    String strChecks;
    String strColor;
    String strPin;
    String strLogo;
    String strFaceOne;
    String strFaceTwo;


    private WebServiceCall webServiceCall;
    private CustomProgressDialog customProgressDialog;
    CustomAlert customAlert;
    private RuntimePermissionHelper runtimePermissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out past the screen edges, under the system
        // bars; it is set before super.onCreate and the layout are applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration_one);
        customProgressDialog = new CustomProgressDialog(this);
        runtimePermissionHelper = RuntimePermissionHelper.getInstance(this);
        customAlert = new CustomAlert(this);
        webServiceCall = new WebServiceCall(this);
        // navigations runs before initViews. Calling finish there does not end onCreate, so
        // initViews still runs even when the screen is about to be replaced.
        navigations();
        initViews();
    }

    private void initViews() {
        et_token = findViewById(R.id.et_token);
        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        // When any permission is missing, the helper is given this activity so it can show the
        // request; the answer arrives in onRequestPermissionsResult.
        if(runtimePermissionHelper.isAllPermissionAvailable()){
            btn_next.setEnabled(true);
        }else{
            btn_next.setEnabled(false);
            runtimePermissionHelper.setActivity(ConfigurationOneActivity.this);
            runtimePermissionHelper.requestPermissionsIfDenied();
        }
    }
    /**
     * Enables the next button for granted permissions and asks again for the network state
     * permission otherwise.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each result is handled on its own. With results [granted, denied], the button ends up
        // enabled and the denied entry still triggers a new request.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                btn_next.setEnabled(true);
            } else {
                Log.e("ccmes","dd");
                runtimePermissionHelper.requestPermissionsIfDenied(Manifest.permission.ACCESS_NETWORK_STATE);
            }
        }
    }



    private void navigations() {
        qr= SharedPreferenceHandler.getString(this, "qrCheck", "");
        face1= SharedPreferenceHandler.getString(this, "Face1", "");
        phone=SharedPreferenceHandler.getString(this, "phoneCheck", "");
        face2=SharedPreferenceHandler.getString(this, "Face2", "");
        phoneDone=SharedPreferenceHandler.getString(this,"phoneDone","");

        System.out.println(qr+" _ "+ face1+ " _ "+ phone+" _ " +face2+" _ "+phoneDone);
        strToken= SharedPreferenceHandler.getInstance().getToken();
        strChecks= SharedPreferenceHandler.getInstance().getHomeData();
        strColor=SharedPreferenceHandler.getInstance().getColorData();
        strPin=SharedPreferenceHandler.getInstance().getPin();
        strLogo= SharedPreferenceHandler.getInstance().getLogo();
        strFaceOne=SharedPreferenceHandler.getInstance().getFace1();
        strFaceTwo=SharedPreferenceHandler.getInstance().getFace2();
        strPhone = SharedPreferenceHandler.getInstance().getPhone();

        // Routing needs a non-empty token. A null colour goes to LogoActivity. Otherwise a
        // non-empty qr flag goes to the scanner, and failing that a non-empty phone flag goes to
        // the keypad. If neither flag is set, this screen stays open. For example, a token with
        // colour set, qr "" and phone "1" opens KeyPadScreenActivity.
        if((strToken!=null && !strToken.isEmpty())){
            if(strColor==null)
            {
                startActivity(new Intent(ConfigurationOneActivity.this, LogoActivity.class));
                finish();
            }
            else if(qr!=null && !qr.equals("")){
                // The scanner is the only target that also receives the saved phone value as
                // "CheckP".
                Intent intent= new Intent(this, ScannerActivity.class);
                intent.putExtra("logo",strLogo);
                intent.putExtra("Check",strChecks);
                intent.putExtra("COLOR",strColor);
                intent.putExtra("Face1",strFaceOne);
                intent.putExtra("Face2",strFaceTwo);
                intent.putExtra("CheckP",strPhone);
                startActivity(intent);
                finish();

            }
            else if(phone!=null && !phone.equals("")){
                Intent intent= new Intent(this, KeyPadScreenActivity.class);
                intent.putExtra("logo",strLogo);
                intent.putExtra("Check",strChecks);
                intent.putExtra("COLOR",strColor);
                intent.putExtra("Face1",strFaceOne);
                intent.putExtra("Face2",strFaceTwo);
                startActivity(intent);
                finish();
            }
        }
        else {
            // Without a saved token, the screen only shows this toast and waits for the user to
            // enter one.
            Toast.makeText(this,"Token not saved",Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next:
                if(isValidToken()){
                    if(ConnectivityReceiver.isConnected())
                        webServiceCall.getProfileInfo(et_token.getText().toString(), new ResponseHandler<FiscoTabProfile>() {
                            @Override
                            public void onResponse(FiscoTabProfile userResponse) {
                                // A null response or a null status does nothing at all: no alert
                                // and no navigation.
                                if (userResponse!=null&&userResponse.getStatus()!=null){
                                    // The comparison is exact and case-sensitive, so a status of
                                    // "ok" goes to the failure screen.
                                    if(TextUtils.equals("OK",userResponse.getStatus())){

                                        System.out.println(userResponse.getStatus());

                                        // The token is put on the profile before saveUser so that
                                        // the stored profile carries it, and it is also saved
                                        // separately with saveToken.
                                        userResponse.setToken(et_token.getText().toString());
                                        SharedPreferenceHandler.getInstance().saveUser(userResponse);
                                        SharedPreferenceHandler.getInstance().saveToken(et_token.getText().toString());

                                        startActivity(new Intent(ConfigurationOneActivity.this,CorrectTokenActivity.class));
                                        finish();
                                    }
                                    else{
                                        // This screen is not finished here, so going back from the
                                        // failure screen returns to token entry.
                                        startActivity(new Intent(ConfigurationOneActivity.this, FailedTokenActivity.class));
                                    }


                                }
                            }

                            @Override
                            public void onError(String error) {
                                super.onError(error);
                                // The error text from the service callback is shown as the alert
                                // body.
                                customAlert.showFailedAlertLong("Error",error,null);
                            }
                        });
                    else
                        customAlert.showFailedAlertLong("No tienes conexión a internet","Necesitas conexión para ver la lista de asistencia!",null);
                }
                break;
        }
    }
    private boolean isValidToken(){
        // The text is not trimmed, so a field holding only spaces passes this check.
        if(et_token.getText().toString().isEmpty()){
            customAlert.showFailedAlertLong("Error de validacion","El campo no se puede dejar en blanco!",null);
            return false;
        }return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks webServiceCall to hide its progress display when the screen is destroyed; the null
        // check covers a destroy that happens before onCreate assigned it.
        if(webServiceCall!=null)
            webServiceCall.hideProgress();
    }
}
