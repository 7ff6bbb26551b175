/*
 * Shows a settings screen where four check boxes choose QR and phone check modes, each with a
 * dependent face option, next to a token field. init finds the views, restores each box from a
 * keyed string preference (a non-empty value means checked) and fills the token field from the
 * stored token, then attaches listeners that keep each face box tied to its parent box. The next
 * button needs QR or phone checked; it stores each box's label, or an empty string, in two ways
 * and then opens LogoActivity with the stored color. The reset button either clears all
 * preferences and restarts at ConfigurationOneActivity, or checks the token with a profile request
 * and saves the profile when its status is "OK".
 */
package com.rallerel.FiscoClicPeopleMobileCenter;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rallerel.FiscoClicPeopleMobileCenter.activity.ConfigurationOneActivity;
import com.rallerel.FiscoClicPeopleMobileCenter.activity.FailedTokenActivity;
import com.rallerel.FiscoClicPeopleMobileCenter.activity.LogoActivity;
import com.rallerel.FiscoClicPeopleMobileCenter.alert.CustomAlert;
import com.rallerel.FiscoClicPeopleMobileCenter.models.FiscoTabProfile;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.ConnectivityReceiver;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.SharedPreferenceHandler;
import com.rallerel.FiscoClicPeopleMobileCenter.webservice.ResponseHandler;
import com.rallerel.FiscoClicPeopleMobileCenter.webservice.WebServiceCall;

