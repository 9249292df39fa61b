/*
 * Holds a reply parsed by Gson that carries a success flag, code, message and dup_code value, plus
 * a tile id and thumb, medium and large image paths. Callers read success, code and the duplicate
 * code through getters.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class MutipartImageUploadModel implements Serializable
{
    /**
     * Overwrites the parsed value, so getSuccess returns whatever was set last.
     */
    public final void setSuccess(int i)
    {
        this.success = i;
    }

    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String msg;

    @SerializedName("success")
    private int success;

    /**
     * Read through getDuplicateCode; a missing key leaves 0.
     */
    @SerializedName("dup_code")
    private int duplicateCode;

    @SerializedName("tile_thumb_path")
    private String tileThumbPath;

    @SerializedName("tile_medium_path")
    private String tileMediumPath;

    @SerializedName("tile_largeImage_path")
    private String tileLargeImagePath;

    @SerializedName("tile_id")
    private int tileId;

    public final int getCode()
    {
        return this.code;
    }

    public final int getDuplicateCode() { return duplicateCode; }

    @SuppressWarnings("WeakerAccess")
    public final int getSuccess()
    {
        return this.success;
    }
}
