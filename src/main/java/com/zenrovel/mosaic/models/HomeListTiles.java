/*
 * Gson target for one page of home tiles, holding the tiles, nxt_call and status fields. Setters
 * for tiles, message, success and val_code let code build or change a response locally.
 */
package com.zenrovel.mosaic.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class HomeListTiles {

    @SerializedName("code")
    private int code;

    /**
     * Starts empty, and Gson runs this initializer through the no-arg constructor, so a reply
     * without tiles gives an empty list, not null.
     */
    @SerializedName("tiles")
    private ArrayList<TilesRespModel> tiles = new ArrayList();

    @SerializedName("val_code")
    private String valCode;

    @SerializedName("msg")
    private String message;

    @SerializedName("nxt_call")
    private int nextCall;

    @SerializedName("success")
    private int success;

    public final ArrayList getTiles() {
        return this.tiles;
    }

    public final int getNextCall() {
        return this.nextCall;
    }

    public final int getSuccess() {
        return this.success;
    }

    /**
     * Replaces the list reference instead of copying into it. Because the parameter is a raw type,
     * the caller must supply TilesRespModel elements, and passing null leaves a null list.
     */
    public final void setTiles(ArrayList homeListTiles) {
            this.tiles = homeListTiles;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setSuccess(int success) {
        this.success = success;
    }

    public final void setValCode(String valCode) {
        this.valCode = valCode;
    }
}
