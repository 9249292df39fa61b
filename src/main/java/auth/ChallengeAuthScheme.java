package auth;

import ch.boye.httpclientandroidlib.Consts;
import ch.boye.httpclientandroidlib.HeaderElement;
import ch.boye.httpclientandroidlib.HttpRequest;
import ch.boye.httpclientandroidlib.auth.MalformedChallengeException;
import ch.boye.httpclientandroidlib.message.BasicHeaderValueParser;
import ch.boye.httpclientandroidlib.message.ParserCursor;
import ch.boye.httpclientandroidlib.util.CharArrayBuffer;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class ChallengeAuthScheme extends AuthScheme {

    private final Map<String, String> params = new HashMap<String, String>();
    private final Charset charset;

    public ChallengeAuthScheme(final Charset charset) {
        super();
        // A null charset is replaced by Consts.ASCII, so the field is never left null by this
        // constructor.
        this.charset = charset != null ? charset : Consts.ASCII;
    }

    @Override
    public String getRealm() {
        return getParameter("realm");
    }

    // Parses the challenge parameters from beginIndex up to the end of the buffer.
    @Override
    protected void processChallenge(
            final CharArrayBuffer buffer, final int beginIndex, final int endIndex) throws MalformedChallengeException {
        // Only beginIndex bounds the parse; the parsed range always ends at buffer.length().
        HeaderElement[] elements = BasicHeaderValueParser.INSTANCE.parseElements(buffer,
                new ParserCursor(beginIndex, buffer.length()));
        // An empty challenge throws before clear(), so parameters from an earlier challenge are
        // kept.
        if (elements.length == 0) {
            throw new MalformedChallengeException("Authentication challenge is empty");
        }
        this.params.clear();
        // For duplicate parameter names, the later element overwrites the earlier one.
        for (HeaderElement element : elements) {
            this.params.put(element.getName().toLowerCase(Locale.ENGLISH), element.getValue());
        }
    }

    // A charset set on the request takes precedence over the scheme's default charset.
    String getCredentialCharset(final HttpRequest request) {
        // A non-String value under this key throws ClassCastException.
        String charset = (String) request.getParams().getParameter("http.auth.credential-charset");
        return charset != null ? charset : getCharset().name();
    }

    public Charset getCharset() {
        return charset;
    }

    public String getParameter(final String name) {
        // A null name returns null instead of throwing.
        if (name == null) {
            return null;
        }
        // Locale.ENGLISH keeps lowercasing independent of the device's default locale.
        return this.params.get(name.toLowerCase(Locale.ENGLISH));
    }

    protected Map getParams() {
        return params;
    }
}
