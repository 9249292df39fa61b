/*
 * Volley JSON request that adds fixed JSON and Authorization headers plus an optional SessionKey
 * header, and leaves the body, method and callbacks to JsonObjectRequest.
 */
package app.network;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.toolbox.JsonObjectRequest;

import kotlin.jvm.internal.Intrinsics;

public final class AuthJsonRequest extends JsonObjectRequest {
    /**
     * Can be null, in which case no SessionKey header is sent.
     */
    private String sessionKey;

    public AuthJsonRequest(String sessionKey, int method, String url, JSONObject jsonObject, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, jsonObject, listener, errorListener);
        this.sessionKey = sessionKey;
    }

    @Override
    public Map getHeaders() {
        // A new map is built on every call, so the headers always match the current sessionKey.
        HashMap map = new HashMap();
        // Set the desired headers here
        map.put("Accept", "application/json");
        map.put("Content-Type", "application/json; charset=utf-8");
        // Pass the Authorization
        map.put("Authorization", "YOUR_AUTHORIZATION_TOKEN");
        // Pass the SessionKey
        String str = this.sessionKey;
        // A null key leaves the SessionKey header out entirely.
        if (str != null) {
            Intrinsics.checkNotNull(str);
            map.put("SessionKey", str);
        }
        return map;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // Uses JsonObjectRequest's own retry policy, and the check throws if that policy is null.
        RetryPolicy retryPolicy = super.getRetryPolicy();
        Intrinsics.checkNotNullExpressionValue(retryPolicy, "getRetryPolicy(...)");
        return retryPolicy;
    }
}
