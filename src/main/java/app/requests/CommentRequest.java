/*
 * Carries one comment with its author and target ids. userId is a primitive int and reads 0 when
 * unset, while tileId and mosaicId are boxed and stay null, so the unused target can remain empty.
 * setComment stores its text as given, so any encoding happens before the call.
 */
package app.requests;

/** Body of POST /api/tiles/addComment (tileId) and /api/mosaic/addComment (mosaicId); comment is URL-encoded. */
public final class CommentRequest {

    private int userId;
    private Integer tileId;
    private Integer mosaicId;
    private String mosaicName;
    private String comment;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public Integer getTileId() {
        return tileId;
    }

    public void setTileId(Integer tileId) {
        this.tileId = tileId;
    }

    public Integer getMosaicId() {
        return mosaicId;
    }

    public void setMosaicId(Integer mosaicId) {
        this.mosaicId = mosaicId;
    }

    public String getMosaicName() {
        return mosaicName;
    }

    public void setMosaicName(String mosaicName) {
        this.mosaicName = mosaicName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
