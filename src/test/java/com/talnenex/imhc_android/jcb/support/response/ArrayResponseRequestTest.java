package com.talnenex.imhc_android.jcb.support.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ArrayResponseRequestTest {

    private static class Exposed extends ArrayResponseRequest {
        Exposed(JSONObject body) {
            super(Request.Method.POST, "http://127.0.0.1/x", body, null, null);
        }

        Response<JSONArray> parse(String reply) {
            return parseNetworkResponse(new NetworkResponse(reply.getBytes(StandardCharsets.UTF_8)));
        }
    }

    @Test
    public void postsTheObjectAndParsesAnArrayReply() throws Exception {
        Exposed request = new Exposed(new JSONObject().put("centre_id", 7));
        assertEquals("{\"centre_id\":7}", new String(request.getBody(), StandardCharsets.UTF_8));
        assertEquals(Request.Method.POST, request.getMethod());

        Response<JSONArray> reply = request.parse("[{\"Name\":\"a\"},{\"Name\":\"b\"}]");
        assertTrue(reply.isSuccess());
        assertEquals("b", reply.result.getJSONObject(1).getString("Name"));
    }

    @Test
    public void anObjectOrNullReplyIsAParseError() {
        Exposed request = new Exposed(new JSONObject());
        Response<JSONArray> reply = request.parse("{\"Name\":\"a\"}");
        assertFalse(reply.isSuccess());
        assertTrue(reply.error instanceof ParseError);
        assertFalse(request.parse("null").isSuccess());
    }
}
