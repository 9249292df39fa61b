/*
 * Holds one artist record that Gson parses from JSON, with each field bound to its JSON key, and
 * it can be passed between components as Serializable. Besides plain accessors, it turns the
 * numeric account status into display text. Status 0 gives the mosaic name, status 1 gives a
 * localized deleted-account string, and isActive is true only for 0.
 */
package com.zenrovel.mosaic.models;

import android.content.Context;

import com.zenrovel.mosaic.R;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class ApprArtistModel implements Serializable {
    @SerializedName("id")
    private int artistId;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("description")
    private String description;
    @SerializedName("profile_image")
    private String profileImage;
    @SerializedName("show_feed")
    private String showFeed;
    /**
     * Read by getStatusText and isActive; only 0 and 1 have a meaning in this class.
     */
    @SerializedName("user_accnt_status")
    private int accountStatus;
    @SerializedName("mosaicname")
    private String mosaicName;
    @SerializedName("tiles_count")
    private int tilesCount;
    @SerializedName("mosaic_count")
    private int mosaicCount;
    /**
     * Kept as the int sent in the JSON; no date parsing happens here.
     */
    @SerializedName("date_of_birth")
    private int dateOfBirth;
    @SerializedName("city")
    private String city;
    @SerializedName("country")
    private String country;
    @SerializedName("state")
    private String state;
    @SerializedName("zip")
    private String zip;
    @SerializedName("modified_date")
    private String modifiedDate;
    @SerializedName("created_date")
    private String createdDate;

    /**
     * Has no SerializedName, so Gson matches it by the field name enabled; being a Boolean, it
     * stays null when that key is absent.
     */
    private Boolean enabled;

    /**
     * Example: accountStatus 0 with mosaicName "Tiles" returns "Tiles", 1 returns the
     * account_deleted_text resource, and any other value such as 2 returns the empty string. The
     * context is used only in the status-1 case, and a null mosaicName is returned as is.
     */
    public String getStatusText(Context context) {
        String status = "";
        if (accountStatus == 0) {
            status = mosaicName;
        } else if (accountStatus == 1) {
            status = context.getResources().getString(R.string.account_deleted_text);
        }
        return status;
    }

    public String getCountry() {
        return country;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getId() {
        return artistId;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMosaicName() {
        return mosaicName;
    }

    public String getDescription() {
        return description;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getShowFeed() {
        return showFeed;
    }

    public String getState() {
        return state;
    }

    /**
     * Matches the status-0 branch of getStatusText.
     */
    public boolean isActive() {
        return accountStatus == 0;
    }

    public void setAccountStatus(int accountStatus) {
        this.accountStatus = accountStatus;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDateOfBirth(int dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(int id) {
        this.artistId = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setMosaicName(String mosaicName) {
        this.mosaicName = mosaicName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setShowFeed(String showFeed) {
        this.showFeed = showFeed;
    }

    public void setState(String state) {
        this.state = state;
    }
}
