/*
 * Carries the sign-up form's values, all as strings, the password and the newsletter choice
 * included. Every field is null until its setter runs. Only setters are exposed, so nothing in the
 * class reads a value back, and none of them checks, trims or copies what it receives.
 */
package app.models;

/** Body of POST /api/user/userRegistration. */
public final class UserRegistrationRequest {

    private String firstName;
    private String lastName;
    private String mosaicName;
    private String password;
    private String userName;
    private String email;
    /**
     * A string rather than a boolean, so the caller decides how the choice is written.
     */
    private String newsletterSubscribe;
    private String deviceRegId;
    private String deviceType;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMosaicName(String mosaicName) {
        this.mosaicName = mosaicName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNewsletterSubscribe(String newsletterSubscribe) {
        this.newsletterSubscribe = newsletterSubscribe;
    }

    public void setDeviceRegId(String deviceRegId) {
        this.deviceRegId = deviceRegId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
