/*
 * Holds one comment on a mosaic as parsed by Gson, with comment, mosaic and author ids, author
 * names, profile image, title, text and date. It also has setters for building a comment locally.
 * Display text follows the author's account status: 0 gives the mosaic name, 1 a localized
 * deleted-account string, and any other value an empty string.
 */
package com.zenrovel.mosaic.models;

import android.content.Context;

import com.zenrovel.mosaic.R;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class MosaicComment implements Serializable {

    /**
     * Spelled commnt_id to match the server's key.
     */
    @SerializedName("commnt_id")
    private int commentId;

    @SerializedName("mosaic_id")
    private int mosaicId;

    @SerializedName("user_id")
    private int userId;

    @SerializedName("name")
    private String authorName;

    @SerializedName("mosaicname")
    private String mosaicName;

    @SerializedName("prof_img")
    private String profileImage;

    /**
     * Only 0 and 1 have a meaning here, and 0 is the only active status.
     */
    @SerializedName("user_accnt_status")
    private int accountStatus;

    @SerializedName("comment_title")
    private String commentTitle;

    @SerializedName("comment_desc")
    private String commentDescription;

    @SerializedName("created_date")
    private String createdDate;

    /**
     * Example: status 0 with a null mosaicName returns null, not "", since the name is passed
     * through unchanged. Status 1 needs a non-null context because it reads a string resource.
     */
    public final String getDisplayName(Context context) {
        int accountStatus = this.accountStatus;
        return accountStatus == 0 ? mosaicName : accountStatus == 1 ? context.getResources().getString(R.string.account_deleted_text) : "";
    }

    public final String getCommentDescription() {
        return this.commentDescription;
    }

    public final int getCommentId() {
        return this.commentId;
    }

    public final String getCreatedDate() {
        return this.createdDate;
    }

    public final String getProfileImage() {
        return this.profileImage;
    }

    public final int getUserId() {
        return this.userId;
    }

    public final boolean isActive() {
        return this.accountStatus == 0;
    }

    public final void setCommentTitle(String title) {
        this.commentTitle = title;
    }

    public final void setAuthorName(String name) {
        this.authorName = name;
    }

    public final void setCommentDescription(String description) {
        this.commentDescription = description;
    }

    public final void setCommentId(int id) {
        this.commentId = id;
    }

    public final void setCreatedDate(String date) {
        this.createdDate = date;
    }

    /**
     * mosaicId has no getter in this class.
     */
    public final void setMosaicId(int id) {
        this.mosaicId = id;
    }

    public final void setMosaicName(String name) {
        this.mosaicName = name;
    }

    public final void setProfileImage(String image) {
        this.profileImage = image;
    }

    public final void setUserId(int id) {
        this.userId = id;
    }
}
