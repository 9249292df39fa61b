package com.zenrovel.mosaic.models;

import v4.c_2;

/**
 * Most fields have no getter and are held only. Flags such as deleted and the notify_ values are
 * Strings, not booleans.
 */
public final class UserLoginResponse {

    @c_2("success")
    private int success;

    @c_2("msg")
    private String message;

    @c_2("code")
    private int code;

    @c_2("is_del")
    private String deleted;

    @c_2("first_name")
    private String firstName;

    @c_2("last_name")
    private String lastName;
    @c_2("display_mode")
    private String displayMode;
    @c_2("email")
    private String email;
    @c_2("description")
    private String description;
    @c_2("location_service")
    private String locationService;
    @c_2("public_profile")
    private String publicProfile;
    @c_2("notify_apprectiation")
    private String notifyAppreciation;
    @c_2("notify_addtofeed")
    private String notifyAddToFeed;
    @c_2("notify_comment")
    private String notifyComment;
    @c_2("notify_appr_artwork")
    private String notifyApprArtwork;
    @c_2("notify_message")
    private String notifyMessage;

    @c_2("session_key")
    private String sessionKey;
    @c_2("newslettr_subscription")
    private String newsletterSubscription;
    @c_2("shake_shuffle")
    private String shakeShuffle;
    @c_2("cw_autorun")
    private String cwAutorun;

    /**
     * cwStartIn, gwSpeedDelay and gwNumberTileChange are ints, so each reads 0 when never set.
     */
    @c_2("cw_start_in")
    private int cwStartIn;

    @c_2("gw_speed_delay")
    private int gwSpeedDelay;
    @c_2("gw_tile_type")
    private String gwTileType;
    @c_2("gw_number_tile_change")
    private int gwNumberTileChange;



    @c_2("val_code")
    private String validationCode;

    @c_2("id")
    private int userId;

    @c_2("prof_img")
    private String profileImage;

    @c_2("username")
    private String username;

    @c_2("mosaicname")
    private String mosaicName;


    /**
     * dateOfBirth is held as an int, not as a date string.
     */
    @c_2("date_of_birth")
    private int dateOfBirth;

    @c_2("country")
    private String country;
    @c_2("city")
    private String city;
    @c_2("state")
    private String state;
    @c_2("zip")
    private String zip;




    @c_2("subscription_end_date")
    private String subscriptionEndDate;

    /**
     * subscriptionStatus and paymentType are ints defaulting to 0, matching the same fields in
     * UpdateDeviceTokenResponse.
     */
    @c_2("subscription_status")
    private int subscriptionStatus;

    @c_2("payment_type")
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
     * Integer here, so getAndroidBadge can return null. In UpdateDeviceTokenResponse the same key
     * is an int that defaults to 0.
     */
    @c_2("androidbadge")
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
