/*
 * Holds a reply parsed by Gson that carries an integer success flag, a message and an id; callers
 * read the success flag through getSuccess.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class MosaicCreateEditResponseModel implements Serializable
{
    @SerializedName("success")
    private int success;

    @SerializedName("msg")
    private String msg;

    @SerializedName("id")
    private int id;

    @SuppressWarnings("WeakerAccess")
    public final int getSuccess()
    {
        return this.success;
    }
}
