package com.rallerel.FiscoClicPeopleMobileCenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.rallerel.FiscoClicPeopleMobileCenter.AppTest;
import com.rallerel.FiscoClicPeopleMobileCenter.R;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.SharedPreferenceHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceCheckTest extends AppTest {

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Keypad's hand-off → countdown → camera → photo screen; returns the photo screen. */
    private UpdateFaceScanActivity photoScreen() {
        SharedPreferenceHandler.getInstance().saveToken("tok");
        SharedPreferenceHandler.saveString(RuntimeEnvironment.getApplication(), "phoneCheck", "Phone");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), FaceScanActivity.class)
                .putExtra("lastScreen", "phoneCheck").putExtra("COLOR", "Blue")
                .putExtra("pin", "0123456789").putExtra("checkStatus", "CI");
        FaceScanActivity face = Robolectric.buildActivity(FaceScanActivity.class, in).setup().get();
        idle(5);
        Intent camIntent = shadowOf(face).getNextStartedActivityForResult().intent;
        assertEquals(NewCameraActivity.class.getName(), camIntent.getComponent().getClassName());
        NewCameraActivity cam = Robolectric.buildActivity(NewCameraActivity.class, camIntent).setup().get();
        idle(2);
        assertTrue(cam.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
        shadowOf(face).receiveResult(camIntent, Activity.RESULT_OK, shadowOf(cam).getResultIntent());
        Intent next = shadowOf(face).getNextStartedActivity();
        assertEquals(shadowOf(cam).getResultIntent().getParcelableExtra("data"), next.getParcelableExtra("PROFILE"));
        return Robolectric.buildActivity(UpdateFaceScanActivity.class, next).setup().get();
    }

    @Test
    public void pinFaceCheckSendsThePhotoAndReturnsToTheKeypad() throws Exception {
        UpdateFaceScanActivity update = photoScreen();
        answer("{\"status\":\"OK\",\"message\":\"Bienvenido\"}");
        update.findViewById(R.id.agreebtn).performClick();

        JSONObject body = new JSONObject(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        assertEquals("0123456789", body.getString("pin_check_number"));
        assertEquals("CI", body.getString("pin_action"));
        assertEquals("tok", body.getString("token_business_center"));
        String pic = body.getString("base64_face_check_picture");
        String prefix = "data:image/jpeg;base64,";
        assertTrue(pic.startsWith(prefix));
        byte[] jpeg = Base64.decode(pic.substring(prefix.length()), Base64.DEFAULT);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        idleUntil(() -> shown().contains("Check-In"));
        idle(2);
        Intent keypad = shadowOf(update).getNextStartedActivity();
        assertEquals(KeyPadScreenActivity.class.getName(), keypad.getComponent().getClassName());
        assertEquals("Blue", keypad.getStringExtra("COLOR"));
    }

    @Test
    public void retakeOpensTheCameraAndAnErrorShowsTheServersMessage() throws Exception {
        UpdateFaceScanActivity update = photoScreen();
        update.findViewById(R.id.btn_newpic).performClick();
        assertEquals(NewCameraActivity.class.getName(),
                shadowOf(update).getNextStartedActivityForResult().intent.getComponent().getClassName());

        answer("{\"status\":\"ERROR\",\"message\":\"PIN desconocido\"}");
        update.findViewById(R.id.agreebtn).performClick();
        server.takeRequest(5, TimeUnit.SECONDS);
        idleUntil(() -> shown().contains("PIN desconocido"));
    }
}
