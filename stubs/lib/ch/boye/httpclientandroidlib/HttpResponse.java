// Stand-in for the repackaged Apache HttpClient (ch.boye.httpclientandroidlib, not served): hands its work to Apache HttpClient 4.5.
package ch.boye.httpclientandroidlib;

public class HttpResponse {
    private final org.apache.http.HttpResponse apache;

    public HttpResponse(org.apache.http.HttpResponse apache) {
        this.apache = apache;
    }

    public StatusLine getStatusLine() {
        return new StatusLine(apache.getStatusLine());
    }

    public HttpEntity getEntity() {
        return apache.getEntity() == null ? null : new HttpEntity(apache.getEntity());
    }

    @Override
    public String toString() {
        return apache.toString();
    }
}
