/*
 * Seven stateless constants in ordinal order, from API_ENUM_LOGOUT at 0.
 */
package app.codes;

public enum MainApi {

    API_ENUM_LOGOUT,
    API_ENUM_GET_PURCHASE_STATUS,
    API_ENUM_UPDATE_PURCHASE_STATUS,
    MAIN_LOGOUT,
    MAIN_USERNAME_HOT,
    API_ENUM_GET_IN_APP_PRODUCT_LIST,
    UPDATE_PUSH_BADGE_COUNT
}
