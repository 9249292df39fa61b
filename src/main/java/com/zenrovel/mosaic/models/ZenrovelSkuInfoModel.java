package com.zenrovel.mosaic.models;

import java.io.Serializable;
import java.util.ArrayList;

import v4.c_2;

public final class ZenrovelSkuInfoModel implements Serializable {

    @c_2("success")
    private int success;

    /**
     * Has no initializer, so getPackageInfo returns null until a value is set, unlike
     * WaterFlowResponse.tiles.
     */
    @c_2("package_info")
    private ArrayList<IabSkuDetailModel> packageInfo;

    @c_2("msg")
    private String message;

    @c_2("code")
    private int code;

    public ZenrovelSkuInfoModel() {


    }

    public ArrayList<IabSkuDetailModel> getPackageInfo() {
        return packageInfo;
    }

    public int getSuccess() {
        return success;
    }
}
