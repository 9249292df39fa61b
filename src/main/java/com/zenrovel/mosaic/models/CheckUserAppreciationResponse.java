/*
 * Gson target for the reply to an appreciation check, exposing whether the item is appreciated
 * along with the message and the success flag.
 */
package com.zenrovel.mosaic.models;

import com.google.gson.annotations.SerializedName;

public final class CheckUserAppreciationResponse {

    /**
     * Parsed as a String, not a boolean, so callers compare its text; this class does not
     * interpret it.
     */
    @SerializedName("appreciated")
    private String appreciated;

    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String message;

    @SerializedName("success")
    private int success;

    public final String getAppreciated() {
        return this.appreciated;
    }

    public final String getMessage() {
        return this.message;
    }

    public final int getSuccess() {
        return this.success;
    }
}
