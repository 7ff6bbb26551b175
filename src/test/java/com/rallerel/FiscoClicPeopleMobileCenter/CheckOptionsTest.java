/*
 * Drives MainActivity's check-option screen through its checkboxes and its next and reset buttons.
 * Each test then checks what was stored in preferences and which activity was started next. flag
 * reads the raw keys that the screen writes, while the first test's last checks read the same
 * choices through the handler's named keys. Each start builds a new MainActivity through its whole
 * start-up, so a second start shows what the screen restores from storage.
 */
package com.rallerel.FiscoClicPeopleMobileCenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallerel.FiscoClicPeopleMobileCenter.activity.ConfigurationOneActivity;
import com.rallerel.FiscoClicPeopleMobileCenter.activity.LogoActivity;
import com.rallerel.FiscoClicPeopleMobileCenter.models.FiscoTabProfile;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.SharedPreferenceHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CheckOptionsTest extends AppTest {

    private MainActivity main;

    private CheckBox box(int id) {
        return main.findViewById(id);
    }

    private String flag(String key) {
        return SharedPreferenceHandler.getString(main, key, null);
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void nextSavesCheckedOptionsAndOpensLogoWithColour() {
        // Stores a profile with only status, logo and color set, so the screen has a colour to
        // pass on.
        SharedPreferenceHandler.getInstance().saveUser(new Gson().fromJson(
                "{\"status\":\"OK\",\"logo\":\"http://127.0.0.1:1/l.png\",\"color\":\"Green\"}", FiscoTabProfile.class));
        start();
        box(R.id.cb_qr).setChecked(true);
        box(R.id.cb_phone).setChecked(true);
        main.findViewById(R.id.btn_next).performClick();

        // Checked options store their label text and unchecked ones store "" rather than null, so
        // "" here means saved as off.
        assertEquals("Check QR", flag("qrCheck"));
        assertEquals("", flag("Face1"));
        assertEquals("Check con teléfono", flag("phoneCheck"));
        assertEquals("", flag("Face2"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LogoActivity.class.getName(), next.getComponent().getClassName());
        // The colour comes from the profile saved above.
        assertEquals("Green", next.getStringExtra("COLOR"));

        start(); // the saved choice comes back
        assertTrue(box(R.id.cb_qr).isChecked() && box(R.id.cb_phone).isChecked());
        assertFalse(box(R.id.cb_cbface).isChecked() || box(R.id.cb_cbface2).isChecked());
        // The restored state saves the same values, here read through the homeData, faceOne and
        // phone keys.
        main.findViewById(R.id.btn_next).performClick(); // and is saved again untouched
        assertEquals("Check QR", SharedPreferenceHandler.getInstance().getHomeData());
        assertEquals("", SharedPreferenceHandler.getInstance().getFace1());
        assertEquals("Check con teléfono", SharedPreferenceHandler.getInstance().getPhone());
    }

    @Test
    public void faceBoxesFollowTheirMainCheckAndNoMainCheckIsRefused() {
        start();
        // Each pair is a main check and its face box: ticking the face box must tick the main one,
        // and unticking the main one must clear the face box.
        int[][] pairs = {{R.id.cb_qr, R.id.cb_cbface}, {R.id.cb_phone, R.id.cb_cbface2}};
        for (int[] p : pairs) {
            box(p[1]).setChecked(true);
            assertTrue(box(p[0]).isChecked());
            box(p[0]).setChecked(false);
            assertFalse(box(p[1]).isChecked());
        }
        // Both main checks are now off, so next must refuse.
        main.findViewById(R.id.btn_next).performClick();

        // android.R.id.message is the AlertDialog's message view; the assertNull then shows that
        // no activity was started.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Please choose at least Qr Check or Phone Check", message.getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void resetClearsAllSettingsAndReturnsToTokenSetup() {
        // Saves one named key and one raw key, so the test shows that reset clears both kinds.
        SharedPreferenceHandler.getInstance().saveToken("tok");
        SharedPreferenceHandler.saveString(RuntimeEnvironment.getApplication(), "qrCheck", "Check QR");
        start();
        main.findViewById(R.id.btn_reset).performClick();

        // Both read null rather than "", because the whole file was cleared.
        assertNull(SharedPreferenceHandler.getInstance().getToken());
        assertNull(flag("qrCheck"));
        assertEquals(ConfigurationOneActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
