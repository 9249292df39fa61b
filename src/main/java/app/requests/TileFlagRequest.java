/*
 * Holds the report of a flagged tile: which tile, which user, the flag, a free comment and a type,
 * each with a getter and a setter and no checks. The two ids are ints that read 0 until set; the
 * three texts stay null.
 */
package app.requests;

/** Body of POST /api/tiles/reportFlagTile. */
public final class TileFlagRequest {

    private int tileId;
    /**
     * An int here, while ReactivationRequest carries its user id as a String.
     */
    private int userId;
    private String flag;
    private String comment;
    private String type;

    public int getTileId() {
        return tileId;
    }

    public void setTileId(int tileId) {
        this.tileId = tileId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
