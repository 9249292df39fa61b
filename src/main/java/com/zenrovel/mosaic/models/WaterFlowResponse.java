/*
 * Gson model for a page of flow tiles. It holds the tiles list, a nxt_call value and the status
 * fields. getTiles and setTiles share the list by reference, with no copy.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class WaterFlowResponse implements Serializable {

    @SerializedName("nxt_call")
    private int nextCall;
    /**
     * Starts as an empty list, so it stays empty rather than null when the tiles key is absent and
     * Gson builds the object through its no-argument constructor.
     */
    @SerializedName("tiles")
    private ArrayList<WaterFlowRespModel> tiles = new ArrayList<>();

    @SerializedName("success")
    private int success;

    @SerializedName("msg")
    private String message;

    @SerializedName("code")
    private int code;

    @SerializedName("val_code")
    private String validationCode;


    public int getNextCall() {
        return nextCall;
    }

    public int getSuccess() {
        return success;
    }

    public ArrayList<WaterFlowRespModel> getTiles() {
        return tiles;
    }


    /**
     * Replaces the reference, so the caller's list becomes the one getTiles returns. Passing null
     * makes getTiles return null.
     */
    public void setTiles(ArrayList<WaterFlowRespModel> movedTiles) {
        this.tiles = movedTiles;
    }

}
