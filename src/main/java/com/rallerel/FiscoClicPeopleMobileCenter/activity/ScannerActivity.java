/*
 * Kiosk screen for QR attendance. onCreate reads the stored check flags, the intent extras passed
 * on from the previous screen and the saved token, and starts an asynchronous last-location
 * lookup. Check-in or check-out records "CI" or "CO" in checkStatus before opening the ZXing
 * scanner. onActivityResult keeps the scanned text in strQr and routes it either to
 * FaceScanActivity, asking for the camera first if needed, or to ApiQRHit. ApiQRHit posts a
 * QrScanBody and shows a timed dialog for the reply. checkStatus and strQr carry one scan across
 * these callbacks, and the phone and config entries open other screens.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.rallerel.FiscoClicPeopleMobileCenter.R;
import com.rallerel.FiscoClicPeopleMobileCenter.alert.CustomAlert;
import com.rallerel.FiscoClicPeopleMobileCenter.models.QrScanBody;
import com.rallerel.FiscoClicPeopleMobileCenter.models.StatusResponse;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.ConnectivityReceiver;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.SharedPreferenceHandler;
import com.rallerel.FiscoClicPeopleMobileCenter.webservice.ResponseHandler;
import com.rallerel.FiscoClicPeopleMobileCenter.webservice.WebServiceCall;

/**
 * QR check screen: check-in or check-out starts the scanner, and the scanned code goes to the
 * server, or first through the face check when the Face1 flag is set.
 */
