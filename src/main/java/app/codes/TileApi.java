/*
 * Five plain constants; valueOf throws IllegalArgumentException for any unlisted name.
 */
package app.codes;

public enum TileApi {

    T3_API_TILE_DATA,
    T3_API_TILE_DATA_SEARCH,
    T3_API_FLAG,
    T3_API_APPRECIATION_TILE,
    T3_API_APPRECIATION_MOSAIC
}
