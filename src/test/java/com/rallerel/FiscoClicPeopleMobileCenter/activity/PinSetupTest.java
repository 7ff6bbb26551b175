/*
 * Robolectric tests of first-time PIN setup, where digits go into one hidden EditText and nine
 * visible boxes mirror it. A full nine-digit PIN is saved and leads through
 * ConfigurationDoneActivity to MainActivity. Anything shorter shows a toast and saves nothing.
 * AdminAccessTest also calls the static type helper, on a screen that uses the same hidden-field
 * id.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.rallerel.FiscoClicPeopleMobileCenter.AppTest;
import com.rallerel.FiscoClicPeopleMobileCenter.MainActivity;
import com.rallerel.FiscoClicPeopleMobileCenter.R;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.SharedPreferenceHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PinSetupTest extends AppTest {

    /**
     * There are nine boxes, in display order, matching the nine-digit PIN length.
     */
    static final int[] BOXES = {R.id.edt_one, R.id.edt_two, R.id.edt_three, R.id.edt_four, R.id.edt_five,
            R.id.edt_six, R.id.edt_seven, R.id.edt_eight, R.id.edt_nine};

    /** Types key by key into the hidden field. */
    static void type(Activity a, String keys) {
        // Appends one character at a time, so each digit arrives as its own edit, as it would from
        // separate key presses.
        for (char k : keys.toCharArray()) ((EditText) a.findViewById(R.id.pin_hidden_edittext)).append("" + k);
    }

    /** The nine boxes, "_" for an empty one. */
    static String boxes(Activity a) {
        StringBuilder b = new StringBuilder();
        for (int id : BOXES) {
            String t = ((EditText) a.findViewById(id)).getText().toString();
            // An empty box reads as "_", so 123______ means three digits have been entered.
            b.append(t.isEmpty() ? "_" : t);
        }
        return b.toString();
    }

    @Test
    public void fullPinIsSavedAndLeadsThroughConfigurationDoneToMain() {
        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        type(pin, "123456789");
        pin.findViewById(R.id.btn_next).performClick();
        assertEquals("123456789", SharedPreferenceHandler.getInstance().getPin());
        assertTrue(pin.isFinishing());
        Intent next = shadowOf(pin).getNextStartedActivity();
        assertEquals(ConfigurationDoneActivity.class.getName(), next.getComponent().getClassName());

        Activity done = Robolectric.buildActivity(ConfigurationDoneActivity.class, next).setup().get();
        done.findViewById(R.id.btn_next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        assertTrue(done.isFinishing());
    }

    @Test
    public void boxesMirrorHiddenFieldAndShortPinIsRefused() {
        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        type(pin, "123");
        assertEquals("123______", boxes(pin));
        type(pin, "456789");
        assertEquals("123456789", boxes(pin));
        ((EditText) pin.findViewById(R.id.pin_hidden_edittext)).getText().delete(6, 9);
        assertEquals("123456___", boxes(pin));

        pin.findViewById(R.id.btn_next).performClick();
        assertEquals("Please Enter Pin", ShadowToast.getTextOfLatestToast());
        // A refusal stores nothing, so getPin stays null.
        assertNull(SharedPreferenceHandler.getInstance().getPin());
        assertNull(shadowOf(pin).getNextStartedActivity());
    }
}
