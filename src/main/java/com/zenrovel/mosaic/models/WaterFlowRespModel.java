/*
 * Holds one tile of a flow listing as Gson reads it from JSON. It shares many keys with
 * TilesRespModel but uses different Java types for some of them: tileId and apprCount are boxed
 * Integers, and user_id, tiles_comments, code and success are Strings. A missing key leaves null
 * in object fields and 0 in int fields. isAccountActive therefore treats a missing
 * user_accnt_status as active. Several fields have setters but no getter in this class, so they
 * are written but not read back through it.
 */
package com.zenrovel.mosaic.models;

import com.google.gson.annotations.SerializedName;

public final class WaterFlowRespModel extends TileSuper {

    /**
     * Boxed, so null when appr_count is missing, and unboxing it then throws NullPointerException.
     */
    @SerializedName("appr_count")
    private Integer apprCount;

    @SerializedName("appr_id")
    private int apprId;

    @SerializedName("total_tile_count")
    private Integer totalTileCount;

    /**
     * getTileId returns this Integer directly. Callers assigning it to an int get a
     * NullPointerException when tile_id was absent.
     */
    @SerializedName("tile_id")
    private Integer tileId;

    @SerializedName("tile_name")
    private String tileName;

    @SerializedName("tile_largeImage_path")
    private String largeImagePath;


    @SerializedName("tile_type")
    private String tileType;



    @SerializedName("tile_medium_path")
    private String mediumPath;

    private String label;

    public void setLabel(String label) {
        this.label = label;
    }

    @SerializedName("color")
    private String color;

    @SerializedName("ink")
    private String ink;

    @SerializedName("surface")
    private String surface;

    @SerializedName("tile_thumb_path")
    private String thumbPath;


    @SerializedName("description")
    private String description;


    @SerializedName("created_date")
    private String createdDate;
    @SerializedName("modified_date")
    private String modifiedDate;

    /**
     * user_id is read as a String here, while TilesRespModel reads it as an int. A numeric JSON id
     * arrives as its text, for example 7 becomes "7".
     */
    @SerializedName("user_id")
    private String userId;

    @SerializedName("users_name")
    private String userName;

    @SerializedName("users_image")
    private String userImage;

    /**
     * tiles_comments is a String here. Callers doing arithmetic on it must parse it, and parsing
     * null or non-numeric text throws.
     */
    @SerializedName("tiles_comments")
    private String commentCount;

    @SerializedName("country")
    private String country;

    @SerializedName("city")
    private String city;

    /**
     * Gson matches keys exactly, so the literal must stay as written.
     */
    @SerializedName("permisson_type")
    private String permissionType;

    @SerializedName("view_mode")
    private String viewMode;

    @SerializedName("mosaicname")
    private String mosaicName;

    @SerializedName("moved_stat")
    private int movedStatus;

    @SerializedName("creators_name")
    private String creatorsName;

    /**
     * The status keys code, msg and success are held as Strings and can only be changed through
     * their setters. No getter exposes them in this class.
     */
    @SerializedName("code")
    private String code;

    @SerializedName("msg")
    private String message;

    @SerializedName("success")
    private String success;



    public String getTileType() {
        return tileType;
    }

    public void setTileType(String tileType) {
        this.tileType = tileType;
    }

    public void setTotalTileCount(Integer totalTileCount) {
        this.totalTileCount = totalTileCount;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setCode(String code) { this.code = code; }

    public void setApprId(int apprId) { this.apprId = apprId; }

    public void setApprCount(Integer apprCount) { this.apprCount = apprCount; }

    /**
     * Returns 0 when moved_stat was absent, because the field is a primitive int.
     */
    public int getMovedStatus() { return movedStatus; }

    public void setMovedStatus(int movedStatus) { this.movedStatus = movedStatus; }

    public String getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(String permissionType) {
        this.permissionType = permissionType;
    }

    public String getColor() {
        return color;
    }

    public String getDescription() {
        return description;
    }

    public Integer getTileId() {
        return tileId;
    }

    public String getLargeImagePath() {
        return largeImagePath;
    }

    public String getInk() {
        return ink;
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

    public String getViewMode() {
        return viewMode;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserImage() {
        return userImage;
    }

    public int getApprId() {
        return apprId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatorsName() {
        return creatorsName;
    }

    public void setCreatorsName(String creatorsName) {
        this.creatorsName = creatorsName;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getMosaicName() {
        return mosaicName;
    }

    public void setMosaicName(String mosaicName) {
        this.mosaicName = mosaicName;
    }

    /**
     * A flag with no JSON key that setSelected writes and isSelected reads.
     */
    private boolean selected;

    @SerializedName("user_accnt_status")
    private int accountStatus;

    /**
     * True only for status 0, which includes a response where user_accnt_status was absent.
     */
    public boolean isAccountActive() {
        return accountStatus==0;
    }
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAccountStatus(int accountStatus) {
        this.accountStatus = accountStatus;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Takes a String, matching the field type. Callers holding a count must convert it, for
     * example 3 to "3".
     */
    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTileId(Integer tileId) {
        this.tileId = tileId;
    }

    public void setLargeImagePath(String largeImagePath) {
        this.largeImagePath = largeImagePath;
    }

    public void setInk(String ink) {
        this.ink = ink;
    }

    public void setMediumPath(String mediumPath) {
        this.mediumPath = mediumPath;
    }



    public void setTileName(String tileName) {
        this.tileName = tileName;
    }

    public void setSurface(String surface) {
        this.surface = surface;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setViewMode(String viewMode) {
        this.viewMode = viewMode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


}
