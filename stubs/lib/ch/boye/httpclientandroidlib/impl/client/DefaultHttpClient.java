// Stand-in for the repackaged Apache HttpClient (ch.boye.httpclientandroidlib, not served): hands its work to Apache HttpClient 4.5.
package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.protocol.BasicHttpContext;

import java.io.IOException;

/**
 * Only HttpPost requests can be executed here, whereas the library's client executes any
 * HttpUriRequest.
 */
@SuppressWarnings("deprecation")
public class DefaultHttpClient implements HttpClient {
    private final org.apache.http.impl.client.DefaultHttpClient apache = new org.apache.http.impl.client.DefaultHttpClient();

    @Override
    public HttpResponse execute(HttpPost request) throws IOException {
        return execute(request, new BasicHttpContext());
    }

    @Override
    public HttpResponse execute(HttpPost request, BasicHttpContext context) throws IOException {
        try {
            return new HttpResponse(apache.execute(request.apache, context.apache));
        } catch (org.apache.http.client.ClientProtocolException e) {
            throw new ClientProtocolException(e);
        }
    }
}
