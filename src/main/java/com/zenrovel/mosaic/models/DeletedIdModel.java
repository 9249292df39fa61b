/*
 * Gson fills the three id lists from the JSON keys named in the annotations; a key missing from
 * the reply leaves its list null, and each getter returns the stored list itself, so callers must
 * check for null.
 */
package com.zenrovel.mosaic.models;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/** Ids deleted on the server since the last home update, as strings. */
public final class DeletedIdModel {

    @SerializedName("tileIds")
    private List<String> tileIds;

    @SerializedName("mosaicIds")
    private List<String> mosaicIds;

    @SerializedName("homeTileIds")
    private List<String> homeTileIds;

    public List<String> getTileIds() {
        return tileIds;
    }

    public List<String> getMosaicIds() {
        return mosaicIds;
    }

    public List<String> getHomeTileIds() {
        return homeTileIds;
    }
}
