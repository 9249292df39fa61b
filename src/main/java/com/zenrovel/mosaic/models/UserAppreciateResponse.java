package com.zenrovel.mosaic.models;

import java.io.Serializable;

import v4.c_2;

/**
 * Only message and success have getters. success reads 0 when never set.
 */
public final class UserAppreciateResponse implements Serializable {

    @c_2("success")
    private int success;

    @c_2("msg")
    private String message;

    @c_2("code")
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
