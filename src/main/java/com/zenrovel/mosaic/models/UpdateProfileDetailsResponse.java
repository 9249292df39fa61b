/*
 * Gson model for a profile-update reply: status fields, a validation code, the profile image and
 * the record id. Only the image, message and success have getters.
 */
package com.zenrovel.mosaic.models;

import com.google.gson.annotations.SerializedName;

public final class UpdateProfileDetailsResponse {

    /**
     * A boxed Integer, so getSuccess returns null when success is missing. Comparing it with ==
     * against an int unboxes it and throws NullPointerException in that case.
     */
    @SerializedName("success")
    private Integer success;

    @SerializedName("msg")
    private String message;

    @SerializedName("code")
    private Integer code;

    @SerializedName("val_code")
    private String validationCode;

    @SerializedName("prof_img")
    private String profileImage;

    /**
     * A primitive int, so a missing id reads as 0.
     */
    @SerializedName("id")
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
