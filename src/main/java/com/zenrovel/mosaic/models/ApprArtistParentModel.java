/*
 * Wraps one page of artists from the server: the users list, the nxt_call value, a code and a
 * success flag, all filled in by Gson.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class ApprArtistParentModel implements Serializable {
    @SerializedName("users")
    private List<ApprArtistModel> users;
    @SerializedName("nxt_call")
    private int nextCall;
    @SerializedName("code")
    private String code;
    @SerializedName("success")
    private int success;

    /**
     * Returns the raw, unparameterized list, whose elements are ApprArtistModel; it is null if the
     * users key was absent, since the field has no initializer.
     */
    public List getUsers() {
        return this.users;
    }

    /**
     * Passes the server's nxt_call value through unchanged; this class gives it no meaning.
     */
    public int getNextCall() {
        return this.nextCall;
    }

    public int getSuccess() {
        return this.success;
    }
}
