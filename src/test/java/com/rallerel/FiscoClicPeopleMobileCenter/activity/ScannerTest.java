/*
 * Robolectric tests of the QR check screen, where each check-in or check-out button starts the
 * ZXing CaptureActivity for a result. The scanned text is posted to /api/check as qr_data, with
 * the stored token and empty PIN and photo fields. A cancelled scan sends nothing, and an ERROR
 * reply puts the server's message on screen. With the Face1 flag, the code goes to
 * FaceScanActivity instead. The phone row appears only with the phoneCheck flag, and it forwards
 * the screen's extras to the keypad.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.rallerel.FiscoClicPeopleMobileCenter.AppTest;
import com.rallerel.FiscoClicPeopleMobileCenter.R;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.SharedPreferenceHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;

public class ScannerTest extends AppTest {

    /**
     * Every test needs a token, because each request body carries it.
     */
    @Before
    public void saveToken() {
        SharedPreferenceHandler.getInstance().saveToken("tok");
    }

    /**
     * Stores the flag's own name as its value, and a non-empty value turns the flag on.
     */
    private static void flag(String name) {
        SharedPreferenceHandler.saveString(RuntimeEnvironment.getApplication(), name, name);
    }

    private static ScannerActivity start() {
        // COLOR, logo and CheckP get distinct values, so the phone-row test can check that each
        // one reaches the keypad.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class)
                .putExtra("COLOR", "Green").putExtra("logo", "L").putExtra("CheckP", "P");
        return Robolectric.buildActivity(ScannerActivity.class, in).setup().get();
    }

    /** Taps the button and hands the scanner's answer back: code null = cancelled. */
    private static void scan(ScannerActivity a, int button, String code) {
        a.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // The scan must be started under IntentIntegrator.REQUEST_CODE; receiveResult below
        // answers exactly this started intent.
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);
        // Robolectric does not run the scanner, so its answer is fed back by hand: a cancel
        // carries no data, and a scan carries the code under Intents.Scan.RESULT.
        shadowOf(a).receiveResult(started.intent, code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                code == null ? null : new Intent().putExtra(Intents.Scan.RESULT, code));
    }

    @Test
    public void scannedCodeIsSentAndCheckInSucceeds() throws Exception {
        ScannerActivity a = start();
        answer("{\"status\":\"OK\",\"message\":\"ok\"}");
        // The reply is set before scanning, because the returned result sends the request.
        scan(a, R.id.iv_checkin, "EMP-42");

        okhttp3.mockwebserver.RecordedRequest r = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/check", r.getPath());
        JSONObject body = new JSONObject(r.getBody().readUtf8());
        assertEquals("EMP-42", body.getString("qr_data"));
        // A QR check leaves the PIN, action and photo fields empty and fills qr_data and the
        // token.
        assertEquals("", body.getString("pin_check_number"));
        assertEquals("", body.getString("pin_action"));
        assertEquals("", body.getString("base64_face_check_picture"));
        assertEquals("tok", body.getString("token_business_center"));
        idleUntil(() -> shown().contains("Check-In"));
    }

    @Test
    public void cancelledScanSendsNothingAndAnErrorShowsTheMessage() throws Exception {
        ScannerActivity a = start();
        scan(a, R.id.iv_checkout, null);
        // Pending main-thread work runs first, so any request the cancel might have caused would
        // already be counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.getRequestCount());

        answer("{\"status\":\"ERROR\",\"message\":\"QR no valido\"}");
        scan(a, R.id.iv_checkout, "EMP-42");
        server.takeRequest(5, TimeUnit.SECONDS);
        idleUntil(() -> shown().contains("QR no valido"));
    }

    @Test
    public void withFace1TheScanGoesToTheFaceCheck() {
        flag("Face1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScannerActivity a = start();
        scan(a, R.id.iv_checkout, "EMP-42");

        Intent face = shadowOf(a).getNextStartedActivity();
        assertEquals(FaceScanActivity.class.getName(), face.getComponent().getClassName());
        assertEquals("qrCheck", face.getStringExtra("lastScreen"));
        assertEquals("EMP-42", face.getStringExtra("QR"));
        assertEquals("CO", face.getStringExtra("checkStatus"));
        // The action is sent both under checkStatus and under a key literally named "CI|CO", and
        // check-out gives CO in each.
        assertEquals("CO", face.getStringExtra("CI|CO"));
        assertEquals("Green", face.getStringExtra("COLOR"));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void phoneRowOnlyWithItsFlagAndConfigOpensThePin() {
        // Without the phoneCheck flag, the phone row is hidden.
        assertEquals(View.GONE, start().findViewById(R.id.ll_phoneCheck).getVisibility());
        flag("phoneCheck");
        ScannerActivity a = start();
        View phone = a.findViewById(R.id.ll_phoneCheck);
        assertEquals(View.VISIBLE, phone.getVisibility());
        phone.performClick();
        Intent keypad = shadowOf(a).getNextStartedActivity();
        assertEquals(KeyPadScreenActivity.class.getName(), keypad.getComponent().getClassName());
        assertEquals("Green", keypad.getStringExtra("COLOR"));
        assertEquals("L", keypad.getStringExtra("logo"));
        assertEquals("P", keypad.getStringExtra("CheckP"));
        // The config row opens ConfigurationPinActivity, the admin gate that AdminAccessTest
        // tests.
        a.findViewById(R.id.ll_config).performClick();
        assertEquals(ConfigurationPinActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
