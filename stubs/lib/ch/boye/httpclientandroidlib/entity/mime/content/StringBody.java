// Stand-in for the repackaged Apache HttpClient (ch.boye.httpclientandroidlib, not served): hands its work to Apache HttpClient 4.5.
package ch.boye.httpclientandroidlib.entity.mime.content;

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;

public class StringBody extends ContentBody {
    public StringBody(String text) {
        super(new org.apache.http.entity.mime.content.StringBody(text, ContentType.create("text/plain", Consts.ASCII)));
    }
}
