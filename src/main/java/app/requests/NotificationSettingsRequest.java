/*
 * Holds four notification flags as strings, each null until set. There are setters but no getters,
 * and no setter checks what it is given.
 */
package app.requests;

/** Body of PUT /api/user/usernotificationsettings: each flag "1" or "0". */
public final class NotificationSettingsRequest {

    private String appreciation;
    private String comment;
    private String message;
    private String artwork;

    public void setAppreciation(String appreciation) {
        this.appreciation = appreciation;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setArtwork(String artwork) {
        this.artwork = artwork;
    }
}
