package app.network;

import com.zenrovel.mosaic.utilities.AppLog;

import java.io.IOException;
import java.io.InputStream;

import t1.j_2;

import u0.q_2;
import u0.y_2;

import util.collect.k_2;

public final class RequestSender {
    private RequestSender() {
    }

    /**
     * One client, created once and shared by every call to postJson.
     */
    private static final x0.g_2 client = new j_2();

    public static final RequestSender instance = new RequestSender();

    /**
     * Only status 200 yields the response body; any other status, and any IOException, ends in
     * null, so every caller must handle null.
     */
    public static final InputStream postJson(String url, String json, String sessionKey) {
        k_2.e(url, "url");
        k_2.e(json, "json");
        try {
            // Log the target and the JSON payload being sent
            AppLog.INSTANCE.warn("CommonHttpRequest", "url " + url + " jon " + json);

            // Build the request with the JSON body and headers
            a1.i_2 request = new a1.i_2(url);
            request.f(new o1.g_2(json));
            request.t("SessionKey", sessionKey);
            request.t("Authorization", "YOUR_AUTHORIZATION_TOKEN");
            request.t("Accept", "application/json");
            request.t("Content-type", "application/json");

            // Execute the HTTP request
            q_2 response = client.c(request);
            y_2 statusLine = response.w();
            // A 201 or 204 is treated as failure here, the same as an error status.
            if (statusLine.d() == 200) {
                return response.d().n();
            }
            AppLog.INSTANCE.verbose("CommonHttpRequest", "Server responded with status code: " + statusLine.d());
        } catch (IOException e) {
            AppLog.INSTANCE.error("[PUT REQUEST]", "Network exception" + e);
            AppLog.logException("CommonHttpRequest", e);
        }
        return null;
    }
}
