/*
 * Gson target for a logout reply; only message and success can be read.
 */
package com.zenrovel.mosaic.models;

import com.google.gson.annotations.SerializedName;

public final class LogoutResponse {
    @SerializedName("code")
    private int code;

    /**
     * Parsed as an int here, while other responses read session_key as a String.
     */
    @SerializedName("session_key")
    private int sessionKey;

    @SerializedName("id")
    private String responseId;

    /**
     * The key is val_cod, not val_code, so a val_code value in the reply is not bound.
     */
    @SerializedName("val_cod")
    private String valCode;

    @SerializedName("msg")
    private String message;

    @SerializedName("success")
    private int success;

    public final String getMessage() {
        return this.message;
    }

    public final int getSuccess() {
        return this.success;
    }
}
