/*
 * Six stateless constants; values() yields them from ARTIST through CREATE_EDIT_MOSAIC.
 */
package app.codes;

public enum NavSection {

    ARTIST,
    FEEDS,
    MESSAGES,
    MOSAIC,
    MY_TILES,
    CREATE_EDIT_MOSAIC
}