public class ScannerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate; only getLastLocation's callback uses it, writing latitude and longitude
     * for ApiQRHit to read later.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private ImageView iv_checkin, iv_checkout;
    private LinearLayout ll_phoneCheck, ll_config;
    private WebServiceCall webServiceCall;
    private CustomAlert customAlert;
    /**
     * Read once in onCreate from the preference keys qrCheck, Face1, phoneCheck and Face2, so a
     * change saved while this screen stays open is not seen until it is recreated.
     */
    private String qr, face1, phone, face2;
    /**
     * Request code of the camera request made after a scan; onRequestPermissionsResult continues
     * only for this value.
     */
    private static final int RC_PERMISSION = 10;
    /**
     * strlogoImg, strValue, strColor, strFace, strFace2 and strPhone are intent extras that are
     * only passed on to later screens. strQr and checkStatus hold the current scan between the
     * scanner result, the permission answer and the server reply.
     */
    String strlogoImg, strValue, strColor, strFace, strFace2, strPhone, strToken, strQr, checkStatus;

    /**
     * Kept as text because QrScanBody carries coordinates as strings; a scan made before the
     * location callback has run still sends these values.
     */
    String latitude = "0";
    String longitude = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lets the window extend past the screen bounds, so the layout can run under the system
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Started before the views exist; its result arrives later and only updates the two
        // coordinate strings.
        getLastLocation();

        // The default "" makes an unset flag count as off; face1 and phone are tested only for
        // emptiness, not for a particular value.
        qr = SharedPreferenceHandler.getString(this, "qrCheck", "");
        face1 = SharedPreferenceHandler.getString(this, "Face1", "");
        phone = SharedPreferenceHandler.getString(this, "phoneCheck", "");
        face2 = SharedPreferenceHandler.getString(this, "Face2", "");

        webServiceCall = new WebServiceCall(this);
        customAlert = new CustomAlert(this);

        // Missing extras leave these fields null, and they are then passed on as null extras.
        Intent intent = getIntent();
        if (intent != null) {
            strlogoImg = intent.getStringExtra("logo");
            strValue = intent.getStringExtra("Check");
            strColor = intent.getStringExtra("COLOR");
            strFace = intent.getStringExtra("Face1");
            strFace2 = intent.getStringExtra("Face2");
            strPhone = intent.getStringExtra("CheckP");
        }
        // Goes through the shared handler and FiscoApplication; it is null when no token was
        // saved, and is then sent as null in the check body.
        strToken = SharedPreferenceHandler.getInstance().getToken();

        init();
    }

    /**
     * The cached location, when there is one; otherwise the check goes with "0"/"0".
     */
    private void getLastLocation() {
        mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
            if (location != null) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            }
        });
    }

    private void init() {
        iv_checkin = findViewById(R.id.iv_checkin);
        iv_checkout = findViewById(R.id.iv_checkout);
        ll_phoneCheck = findViewById(R.id.ll_phoneCheck);
        ll_config = findViewById(R.id.ll_config);

        iv_checkin.setOnClickListener(this);
        iv_checkout.setOnClickListener(this);
        ll_phoneCheck.setOnClickListener(this);
        ll_config.setOnClickListener(this);

        // The phone entry point is shown only when the "phoneCheck" preference is non-empty.
        if (phone != null && !phone.isEmpty()) {
            ll_phoneCheck.setVisibility(View.VISIBLE);
        } else {
            ll_phoneCheck.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // checkStatus must be set before initiateScan, because onActivityResult and the later
        // server reply read it.
        switch (view.getId()) {
            case R.id.iv_checkin:
                checkStatus = "CI";
                // IntentIntegrator starts the ZXing scan activity for a result, which comes back
                // through onActivityResult.
                new IntentIntegrator(this).initiateScan();
                break;
            case R.id.iv_checkout:
                checkStatus = "CO";
                new IntentIntegrator(this).initiateScan();
                break;
            case R.id.ll_phoneCheck:
                // Passes on the same extras this screen received, so the keypad screen sees the
                // same options.
                Intent intent = new Intent(this, KeyPadScreenActivity.class);
                intent.putExtra("logo", strlogoImg);
                intent.putExtra("Check", strValue);
                intent.putExtra("COLOR", strColor);
                intent.putExtra("Face1", strFace);
                intent.putExtra("Face2", strFace2);
                intent.putExtra("CheckP", strPhone);
                startActivity(intent);
                break;
            case R.id.ll_config:
                startActivity(new Intent(this, ConfigurationPinActivity.class));
                break;
        }
    }

    /**
     * A cancelled scan has no contents and does nothing. A scanned code goes to the face check
     * when the Face1 flag is set (camera permission first), else straight to the server.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // parseActivityResult returns null for a request code that is not the scanner's, so those
        // results go to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                strQr = result.getContents();
                // Any non-empty Face1 value, such as the label the check-options screen stores,
                // routes to the face check; "" sends straight away.
                if (face1 != null && !face1.equals("")) {
                    // Before Android 6.0 permissions are granted at install, so only M and later
                    // can need the runtime request. In that case the face check waits for
                    // onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_PERMISSION);
                    } else {
                        faceCheck();
                    }
                } else {
                    ApiQRHit();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a grant for this request code continues. A denial leaves the scan unsent, with no
        // message shown.
        if (requestCode == RC_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            faceCheck();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * FaceScanActivity passes these on to UpdateFaceScanActivity, which sends the QR check with
     * the photo.
     */
    private void faceCheck() {
        Intent intent = new Intent(this, FaceScanActivity.class);
        // lastScreen tells the face screen which flow it serves; checkStatus is passed under two
        // keys, "checkStatus" and "CI|CO", with the same value.
        intent.putExtra("lastScreen", "qrCheck");
        intent.putExtra("QR", strQr);
        intent.putExtra("checkStatus", checkStatus);
        intent.putExtra("CI|CO", checkStatus);
        intent.putExtra("COLOR", strColor);
        intent.putExtra("Check", strValue);
        intent.putExtra("Face1", strFace);
        intent.putExtra("Face2", strFace2);
        intent.putExtra("CheckP", strPhone);
        startActivity(intent);
    }

    /**
     * Sends the QR check without a picture, with empty pin fields and the scanned code.
     */
    private void ApiQRHit() {
        // isConnected uses FiscoApplication's static instance, so it needs the application to have
        // been created.
        if (ConnectivityReceiver.isConnected()) {
            QrScanBody qrScanBody = new QrScanBody();
            qrScanBody.setToken_business_center(strToken);
            // The pin fields are empty strings rather than null, so they still appear in the JSON,
            // which Gson by default writes without null fields.
            qrScanBody.setPin_action("");
            qrScanBody.setPin_check_number("");
            qrScanBody.setQr_data(strQr);
            qrScanBody.setBase64_face_check_picture("");
            qrScanBody.setCheck_latitude(latitude);
            qrScanBody.setCheck_longitude(longitude);

            webServiceCall.scanApiData(qrScanBody, new ResponseHandler<StatusResponse>() {
                @Override
                public void onResponse(StatusResponse response) {
                    // A null body or status shows nothing; only the exact strings "OK" and "ERROR"
                    // are handled, and any other status is ignored.
                    if (response != null && response.getStatus() != null) {
                        if (response.getStatus().equals("OK")) {
                            // checkStatus is read when the reply arrives, so it still holds "CI"
                            // or "CO" from the button that started this scan. The success layout
                            // closes after 2000 ms.
                            CustomDialog(getLayoutInflater().inflate(checkStatus.equals("CI")
                                    ? R.layout.layout_checkinsuccess : R.layout.layout_checkoutsuccess, null), 2000);
                        } else if (response.getStatus().equals("ERROR")) {
                            // The server's message goes into the failure layout's title, which
                            // stays for 5000 ms, longer than a success.
                            View view = getLayoutInflater().inflate(R.layout.layout_failed_alert, null);
                            TextView txtTitle = view.findViewById(R.id.tv_title);
                            txtTitle.setText(response.getMessage());
                            CustomDialog(view, 5000);
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    // Keeps the base class's logging, then shows the message in an alert that
                    // stays until OK.
                    super.onError(error);
                    customAlert.showFailedAlertLong("Error", error, null);
                }
            });
        } else {
            // Nothing is sent or kept when offline; the same scan must be repeated once connected.
            customAlert.showFailedAlertLong("No tienes conexión a internet", "Necesitas conexión para ver la lista de asistencia!", null);
        }
    }

    /**
     * Shows the answer's layout and closes it after the delay, leaving the scanner ready.
     */
    private void CustomDialog(View view, long delay) {
        // A new dialog for each reply, so dialogs from quick successive scans can stack, each with
        // its own timer.
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_shpare);
        dialog.show();
        // Handler() uses the calling thread's looper; isShowing skips a dialog the user has
        // already closed.
        new Handler().postDelayed(() -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }, delay);
    }
}
