/*
 * Gson-filled package entry with getters only; being Serializable, it can be put into a Bundle or
 * an Intent extra, and price stays the string the server sent rather than a number.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/** One subscription package of the getandroidpackages reply. */
public final class IabSkuDetailModel implements Serializable {

    @SerializedName("title")
    private String title;

    @SerializedName("price")
    private String price;

    @SerializedName("productId")
    private String productId;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }
}
