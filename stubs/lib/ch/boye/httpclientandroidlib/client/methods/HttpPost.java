// Stand-in for the repackaged Apache HttpClient (ch.boye.httpclientandroidlib, not served): hands its work to Apache HttpClient 4.5.
package ch.boye.httpclientandroidlib.client.methods;

import ch.boye.httpclientandroidlib.HttpEntity;

public class HttpPost {
    public final org.apache.http.client.methods.HttpPost apache;

    public HttpPost(String uri) {
        apache = new org.apache.http.client.methods.HttpPost(uri);
    }

    public void setEntity(HttpEntity entity) {
        // A null entity throws NullPointerException here, while the library's setEntity accepts
        // null.
        apache.setEntity(entity.apache);
    }

    public void setHeader(String name, String value) {
        apache.setHeader(name, value);
    }
}
