/*
 * Gson model for a user's mosaics. Note that the "mosaic_name" key holds the whole list of
 * UsersMosaicListModel entries, not a single name.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class UsersMosaicModel implements Serializable {

    @SerializedName("success")
    private int success;

    @SerializedName("mosaic_name")
    private List<UsersMosaicListModel> mosaics;

    @SerializedName("msg")
    private String message;

    @SerializedName("code")
    private int code;

    /**
     * Returns the stored list or null when the key was absent.
     */
    public List<UsersMosaicListModel> getMosaics() {
        return mosaics;
    }

    public int getSuccess() {
        return success;
    }
}
