/*
 * Gson target for a home feed reply: a list of TilesRespModel feeds, a refresh type, a list of
 * DeletedIdModel entries and status fields. Every field carries Expose, so the class also parses
 * correctly with a Gson instance that skips fields lacking that annotation.
 */
package com.zenrovel.mosaic.models;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class HomeFeedsModel {

    @Expose
    @SerializedName("feeds")
    private List<TilesRespModel> feeds;

    /**
     * refreshType is parsed but has no getter in this class.
     */
    @Expose
    @SerializedName("refreshType")
    private String refreshType;

    /**
     * List of DeletedIdModel. Null if "deletedIds" was absent.
     */
    @Expose
    @SerializedName("deletedIds")
    private List<DeletedIdModel> deletedIds;

    /**
     * A boxed Integer, so a missing code reads as null rather than 0; callers must null-check it
     * before unboxing.
     */
    @Expose
    @SerializedName("code")
    private Integer code;

    @Expose
    @SerializedName("msg")
    private String message;

    /**
     * Also boxed, so unboxing a null success throws a NullPointerException.
     */
    @Expose
    @SerializedName("success")
    private Integer success;

    public final Integer getCode() {
        return this.code;
    }

    public final List<DeletedIdModel> getDeletedIds() {
        return this.deletedIds;
    }

    public final List<TilesRespModel> getFeeds() {
        return this.feeds;
    }

    public final String getMessage() {
        return this.message;
    }

    public final Integer getSuccess() {
        return this.success;
    }
}
