/*
 * Four stateless constants ordered as declared, from ordinal 0 to 3.
 */
package app.codes;

public enum MyTileApi {

    MY_TILE_API_ENUM_GET_TILES,
    MY_TILE_API_ENUM_UPDATE_TILES,
    MY_TILE_API_ENUM_DELETE_TILES,
    MY_TILE_API_ENUM_GET_MOSAIC_LIST
}
