/*
 * Gson target for the reply to a mosaic deletion, with the same code, msg and success shape; only
 * success is exposed.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class DeleteMosaicRespModel implements Serializable {

    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String message;

    @SerializedName("success")
    private int success;

    public final int getSuccess() {
        return success;
    }
}
