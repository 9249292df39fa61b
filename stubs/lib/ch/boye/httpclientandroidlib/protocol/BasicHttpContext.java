// Stand-in for the repackaged Apache HttpClient (ch.boye.httpclientandroidlib, not served): hands its work to Apache HttpClient 4.5.
package ch.boye.httpclientandroidlib.protocol;

public class BasicHttpContext {
    public final org.apache.http.protocol.BasicHttpContext apache = new org.apache.http.protocol.BasicHttpContext();
}
