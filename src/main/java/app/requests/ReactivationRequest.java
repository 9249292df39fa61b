/*
 * Holds the user id for a reactivation request body; the class offers only a setter, and the id
 * stays null until it is set.
 */
package app.requests;

/** Body of PUT /api/user/reactivation. */
public final class ReactivationRequest {

    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
