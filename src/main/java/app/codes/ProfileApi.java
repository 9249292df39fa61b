/*
 * Three plain constants; reordering them changes their ordinal() and compareTo results.
 */
package app.codes;

public enum ProfileApi {

    PROFILE_GET_DETAILS,
    PROFILE_UPDATE_DETAILS,
    PROFILE_CHANGE_PSWD
}
