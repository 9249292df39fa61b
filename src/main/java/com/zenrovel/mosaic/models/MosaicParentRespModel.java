/*
 * Wraps a paged mosaic-list reply parsed by Gson: a success flag, the owner's id, name, location
 * and profile image, a PrimaryMosaicModel grouping three MosaicModel entries, and the
 * mosaic_details list.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class MosaicParentRespModel implements Serializable
{
    @SerializedName("success")
    private int success;

    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String msg;

    @SerializedName("owner_id")
    private int ownerId;

    @SerializedName("owner_fname")
    private String ownerFirstName;

    @SerializedName("owner_country")
    private String ownerCountry;

    @SerializedName("owner_city")
    private String ownerCity;

    @SerializedName("owner_profile_image")
    private String ownerProfileImage;

    @SerializedName("Primary_mosaic_details")
    private PrimaryMosaicModel primaryMosaicDetails;

    @SerializedName("mosaic_details")
    private List<MosaicModel> mosaicDetails;

    /**
     * Read from the key "nxt_cal" and returned by getNextCal; because it is an int, a missing key
     * leaves 0.
     */
    @SerializedName("nxt_cal")
    private int nextCal;

    public final int getNextCal()
    {
        return this.nextCal;
    }

    public final PrimaryMosaicModel getPrimaryMosaicDetails()
    {
        return this.primaryMosaicDetails;
    }

    /**
     * No default list is set, so this returns null when the reply has no mosaic_details key.
     */
    public final List<MosaicModel> getMosaicDetails()
    {
        return mosaicDetails;
    }

    @SuppressWarnings("WeakerAccess")
    public final int getSuccess()
    {
        return this.success;
    }
}
