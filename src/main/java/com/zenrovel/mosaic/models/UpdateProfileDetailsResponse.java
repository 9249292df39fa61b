package com.zenrovel.mosaic.models;

import v4.c_2;

/**
 * success and code are Integer, so getSuccess can return null. Check for null before unboxing or
 * comparing with ==.
 */
public final class UpdateProfileDetailsResponse {

    @c_2("success")
    private Integer success;

    @c_2("msg")
    private String message;

    @c_2("code")
    private Integer code;

    @c_2("val_code")
    private String validationCode;

    @c_2("prof_img")
    private String profileImage;

    /**
     * int, so it reads 0 when never set.
     */
    @c_2("id")
    private int profileId;

    public UpdateProfileDetailsResponse() {
    }

    /**
     * Get Profile Image
     * @return profile image
     */
    public String getProfileImage() {
        return profileImage;
    }

    /**
     * Get Message
     * @return message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Get Success value
     * @return success int value
     */
    public Integer getSuccess() {
        return success;
    }

}
