/*
 * Four stateless constants; inserting one shifts the ordinals of those after it.
 */
package app.codes;

public enum HomeApi {

    HOME_API_TILE_DATA,
    HOME_API_FLAG,
    HOME_API_APPRECIATION_TILE,
    HOME_API_APPRECIATION_MOSAIC
}
