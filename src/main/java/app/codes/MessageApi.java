/*
 * Three constants with no fields; their ordinals run 0 to 2 as declared.
 */
package app.codes;

public enum MessageApi {

    API_GET_MESSAGE_HISTORY,
    API_SEND_MESSAGE_TO_USER,
    API_DELETE_MESSAGE
}
