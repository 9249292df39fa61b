package com.zenrovel.mosaic.models;

import java.io.Serializable;

import v4.c_2;

/**
 * The name uses the annotation "mosaic_name", not "mosaicname" as elsewhere. mosaicId reads 0 when
 * never set.
 */
public final class UsersMosaicListModel implements Serializable {

    @c_2("mosaic_name")
    private String mosaicName;

    public int getMosaicId() {
        return mosaicId;
    }

    public String getMosaicName() {
        return mosaicName;
    }

    @c_2("id")
    private int mosaicId;

}
