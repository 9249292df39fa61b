/*
 * Carries the reply to a device-token update: a status trio of code, msg and success, plus
 * subscription status, payment type and an Android badge count. All numeric fields are primitive
 * ints, so a missing key reads as 0.
 */
package com.zenrovel.mosaic.models;

import com.google.gson.annotations.SerializedName;

public final class UpdateDeviceTokenResponse {
    /**
     * No getter exposes this field, so its value is only visible through reflection, as Gson uses.
     */
    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String message;

    @SerializedName("success")
    private int success;

    public int getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public int getAndroidBadge() {
        return androidBadge;
    }

    @SerializedName("subscription_status")
    private int subscriptionStatus;

    @SerializedName("payment_type")
    private int paymentType;

    @SerializedName("androidbadge")
    private int androidBadge;

    public UpdateDeviceTokenResponse() {

    }

    public String getMessage() {
        return message;
    }

    public int getSuccess() {
        return success;
    }
}
