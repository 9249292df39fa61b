/*
 * Wraps a profile reply parsed by Gson: a success flag, a message and one ProfileResponseModel
 * with the user's details.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class ProfileResponse implements Serializable
{
    @SerializedName("user_details")
    private ProfileResponseModel userDetails;

    @SerializedName("success")
    private int success;

    @SerializedName("msg")
    private String msg;

    public final String getMsg()
    {
        return this.msg;
    }

    public final ProfileResponseModel getUserDetails()
    {
        return this.userDetails;
    }

    public final int getSuccess()
    {
        return this.success;
    }

    /**
     * Gson runs this constructor before it fills the fields, so a reply without user_details still
     * yields a blank model instead of null.
     */
    public ProfileResponse()
    {
        this.userDetails = new ProfileResponseModel();
    }
}
