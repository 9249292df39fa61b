/*
 * Wraps one page of an artist's tiles from the server: the tile list plus the paging and status
 * values nxt_call, total_count and success. Gson fills it in, and it can be passed around as
 * Serializable.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class ArtistTileParentModel implements Serializable {

    /**
     * Declared as an ArrayList, but getTiles exposes it as a raw List; it is null when the tiles
     * key is absent, since the field has no initializer.
     */
    @SerializedName("tiles")
    private ArrayList<ArtistTileModel> tiles;

    @SerializedName("nxt_call")
    private int nextCall;

    @SerializedName("msg")
    private String message;

    @SerializedName("success")
    private int success;

    @SerializedName("code")
    private int code;

    @SerializedName("total_count")
    private int totalCount;

    /**
     * Parsed as an int here, not as a String.
     */
    @SerializedName("val_code")
    private int valCode;

    public List getTiles() {
        return this.tiles;
    }

    public int getNextCall() {
        return this.nextCall;
    }

    public int getSuccess() {
        return this.success;
    }

    /**
     * Returned as the server sent it; it is not computed from tiles.
     */
    public int getTotalCount() {
        return this.totalCount;
    }
}
