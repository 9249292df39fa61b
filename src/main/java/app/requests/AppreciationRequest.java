/*
 * Three setter-only fields; both ids are boxed Integers, so an id left unset stays null rather
 * than 0.
 */
package app.requests;

/** Body of POST /api/user/userAppreciation: the artist's user id in id or tileId, message "Y" or "N". */
public final class AppreciationRequest {

    private Integer id;
    private Integer tileId;
    private String message;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTileId(Integer tileId) {
        this.tileId = tileId;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
