/*
 * Gson target for a search suggestion reply; the suggestion strings are exposed, while code, type,
 * msg and success are parsed but cannot be read from outside.
 */
package com.zenrovel.mosaic.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class AutoSuggestResponse {

    @SerializedName("code")
    private int code;

    @SerializedName("type")
    private int type;

    @SerializedName("suggestions")
    private ArrayList<String> suggestions;

    @SerializedName("msg")
    private String message;

    @SerializedName("success")
    private int success;

    /**
     * Raw ArrayList of String; null if the suggestions key was missing.
     */
    public ArrayList getSuggestions() {
        return this.suggestions;
    }

}
