/*
 * Holds one tile record that Gson fills from JSON. Each annotated field takes the value under its
 * key, and the success, msg and code status keys sit beside the tile data. A key missing from the
 * JSON leaves the Java default: 0 for int fields and null for String, Integer and list fields.
 * Most members are plain accessors. isAccountActive and getDisplayTitle both branch on
 * accountStatus, so a response without user_accnt_status reads as an active account whose title is
 * the mosaic name.
 */
package com.zenrovel.mosaic.models;

import android.content.Context;

import com.zenrovel.mosaic.R;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class TilesRespModel extends TileSuper {

    /**
     * success, msg and code are all kept as Strings. Gson's String reading accepts a JSON number
     * as well as a string, so a numeric success such as 1 arrives as "1" and must be compared as
     * text.
     */
    @SerializedName("success")
    private String success;

    @SerializedName("msg")
    private String message;

    @SerializedName("code")
    private String responseCode;
    @SerializedName("creators_name")
    private String creatorsName;
    @SerializedName("tile_type")
    private String tileType;

    /**
     * Integer rather than int, so it is null when total_tile_count is absent or null. Unboxing
     * getTotalTileCount() into an int then throws NullPointerException.
     */
    @SerializedName("total_tile_count")
    private Integer totalTileCount;

    public String getTileType() {
        return tileType;
    }

    public Integer getTotalTileCount() {
        return totalTileCount;
    }

    public void setSuccess(String mSuccess) {
        this.success = mSuccess;
    }

    /**
     * Returns 0 when user_id was missing, because the field is a primitive int.
     */
    public int getUserId() {
        return userId;
    }

    /**
     * @return the profile Image
     */
    public String getUserImage() {
        return userImage;
    }

    public String getUserName() {
        return userName;
    }
    public String getVideoThumb() {
        return videoThumb;
    }

    public String getViewMode() {
        return viewMode;
    }

    @SerializedName("tile_id")
    private int tileId;

    @SerializedName("user_id")
    private int userId;

    /**
     * The User Image
     */
    @SerializedName("users_image")
    private String userImage;

    @SerializedName("users_name")
    private String userName;

    @SerializedName("video_thumb")
    private String videoThumb;

    /**
     * tiles_comments is read as an int here. Gson rejects a value it cannot parse as a number and
     * fails the whole parse. WaterFlowRespModel reads the same key as a String.
     */
    @SerializedName("tiles_comments")
    private int commentCount;

    @SerializedName("appr_count")
    private int apprCount;

    @SerializedName("appr_id")
    private int apprId;

    /**
     * Gson matches keys exactly, so the literal must stay as written or permissionType will stay
     * null.
     */
    @SerializedName("permisson_type")
    private String permissionType;

    @SerializedName("view_mode")
    private String viewMode;

    @SerializedName("tangle_flag")
    private int tangleFlag;

    @SerializedName("modified_date")
    private String modifiedDate;


    @SerializedName("tile_name")
    private String tileName;

    @SerializedName("tile_largeImage_path")
    private String largeImagePath;

    public String getLargeImagePath() {
        return largeImagePath;
    }

    @SerializedName("tile_medium_path")
    private String mediumPath;


    public String getMediumPath() {
        return mediumPath;
    }

    public String getTileName() {
        return tileName;
    }


    public String getSurface() {
        return surface;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }



    public String getThumbPath() {
        return thumbPath;
    }


    @SerializedName("color")
    private String color;

    @SerializedName("ink")
    private String ink;

    @SerializedName("surface")
    private String surface;

    @SerializedName("city")
    private String city;

    @SerializedName("location")
    private String location;
    @SerializedName("country")
    private String country;

    @SerializedName("description")
    private String description;


    @SerializedName("tile_thumb_path")
    private String thumbPath;

    @SerializedName("created_date")
    private String createdDate;

    private boolean selected;

    /**
     * In getDisplayTitle, 0 means active, 1 selects the account-deleted text, and any other value
     * gives an empty title.
     */
    @SerializedName("user_accnt_status")
    private int accountStatus;

    public boolean isSelected() {
        return selected;
    }

    /**
     * True only for 0, which includes a response with no user_accnt_status key because the int
     * defaults to 0.
     */
    public boolean isAccountActive() {
        return accountStatus==0;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    /**
     * Writes the same flag as setSelected. A call to either one is what isSelected reports
     * afterwards.
     */
    public void setChecked(boolean checked) {
        selected = checked;
    }

    public void setAccountStatus(int accountStatus) {
        this.accountStatus = accountStatus;
    }

    /**
     * Gson uses the declared element type to build MosaicTileModel objects for each entry in
     * mosaic_details. The list stays null when the key is absent.
     */
    @SerializedName("mosaic_details")
    private ArrayList<MosaicTileModel> mosaicDetails;

    public void setApprCount(int apprCount) {
        this.apprCount = apprCount;
    }

    public void setApprId(int apprId) {
        this.apprId = apprId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setCreatorsName(String creatorsName) {
        this.creatorsName = creatorsName;
    }

    public void setInk(String ink) {
        this.ink = ink;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
    /**
     * The raw ArrayList parameter means the compiler does not check element types. Callers must
     * pass MosaicTileModel elements for any code that reads them back as that type. The list is
     * stored by reference, so later changes by the caller show through getMosaicDetails.
     */
    public void setMosaicDetails(ArrayList mosaicDetails) {
        this.mosaicDetails = mosaicDetails;
    }

    public void setMosaicName(String mosaicName) {
        this.mosaicName = mosaicName;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Picks the title from accountStatus. For status 0 it returns mosaicName, which may be null.
     * For status 1 it returns the account_deleted_text string resource. Any other status, say 2,
     * leaves the initial "".
     */
    public String getDisplayTitle(Context ctx){
        String title = "";
        // If ctx is null or the resource lookup throws while status is 1, the exception is printed
        // and swallowed, and the method returns "".
        try {
            if(accountStatus==0) {
                title =  mosaicName;
            }
            else if(accountStatus==1){
                title =  ctx.getResources().getString(R.string.account_deleted_text);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return title;
    }

    public void setPermissionType(String permissionType) {
        this.permissionType = permissionType;
    }

    public int getAccountStatus() {
        return accountStatus;
    }

    public int getApprCount() {
        return apprCount;
    }

    public void setTangleFlag(int tangleFlag) {
        this.tangleFlag = tangleFlag;
    }

    public int getApprId() {
        return apprId;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTileId(int tileId) {
        this.tileId = tileId;
    }

    public String getCreatedDate() {
        return createdDate;
    }



    public void setLargeImagePath(String largeImagePath) {
        this.largeImagePath = largeImagePath;
    }

    public String getCreatorsName() {
        return creatorsName;
    }


    public void setMediumPath(String mediumPath) {
        this.mediumPath = mediumPath;
    }

    public String getInk() {
        return ink;
    }

    public void setTileName(String tileName) {
        this.tileName = tileName;
    }

    public String getLocation() {
        return location;
    }


    public void setSurface(String surface) {
        this.surface = surface;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }



    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * Returns the stored list itself, typed raw, so callers must cast elements to MosaicTileModel.
     * It is null if mosaic_details was absent and nothing was set.
     */
    public ArrayList getMosaicDetails() {
        return mosaicDetails;
    }



    public void setTileType(String tileType) {
        this.tileType = tileType;
    }

    public String getMosaicName() {
        return mosaicName;
    }

    /**
     * Read from the key "mosaicname", with no underscore. getDisplayTitle returns this value for
     * active accounts.
     */
    @SerializedName("mosaicname")
    private String mosaicName;

    @SerializedName("moved_stat")
    private int movedStatus;

    public int getMovedStatus() { return movedStatus; }

    public void setTotalTileCount(Integer totalTileCount) {
        this.totalTileCount = totalTileCount;
    }

    public String getMessage() {
        return message;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPermissionType() {
        return permissionType;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getSuccess() {
        return success;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getTangleFlag() {
        return tangleFlag;
    }


    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }

    public String getColor() {
        return color;
    }

    public void setViewMode(String viewMode){
        this.viewMode = viewMode;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getDescription() {
        return description;
    }

    public int getTileId() {
        return tileId;
    }



    /**
     * The no-argument constructor lets Gson create the object before setting the fields by
     * reflection.
     */
    public TilesRespModel() {
    }

}
