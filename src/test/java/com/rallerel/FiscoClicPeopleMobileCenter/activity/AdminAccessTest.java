/*
 * Robolectric tests of the admin gate in front of the main screen, which compares the nine digits
 * typed on ConfigurationPinActivity with a PIN stored before each test. A match opens MainActivity
 * and closes the PIN screen. A short entry only shows a toast. A full but different entry opens
 * WrongPINActivity and leaves the PIN screen open. Typing goes through PinSetupTest.type, so both
 * classes depend on the same hidden-field id.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.rallerel.FiscoClicPeopleMobileCenter.AppTest;
import com.rallerel.FiscoClicPeopleMobileCenter.MainActivity;
import com.rallerel.FiscoClicPeopleMobileCenter.R;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.SharedPreferenceHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AdminAccessTest extends AppTest {

    /**
     * Runs before each test so the comparison has a known nine-digit PIN; the success test types
     * exactly this value.
     */
    @Before
    public void storePin() {
        SharedPreferenceHandler.getInstance().savePin("123456789");
    }

    @Test
    public void keypadConfigAndStoredPinOpenMainScreen() {
        Intent colour = new Intent(RuntimeEnvironment.getApplication(), KeyPadScreenActivity.class).putExtra("COLOR", "Blue");
        Activity keypad = Robolectric.buildActivity(KeyPadScreenActivity.class, colour).setup().get();
        keypad.findViewById(R.id.ll_config).performClick();
        Intent next = shadowOf(keypad).getNextStartedActivity();
        assertEquals(ConfigurationPinActivity.class.getName(), next.getComponent().getClassName());

        Activity pin = Robolectric.buildActivity(ConfigurationPinActivity.class, next).setup().get();
        // These are the same nine digits as the stored PIN, so Next takes the success path.
        PinSetupTest.type(pin, "123456789");
        pin.findViewById(R.id.btn_next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void emptyBoxToastsAndWrongPinOpensWrongPinScreen() {
        Activity pin = Robolectric.buildActivity(ConfigurationPinActivity.class).setup().get();
        // Eight digits leave the last box empty, which counts as no PIN at all rather than a wrong
        // one.
        PinSetupTest.type(pin, "12345678");
        pin.findViewById(R.id.btn_next).performClick();
        assertEquals("Please Enter Pin", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pin).getNextStartedActivity());

        // One more digit makes the field 123456780, which is full length but differs from
        // 123456789, so Next now opens the wrong-PIN screen.
        PinSetupTest.type(pin, "0");
        pin.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(pin).getNextStartedActivity();
        assertEquals(WrongPINActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(pin.isFinishing());
        Activity wrong = Robolectric.buildActivity(WrongPINActivity.class, next).setup().get();
        wrong.findViewById(R.id.btn_next).performClick();
        assertTrue(wrong.isFinishing());
    }
}
