/*
 * Robolectric tests of the token setup screen, which is also the launch screen. An entered token
 * is sent as a query parameter. An OK reply saves the token and the profile colour and leads
 * through CorrectTokenActivity to PIN setup. An ERROR reply opens FailedTokenActivity and saves
 * nothing. A blank field, no network or a failed connection only shows an alert, and with a token
 * already saved, launching the screen routes at once by the saved colour and the qrCheck and
 * phoneCheck flags.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallerel.FiscoClicPeopleMobileCenter.AppTest;
import com.rallerel.FiscoClicPeopleMobileCenter.R;
import com.rallerel.FiscoClicPeopleMobileCenter.models.FiscoTabProfile;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.SharedPreferenceHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import okhttp3.mockwebserver.RecordedRequest;

public class TokenSetupTest extends AppTest {

    /**
     * Camera and fine location are granted up front, because the last test shows Next stays
     * disabled until a permission result grants access.
     */
    private ConfigurationOneActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(ConfigurationOneActivity.class).setup().get();
    }

    @Test
    public void acceptedTokenIsSavedAndLeadsToThePin() throws Exception {
        // The reply carries the business name and colour that the later assertions check.
        answer("{\"status\":\"OK\",\"businesscentername\":\"Centro Alameda\",\"logo\":\"http://127.0.0.1:8089/logo.png\",\"color\":\"Blue\"}");
        ConfigurationOneActivity activity = start();
        ((EditText) activity.findViewById(R.id.et_token)).setText("abc123");
        activity.findViewById(R.id.btn_next).performClick();

        RecordedRequest request = server.takeRequest();
        assertEquals("abc123", request.getRequestUrl().queryParameter("token"));
        // The screen finishes only after the reply is handled, so waiting for that means the
        // response has been processed.
        idleUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CorrectTokenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("abc123", SharedPreferenceHandler.getInstance().getToken());
        // The saved colour comes from the server's reply.
        assertEquals("Blue", SharedPreferenceHandler.getInstance().getColorData());

        CorrectTokenActivity correct = Robolectric.buildActivity(CorrectTokenActivity.class, next).setup().get();
        // The success screen shows businesscentername from the reply.
        assertEquals("Centro Alameda", ((TextView) correct.findViewById(R.id.tv_ename)).getText().toString());
        correct.findViewById(R.id.btn_next).performClick();
        assertEquals(PinActivity.class.getName(), shadowOf(correct).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the text of the latest dialog's standard message view, or null when there is no
     * dialog or it has no such view.
     */
    private static String alert() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        TextView m = d == null ? null : d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    private ConfigurationOneActivity send(String token) {
        ConfigurationOneActivity activity = start();
        ((EditText) activity.findViewById(R.id.et_token)).setText(token);
        activity.findViewById(R.id.btn_next).performClick();
        return activity;
    }

    @Test
    public void blankTokenOrOfflineAlertsAndSendsNothing() {
        send("");
        assertEquals("El campo no se puede dejar en blanco!", alert());
        // With no active network, the second send stops at the connectivity check, before any
        // request is made.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        send("abc123");
        assertEquals("Necesitas conexión para ver la lista de asistencia!", alert());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void refusedTokenOpensFailureScreenAndSavesNothing() {
        answer("{\"status\":\"ERROR\"}");
        ConfigurationOneActivity activity = send("bad");
        // The failure screen is started without this one finishing, so the token screen stays open
        // behind it.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FailedTokenActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(activity.isFinishing());
        assertNull(SharedPreferenceHandler.getInstance().getToken());
        assertNull(SharedPreferenceHandler.getInstance().getUserInfo());
        Activity failed = Robolectric.buildActivity(FailedTokenActivity.class, next).setup().get();
        failed.findViewById(R.id.btn_next).performClick();
        assertTrue(failed.isFinishing());
    }

    @Test
    public void transportFailureShowsConnectivityAlert() throws Exception {
        // With the server shut down, the request fails in transport, which gives a longer alert
        // than the offline check.
        server.shutdown();
        send("abc123");
        idleUntil(() -> "No tienes conexión a internet.  Necesitas conexión para ver la lista de asistencia!".equals(alert()));
    }

    @Test
    public void nextIsDisabledUntilPermissionsAreGranted() {
        ConfigurationOneActivity activity = Robolectric.buildActivity(ConfigurationOneActivity.class).setup().get();
        TextView next = activity.findViewById(R.id.btn_next);
        assertFalse(next.isEnabled());
        String[] perms = {Manifest.permission.CAMERA};
        // A denied camera result leaves Next disabled, and a granted one enables it.
        activity.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(next.isEnabled());
        activity.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(next.isEnabled());
    }

    /**
     * Launches the screen with whatever is saved and reports where it went: the started class
     * name, plus ":" and the COLOR extra when one was passed, or null when nothing started. The
     * screen must finish exactly when it starts something.
     */
    private String route() {
        ConfigurationOneActivity activity = start();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(next != null, activity.isFinishing());
        return next == null ? null : next.getComponent().getClassName()
                + (next.hasExtra("COLOR") ? ":" + next.getStringExtra("COLOR") : "");
    }

    @Test
    public void savedTokenRoutesLauncherByColourAndFlags() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        SharedPreferenceHandler.getInstance().saveToken("abc123");
        // With only a token and no saved profile, the launch goes to LogoActivity without a COLOR
        // extra.
        assertEquals(LogoActivity.class.getName(), route());
        SharedPreferenceHandler.getInstance().saveUser(new Gson().fromJson("{\"color\":\"Blue\"}", FiscoTabProfile.class));
        SharedPreferenceHandler.saveString(c, "qrCheck", "QR");
        // The saved profile supplies Blue, and with the qrCheck flag set the launch goes to
        // ScannerActivity with that colour.
        assertEquals(ScannerActivity.class.getName() + ":Blue", route());
        SharedPreferenceHandler.saveString(c, "qrCheck", "");
        SharedPreferenceHandler.saveString(c, "phoneCheck", "Phone");
        // With qrCheck emptied and phoneCheck set, the launch goes to KeyPadScreenActivity with
        // Blue.
        assertEquals(KeyPadScreenActivity.class.getName() + ":Blue", route());
        SharedPreferenceHandler.saveString(c, "phoneCheck", "");
        // With both flags empty, nothing starts and the screen stays open.
        assertNull(route());
    }
}
