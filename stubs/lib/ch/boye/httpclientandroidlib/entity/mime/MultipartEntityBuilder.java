// Stand-in for the repackaged Apache HttpClient (ch.boye.httpclientandroidlib, not served): hands its work to Apache HttpClient 4.5.
package ch.boye.httpclientandroidlib.entity.mime;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.mime.content.ContentBody;

public class MultipartEntityBuilder {
    private final org.apache.http.entity.mime.MultipartEntityBuilder apache =
            org.apache.http.entity.mime.MultipartEntityBuilder.create();

    public static MultipartEntityBuilder create() {
        return new MultipartEntityBuilder();
    }

    public MultipartEntityBuilder addPart(String name, ContentBody body) {
        // A null body throws NullPointerException here, where the library throws
        // IllegalArgumentException.
        apache.addPart(name, body.apache);
        return this;
    }

    public HttpEntity build() {
        return new HttpEntity(apache.build());
    }
}
