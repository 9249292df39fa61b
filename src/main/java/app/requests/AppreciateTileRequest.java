/*
 * Holds two ids as primitive ints, so an id that is never set reads 0, never null.
 */
package app.requests;

/** Body of POST /api/tiles/appreciateTile and /api/mosaic/appreciateMosaic (tileId holds the mosaic id there). */
public final class AppreciateTileRequest {

    private int userId;
    private int tileId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getTileId() {
        return tileId;
    }

    public void setTileId(int tileId) {
        this.tileId = tileId;
    }
}
