package com.zenrovel.mosaic.models;

import java.io.Serializable;
import java.util.ArrayList;

import v4.c_2;

public final class WaterFlowResponse implements Serializable {

    @c_2("nxt_call")
    private int nextCall;
    /**
     * Starts as an empty list, so getTiles returns non-null until setTiles assigns something else,
     * including null.
     */
    @c_2("tiles")
    private ArrayList<WaterFlowRespModel> tiles = new ArrayList<>();

    @c_2("success")
    private int success;

    @c_2("msg")
    private String message;

    @c_2("code")
    private int code;

    @c_2("val_code")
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
     * Stores the given reference without copying it. Later changes to that list show up here.
     */
    public void setTiles(ArrayList<WaterFlowRespModel> movedTiles) {
        this.tiles = movedTiles;
    }

}
