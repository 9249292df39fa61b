package com.zenrovel.mosaic.models;

import java.io.Serializable;

import v4.c_2;

/**
 * Only message and success have getters. uploadId is a String here, and code and validationCode
 * are never exposed.
 */
public final class UploadTilesReponse implements Serializable {

    @c_2("success")
    private int success;

    @c_2("msg")
    private String message;

    @c_2("code")
    private int code;

    @c_2("val_code")
    private String validationCode;

    @c_2("id")
    private String uploadId;

    public UploadTilesReponse() {


    }

    public String getMessage() {
        return message;
    }

    public int getSuccess() {
        return success;
    }
}
