// Stand-in for the repackaged Apache HttpClient (ch.boye.httpclientandroidlib, not served): hands its work to Apache HttpClient 4.5.
package ch.boye.httpclientandroidlib.entity.mime.content;

public abstract class ContentBody {
    public final org.apache.http.entity.mime.content.ContentBody apache;

    ContentBody(org.apache.http.entity.mime.content.ContentBody apache) {
        this.apache = apache;
    }
}
