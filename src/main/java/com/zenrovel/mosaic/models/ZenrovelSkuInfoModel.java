/*
 * Gson model for a reply listing purchasable packages. It holds the package_info entries as
 * IabSkuDetailModel objects together with the success, msg and code status fields.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class ZenrovelSkuInfoModel implements Serializable {

    @SerializedName("success")
    private int success;

    /**
     * null when package_info is absent. getPackageInfo returns the stored list itself, not a copy.
     */
    @SerializedName("package_info")
    private ArrayList<IabSkuDetailModel> packageInfo;

    @SerializedName("msg")
    private String message;

    @SerializedName("code")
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
