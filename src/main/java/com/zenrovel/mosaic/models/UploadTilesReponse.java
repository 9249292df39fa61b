/*
 * Gson model for the reply to a tile upload: status fields, a validation code and the new upload
 * id. Only the message and success have getters.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class UploadTilesReponse implements Serializable {

    @SerializedName("success")
    private int success;

    @SerializedName("msg")
    private String message;

    @SerializedName("code")
    private int code;

    @SerializedName("val_code")
    private String validationCode;

    /**
     * The id is read as a String, so both a JSON string and a JSON number are accepted.
     */
    @SerializedName("id")
    private String uploadId;

    public UploadTilesReponse() {


    }

    public String getMessage() {
        return message;
    }

    public int getSuccess() {
        return success;
    }
}
