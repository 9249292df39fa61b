/*
 * Holds an artist search result parsed by Gson: a string code, an integer success flag, the
 * nxt_call integer and the list of ApprArtistModel entries.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class SearchArtistModel implements Serializable
{
    @SerializedName("code")
    private String code;

    @SerializedName("success")
    private int success;

    @SerializedName("nxt_call")
    private int nextCall;

    /**
     * Read from the key "user_detls" as spelled by the server; it is null when the key is missing.
     */
    @SerializedName("user_detls")
    private List<ApprArtistModel> userDetails;

    public final List<ApprArtistModel> getUserDetails()
    {
        return this.userDetails;
    }

    public final int getNextCall()
    {
        return this.nextCall;
    }

    public final int getSuccess()
    {
        return this.success;
    }
}
