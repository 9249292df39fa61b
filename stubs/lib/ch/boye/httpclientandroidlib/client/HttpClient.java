// Stand-in for the repackaged Apache HttpClient (ch.boye.httpclientandroidlib, not served): hands its work to Apache HttpClient 4.5.
package ch.boye.httpclientandroidlib.client;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.protocol.BasicHttpContext;

import java.io.IOException;

/**
 * Only HttpPost requests run here; the library's interface takes any HttpUriRequest.
 */
public interface HttpClient {
    HttpResponse execute(HttpPost request) throws IOException, ClientProtocolException;

    HttpResponse execute(HttpPost request, BasicHttpContext context) throws IOException, ClientProtocolException;
}
