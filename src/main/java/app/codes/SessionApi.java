/*
 * Three constants with no state, compared by identity and ordered as declared.
 */
package app.codes;

public enum SessionApi {
    API_LOGIN,
    API_LOGOUT,
    API_REACTIVATE
}
