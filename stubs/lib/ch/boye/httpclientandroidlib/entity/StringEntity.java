// Stand-in for the repackaged Apache HttpClient (ch.boye.httpclientandroidlib, not served): hands its work to Apache HttpClient 4.5.
package ch.boye.httpclientandroidlib.entity;

import ch.boye.httpclientandroidlib.HttpEntity;

import java.io.UnsupportedEncodingException;

public class StringEntity extends HttpEntity {
    public StringEntity(String text) throws UnsupportedEncodingException {
        super(new org.apache.http.entity.StringEntity(text));
    }
}
