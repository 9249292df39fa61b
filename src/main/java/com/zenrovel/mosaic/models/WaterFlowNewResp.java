/*
 * Gson model for a feed response with two Feed lists, feeds and feedsAppr, plus status fields and
 * upper-limit markers. deletedIds is declared as a wildcard list, so Gson fills it with whatever
 * element types the JSON contains.
 */
package com.zenrovel.mosaic.models;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class WaterFlowNewResp {

    /**
     * The upper-limit values are kept as Strings, so a numeric JSON value arrives as its text.
     */
    @SerializedName("upperLimitTiles")
    private String upperLimitTiles;

    @SerializedName("upperLimitAppreciatedTiles")
    private String upperLimitAppreciatedTiles;

    @SerializedName("code")
    private Integer code;

    @SerializedName("success")
    private Integer success;

    @SerializedName("msg")
    private String message;

    @SerializedName("is_new")
    private Integer isNew;

    @SerializedName("feeds")
    private List<Feed> feeds ;

    /**
     * With an Object-bounded element type, Gson stores numbers as Double and strings as String.
     */
    @SerializedName("deletedIds")
    private List<? extends Object> deletedIds;

    @SerializedName("feedsAppr")
    private List<Feed> feedsAppr ;

    /**
     * Returns the list with no copy. It may be null, as may getFeedsAppr.
     */
    public List<Feed> getFeeds() {
        return feeds;
    }

    public List<Feed> getFeedsAppr() {
        return feedsAppr;
    }

}
