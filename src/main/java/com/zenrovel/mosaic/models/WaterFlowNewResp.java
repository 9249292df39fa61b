package com.zenrovel.mosaic.models;

import java.util.List;

import v4.c_2;

public final class WaterFlowNewResp {

    @c_2("upperLimitTiles")
    private String upperLimitTiles;

    @c_2("upperLimitAppreciatedTiles")
    private String upperLimitAppreciatedTiles;

    @c_2("code")
    private Integer code;

    @c_2("success")
    private Integer success;

    @c_2("msg")
    private String message;

    @c_2("is_new")
    private Integer isNew;

    @c_2("feeds")
    private List<Feed> feeds ;

    /**
     * deletedIds, upperLimitTiles, upperLimitAppreciatedTiles, code, success, message and isNew
     * have no getters.
     */
    @c_2("deletedIds")
    private List<? extends Object> deletedIds;

    @c_2("feedsAppr")
    private List<FeedsAppr> feedsAppr ;

    /**
     * Returns a raw List with no copy. It may be null, as may getFeedsAppr.
     */
    public List getFeeds() {
        return feeds;
    }

    public List getFeedsAppr() {
        return feedsAppr;
    }

}
