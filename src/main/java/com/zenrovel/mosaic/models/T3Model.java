/*
 * Wraps a paged reply parsed by Gson with two lists of T3ItemModel, data and tangle, plus a
 * success flag and the next_call integer. All fields carry @Expose.
 */
package com.zenrovel.mosaic.models;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class T3Model {
    /**
     * Returns a raw List, so callers cast each element to T3ItemModel themselves; it is null when
     * the key is absent.
     */
    public final List getData() {
        return this.data;
    }

    public final List getTangle() {
        return this.tangle;
    }

    public final int getNextCall() {
        return this.nextCall;
    }

    public final int getSuccess() {
        return this.success;
    }

    @Expose
    @SerializedName("success")
    private int success;

    @Expose
    @SerializedName("next_call")
    private int nextCall;

    @Expose
    @SerializedName("code")
    private int code;

    @Expose
    @SerializedName("msg")
    private String msg;

    @Expose
    @SerializedName("data")
    private List<T3ItemModel> data;

    @Expose
    @SerializedName("tangle")
    private List<T3ItemModel> tangle;
}
