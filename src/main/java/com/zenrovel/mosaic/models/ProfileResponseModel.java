/*
 * Holds one user's profile fields as Gson maps them from JSON: id, names, password, profile image,
 * birth date, description, address parts, email, display mode, account status, the mosaicname
 * label, newsletter and public-profile settings and the view_own_tile setting. Every field is
 * read-only, with one getter each. The mapped keys keep the server's own spellings.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class ProfileResponseModel implements Serializable
{
    @SerializedName("id")
    private int id;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("password")
    private String password;

    @SerializedName("profile_image")
    private String profileImage;

    /**
     * Parsed as an int, not a date string, so the JSON value must be a number; a missing key gives
     * 0.
     */
    @SerializedName("date_of_birth")
    private int dateOfBirth;

    @SerializedName("description")
    private String description;

    @SerializedName("state")
    private String state;

    @SerializedName("country")
    private String country;

    @SerializedName("city")
    private String city;

    @SerializedName("zip")
    private String zip;

    @SerializedName("email")
    private String email;

    @SerializedName("display_mode")
    private String displayMode;

    /**
     * A missing key gives 0, which the other models treat as an active account.
     */
    @SerializedName("user_accnt_status")
    private int userAccountStatus;

    /**
     * Read from "mosaicname" and returned by getMosaicLabel.
     */
    @SerializedName("mosaicname")
    private String mosaicLabel;

    /**
     * The key is spelled "newslettr_subscription" to match the server, and its value is kept as a
     * string rather than a boolean.
     */
    @SerializedName("newslettr_subscription")
    private String newsletterSubscription;

    /**
     * Kept as a string, so callers compare text rather than test a boolean.
     */
    @SerializedName("public_profile")
    private String publicProfile;

    /**
     * Boxed Integer, so getViewOwnTile returns null when the key is absent; unboxing it then
     * throws.
     */
    @SerializedName("view_own_tile")
    private Integer viewOwnTile;

    public final int getUserAccountStatus() {return userAccountStatus;}

    public final String getCity()
    {
        return this.city;
    }

    public final String getCountry()
    {
        return this.country;
    }

    public final int getDateOfBirth()
    {
        return this.dateOfBirth;
    }

    public final String getDescription()
    {
        return this.description;
    }

    public final String getEmail()
    {
        return this.email;
    }

    public final String getFirstName()
    {
        return this.firstName;
    }

    public final int getId()
    {
        return this.id;
    }

    public final String getLastName()
    {
        return this.lastName;
    }

    public final String getMosaicLabel() { return this.mosaicLabel; }

    public final String getNewsletterSubscription()
    {
        return this.newsletterSubscription;
    }

    public final String getPassword()
    {
        return this.password;
    }

    public final String getProfileImage()
    {
        return this.profileImage;
    }

    public final String getPublicProfile()
    {
        return this.publicProfile;
    }

    public final String getState()
    {
        return this.state;
    }

    public final Integer getViewOwnTile() {
        return viewOwnTile;
    }

    public final String getZip()
    {
        return this.zip;
    }
}
