/*
 * Each test gets a new server bound to the host and port of APIClient.BASE_URL, so the app's own
 * Retrofit client reaches it without changes. Tests queue JSON replies with answer, then use
 * idleUntil to run the main looper until the app has handled them. shown reads back whatever the
 * top dialog displays.
 */
package com.rallerel.FiscoClicPeopleMobileCenter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerel.FiscoClicPeopleMobileCenter.webservice.APIClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The centre's server is played by a MockWebServer at APIClient's address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected MockWebServer server;

    @Before
    public void startServer() throws IOException {
        HttpUrl url = HttpUrl.get(APIClient.BASE_URL);
        server = new MockWebServer();
        // The port is fixed by BASE_URL, so this fails if another process already holds it.
        server.start(InetAddress.getByName(url.host()), url.port());
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    protected void answer(String json) {
        // Each queued body answers the next request in order, with status 200 by default.
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody(json));
    }

    /** Runs the main looper, where Retrofit delivers its callbacks, until done holds. */
    protected static void idleUntil(BooleanSupplier done) {
        // Polls every 10 ms and gives up after ten seconds; the final assert turns a timeout into
        // a failure named "timed out".
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle() runs only the tasks already queued on the paused main looper; the sleep gives
            // the network thread time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The texts of the dialog on top, "" when none shows. */
    protected static String shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
    }

    private static String texts(View v) {
        // Depth-first walk that adds each TextView's text followed by "|". For example, a title
        // "Error" above a message "x" gives "Error|x|".
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }
}
