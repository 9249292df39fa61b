/*
 * Holds a list of TangleStepOutModel entries parsed by Gson, with a string success flag, a code, a
 * message and the next_call integer.
 */
package com.zenrovel.mosaic.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class TangleStepOutListResponse {
    public final ArrayList<TangleStepOutModel> getStepOut() {
        return this.stepOut;
    }

    public final int getNextCall() {
        return this.nextCall;
    }

    /**
     * Returns the flag as a string, so callers compare text rather than a number.
     */
    public final String getSuccess() {
        return this.success;
    }

    @SerializedName("success")
    private String success;

    @SerializedName("next_call")
    private int nextCall;

    @SerializedName("code")
    private String code;

    @SerializedName("msg")
    private String msg;

    @SerializedName("stepout")
    private ArrayList<TangleStepOutModel> stepOut;

    /**
     * Gson calls this constructor first, so a reply without "stepout" leaves an empty list instead
     * of null.
     */
    public TangleStepOutListResponse() {
        this.stepOut = new ArrayList<>();
    }
}
