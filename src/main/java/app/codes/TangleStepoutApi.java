/*
 * Five stateless constants whose ordinals follow declaration order, so inserting one shifts those
 * after it.
 */
package app.codes;

public enum TangleStepoutApi {

    TANGLE_STEPOUT_API_GET_TANGLE_STEPOUT_LIST,
    TANGLE_STEPOUT_API_GET_TANGLE_STEPOUT_LIST_UPDATE,
    TANGLE_STEPOUT_API_GET_TANGLE_STEPOUT_DETAILS,
    TANGLE_STEPOUT_API_SEARCH,
    TANGLE_STEPOUT_API_SEARCH_UPDATE
}
