/*
 * Describes one mosaic tile mapped by Gson from JSON: its image paths at three sizes, surface,
 * color, ink, tile type, description, view mode, approval id, permission type and the creating
 * user's id, name, image, city and country. Most mapped fields have both a getter and a setter, so
 * a tile can be built in code as well as parsed. The user's account status drives getDisplayName
 * and isAccountActive. The enabled flag is local state that has no JSON key.
 */
package com.zenrovel.mosaic.models;

import android.content.Context;

import com.zenrovel.mosaic.R;

import com.google.gson.annotations.SerializedName;

/**
 * Extending TileSuper gives the tile Serializable and a shared base type, with no inherited
 * fields.
 */
public final class MosaicTileModel extends TileSuper {
    public final void setMosaicLabel(String str) {
        this.mosaicLabel = str;
    }

    public final void setPermissionType(String str) {
        this.permissionType = str;
    }

    public final void setApprId(int i) {
        this.apprId = i;
    }

    public final void setColor(String str) {
        this.color = str;
    }

    public final void setCountry(String str) {
        this.country = str;
    }

    public final void setCreatedDate(String str) {
        this.createdDate = str;
    }

    public final void setUserId(int i) {
        this.userId = i;
    }

    public final void setCity(String str) {
        this.city = str;
    }

    public final void setCreatorName(String str) {
        this.creatorName = str;
    }

    public final void setDescription(String str) {
        this.description = str;
    }

    public final void setTileId(int i) {
        this.tileId = i;
    }

    public final void setTileLargeImagePath(String str) {
        this.tileLargeImagePath = str;
    }

    public final void setInk(String str) {
        this.ink = str;
    }

    public final void setTileMediumPath(String str) {
        this.tileMediumPath = str;
    }

    public final void setModifiedDate(String str) {
        this.modifiedDate = str;
    }

    public final void setSurface(String str) {
        this.surface = str;
    }

    public final void setTileThumbPath(String str) {
        this.tileThumbPath = str;
    }

    public final void setTileType(String str) {
        this.tileType = str;
    }

    public final void setUserImage(String str) {
        this.userImage = str;
    }

    public final void setViewMode(String str) {
        this.viewMode = str;
    }

    @SerializedName("tile_id")
    private int tileId;

    @SerializedName("surface")
    private String surface;

    @SerializedName("color")
    private String color;

    /**
     * Maps the key exactly as the server spells it, "tilinke_type"; changing the string would stop
     * Gson from filling this field.
     */
    @SerializedName("tilinke_type")
    private String tilinkeType;

    @SerializedName("description")
    private String description;

    @SerializedName("view_mode")
    private String viewMode;

    @SerializedName("appr_id")
    private int apprId;

    /**
     * The server key is spelled "permisson_type", and the annotation must match it letter for
     * letter.
     */
    @SerializedName("permisson_type")
    private String permissionType;

    @SerializedName("user_id")
    private int userId;

    /**
     * users_name and creators_name are separate keys; only creatorName has accessors.
     */
    @SerializedName("users_name")
    private String userName;

    @SerializedName("creators_name")
    private String creatorName;

    @SerializedName("city")
    private String city;

    @SerializedName("country")
    private String country;

    @SerializedName("users_image")
    private String userImage;

    @SerializedName("created_date")
    private String createdDate;

    @SerializedName("modified_date")
    private String modifiedDate;

    @SerializedName("ink")
    private String ink;

    @SerializedName("tile_type")
    private String tileType;

    @SerializedName("tile_thumb_path")
    private String tileThumbPath;

    @SerializedName("tile_medium_path")
    private String tileMediumPath;

    @SerializedName("tile_largeImage_path")
    private String tileLargeImagePath;

    /**
     * 0 means active, and 1 selects the deleted-account text; a missing key leaves 0, so the user
     * reads as active.
     */
    @SerializedName("user_accnt_status")
    private int userAccountStatus;

    /**
     * Filled from "mosaicname", and it is the name getDisplayName returns for an active user.
     */
    @SerializedName("mosaicname")
    private String mosaicLabel;

    /**
     * Has no JSON key, so a parsed tile starts with false until setEnabled is called.
     */
    private boolean enabled;

    /**
     * Works like the owner-name logic on MosaicModel, but any exception is caught. Example: status
     * 1 with a null context throws inside the try, prints the stack trace and returns "". Status 0
     * returns mosaicLabel, which may be null. Any status other than 0 or 1 returns "".
     */
    public final String getDisplayName(Context context) {
        // This empty default is what comes back when no branch matches or when the resource lookup
        // throws.
        String str = "";
        try {
            if (getUserAccountStatus() == 0)
                str = this.mosaicLabel;

            else if (getUserAccountStatus() == 1)
                str = context.getResources().getString(R.string.account_deleted_text);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return str;
    }

    public final int getUserAccountStatus() {
        return this.userAccountStatus;
    }

    public final String getMosaicLabel() {
        return this.mosaicLabel;
    }

    public final String getPermissionType() {
        return this.permissionType;
    }

    public final int getApprId() {
        return this.apprId;
    }

    public final String getColor() {
        return this.color;
    }

    public final String getCountry() {
        return this.country;
    }

    public final String getCreatedDate() {
        return this.createdDate;
    }

    public final int getUserId() {
        return this.userId;
    }

    public final String getCity() {
        return this.city;
    }

    public final String getCreatorName() {
        return this.creatorName;
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getTileId() {
        return this.tileId;
    }

    public final String getTileLargeImagePath() {
        return this.tileLargeImagePath;
    }

    public final String getInk() {
        return this.ink;
    }

    public final String getTileMediumPath() {
        return this.tileMediumPath;
    }

    public final String getModifiedDate() {
        return this.modifiedDate;
    }

    public final String getSurface() {
        return this.surface;
    }

    public final String getTileThumbPath() {
        return this.tileThumbPath;
    }

    public final String getTileType() {
        return this.tileType;
    }

    public final String getUserImage() {
        return this.userImage;
    }

    public final String getViewMode() {
        return this.viewMode;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean z) {
        this.enabled = z;
    }

    /**
     * True only when the status is 0; every other value counts as inactive.
     */
    public final boolean isAccountActive() {
        if (getUserAccountStatus() == 0) {
            return true;
        }
        return false;
    }

    public final void setUserAccountStatus(int i) {
        this.userAccountStatus = i;
    }
}
