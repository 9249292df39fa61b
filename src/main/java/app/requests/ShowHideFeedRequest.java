/*
 * Holds the single int id for a show/hide feed request body; it reads 0 until setId is called.
 */
package app.requests;

/** Body of POST /api/user/showhidefeed. */
public final class ShowHideFeedRequest {

    private int id;

    public void setId(int id) {
        this.id = id;
    }
}
