/*
 * Posts a JSON string to a URL with fixed headers and the caller's session key, using one shared
 * HttpClient, and hands back the response body stream only for status 200. A non-200 status or an
 * IOException is logged and ends in null, so callers must null-check the result.
 */
package app.network;

import com.zenrovel.mosaic.utilities.AppLog;

import java.io.IOException;
import java.io.InputStream;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.StatusLine;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;

import kotlin.jvm.internal.Intrinsics;

public final class RequestSender {
    private RequestSender() {
    }

    /**
     * One client instance is shared by every postJson call, so each call depends on earlier
     * response bodies having been released.
     */
    private static final HttpClient client = new DefaultHttpClient();

    public static final RequestSender instance = new RequestSender();

    public static final InputStream postJson(String url, String json, String sessionKey) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(json, "json");
        try {
            // Log the target and the JSON payload being sent
            AppLog.INSTANCE.warn("CommonHttpRequest", "url " + url + " jon " + json);

            // Build the request with the JSON body and headers
            HttpPost request = new HttpPost(url);
            // StringEntity carries the json text as the request body, and the Content-type header
            // below labels it as JSON.
            request.setEntity(new StringEntity(json));
            request.setHeader("SessionKey", sessionKey);
            request.setHeader("Authorization", "YOUR_AUTHORIZATION_TOKEN");
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");

            // Execute the HTTP request
            HttpResponse response = client.execute(request);
            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() == 200) {
                // The stream is returned open and unread, so the caller owns it and has to close
                // it.
                return response.getEntity().getContent();
            }
            AppLog.INSTANCE.verbose("CommonHttpRequest", "Server responded with status code: " + statusLine.getStatusCode());
            // Closing the body frees the shared client's connection for the next call.
            if (response.getEntity() != null) response.getEntity().getContent().close();
        } catch (IOException e) {
            // Failures are caught here, so no IOException reaches the caller and only a null
            // return signals them.
            AppLog.INSTANCE.error("[PUT REQUEST]", "Network exception" + e);
            AppLog.logException("CommonHttpRequest", e);
        }
        return null;
    }
}
