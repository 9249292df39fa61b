/*
 * Ten constants with no fields or methods; their ordinals follow declaration order.
 */
package app.codes;

public enum ApiAction {

    /**
     * This constant is declared first, so its ordinal is 0.
     */
    API_ENUM_NONE,
    API_ENUM_GET_USER_PROFILE,
    API_ENUM_GET_TILE_LIST,
    API_ENUM_UPDATE_TILE_LIST,
    API_ENUM_GET_TILE_DETAILS,
    API_ENUM_GET_MOSAIC_LIST,
    API_ENUM_CHECK_USER_APPRECIATION,
    API_ENUM_USER_APPRECIATION,
    API_ENUM_SHOW_HIDE_FEED,
    API_ENUM_UPDATE_MOSAIC_LIST
}