/**
 * One onClick serves both buttons; it tells them apart by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText et_token;
    private TextView btn_reset,btn_next;
    /**
     * Hold the labels of the four boxes. Each listener writes its label whenever its box changes,
     * checked or not, and onClick overwrites all four with the label or "" for an unchecked box.
     * They stay null until one of those runs.
     */
    String strQr,strFace,strPhone,strFace2;
    private CheckBox cb_qr,cb_cbface,cb_phone,cb_cbface2;
    /**
     * Preference values read once in init; they only set the starting checked state of the boxes.
     */
    private String qr,phone,face1,face2;
    private WebServiceCall webServiceCall;
    CustomAlert customAlert;
    /**
     * Request code sent with the camera permission request in Validation.
     */
    private final static int REQUEST_READ_CAMERA = 0;
    private LinearLayout ll_two,ll_one,ll_three;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Let the window extend beyond the screen bounds (behind the system bars)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // init must run after setContentView, because every findViewById in it looks in
        // activity_main.
        init();
    }

    private void init() {
        customAlert = new CustomAlert(this);
        webServiceCall = new WebServiceCall(this);
        et_token = findViewById(R.id.et_token);
        btn_reset = findViewById(R.id.btn_reset);
        cb_qr = findViewById(R.id.cb_qr);
        cb_cbface = findViewById(R.id.cb_cbface);
        cb_phone = findViewById(R.id.cb_phone);
        cb_cbface2 = findViewById(R.id.cb_cbface2);
        btn_next = findViewById(R.id.btn_next);


        btn_reset.setOnClickListener(this);
        btn_next.setOnClickListener(this);


        // These keys are written in onClick with a box label or "", and the default here is "". A
        // first launch therefore starts with every box unchecked, and a later launch restores the
        // boxes as they were at the last Next.
        qr=SharedPreferenceHandler.getString(MainActivity.this,"qrCheck","");
        face1=SharedPreferenceHandler.getString(MainActivity.this,"Face1","");
        phone=SharedPreferenceHandler.getString(MainActivity.this,"phoneCheck","");
        face2=SharedPreferenceHandler.getString(MainActivity.this,"Face2","");
        // The boxes are restored before any listener is attached, so these setChecked calls set
        // off no cascade and leave the str fields null.
        if(qr!=null&&!qr.isEmpty()){
            cb_qr.setChecked(true);
        }

        if(face1!=null&&!face1.isEmpty()){
            cb_cbface.setChecked(true);
        }
        if(phone!=null&&!phone.isEmpty()){
            cb_phone.setChecked(true);
        }
        if(face2!=null&&!face2.isEmpty()){
            cb_cbface2.setChecked(true);
        }


        String token = SharedPreferenceHandler.getInstance().getToken();
        et_token.setText(token);

        // Unchecking QR also unchecks face1, and the face1 listener below checks QR whenever face1
        // is checked. Together they keep face1 from being checked without QR. Example: checking
        // face1 checks QR, and the QR listener, seeing true, changes nothing more, so the pair
        // never loops.
        cb_qr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                strQr=cb_qr.getText().toString();
                System.out.println("strQr");
                System.out.println(strQr);


                if(isChecked==false){
                    cb_cbface.setChecked(false);
                }
            }
        });

        cb_cbface.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                strFace=cb_cbface.getText().toString();
                System.out.println("strFace");
                System.out.println(strFace);
                if(isChecked==true){
                    cb_qr.setChecked(true);
                }

            }
        });

        // Same dependency as QR and face1: unchecking phone unchecks face2, and checking face2
        // checks phone.
        cb_phone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                strPhone=cb_phone.getText().toString();
                System.out.println("strPhone");
                System.out.println(strPhone);
                if(isChecked==false){
                    cb_cbface2.setChecked(false);
                }
            }
        });

        cb_cbface2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                strFace2=cb_cbface2.getText().toString();
                System.out.println("strFace2");
                System.out.println(strFace2);
                if(isChecked==true){
                    cb_phone.setChecked(true);
                }

            }
        });

    }

    /**
     * Picks the first checked box in the order QR, face1, phone, face2. It saves the str labels
     * through the handler, puts them in extras, opens LogoActivity and finishes. The phone and
     * face2 branches put strPhone under "Check" and save it as home data in place of strQr.
     */
    private void Validation() {

        if (cb_qr.isChecked()) {
            // Below Android M the camera permission is granted at install, so that path opens
            // LogoActivity at once. On M and later, when the permission is missing, it only
            // requests it and stays on this screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_READ_CAMERA);
                }
                else{
                    Intent intent=new Intent(MainActivity.this, LogoActivity.class);
                    intent.putExtra("Check",strQr);
                    intent.putExtra("Face1",strFace);
                    intent.putExtra("CheckP",strPhone);

                    SharedPreferenceHandler.getInstance().saveHomeData(strQr);
                    SharedPreferenceHandler.getInstance().saveFace1(strFace);
                    SharedPreferenceHandler.getInstance().savePhone(strPhone);
                    startActivity(intent);
                    finish();

                }
            } else {
                Intent intent=new Intent(MainActivity.this, LogoActivity.class);
                intent.putExtra("Check",strQr);
                intent.putExtra("Face1",strFace);
                intent.putExtra("CheckP",strPhone);

                SharedPreferenceHandler.getInstance().saveHomeData(strQr);
                SharedPreferenceHandler.getInstance().saveFace1(strFace);
                SharedPreferenceHandler.getInstance().savePhone(strPhone);
                startActivity(intent);
                finish();


            }

        }else if(cb_cbface.isChecked()){
            Intent intent=new Intent(MainActivity.this,LogoActivity.class);
            intent.putExtra("Face1",strFace);
            intent.putExtra("Check",strQr);
            intent.putExtra("CheckP",strPhone);


            SharedPreferenceHandler.getInstance().saveHomeData(strQr);
            SharedPreferenceHandler.getInstance().saveFace1(strFace);
            SharedPreferenceHandler.getInstance().savePhone(strPhone);
            startActivity(intent);
            finish();

        }else if (cb_phone.isChecked()){
            Intent intent=new Intent(MainActivity.this,LogoActivity.class);
            intent.putExtra("Check",strPhone);
            intent.putExtra("Face2",strFace2);
            intent.putExtra("CheckP",strPhone);



            SharedPreferenceHandler.getInstance().saveHomeData(strPhone);
            SharedPreferenceHandler.getInstance().saveFace2(strFace2);
            SharedPreferenceHandler.getInstance().savePhone(strPhone);
            startActivity(intent);
            finish();

        }else if (cb_cbface2.isChecked()){
            Intent intent=new Intent(MainActivity.this,LogoActivity.class);
            intent.putExtra("Check",strPhone);
            intent.putExtra("Face2",strFace2);



            SharedPreferenceHandler.getInstance().saveHomeData(strPhone);
            SharedPreferenceHandler.getInstance().saveFace2(strFace2);
            SharedPreferenceHandler.getInstance().savePhone(strPhone);
            System.out.println(strPhone+strFace2);
            startActivity(intent);
            finish();

        }
        else {
            // Reached only when no box is checked; the Okay button just closes the dialog.
            new AlertDialog.Builder(this)
                    .setMessage("Please choose at least Qr Check or Phone Check")
                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.btn_next:
            // A face box alone cannot pass this test, because the listeners keep its parent box
            // checked along with it.
            if(!cb_qr.isChecked()&&!cb_phone.isChecked()){
                new AlertDialog.Builder(this)
                        .setMessage("Please choose at least Qr Check or Phone Check")
                        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();


            }


            else {

                // Example: QR and face1 checked, phone unchecked: strQr and strFace get the two
                // box labels, while strPhone and strFace2 become "".
                strQr=cb_qr.isChecked()?cb_qr.getText().toString():"";
                strFace=cb_cbface.isChecked()?cb_cbface.getText().toString():"";
                strPhone=cb_phone.isChecked()?cb_phone.getText().toString():"";
                strFace2=cb_cbface2.isChecked()?cb_cbface2.getText().toString():"";
                // Saved through the handler's own setters here, then again below under the keys
                // that init reads back on the next launch.
                SharedPreferenceHandler.getInstance().saveHomeData(strQr);
                SharedPreferenceHandler.getInstance().saveFace1(strFace);
                SharedPreferenceHandler.getInstance().savePhone(strPhone);
                SharedPreferenceHandler.getInstance().saveFace2(strFace2);






                Log.i("values__qr_", cb_qr.isChecked() + "__" + strQr);
                Log.i("values__face1_", cb_cbface.isChecked() + "__" + strFace);
                Log.i("values__phone_", cb_phone.isChecked() + "__" + strPhone);
                Log.i("values__face2_", cb_cbface2.isChecked() + "__" + strFace2);

                // The stored color goes along as the "COLOR" extra. This activity is not finished
                // here, so Back returns to it.
                String strColor = SharedPreferenceHandler.getInstance().getColorData();
                SharedPreferenceHandler.getInstance().getLogo();
                SharedPreferenceHandler.saveString(MainActivity.this,"qrCheck",strQr);
                SharedPreferenceHandler.saveString(MainActivity.this,"Face1",strFace);
                SharedPreferenceHandler.saveString(MainActivity.this,"phoneCheck",strPhone);
                SharedPreferenceHandler.saveString(MainActivity.this,"Face2",strFace2);
                startActivity(new Intent(MainActivity.this,LogoActivity.class).putExtra("COLOR",strColor));



            }

                break;

            case R.id.btn_reset:
                // The action is chosen by the button's displayed text. Only the exact text "RESET
                // DE cUENTA" clears the account; any other label runs the token update.
                String buttonText = btn_reset.getText().toString();


                if (buttonText.equals("RESET DE cUENTA")){
                    // Preferences are cleared before setup restarts, and finishAffinity closes
                    // every activity in this task, so Back cannot return to screens built on the
                    // cleared data.
                    SharedPreferenceHandler.getInstance().clearPreferences();
                    startActivity(new Intent(MainActivity.this,ConfigurationOneActivity.class));
                    finishAffinity();
                }else {
                    // isValidToken shows its own alert when the field is empty. The connectivity
                    // check comes next, so no request is sent while offline.
                    if (isValidToken()) {
                        if(ConnectivityReceiver.isConnected()) {
                            webServiceCall.getProfileInfo(et_token.getText().toString(), new ResponseHandler<FiscoTabProfile>() {
                                @Override
                                public void onResponse(final FiscoTabProfile response) {
                                    // A null response or a null status is ignored without any
                                    // message.
                                    if (response != null && response.getStatus() != null) {

                                        String status = response.getStatus();
                                        // Only the exact status "OK" counts. The token is read
                                        // from the field again at response time, attached to the
                                        // profile before saveUser, and also saved on its own.
                                        if (status.equals("OK")) {
                                            System.out.println(response.getStatus());
                                            response.setToken(et_token.getText().toString());
                                            SharedPreferenceHandler.getInstance().saveUser(response);
                                            SharedPreferenceHandler.getInstance().saveToken(et_token.getText().toString());
                                            Toast.makeText(MainActivity.this, "Token Updated", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Any other status opens FailedTokenActivity on top of
                                            // this screen, which stays open.
                                            startActivity(new Intent(MainActivity.this, FailedTokenActivity.class));
                                        }
                                    }

                                }

                                @Override
                                public void onError(String message) {
                                    super.onError(message);
                                    // The error message from the web service is shown as it is,
                                    // under the title "Error".
                                    customAlert.showFailedAlertLong("Error", message, null);
                                }
                            });
                        }else {
                            // Offline: only an alert is shown and no request is made.
                            customAlert.showFailedAlertLong("No tienes conexión a internet", "Necesitas conexión para ver la lista de asistencia!", null);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Checks for emptiness only. A token of spaces passes, because isEmpty does not trim.
     */
    private boolean isValidToken() {
        String token = et_token.getText().toString();
        if (token.isEmpty()) {
            customAlert.showFailedAlertLong("Error de validacion","El campo no se puede dejar en blanco!",null);
            return false;
        } else {
            return true;
        }
    }



}
