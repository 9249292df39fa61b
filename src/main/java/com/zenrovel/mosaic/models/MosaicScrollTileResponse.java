/*
 * Holds one batch of MosaicTileModel tiles from a reply parsed by Gson, together with a success
 * flag and the integer from nxt_call.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class MosaicScrollTileResponse implements Serializable {
    @SerializedName("success")
    private int success;

    @SerializedName("nxt_call")
    private int nextCall;

    @SerializedName("tiles")
    private List<MosaicTileModel> tiles;

    /**
     * Returns null, not an empty list, when the reply has no tiles key.
     */
    public final List<MosaicTileModel> getTiles() {
        return this.tiles;
    }

    public final int getNextCall() {
        return this.nextCall;
    }

    public final int getSuccess() {
        return this.success;
    }
}
