/*
 * Represents one mosaic parsed by Gson from JSON: its name, description, view mode and dates, its
 * owner's profile fields, approval status, comment count and its list of MosaicTileModel tiles.
 * Most fields map to JSON keys through @SerializedName. mosaicTag, zoom, shared, featured,
 * favorite and comments carry no annotation, so Gson fills them only from a key spelled like the
 * field under its naming policy; otherwise they keep their defaults until a setter runs.
 * getDisplayName and isAccountActive both branch on ownerAccountStatus, which makes the owner's
 * status decide the shown name and the active flag.
 */
package com.zenrovel.mosaic.models;

import android.content.Context;

import com.zenrovel.mosaic.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class MosaicModel implements Serializable {
    public final void setApprStat(int i) {
        this.apprStat = i;
    }

    public final void setCommentCount(int i) {
        this.commentCount = i;
    }

    public final void setMosaicCreatedDate(String str) {
        this.mosaicCreatedDate = str;
    }

    public final void setMosaicDescription(String str) {
        this.mosaicDescription = str;
    }

    public final void setZoom(int i) {
        this.zoom = i;
    }

    public final void setMosaicModifiedDate(String str) {
        this.mosaicModifiedDate = str;
    }

    public final void setMosaicId(int i) {
        this.mosaicId = i;
    }

    public final void setMosaicName(String str) {
        this.mosaicName = str;
    }

    public final void setOwnerFirstName(String str) {
        this.ownerFirstName = str;
    }

    public final void setOwnerId(int i) {
        this.ownerId = i;
    }

    public final void setSuccess(int i) {
        this.success = i;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes made through
     * either reference show up in getTiles.
     */
    public final void setTiles(ArrayList<MosaicTileModel> arrayList) {
        this.tiles = arrayList;
    }

    public final void setMosaicViewMode(String str) {
        this.mosaicViewMode = str;
    }

    public final void setMosaicTag(String str) {
        this.mosaicTag = str;
    }

    @SerializedName("success")
    private int success;
    @SerializedName("msg")
    private String msg;
    @SerializedName("code")
    private int code;
    @SerializedName("mosaic_id")
    private int mosaicId;
    @SerializedName("mosaic_name")
    private String mosaicName;
    @SerializedName("mosaic_description")
    private String mosaicDescription;
    /**
     * Has no JSON key annotation, so it usually stays null until setMosaicTag is called.
     */
    private String mosaicTag;
    /**
     * mosaic_view_mode and view_mode are separate keys; getMosaicViewMode returns only this one.
     */
    @SerializedName("mosaic_view_mode")
    private String mosaicViewMode;
    @SerializedName("mosaic_created_date")
    private String mosaicCreatedDate;
    @SerializedName("mosaic_modified_date")
    private String mosaicModifiedDate;
    @SerializedName("view_mode")
    private String viewMode;
    /**
     * This is a different key from mosaic_created_date: getCreatedDate returns this value, while
     * getMosaicCreatedDate returns the other.
     */
    @SerializedName("created_date")
    private String createdDate;
    @SerializedName("modified_date")
    private String modifiedDate;
    /**
     * Filled from the key "mosaicname", which differs from "mosaic_name" behind mosaicName;
     * getDisplayName and getMosaicLabel return this value.
     */
    @SerializedName("mosaicname")
    private String mosaicLabel;
    @SerializedName("owner_id")
    private int ownerId;
    @SerializedName("owner_fname")
    private String ownerFirstName;
    @SerializedName("owner_lname")
    private String ownerLastName;
    @SerializedName("owner_country")
    private String ownerCountry;
    @SerializedName("owner_city")
    private String ownerCity;
    @SerializedName("owner_profile_image")
    private String ownerProfileImage;
    @SerializedName("appr_stat")
    private int apprStat;
    @SerializedName("cmmnt_count")
    private int commentCount;
    /**
     * 0 means active, and 1 makes getDisplayName return the deleted-account text; any other value
     * gives an empty name and an inactive account. A missing key leaves 0, so the account reads as
     * active.
     */
    @SerializedName("owner_accnt_status")
    private int ownerAccountStatus;
    /**
     * Has no JSON key; it stays 0 until setZoom is called.
     */
    private int zoom;
    @SerializedName("description")
    private String description;
    @SerializedName("tiles")
    private ArrayList<MosaicTileModel> tiles;
    /**
     * These three flags have no JSON key and all start false; they change only through their
     * setters.
     */
    private boolean shared;
    private boolean featured;
    private boolean favorite;
    /**
     * A raw List with no element type, so getComments hands back unchecked elements; it is null
     * unless something fills it.
     */
    private List comments;

    /**
     * Chooses the owner name to show. Status 0 returns mosaicLabel as parsed, which may be null.
     * Status 1 reads the deleted-account string from the context's resources, so a null context
     * throws only on that branch. Example: status 1 gives the localized string, and status 3 gives
     * "".
     */
    public final String getDisplayName(Context context) {
        if (this.ownerAccountStatus == 0)
            return this.mosaicLabel;

        else if (this.ownerAccountStatus == 1) {
            return context.getResources().getString(R.string.account_deleted_text);
        }
        // Covers every status other than 0 and 1.
        return "";
    }

    public final int getApprStat() {
        return this.apprStat;
    }

    public final int getCommentCount() {
        return this.commentCount;
    }

    public final String getMosaicCreatedDate() {
        return this.mosaicCreatedDate;
    }

    public final String getMosaicDescription() {
        return this.mosaicDescription;
    }


    public final List getComments() {
        return this.comments;
    }

    public final String getMosaicLabel() {
        return this.mosaicLabel;
    }

    public final int getZoom() {
        return this.zoom;
    }

    public final String getDescription() {
        return this.description;
    }

    @SuppressWarnings("WeakerAccess")
    public final int getMosaicId() {
        return this.mosaicId;
    }

    @SuppressWarnings("WeakerAccess")
    public final String getMosaicName() {
        return this.mosaicName;
    }

    public final String getOwnerCity() {
        return this.ownerCity;
    }

    public final String getOwnerCountry() {
        return this.ownerCountry;
    }

    public final int getOwnerId() {
        return this.ownerId;
    }

    public final String getOwnerProfileImage() {
        return this.ownerProfileImage;
    }

    @SuppressWarnings("WeakerAccess")
    public final int getSuccess() {
        return this.success;
    }

    public final ArrayList<MosaicTileModel> getTiles() {
        return this.tiles;
    }

    public final String getMosaicViewMode() {
        return this.mosaicViewMode;
    }

    public final String getCreatedDate() {
        return this.createdDate;
    }

    public final String getMosaicTag() {
        return this.mosaicTag;
    }

    public final boolean isShared() {
        return this.shared;
    }

    public final void setShared(boolean z) {
        this.shared = z;
    }

    public final boolean isFeatured() {
        return this.featured;
    }

    public final void setFeatured(boolean z) {
        this.featured = z;
    }

    /**
     * True only for status 0. Status 1 and every other value count as inactive, which matches the
     * branches in getDisplayName.
     */
    public final boolean isAccountActive() {
        if (this.ownerAccountStatus == 0) {
            return true;
        }
        return false;
    }

    public final void setFavorite(boolean z) {
        this.favorite = z;
    }
}
