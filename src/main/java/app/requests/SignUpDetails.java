/*
 * A plain holder of a user's profile details, with a getter and a setter per field and no checks,
 * so each value is stored exactly as given. Implementing Serializable lets it go into an Intent or
 * Bundle extra. Every member is a String or an int, which keeps the whole object serializable.
 */
package app.requests;

import java.io.Serializable;

/** Body of /api/user/updateProfileDetails; also handed to SignUpActivity as "signup_details". */
public final class SignUpDetails implements Serializable {

    private String firstName;
    private String year;
    private String language;
    private String image;
    private String type;
    /**
     * An int, so a details object whose id was never set reads 0 rather than null.
     */
    private int profileId;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }
}
