/*
 * Wraps a tile-details reply parsed by Gson: a code, a message and a success flag, plus two
 * TilesRespModel values read from separate keys.
 */
package com.zenrovel.mosaic.models;

import com.google.gson.annotations.SerializedName;

public final class TileDetailsModel {
    public final String getMsg() {
        return this.msg;
    }

    public final int getSuccess() {
        return this.success;
    }

    public final TilesRespModel getDralaVia() {
        return this.dralaVia;
    }

    public final TilesRespModel getTileDetails() {
        return this.tileDetails;
    }

    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String msg;

    @SerializedName("success")
    private int success;

    @SerializedName("tile_dtls")
    private TilesRespModel tileDetails;

    /**
     * "tile_det" is a different key from "tile_dtls"; getDralaVia returns this one, and either can
     * be null when its key is absent.
     */
    @SerializedName("tile_det")
    private TilesRespModel dralaVia;
}
