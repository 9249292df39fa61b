/*
 * Three stateless constants; name() returns each identifier exactly as written here.
 */
package app.codes;

public enum SettingsApi {

    SETTINGS_SUBSCRIPTION_API,
    SETTINGS_DELETE_API,
    SETTINGS_IN_APP_GET_PRODUCT_LIST
}
