/*
 * Gson target for one page of the message inbox: a list of MessageModel summaries, the paging
 * value and status fields.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class MessageHistoryModel implements Serializable {

    @SerializedName("msgs")
    private List<MessageModel> messages;

    /**
     * The JSON key is nxt_cal, not the nxt_call used by the other paged responses, so the server
     * must send this exact spelling.
     */
    @SerializedName("nxt_cal")
    private int nextCall;

    @SerializedName("msg")
    private String message;

    @SerializedName("success")
    private int success;

    @SerializedName("code")
    private int code;

    public final List getMessages() {
        return this.messages;
    }

    public final int getNextCall() {
        return this.nextCall;
    }

    public final int getSuccess() {
        return this.success;
    }
}
