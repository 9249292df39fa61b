/*
 * Holds one notification parsed by Gson: the notification and item ids, the acting and notified
 * user ids, dates and read status, the actor's name and profile image, a tile thumbnail and an
 * array of mosaic tile strings. The user's account status decides both the name returned by
 * getDisplayName and the result of isAccountActive.
 */
package com.zenrovel.mosaic.models;

import android.content.Context;

import com.zenrovel.mosaic.R;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class NotificationModel implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("item_id")
    private int itemId;

    @SerializedName("actioned_user_id")
    private int actionedUserId;

    @SerializedName("notified_user_id")
    private int notifiedUserId;

    @SerializedName("created_date")
    private String createdDate;

    @SerializedName("mosaicname")
    private String mosaicLabel;

    @SerializedName("modified_date")
    private String modifiedDate;

    /**
     * Read from the camel-case key "readStat", unlike the snake-case keys around it.
     */
    @SerializedName("readStat")
    private int readStatus;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("profile_image")
    private String profileImage;

    @SerializedName("tile_thumb_path")
    private String tileThumbPath;

    @SerializedName("timestamp")
    private String timestamp;

    /**
     * The annotation repeats the server's spelling "unique_notificaiton_id" exactly; any other
     * spelling would leave this field null.
     */
    @SerializedName("unique_notificaiton_id")
    private String uniqueNotificationId;

    /**
     * Parsed from a JSON array of strings, and it can be replaced whole through setMosaicTiles.
     */
    @SerializedName("mosaic_tiles")
    private String[] mosaicTiles;

    /**
     * 0 means active and 1 selects the deleted-account text; a missing key leaves 0, so the user
     * reads as active.
     */
    @SerializedName("user_accnt_status")
    private int userAccountStatus;

    /**
     * Returns mosaicLabel for status 0 and the localized deleted-account string for status 1.
     * Otherwise it returns "". An exception such as a null context on the status 1 branch is
     * caught and printed, and "" comes back.
     */
    public final String getDisplayName(Context context) {
        String str = "";
        try {
            if (this.userAccountStatus == 0) {
                str = this.mosaicLabel;
            } else if (this.userAccountStatus == 1) {
                str = context.getResources().getString(R.string.account_deleted_text);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return str;
    }

    public final String[] getMosaicTiles() {
        return this.mosaicTiles;
    }

    public final int getActionedUserId() {
        return this.actionedUserId;
    }

    public final String getCreatedDate() {
        return this.createdDate;
    }

    public final int getItemId() {
        return this.itemId;
    }

    public final String getModifiedDate() {
        return this.modifiedDate;
    }

    public final int getNotifiedUserId() {
        return this.notifiedUserId;
    }

    public final String getProfileImage() {
        return this.profileImage;
    }

    public final String getTileThumbPath() {
        return this.tileThumbPath;
    }

    public final String getUniqueNotificationId() {
        return this.uniqueNotificationId;
    }

    /**
     * True only for status 0, the same value getDisplayName treats as active.
     */
    public final boolean isAccountActive() {
        if (this.userAccountStatus == 0) {
            return true;
        }
        return false;
    }

    public final void setMosaicTiles(String[] strArr) {
        this.mosaicTiles = strArr;
    }
}
