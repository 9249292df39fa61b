/*
 * Groups three MosaicModel entries parsed by Gson from the keys "myown", "appreciated" and
 * "others", each returned by its own getter.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class PrimaryMosaicModel implements Serializable
{
    /**
     * Any of the three stays null when its key is absent.
     */
    @SerializedName("myown")
    private MosaicModel myOwn;

    @SerializedName("appreciated")
    private MosaicModel appreciated;

    @SerializedName("others")
    private MosaicModel others;

    public final MosaicModel getAppreciated()
    {
        return this.appreciated;
    }

    public final MosaicModel getMyOwn()
    {
        return this.myOwn;
    }

    public final MosaicModel getOthers()
    {
        return this.others;
    }
}
