/*
 * Tests ArrayResponseRequest, a Volley request that posts a JSON object body and parses the reply
 * as a JSON array, together with ApiClient's array and synchronous send paths. The Exposed
 * subclass makes the protected parseNetworkResponse callable on plain reply text. Two tests send
 * through ApiClient, one to a loopback HTTP server and one to a loopback port. Both set a null
 * request queue first, then stop and clear the request queue in finally, so the next test starts
 * without a queue.
 */
package com.talnenex.imhc_android.jcb.support.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.talnenex.imhc_android.jcb.StandInTestBase;
import com.talnenex.imhc_android.jcb.support.ApiClient;
import com.talnenex.imhc_android.jcb.support.AppSession;
import com.talnenex.imhc_android.jcb.support.PreferencesStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ArrayResponseRequestTest {

    /**
     * Null listeners are enough here, because the tests only read the body and call the parser;
     * nothing is sent.
     */
    private static class Exposed extends ArrayResponseRequest {
        Exposed(JSONObject body) {
            super(Request.Method.POST, "http://127.0.0.1/x", body, null, null);
        }

        Response<JSONArray> parse(String reply) {
            // The reply is wrapped as UTF-8 bytes in a NetworkResponse, the form Volley hands to
            // parseNetworkResponse.
            return parseNetworkResponse(new NetworkResponse(reply.getBytes(StandardCharsets.UTF_8)));
        }
    }

    @Test
    public void postsTheObjectAndParsesAnArrayReply() throws Exception {
        Exposed request = new Exposed(new JSONObject().put("centre_id", 7));
        // The JSON object passed in is posted as the body text as it stands.
        assertEquals("{\"centre_id\":7}", new String(request.getBody(), StandardCharsets.UTF_8));
        assertEquals(Request.Method.POST, request.getMethod());

        Response<JSONArray> reply = request.parse("[{\"Name\":\"a\"},{\"Name\":\"b\"}]");
        assertTrue(reply.isSuccess());
        assertEquals("b", reply.result.getJSONObject(1).getString("Name"));
    }

    @Test
    public void apiClientTakesALiteralNullAsAnEmptyArray() throws Exception {
        // Port 0 lets the system choose a free port, and the server answers every path with status
        // 200 and the text null.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = "null".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            AppSession.setRequestQueue(null);
            AppSession.recordActivity(Robolectric.buildActivity(Activity.class).setup().get(), false);
            // ApiClient builds its URLs from the last_selected_api_url preference, so setting it
            // to the server's port sends the request there.
            PreferencesStore.putString("last_selected_api_url", "http://127.0.0.1:" + server.getAddress().getPort());
            // The one-element array lets the listener lambda pass its result out to the test
            // thread.
            JSONArray[] answer = new JSONArray[1];
            new ApiClient().sendJsonArrayRequest("/MobileiMHC/ListJCBMHC",
                    (Response.Listener<JSONArray>) response -> answer[0] = response, null, new JSONObject(), false);
            StandInTestBase.waitFor("the answer", () -> answer[0] != null);
            // The literal null reply reaches the listener as an empty array rather than as an
            // error.
            assertEquals(0, answer[0].length());
        } finally {
            AppSession.getRequestQueue().stop();
            AppSession.setRequestQueue(null);
            server.stop(0);
        }
    }

    @Test
    public void anInterruptedSyncRequestAnswersNullAndKeepsTheInterrupt() {
        AppSession.setRequestQueue(null);
        AppSession.recordActivity(Robolectric.buildActivity(Activity.class).setup().get(), false);
        PreferencesStore.putString("last_selected_api_url", "http://127.0.0.1:9");
        try {
            // The thread is interrupted before the call. The synchronous send then returns null
            // and leaves the interrupt flag set. Thread.interrupted() both checks the flag and
            // clears it, so it does not carry over into later tests.
            Thread.currentThread().interrupt();
            assertNull(new ApiClient().sendJsonRequestSync("/MobileiMHC/InsertJCBItemConcerns", new JSONObject()));
            assertTrue(Thread.interrupted());
        } finally {
            AppSession.getRequestQueue().stop();
            AppSession.setRequestQueue(null);
        }
    }

    @Test
    public void anObjectOrNullReplyIsAParseError() {
        Exposed request = new Exposed(new JSONObject());
        // A JSON object body, or the text null, fails here with a ParseError, because this parser
        // accepts only an array.
        Response<JSONArray> reply = request.parse("{\"Name\":\"a\"}");
        assertFalse(reply.isSuccess());
        assertTrue(reply.error instanceof ParseError);
        assertFalse(request.parse("null").isSuccess());
    }
}
