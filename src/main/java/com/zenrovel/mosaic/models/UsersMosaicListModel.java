/*
 * One entry of a user's mosaic list, pairing the mosaic_name key with the id key. A missing id
 * reads as 0.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class UsersMosaicListModel implements Serializable {

    @SerializedName("mosaic_name")
    private String mosaicName;

    public int getMosaicId() {
        return mosaicId;
    }

    public String getMosaicName() {
        return mosaicName;
    }

    @SerializedName("id")
    private int mosaicId;

}
