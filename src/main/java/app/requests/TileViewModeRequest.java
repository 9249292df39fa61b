/*
 * Pairs a tile id with the view mode to apply to it. The setters store whatever they get, so
 * nothing here limits viewMode to the two codes, and tileId reads 0 until set.
 */
package app.requests;

/** Body of PUT /api/tiles/tileviewmode: viewMode "PV" or "PB". */
public final class TileViewModeRequest {

    private int tileId;
    private String viewMode;

    public int getTileId() {
        return tileId;
    }

    public void setTileId(int tileId) {
        this.tileId = tileId;
    }

    public String getViewMode() {
        return viewMode;
    }

    public void setViewMode(String viewMode) {
        this.viewMode = viewMode;
    }
}
