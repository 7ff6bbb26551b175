/*
 * Robolectric tests of the face-photo step of a check. FaceScanActivity counts down and starts a
 * camera screen for a result. The photo comes back as the PROFILE extra of UpdateFaceScanActivity,
 * and agreeing there posts the PIN, action, token and photo to the server, then returns to the
 * keypad. Native graphics mode lets bitmaps compress into real JPEG bytes. Time moves only when
 * the main looper is idled, and one test covers the system camera, where the photo arrives as a
 * file named in the capture request.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;

import com.rallerel.FiscoClicPeopleMobileCenter.AppTest;
import com.rallerel.FiscoClicPeopleMobileCenter.R;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.SharedPreferenceHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceCheckTest extends AppTest {

    /**
     * Advances the main looper's clock by that many seconds, running the delayed messages due in
     * that span; the countdown and camera timers fire only through this.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The pin and checkStatus extras reappear in the request body as pin_check_number and
     * pin_action.
     */
    private static Intent faceIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), FaceScanActivity.class)
                .putExtra("lastScreen", "phoneCheck").putExtra("COLOR", "Blue")
                .putExtra("pin", "0123456789").putExtra("checkStatus", "CI");
    }

    /** Keypad's hand-off → countdown → camera → photo screen; returns the photo screen. */
    private UpdateFaceScanActivity photoScreen() {
        // The token is stored before the screen is built, and it ends up in the request body as
        // token_business_center.
        SharedPreferenceHandler.getInstance().saveToken("tok");
        SharedPreferenceHandler.saveString(RuntimeEnvironment.getApplication(), "phoneCheck", "Phone");
        Intent in = faceIntent();
        FaceScanActivity face = Robolectric.buildActivity(FaceScanActivity.class, in).setup().get();
        // Five seconds cover the countdown, after which the camera is started for a result.
        idle(5);
        Intent camIntent = shadowOf(face).getNextStartedActivityForResult().intent;
        assertEquals(NewCameraActivity.class.getName(), camIntent.getComponent().getClassName());
        NewCameraActivity cam = Robolectric.buildActivity(NewCameraActivity.class, camIntent).setup().get();
        // The in-app camera finishes on its own within two seconds of setup, with RESULT_OK.
        idle(2);
        assertTrue(cam.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
        // Robolectric does not route results between screens, so the camera's result is handed to
        // the face screen by hand; the bitmap under "data" must come through unchanged as PROFILE.
        shadowOf(face).receiveResult(camIntent, Activity.RESULT_OK, shadowOf(cam).getResultIntent());
        Intent next = shadowOf(face).getNextStartedActivity();
        assertEquals(shadowOf(cam).getResultIntent().getParcelableExtra("data"), next.getParcelableExtra("PROFILE"));
        return Robolectric.buildActivity(UpdateFaceScanActivity.class, next).setup().get();
    }

    @Test
    public void pinFaceCheckSendsThePhotoAndReturnsToTheKeypad() throws Exception {
        UpdateFaceScanActivity update = photoScreen();
        // The reply is set before the tap, because the tap sends the request.
        answer("{\"status\":\"OK\",\"message\":\"Bienvenido\"}");
        update.findViewById(R.id.agreebtn).performClick();

        // takeRequest waits up to five seconds and returns null on timeout, which would fail here
        // with a NullPointerException rather than an assertion.
        JSONObject body = new JSONObject(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        assertEquals("0123456789", body.getString("pin_check_number"));
        assertEquals("CI", body.getString("pin_action"));
        assertEquals("tok", body.getString("token_business_center"));
        String pic = body.getString("base64_face_check_picture");
        String prefix = "data:image/jpeg;base64,";
        assertTrue(pic.startsWith(prefix));
        // Plain Base64 follows the data-URI prefix; once decoded it must start with FF D8, the
        // JPEG start-of-image marker, which shows the photo was really compressed as JPEG.
        byte[] jpeg = Base64.decode(pic.substring(prefix.length()), Base64.DEFAULT);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        // The success message appears after the reply is handled; two more seconds let the
        // screen's delayed hand-off back to the keypad run.
        idleUntil(() -> shown().contains("Check-In"));
        idle(2);
        Intent keypad = shadowOf(update).getNextStartedActivity();
        assertEquals(KeyPadScreenActivity.class.getName(), keypad.getComponent().getClassName());
        assertEquals("Blue", keypad.getStringExtra("COLOR"));
    }

    @Test
    public void retakeOpensTheCameraAndAnErrorShowsTheServersMessage() throws Exception {
        UpdateFaceScanActivity update = photoScreen();
        // Retake starts NewCameraActivity for a result straight from the photo screen.
        update.findViewById(R.id.btn_newpic).performClick();
        assertEquals(NewCameraActivity.class.getName(),
                shadowOf(update).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The photo screen can still send after a retake was started, and an ERROR status must put
        // the server's message on screen.
        answer("{\"status\":\"ERROR\",\"message\":\"PIN desconocido\"}");
        update.findViewById(R.id.agreebtn).performClick();
        server.takeRequest(5, TimeUnit.SECONDS);
        idleUntil(() -> shown().contains("PIN desconocido"));
    }

    @Test
    public void countdownOpensTheCameraAfterALateTickAndNotOnceTheScreenIsGone() {
        FaceScanActivity face = Robolectric.buildActivity(FaceScanActivity.class, faceIntent()).setup().get();
        // At 2.5 s into the countdown, the wall clock is pushed 2 s ahead of uptime, so a tick
        // arrives late; one more second must still open the camera and not skip it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 2000); // a busy second: one tick comes late
        shadowOf(Looper.getMainLooper()).idle();
        idle(1);
        assertEquals(NewCameraActivity.class.getName(),
                shadowOf(face).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // A second screen is left with Back and destroyed before its countdown ends; five seconds
        // later no camera may have been started for it.
        ActivityController<FaceScanActivity> left = Robolectric.buildActivity(FaceScanActivity.class, faceIntent()).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        idle(5);
        assertNull(shadowOf(left.get()).getNextStartedActivityForResult());
    }

    @Test
    public void captureTapBeforeTheCameraIsBoundLeavesThePictureToTheTimer() {
        // The camera screen is only created, not started or resumed, so nothing is bound to it
        // yet.
        ActivityController<NewCameraActivity> camera = Robolectric.buildActivity(NewCameraActivity.class).create();
        // A tap at this point takes no picture and does not finish the screen; after start, resume
        // and two seconds, the timer takes the picture and finishes with RESULT_OK.
        camera.get().findViewById(R.id.button_capture).performClick();
        assertFalse(camera.get().isFinishing());
        camera.start().resume();
        idle(2);
        assertTrue(camera.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera.get()).getResultCode());
    }

    /** The system camera's request, which writes into the file named by EXTRA_OUTPUT; no start is left after it. */
    private static Intent systemCamera(Activity screen) {
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Clearing the queue keeps getNextStartedActivity null until the screen starts something
        // new, and the assertions below rely on that.
        shadowOf(screen).clearNextStartedActivities();
        return capture;
    }

    @Test
    public void systemCameraPhotoCountsWithoutResultDataAndAnEmptyOneIsSkipped() throws Exception {
        UpdateFaceScanActivity update = photoScreen();
        // Under this model string the face screen asks for the system capture intent instead of
        // NewCameraActivity. photoScreen runs first under the default model, so the photo screen
        // already exists.
        ShadowBuild.setModel("SM-T220 Galaxy Tab A7 Lite");
        FaceScanActivity face = Robolectric.buildActivity(FaceScanActivity.class, faceIntent()).setup().get();
        idle(5);
        // RESULT_OK with no data, and no file written, must not open the photo screen.
        shadowOf(face).receiveResult(systemCamera(face), Activity.RESULT_OK, null); // it wrote nothing
        assertNull(shadowOf(face).getNextStartedActivity());

        update.findViewById(R.id.btn_newpic).performClick();
        // An empty result Intent, again with no file written, is skipped in the same way.
        shadowOf(update).receiveResult(systemCamera(update), Activity.RESULT_OK, new Intent());
        assertNull(shadowOf(update).getNextStartedActivity());

        update.findViewById(R.id.btn_newpic).performClick();
        Intent capture = systemCamera(update);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file goes into the app's external Pictures folder, under the last path segment of
        // EXTRA_OUTPUT, because the screen uses that file rather than the result data.
        File photo = new File(update.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo)) {
            // A blank 40×40 bitmap compressed as JPEG at quality 90 gives a non-empty image file.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Once the file exists, even a null result counts, and the photo screen reopens with the
        // file's Uri as PROFILE.
        shadowOf(update).receiveResult(capture, Activity.RESULT_OK, null);
        Intent again = shadowOf(update).getNextStartedActivity();
        assertEquals(UpdateFaceScanActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo), again.getParcelableExtra("PROFILE"));
    }
}
