/*
 * A Volley request that sends an optional JSON object as its body and parses the reply bytes as a
 * JSONArray. The array goes to the listener, and a ParseError goes to the error listener.
 */
package com.talnenex.imhc_android.jcb.support.response;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Posts a JSONObject body and parses the reply as a JSONArray.
 */
public class ArrayResponseRequest extends JsonRequest<JSONArray> {

    public ArrayResponseRequest(int method, String url, JSONObject body,
                                Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // A null body sends no body at all, not the text of an empty object.
        super(method, url, body == null ? null : body.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header of the reply and falls back to
            // PROTOCOL_CHARSET when the header names none.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A reply that is valid JSON but an object instead of an array also ends here, because
            // the JSONArray constructor throws JSONException for it.
            return Response.error(new ParseError(e));
        }
    }
}
