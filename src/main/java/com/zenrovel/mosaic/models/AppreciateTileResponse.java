/*
 * Gson target for the reply to a tile appreciation request, with the same shape as the mosaic
 * reply: message and success are readable, while code, id and val_code stay private.
 */
package com.zenrovel.mosaic.models;

import com.google.gson.annotations.SerializedName;

public final class AppreciateTileResponse {

    @SerializedName("code")
    private int code;

    @SerializedName("id")
    private String responseId;

    @SerializedName("val_code")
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
