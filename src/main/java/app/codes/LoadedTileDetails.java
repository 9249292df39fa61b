/*
 * Four constants; values() returns them in declaration order, HOME first.
 */
package app.codes;

public enum LoadedTileDetails {

    LOADED_TILE_DETAILS_HOME,
    LOADED_TILE_DETAILS_WATERFALL,
    LOADED_TILE_DETAILS_MOSAIC,
    LOADED_TILE_DETAILS_ARTIST
}
