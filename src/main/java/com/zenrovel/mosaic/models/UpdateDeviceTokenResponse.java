package com.zenrovel.mosaic.models;

import v4.c_2;

/**
 * code, success, subscriptionStatus, paymentType and androidBadge are ints and read 0 when never
 * set. code has no getter.
 */
public final class UpdateDeviceTokenResponse {
    @c_2("code")
    private int code;

    @c_2("msg")
    private String message;

    @c_2("success")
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

    @c_2("subscription_status")
    private int subscriptionStatus;

    @c_2("payment_type")
    private int paymentType;

    @c_2("androidbadge")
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
