package com.zenrovel.mosaic.models;

import java.io.Serializable;
import java.util.List;

import v4.c_2;

public final class UsersMosaicModel implements Serializable {

    @c_2("success")
    private int success;

    /**
     * The list carries the annotation "mosaic_name", the same string each element uses for its
     * name. getMosaics may return null.
     */
    @c_2("mosaic_name")
    private List<UsersMosaicListModel> mosaics;

    @c_2("msg")
    private String message;

    @c_2("code")
    private int code;

    public List<UsersMosaicListModel> getMosaics() {
        return mosaics;
    }

    public int getSuccess() {
        return success;
    }
}
