/*
 * Maps a tile id and its thumb, medium and large image paths from JSON. Every field carries
 * @Expose, so a Gson instance that skips unexposed fields still fills them. tileId is a boxed
 * Integer, so a missing key leaves it null rather than 0.
 */
package com.zenrovel.mosaic.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class MosaicDetailsNewModel {
    @Expose
    @SerializedName("tile_thumb_path")
    private String tileThumbPath;
    @Expose
    @SerializedName("tile_medium_path")
    private String tileMediumPath;
    @Expose
    @SerializedName("tile_largeImage_path")
    private String tileLargeImagePath;
    @Expose
    @SerializedName("tile_id")
    private Integer tileId;
    public MosaicDetailsNewModel(){}
}
