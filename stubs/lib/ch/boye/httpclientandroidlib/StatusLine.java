// Stand-in for the repackaged Apache HttpClient (ch.boye.httpclientandroidlib, not served): hands its work to Apache HttpClient 4.5.
package ch.boye.httpclientandroidlib;

public class StatusLine {
    private final org.apache.http.StatusLine apache;

    public StatusLine(org.apache.http.StatusLine apache) {
        this.apache = apache;
    }

    public int getStatusCode() {
        return apache.getStatusCode();
    }

    public String getReasonPhrase() {
        return apache.getReasonPhrase();
    }
}
