/*
 * Gson target for the reply after adding a mosaic comment, with the same shape as the tile comment
 * reply: the new id, message and success can be read, while code, session_key and val_code cannot.
 */
package com.zenrovel.mosaic.models;

import com.google.gson.annotations.SerializedName;

public final class MosaicCommentAddResponse {
    @SerializedName("code")
    private int code;

    /**
     * The id key holds the new comment's id; it stays 0 when the key is absent.
     */
    @SerializedName("id")
    private int commentId;

    @SerializedName("session_key")
    private String sessionKey;

    @SerializedName("val_code")
    private String valCode;

    @SerializedName("msg")
    private String message;

    @SerializedName("success")
    private int success;

    public final int getCommentId() {
        return this.commentId;
    }

    public final String getMessage() {
        return this.message;
    }

    public final int getSuccess() {
        return this.success;
    }
}
