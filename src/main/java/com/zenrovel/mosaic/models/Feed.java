/*
 * Gson-filled tile entry with getters only; any key absent from the JSON stays null, and callers
 * that need id or tileIndex as numbers must parse the strings themselves.
 */
package com.zenrovel.mosaic.models;

import com.google.gson.annotations.SerializedName;

/** One tile of the getWaterfall reply (feeds and feedsAppr); id and tileIndex are numbers sent as strings. */
public final class Feed {

    @SerializedName("id")
    private String id;

    @SerializedName("tileIndex")
    private String tileIndex;

    @SerializedName("imageUrl")
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getTileIndex() {
        return tileIndex;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
