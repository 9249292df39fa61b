/*
 * Holds a comments reply parsed by Gson: the code, success, message and validation code are plain
 * strings, and the entries arrive as a list of MosaicComment.
 */
package com.zenrovel.mosaic.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class MosaicCommentsGetResponse
{

    @SerializedName("code")
    private String code;

    @SerializedName("success")
    private String success;

    @SerializedName("msg")
    private String msg;

    @SerializedName("val_code")
    private String valCode;

    @SerializedName("comments")
    private ArrayList<MosaicComment> comments;

    public ArrayList<MosaicComment> getComments()
    {
        return this.comments;
    }

    public String getMsg()
    {
        return this.msg;
    }

    public String getSuccess()
    {
        return this.success;
    }

    /**
     * Gson calls this no-argument constructor before it fills the fields, so a reply with no
     * "comments" key leaves an empty list rather than null.
     */
    public MosaicCommentsGetResponse()
    {
        this.comments = new ArrayList<MosaicComment>();
    }
}
