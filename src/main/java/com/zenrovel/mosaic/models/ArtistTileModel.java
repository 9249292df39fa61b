/*
 * Holds one tile from an artist's tile list as parsed by Gson. It combines tile data (name, type,
 * image paths, surface, color, ink) with the creator's data (user id, names, location, account
 * status). It derives display text from the account status in the same way as the other models: 0
 * gives the mosaic name and 1 a localized deleted-account string. The selected flag and the
 * setters let code mark and change items after parsing.
 */
package com.zenrovel.mosaic.models;

import android.content.Context;

import com.zenrovel.mosaic.R;

import com.google.gson.annotations.SerializedName;

public final class ArtistTileModel extends TileSuper {
    @SerializedName("tile_id")
    private int tileId;
    @SerializedName("creators_name")
    private String creatorsName;
    /**
     * The JSON key must stay spelled exactly as the server sends it, permisson_type, or Gson
     * leaves this field null.
     */
    @SerializedName("permisson_type")
    private String permissionType;
    @SerializedName("user_id")
    private int userId;
    @SerializedName("users_name")
    private String usersName;
    @SerializedName("users_image")
    private String usersImage;
    @SerializedName("mosaicname")
    private String mosaicName;
    @SerializedName("country")
    private String country;
    @SerializedName("city")
    private String city;
    @SerializedName("modified_date")
    private String modifiedDate;
    @SerializedName("created_date")
    private String createdDate;
    @SerializedName("tile_name")
    private String tileName;
    @SerializedName("tile_type")
    private String tileType;
    @SerializedName("description")
    private String description;
    /**
     * Three sizes of the same tile image, each held as a path string; no URL handling is done
     * here.
     */
    @SerializedName("tile_largeImage_path")
    private String largeImagePath;
    @SerializedName("tile_medium_path")
    private String mediumPath;
    @SerializedName("tile_thumb_path")
    private String thumbPath;
    @SerializedName("surface")
    private String surface;
    @SerializedName("color")
    private String color;
    @SerializedName("ink")
    private String ink;
    @SerializedName("view_mode")
    private String viewMode;
    /**
     * Drives getDisplayName and isActive; any value other than 0 or 1 yields an empty display name
     * and an inactive tile.
     */
    @SerializedName("user_accnt_status")
    private int accountStatus;
    @SerializedName("appr_id")
    private int apprId;
    /**
     * Not annotated, so Gson binds it only if a selected key appears; otherwise it starts false
     * and changes only through setSelected.
     */
    private boolean selected;

    public void setApprId(int apprId) {
        this.apprId = apprId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setMosaicName(String mosaicName) {
        this.mosaicName = mosaicName;
    }

    public void setPermissionType(String permissionType) {
        this.permissionType = permissionType;
    }

    public void setCreatorsName(String creatorsName) {
        this.creatorsName = creatorsName;
    }

    public void setViewMode(String viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Example: status 1 returns the account_deleted_text resource, and status 5 returns "". Any
     * exception is printed and swallowed, such as one from a null context in the status-1 branch,
     * so the caller gets "" instead of a crash.
     */
    public String getDisplayName(Context context) {
        String displayName = "";
        try {
            if (accountStatus == 0) {
                displayName = mosaicName;
            } else if (accountStatus == 1) {
                displayName = context.getResources().getString(R.string.account_deleted_text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return displayName;
    }

    public int getAccountStatus() {
        return accountStatus;
    }

    public int getApprId() {
        return apprId;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getDescription() {
        return description;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public String getMosaicName() {
        return mosaicName;
    }

    public String getPermissionType() {
        return permissionType;
    }

    public String getColor() {
        return color;
    }

    public String getCreatorsName() {
        return creatorsName;
    }

    public int getTileId() {
        return tileId;
    }

    public String getInk() {
        return ink;
    }

    public String getLargeImagePath() {
        return largeImagePath;
    }

    public String getMediumPath() {
        return mediumPath;
    }

    public String getSurface() {
        return surface;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getTileType() {
        return tileType;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsersImage() {
        return usersImage;
    }

    public String getViewMode() {
        return viewMode;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * True only for status 0, the same case in which getDisplayName returns the mosaic name.
     */
    public boolean isActive() {
        return accountStatus == 0;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAccountStatus(int accountStatus) {
        this.accountStatus = accountStatus;
    }
}
