/*
 * Three plain constants; valueOf needs the exact declared name, case included.
 */
package app.codes;

public enum MosaicApi {

    BWMOSAIC_API_GETMOSAICTILESCROLL,
    BWMOSAIC_API_EDIT_CREATE,
    API_ENUM_GET_MOSAIC_DETAIL_OBJECT
}
