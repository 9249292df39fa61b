// Stand-in for the repackaged Apache HttpClient (ch.boye.httpclientandroidlib, not served): hands its work to Apache HttpClient 4.5.
package ch.boye.httpclientandroidlib.entity.mime.content;

import java.io.File;

public class FileBody extends ContentBody {
    public FileBody(File file) {
        super(new org.apache.http.entity.mime.content.FileBody(file));
    }
}
