/*
 * Immutable holder of a billing response code and its text; getMessage is the only public read, so
 * callers see the code only inside the combined string.
 */
package com.zenrovel.mosaic.inappbilling;

/**
 * The outcome of a billing operation: a response code and its description.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /** The description with the response code, e.g. "Item unavailable (response: 4)". */
    public String getMessage() {
        return message + " (response: " + response + ")";
    }
}
