/*
 * Wraps a page of NotificationModel entries from a reply parsed by Gson, with a success flag and
 * the nxt_cal integer returned by getNextCal.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class NotificationParentModel implements Serializable {

    @SerializedName("code")
    private int code;

    @SerializedName("success")
    private int success;

    @SerializedName("msg")
    private String msg;

    @SerializedName("notification_list")
    private List<NotificationModel> notificationList;

    @SerializedName("nxt_cal")
    private int nextCal;

    public final int getNextCal() {
        return this.nextCal;
    }

    /**
     * No default list is set, so this returns null when the reply has no notification_list key.
     */
    public final List<NotificationModel> getNotificationList() {
        return this.notificationList;
    }

    public final int getSuccess() {
        return this.success;
    }
}
