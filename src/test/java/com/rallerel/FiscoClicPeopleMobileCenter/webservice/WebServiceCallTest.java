/*
 * Tests WebServiceCall against the mock server inherited from AppTest. Each test queues a reply or
 * shuts the server down, then starts a call with a Got handler. It checks the request the server
 * recorded, then uses await to wait for the callback and check what was delivered. While a call is
 * pending, await also checks that the progress dialog is shown, and that it is hidden once the
 * callback has run.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rallerel.FiscoClicPeopleMobileCenter.AppTest;
import com.rallerel.FiscoClicPeopleMobileCenter.models.FiscoTabProfile;
import com.rallerel.FiscoClicPeopleMobileCenter.models.QrScanBody;
import com.rallerel.FiscoClicPeopleMobileCenter.models.StatusResponse;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.SharedPreferenceHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class WebServiceCallTest extends AppTest {

    /**
     * Records the outcome of one call. Either callback sets done, which is what idleUntil polls;
     * the other of body or error stays null.
     */
    static class Got<T> extends ResponseHandler<T> {
        boolean done;
        T body;
        String error;

        @Override
        public void onResponse(T response) { done = true; body = response; }

        @Override
        public void onError(String message) { done = true; error = message; }
    }

    private WebServiceCall web;

    @Before
    public void makeCall() {
        // Each test gets a fresh WebServiceCall, built on a Robolectric activity that has been
        // taken through setup.
        web = new WebServiceCall(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** Waits for the callback; the progress dialog shows until then and is hidden after. */
    private <T> Got<T> await(Got<T> got) {
        // This must be checked before idling, because the dialog is already hidden by the time the
        // callback has run.
        assertTrue(web.isProgressShowing && ShadowDialog.getLatestDialog().isShowing());
        idleUntil(() -> got.done);
        assertFalse(web.isProgressShowing || ShadowDialog.getLatestDialog().isShowing());
        return got;
    }

    @Test
    public void profileIsAskedWithGivenOrStoredTokenAndDelivered() throws Exception {
        SharedPreferenceHandler.getInstance().saveToken("stored");
        // Runs twice: "given" must be sent as is, then null must fall back to the token saved as
        // "stored".
        for (String token : new String[]{"given", null}) {
            answer("{\"status\":\"OK\",\"businesscentername\":\"Centro\"}");
            Got<FiscoTabProfile> got = new Got<>();
            web.getProfileInfo(token, got);
            // The timed takeRequest returns null if no request arrives within 5 seconds, so the
            // next line fails instead of hanging.
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/api/profile", request.getRequestUrl().encodedPath());
            assertEquals(token == null ? "stored" : token, request.getRequestUrl().queryParameter("token"));
            assertEquals("Centro", await(got).body.getBusinesscentername());
        }
    }

    @Test
    public void scanAndPhoneChecksPostTheBodyAsJsonAndDeliverTheStatus() throws Exception {
        String json = "{\"token_business_center\":\"t\",\"pin_action\":\"CI\",\"pin_check_number\":\"0123456789\","
                + "\"qr_data\":\"q\",\"base64_face_check_picture\":\"data:image/jpeg;base64,AA==\","
                + "\"check_latitude\":\"1.5\",\"check_longitude\":\"-2.5\"}";
        QrScanBody body = new Gson().fromJson(json, QrScanBody.class);
        // Both methods take the same arguments, so one loop checks that each posts to /api/check.
        BiConsumer<QrScanBody, Got<StatusResponse>> scan = web::scanApiData, phone = web::phoneApiData;
        for (BiConsumer<QrScanBody, Got<StatusResponse>> call : new BiConsumer[]{scan, phone}) {
            answer("{\"status\":\"ERROR\",\"message\":\"Ya registrado\"}");
            Got<StatusResponse> got = new Got<>();
            call.accept(body, got);
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("POST /api/check", request.getMethod() + " " + request.getPath());
            // Comparing parsed JsonObjects ignores field order and whitespace in the serialized
            // body.
            assertEquals(new Gson().fromJson(json, JsonObject.class),
                    new Gson().fromJson(request.getBody().readUtf8(), JsonObject.class));
            StatusResponse status = await(got).body;
            // An ERROR status with its message is still delivered as a body through onResponse,
            // not through onError.
            assertEquals("ERROR Ya registrado", status.getStatus() + " " + status.getMessage());
        }
    }

    @Test
    public void nonSuccessAnswerDeliversNull() {
        // Although the body is valid, a 500 code makes the call deliver a null body and no error
        // message.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"status\":\"OK\"}"));
        Got<FiscoTabProfile> got = new Got<>();
        web.getProfileInfo("t", got);
        assertNull(await(got).body);
        assertNull(got.error);
    }

    @Test
    public void transportFailureReportsTheConnectivityMessage() throws Exception {
        // With the server down the connection fails, so an empty QrScanBody is enough.
        server.shutdown();
        Got<StatusResponse> got = new Got<>();
        web.phoneApiData(new QrScanBody(), got);
        assertEquals("No tienes conexión a internet.  Necesitas conexión para ver la lista de asistencia!", await(got).error);
        assertNull(got.body);
    }
}
