/*
 * Serializable Gson holder for one mosaic tile's id and its large and thumbnail image paths; it
 * declares no accessors.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class HomeMosaicModel implements Serializable {

    @SerializedName("tile_largeImage_path")
    private String largeImagePath;

    @SerializedName("tile_id")
    private int tileId;

    @SerializedName("tile_thumb_path")
    private String thumbPath;
}
