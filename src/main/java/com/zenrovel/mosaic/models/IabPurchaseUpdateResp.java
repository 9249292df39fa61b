/*
 * Gson target for the server reply to a purchase update, exposing the status code, subscription
 * status and payment type as ints.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class IabPurchaseUpdateResp implements Serializable {

    @SerializedName("code")
    private int code;

    @SerializedName("status_code")
    private int statusCode;

    /**
     * Unlike in sibling responses, the text comes from the message key rather than msg, and it has
     * no getter.
     */
    @SerializedName("message")
    private String message;

    @SerializedName("subscription_status")
    private int subscriptionStatus;

    @SerializedName("payment_type")
    private int paymentType;

    public final int getPaymentType() {
        return this.paymentType;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    public final int getSubscriptionStatus() {
        return this.subscriptionStatus;
    }
}
