/*
 * Holds only the token; it has a setter and no getter.
 */
package requests;

/** Body of POST /api/user/updatedevicetoken. */
public final class TokenRequest {

    private String token;

    public void setToken(String token) {
        this.token = token;
    }
}
