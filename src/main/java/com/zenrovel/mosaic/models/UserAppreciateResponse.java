/*
 * Gson model for the reply to an appreciation action, holding success, msg and code. Only the
 * message and success are exposed, and a missing success reads as 0.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class UserAppreciateResponse implements Serializable {

    @SerializedName("success")
    private int success;

    @SerializedName("msg")
    private String message;

    @SerializedName("code")
    private int code;

    public UserAppreciateResponse() {


    }

    public String getMessage() {
        return message;
    }

    public int getSuccess() {
        return success;
    }
}
