package com.zenrovel.mosaic.models;

import v4.c_2;

/**
 * Parallels TilesRespModel but with different field types. tileId and apprCount are Integer, while
 * userId, commentCount, code and success are Strings. Values moved between the two need
 * conversion.
 */
public final class WaterFlowRespModel extends TileSuper {

    @c_2("appr_count")
    private Integer apprCount;

    /**
     * apprId is an int while apprCount is an Integer, so only apprCount can be null.
     */
    @c_2("appr_id")
    private int apprId;

    @c_2("total_tile_count")
    private Integer totalTileCount;

    /**
     * getTileId can return null; unboxing it into an int throws NullPointerException.
     */
    @c_2("tile_id")
    private Integer tileId;

    @c_2("tile_name")
    private String tileName;

    @c_2("tile_largeImage_path")
    private String largeImagePath;


    @c_2("tile_type")
    private String tileType;



    @c_2("tile_medium_path")
    private String mediumPath;

    /**
     * Has no annotation and no getter. Only setLabel writes it.
     */
    private String label;

    public void setLabel(String label) {
        this.label = label;
    }

    @c_2("color")
    private String color;

    @c_2("ink")
    private String ink;

    @c_2("surface")
    private String surface;

    @c_2("tile_thumb_path")
    private String thumbPath;


    @c_2("description")
    private String description;


    @c_2("created_date")
    private String createdDate;
    @c_2("modified_date")
    private String modifiedDate;

    @c_2("user_id")
    private String userId;

    @c_2("users_name")
    private String userName;

    @c_2("users_image")
    private String userImage;

    /**
     * A String here, with a setter but no getter.
     */
    @c_2("tiles_comments")
    private String commentCount;

    @c_2("country")
    private String country;

    @c_2("city")
    private String city;

    @c_2("permisson_type")
    private String permissionType;

    @c_2("view_mode")
    private String viewMode;

    @c_2("mosaicname")
    private String mosaicName;

    /**
     * Reads 0 when never set.
     */
    @c_2("moved_stat")
    private int movedStatus;

    @c_2("creators_name")
    private String creatorsName;

    @c_2("code")
    private String code;

    @c_2("msg")
    private String message;

    /**
     * success and code are Strings here, unlike the int and Integer versions in the other
     * responses.
     */
    @c_2("success")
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
     * Has no annotation; it is changed only through setSelected.
     */
    private boolean selected;

    @c_2("user_accnt_status")
    private int accountStatus;

    /**
     * Only status 0 counts as active, and an unset status reads 0, so the default is active.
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



    /**
     * There is no matching getter for tileName or userName in this class.
     */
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
