/*
 * Checks CommonUtilities' domain getters and the token exchange as CallAddr carries it out against
 * a local HttpServer. Each test starts with TopEdge.token cleared. The server records the token
 * header of every request and always answers {"success":1}, adding a token header only while
 * replyToken is set. call sends one login request and returns what the listener received.
 */
package com.TalviMex.android.Bank.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.TalviMex.android.Bank.TopEdge;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/**
 * The service's domains come from the prefs, and a reply counts only when it carried a token,
 * which the next request sends back: CommonUtilities as CallAddr uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class CallAddrTokenTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private final List<String> sentTokens = new ArrayList<>();
    private String replyToken;

    @Before
    public void setUp() throws Exception {
        // Cleared so the first request carries no token left by an earlier test.
        TopEdge.token = null;
        // Port 0 lets the system pick a free loopback port, which is read back later through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getFirst gives null when the header is absent, so an empty string in sentTokens
            // means the header was sent, but empty.
            sentTokens.add(exchange.getRequestHeaders().getFirst("token"));
            if (replyToken != null) {
                exchange.getResponseHeaders().add("token", replyToken);
            }
            byte[] body = "{\"success\":1}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // AsyncTask's background work runs on the calling thread, so execute makes the request
        // before it returns; idling the main looper then delivers the result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String call() {
        // An array lets the lambda store the result; it stays null if the listener is never
        // called.
        final String[] got = new String[1];
        OnWebServiceResult listener = (result, type) -> got[0] = result;
        new CallAddr(ctx, CommonUtilities.getDomainTwoUrl(ctx) + "/app/exam_prep_app_upgraded/exam_prep.php/login",
                new FormBody.Builder(), CommonUtilities.SERVICE_TYPE.LOGIN_SERVICE, listener).execute();
        shadowOf(Looper.getMainLooper()).idle();
        return got[0];
    }

    @Test
    public void domainsComeFromThePrefs() {
        // A domain pref that has not been set reads as the empty string.
        assertEquals("", CommonUtilities.getDomainOneUrl(ctx));
        SharedPrefManager.setPrefVal(ctx, "domain1", "http://one.example");
        SharedPrefManager.setPrefVal(ctx, "domain2", "http://two.example");
        SharedPrefManager.setPrefVal(ctx, "domain4", "http://four.example");
        assertEquals("http://one.example", CommonUtilities.getDomainOneUrl(ctx));
        assertEquals("http://two.example", CommonUtilities.getDomainTwoUrl(ctx));
        assertEquals("http://four.example", CommonUtilities.getDomainFourUrl(ctx));
    }

    @Test
    public void replyCountsOnlyWithATokenWhichTheNextRequestSends() {
        assertEquals("", CommonUtilities.getToken(ctx, null));
        assertFalse(CommonUtilities.isValidEnc(ctx, ""));
        assertTrue(CommonUtilities.isValidEnc(ctx, "t1"));

        SharedPrefManager.setPrefVal(ctx, "domain2", "http://127.0.0.1:" + server.getAddress().getPort());
        replyToken = "t1";
        assertEquals("{\"success\":1}", call());
        replyToken = null;
        // The server still answered success, but its reply carried no token, so the listener gets
        // an unauthorized error instead.
        assertEquals("{\"success\":0,\"message\":\"Error: Unauthorized access\"}", call());
        replyToken = "t2";
        assertEquals("{\"success\":1}", call());

        // Each request sends the token of the reply before it: none at first, t1 after the first
        // reply, and empty after the tokenless reply cleared it.
        assertEquals("", sentTokens.get(0));
        assertEquals("t1", sentTokens.get(1));
        assertEquals("", sentTokens.get(2));
    }
}
