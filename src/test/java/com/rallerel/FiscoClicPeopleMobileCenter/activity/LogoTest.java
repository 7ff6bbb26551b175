/*
 * Robolectric tests of the logo screen, which shows the saved profile's logo. Its Next button
 * opens the scanner when the qrCheck flag is set, otherwise the keypad when phoneCheck is set,
 * otherwise nothing. Each screen it opens carries the COLOR extra the logo screen was started
 * with.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.rallerel.FiscoClicPeopleMobileCenter.AppTest;
import com.rallerel.FiscoClicPeopleMobileCenter.R;
import com.rallerel.FiscoClicPeopleMobileCenter.models.FiscoTabProfile;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.SharedPreferenceHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LogoTest extends AppTest {

    private LogoActivity logo;

    /** Starts the logo screen with the given flags and presses Next; returns what it opened. */
    private Intent next(String qr, String phone) {
        // Both flags are stored before the activity is built, and an empty string turns a check
        // mode off.
        SharedPreferenceHandler.saveString(RuntimeEnvironment.getApplication(), "qrCheck", qr);
        SharedPreferenceHandler.saveString(RuntimeEnvironment.getApplication(), "phoneCheck", phone);
        logo = Robolectric.buildActivity(LogoActivity.class,
                new Intent().putExtra("COLOR", "Red")).setup().get();
        logo.findViewById(R.id.btn_next).performClick();
        return shadowOf(logo).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals("Red", intent.getStringExtra("COLOR"));
    }

    @Test
    public void showsLogoAndNextOpensScannerWhenQrIsOn() {
        // A saved profile with a logo field hides the spinner and fills the image view; the second
        // test shows that without one the spinner stays visible.
        SharedPreferenceHandler.getInstance().saveUser(new Gson().fromJson(
                "{\"logo\":\"http://127.0.0.1:1/logo.png\",\"color\":\"Red\"}", FiscoTabProfile.class));
        Intent intent = next("Check QR", "Check con teléfono");

        assertEquals(View.GONE, logo.findViewById(R.id.progress).getVisibility());
        assertNotNull(((ImageView) logo.findViewById(R.id.logoImg)).getDrawable());
        assertOpens(ScannerActivity.class, intent);
    }

    @Test
    public void withoutLogoSpinnerShowsAndNextFallsBackToKeypadOrNothing() {
        assertOpens(KeyPadScreenActivity.class, next("", "Check con teléfono"));
        assertEquals(View.VISIBLE, logo.findViewById(R.id.progress).getVisibility());
        // With both flags empty, Next starts nothing.
        assertNull(next("", ""));
    }
}
