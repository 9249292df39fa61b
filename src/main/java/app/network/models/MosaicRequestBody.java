/*
 * Holds one mosaic's name, description, view mode, id and tile selection, each passed through its
 * accessors unchanged. The tiles appear twice, as an int array and as tileIdsText. The two are set
 * independently, so keeping them in step is up to the caller.
 */
package app.network.models;

/** Body of POST /api/mosaic/createmosaic (create, and edit when mosaicId is set). */
public final class MosaicRequestBody {

    private String name;
    private String description;
    private String viewMode;
    private String mosaicId;
    private int[] tiles;
    private String tileIdsText;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getViewMode() {
        return viewMode;
    }

    public void setViewMode(String viewMode) {
        this.viewMode = viewMode;
    }

    public String getMosaicId() {
        return mosaicId;
    }

    public void setMosaicId(String mosaicId) {
        this.mosaicId = mosaicId;
    }

    public int[] getTiles() {
        return tiles;
    }

    public void setTiles(int[] tiles) {
        // The array is kept by reference, not copied, so later changes to the caller's array
        // change this body.
        this.tiles = tiles;
    }

    public String getTileIdsText() {
        return tileIdsText;
    }

    public void setTileIdsText(String tileIdsText) {
        this.tileIdsText = tileIdsText;
    }
}
