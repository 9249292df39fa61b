/*
 * Holds the login credentials and the device's push details, and all four start null. Only
 * username can be read back, while password, device type and token have setters alone.
 */
package app.requests;

/** Body of POST /api/user/UserLogin (deviceToken is the push registration id, deviceType "A"). */
public final class LoginRequest {

    private String username;
    private String password;
    private String deviceType;
    private String deviceToken;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
