/*
 * Mutable bean whose two int ids make up the request body; both stay 0 until their setters are
 * called.
 */
package requests;

/** Body of POST /api/mosaic/addatiletomosaic. */
public final class TileAddRequest {

    private int mosaicId;
    private int tileId;

    public int getMosaicId() {
        return mosaicId;
    }

    public void setMosaicId(int mosaicId) {
        this.mosaicId = mosaicId;
    }

    public int getTileId() {
        return tileId;
    }

    public void setTileId(int tileId) {
        this.tileId = tileId;
    }
}
