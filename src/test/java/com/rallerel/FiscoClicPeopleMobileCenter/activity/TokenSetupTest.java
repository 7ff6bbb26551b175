package com.rallerel.FiscoClicPeopleMobileCenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerel.FiscoClicPeopleMobileCenter.AppTest;
import com.rallerel.FiscoClicPeopleMobileCenter.R;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.SharedPreferenceHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.RecordedRequest;

public class TokenSetupTest extends AppTest {

    private ConfigurationOneActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(ConfigurationOneActivity.class).setup().get();
    }

    @Test
    public void acceptedTokenIsSavedAndLeadsToThePin() throws Exception {
        answer("{\"status\":\"OK\",\"businesscentername\":\"Centro Alameda\",\"logo\":\"http://127.0.0.1:8089/logo.png\",\"color\":\"Blue\"}");
        ConfigurationOneActivity activity = start();
        ((EditText) activity.findViewById(R.id.et_token)).setText("abc123");
        activity.findViewById(R.id.btn_next).performClick();

        RecordedRequest request = server.takeRequest();
        assertEquals("abc123", request.getRequestUrl().queryParameter("token"));
        idleUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CorrectTokenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("abc123", SharedPreferenceHandler.getInstance().getToken());
        assertEquals("Blue", SharedPreferenceHandler.getInstance().getColorData());

        CorrectTokenActivity correct = Robolectric.buildActivity(CorrectTokenActivity.class, next).setup().get();
        assertEquals("Centro Alameda", ((TextView) correct.findViewById(R.id.tv_ename)).getText().toString());
        correct.findViewById(R.id.btn_next).performClick();
        assertEquals(PinActivity.class.getName(), shadowOf(correct).getNextStartedActivity().getComponent().getClassName());
    }
}
