/*
 * Robolectric tests of the ten-box PIN keypad used for check-in and check-out. Taps go through
 * press, which maps digits to key ids and '<' to backspace, and boxes reads the ten boxes back. A
 * full PIN is posted to /api/check with the stored token. A success restarts the keypad with the
 * same colour, an ERROR alert is followed by a cleared PIN, and a short PIN is refused without a
 * request. With the Face2 flag set, the PIN goes to FaceScanActivity instead of the server.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rallerel.FiscoClicPeopleMobileCenter.AppTest;
import com.rallerel.FiscoClicPeopleMobileCenter.R;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.SharedPreferenceHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

public class KeyPadTest extends AppTest {

    /**
     * The array is indexed by digit value, so KEYS[c - '0'] is the key for character c.
     */
    private static final int[] KEYS = {R.id.tv_zero, R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four,
            R.id.tv_five, R.id.tv_six, R.id.tv_seven, R.id.tv_eight, R.id.tv_nine};
    /**
     * The ten boxes are listed in display order, and boxes() joins their text in this order.
     */
    private static final int[] BOXES = {R.id.edt_one, R.id.edt_two, R.id.edt_three, R.id.edt_four, R.id.edt_five,
            R.id.edt_six, R.id.edt_seven, R.id.edt_eight, R.id.edt_nine, R.id.edt_ten};
    private KeyPadScreenActivity pad;

    /**
     * The token must be stored before setup, because each request body carries it.
     */
    private void start() {
        SharedPreferenceHandler.getInstance().saveToken("tok9");
        pad = Robolectric.buildActivity(KeyPadScreenActivity.class,
                new Intent().putExtra("COLOR", "Blue")).setup().get();
    }

    private void press(String keys) {
        for (char c : keys.toCharArray()) {
            // Any character other than a digit or '<' falls outside KEYS and throws.
            pad.findViewById(c == '<' ? R.id.iv_backspace : KEYS[c - '0']).performClick();
        }
    }

    /** The PIN as the ten boxes show it. */
    private String boxes() {
        StringBuilder sb = new StringBuilder();
        for (int id : BOXES) sb.append(((TextView) pad.findViewById(id)).getText());
        return sb.toString();
    }

    private JsonObject sent() throws InterruptedException {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/check", request.getPath());
        return new Gson().fromJson(request.getBody().readUtf8(), JsonObject.class);
    }

    private static Dialog shownAlert() {
        // The alert only shows after the reply arrives, so this waits for an AppCompat AlertDialog
        // that is actually showing, not just created.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void fullPinChecksInAndScreenRestarts() throws Exception {
        answer("{\"status\":\"OK\",\"message\":\"Bienvenido\"}");
        start();
        press("0123456789");
        pad.findViewById(R.id.iv_checkin).performClick();

        JsonObject body = sent();
        assertEquals("0123456789", body.get("pin_check_number").getAsString());
        assertEquals("CI", body.get("pin_action").getAsString());
        assertEquals("tok9", body.get("token_business_center").getAsString());
        // A PIN check sends empty QR data and both coordinates as the string "0".
        assertEquals("", body.get("qr_data").getAsString());
        assertEquals("0", body.get("check_latitude").getAsString());
        assertEquals("0", body.get("check_longitude").getAsString());
        idleUntil(() -> shown().contains("Check-In correctamente"));

        // Two seconds after the success message, the keypad finishes and starts a fresh copy of
        // itself that keeps the COLOR extra.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(pad.isFinishing());
        Intent again = shadowOf(pad).getNextStartedActivity();
        assertEquals(KeyPadScreenActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("Blue", again.getStringExtra("COLOR"));
    }

    @Test
    public void refusedCheckOutShowsServerMessageThenClearsPin() throws Exception {
        answer("{\"status\":\"ERROR\",\"message\":\"Empleado no encontrado\"}");
        start();
        press("5555555555");
        pad.findViewById(R.id.iv_checkout).performClick();

        assertEquals("CO", sent().get("pin_action").getAsString());
        Dialog dialog = shownAlert();
        assertEquals("Empleado no encontrado", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());

        // After five seconds the error alert is gone and the PIN has been cleared, so one new
        // digit fills only the first box.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(dialog.isShowing());
        press("1");
        assertEquals("1", boxes());
    }

    @Test
    public void keypadHoldsTenDigitsAndShortPinIsRefused() {
        start();
        // With eleven digits typed, the eleventh is dropped because all ten boxes are already
        // full.
        press("12345678901");
        assertEquals("1234567890", boxes());
        // Each backspace removes the last digit, so 1234567890 becomes 12345678; one more digit
        // then gives a nine-digit PIN.
        press("<<");
        assertEquals("12345678", boxes());
        press("7");
        assertEquals("123456787", boxes());
        // A nine-digit PIN is refused with a plain dialog message, and no request is sent.
        pad.findViewById(R.id.iv_checkin).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("DEBES INGRESAR UN PIN VALIDO", message.getText().toString());

        // Reset empties every box, and the next digit lands in the first one again.
        pad.findViewById(R.id.tv_reset).performClick();
        assertEquals("", boxes());
        press("9");
        assertEquals("9", boxes());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void withFace2FlagFullPinGoesToFaceScan() {
        // With Face2 stored and camera permission granted, check-out hands the PIN, action and
        // source screen to FaceScanActivity and sends nothing to the server.
        SharedPreferenceHandler.saveString(RuntimeEnvironment.getApplication(), "Face2", "Reconocimiento facial teléfono");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        start();
        press("0987654321");
        pad.findViewById(R.id.iv_checkout).performClick();

        Intent face = shadowOf(pad).getNextStartedActivity();
        assertEquals(FaceScanActivity.class.getName(), face.getComponent().getClassName());
        assertEquals("0987654321", face.getStringExtra("pin"));
        assertEquals("CO", face.getStringExtra("checkStatus"));
        assertEquals("phoneCheck", face.getStringExtra("lastScreen"));
        assertEquals(0, server.getRequestCount());
    }
}
