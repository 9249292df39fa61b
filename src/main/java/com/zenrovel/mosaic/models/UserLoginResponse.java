/*
 * Gson model for a login reply. It carries status fields, the session key, the user's identity and
 * profile details, notification and display preferences, and subscription information. Flags such
 * as is_del and the notify_* keys arrive as Strings, while counts, delays and statuses are ints
 * that default to 0 when absent. Only part of the fields have getters, so the rest are set by Gson
 * but not read through this class.
 */
package com.zenrovel.mosaic.models;

import com.google.gson.annotations.SerializedName;

public final class UserLoginResponse {

    @SerializedName("success")
    private int success;

    @SerializedName("msg")
    private String message;

    @SerializedName("code")
    private int code;

    /**
     * is_del is held as a String. getDeleted returns whatever text the JSON supplied, or null if
     * the key was absent.
     */
    @SerializedName("is_del")
    private String deleted;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;
    @SerializedName("display_mode")
    private String displayMode;
    @SerializedName("email")
    private String email;
    @SerializedName("description")
    private String description;
    @SerializedName("location_service")
    private String locationService;
    @SerializedName("public_profile")
    private String publicProfile;
    /**
     * The key literals must match the JSON exactly, including their spelling, or the field stays
     * null.
     */
    @SerializedName("notify_apprectiation")
    private String notifyAppreciation;
    @SerializedName("notify_addtofeed")
    private String notifyAddToFeed;
    @SerializedName("notify_comment")
    private String notifyComment;
    @SerializedName("notify_appr_artwork")
    private String notifyApprArtwork;
    @SerializedName("notify_message")
    private String notifyMessage;

    /**
     * getSessionKey returns this value, which is null if the reply had no session_key.
     */
    @SerializedName("session_key")
    private String sessionKey;
    @SerializedName("newslettr_subscription")
    private String newsletterSubscription;
    @SerializedName("shake_shuffle")
    private String shakeShuffle;
    @SerializedName("cw_autorun")
    private String cwAutorun;

    /**
     * The cw_* and gw_* values mix Strings and ints. Gson fails the whole parse if one of the int
     * keys holds a non-numeric string.
     */
    @SerializedName("cw_start_in")
    private int cwStartIn;

    @SerializedName("gw_speed_delay")
    private int gwSpeedDelay;
    @SerializedName("gw_tile_type")
    private String gwTileType;
    @SerializedName("gw_number_tile_change")
    private int gwNumberTileChange;



    @SerializedName("val_code")
    private String validationCode;

    /**
     * A primitive int here, while UserRegistrationResponse reads the same "id" key as a String.
     */
    @SerializedName("id")
    private int userId;

    @SerializedName("prof_img")
    private String profileImage;

    @SerializedName("username")
    private String username;

    @SerializedName("mosaicname")
    private String mosaicName;


    /**
     * date_of_birth is read as an int. A JSON value such as a formatted date string would fail
     * Gson's number parsing.
     */
    @SerializedName("date_of_birth")
    private int dateOfBirth;

    @SerializedName("country")
    private String country;
    @SerializedName("city")
    private String city;
    @SerializedName("state")
    private String state;
    @SerializedName("zip")
    private String zip;




    @SerializedName("subscription_end_date")
    private String subscriptionEndDate;

    @SerializedName("subscription_status")
    private int subscriptionStatus;

    @SerializedName("payment_type")
    private int paymentType;

    public String getCountry() {
        return country;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * A boxed Integer, unlike the int androidbadge in UpdateDeviceTokenResponse. getAndroidBadge
     * returns null when the key is missing, and unboxing that throws.
     */
    @SerializedName("androidbadge")
    private Integer androidBadge;

    public UserLoginResponse() {

    }

    public String getMessage() {
        return message;
    }

    public int getSuccess() {
        return success;
    }


    /**
     * @return the profile Image
     */
    public String getProfileImage() {
        return profileImage;
    }

    public Integer getAndroidBadge() {
        return androidBadge;
    }

    public String getUsername() {
        return username;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public int getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public int getPaymentType() {
        return paymentType;
    }
    public String getDeleted() {
        return deleted;
    }

    public String getNotifyApprArtwork() {
        return notifyApprArtwork;
    }

    public String getNotifyAppreciation() {
        return notifyAppreciation;
    }

    public String getNotifyComment() {
        return notifyComment;
    }

    public String getNotifyMessage() {
        return notifyMessage;
    }
    public String getMosaicName() {
        return mosaicName;
    }

    public int getUserId() {
        return userId;
    }

}
