/*
 * Three constants; UPLOAD_TILE_API_NONE is declared first and has ordinal 0.
 */
package app.codes;

public enum UploadTileApi {

    UPLOAD_TILE_API_NONE,
    UPLOAD_TILE_API_NEW_TILE,
    UPLOAD_TILE_API_UPDATE_TILE
}
