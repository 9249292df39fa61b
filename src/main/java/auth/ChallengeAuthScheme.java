package auth;

import ch.boye.httpclientandroidlib.auth.MalformedChallengeException;

import d2.d_2;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import u0.b_2;
import u0.e_2;
import u0.o_2;

import z1.f_2;
import z1.u_2;

public abstract class ChallengeAuthScheme extends AuthScheme {

    private final Map<String, String> params = new HashMap<String, String>();
    private final Charset charset;

    public ChallengeAuthScheme(final Charset charset) {
        super();
        // A null charset is replaced by b_2.b, so the field is never left null by this
        // constructor.
        this.charset = charset != null ? charset : b_2.b;
    }

    @Override
    public String getRealm() {
        return getParameter("realm");
    }

    // Parses the challenge parameters from beginIndex up to the end of the buffer.
    @Override
    protected void processChallenge(
            final d_2 buffer, final int beginIndex, final int endIndex) throws MalformedChallengeException {
        // Only beginIndex bounds the parse; the parsed range always ends at buffer.o().
        e_2[] elements = f_2.b.a(buffer,
                new u_2(beginIndex, buffer.o()));
        // An empty challenge throws before clear(), so parameters from an earlier challenge are
        // kept.
        if (elements.length == 0) {
            throw new MalformedChallengeException("Authentication challenge is empty");
        }
        this.params.clear();
        // For duplicate parameter names, the later element overwrites the earlier one.
        for (e_2 element : elements) {
            this.params.put(element.getName(), element.getValue());
        }
    }

    // A charset set on the request takes precedence over the scheme's default charset.
    String getCredentialCharset(final o_2 request) {
        // A non-String value under this key throws ClassCastException.
        String charset = (String) request.k().g("http.auth.credential-charset");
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
