/*
 * Gson target for a tile comments fetch, holding the list of CommentsTiles together with message
 * and status fields.
 */
package com.zenrovel.mosaic.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class CommentGetResponse {

    @SerializedName("code")
    private String code;

    @SerializedName("val_code")
    private String valCode;

    @SerializedName("msg")
    private String message;

    /**
     * Parsed as a String here, unlike the int success in most sibling responses.
     */
    @SerializedName("success")
    private String success;

    /**
     * Starts as an empty list, and because the class has a no-arg constructor Gson runs this
     * initializer. A reply without a comments key therefore yields an empty list, not null.
     */
    @SerializedName("comments")
    private ArrayList<CommentsTiles> comments = new ArrayList();

    public final ArrayList getComments() {
        return this.comments;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getSuccess() {
        return this.success;
    }
}
