// Stand-in for the repackaged Apache HttpClient (ch.boye.httpclientandroidlib, not served): hands its work to Apache HttpClient 4.5.
package ch.boye.httpclientandroidlib;

import java.io.IOException;
import java.io.InputStream;

public class HttpEntity {
    public final org.apache.http.HttpEntity apache;

    public HttpEntity(org.apache.http.HttpEntity apache) {
        this.apache = apache;
    }

    public InputStream getContent() throws IOException {
        return apache.getContent();
    }
}
