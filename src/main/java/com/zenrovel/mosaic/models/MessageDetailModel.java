/*
 * Gson target for a message thread: its subject, the list of MessageConversationModel entries and
 * status fields.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class MessageDetailModel implements Serializable {

    @SerializedName("subject")
    private String subject;

    @SerializedName("conversation_thread")
    private List<MessageConversationModel> conversationThread;

    @SerializedName("msg")
    private String message;

    @SerializedName("success")
    private int success;

    @SerializedName("code")
    private int code;

    /**
     * Raw List of MessageConversationModel, in the order of the JSON array; null if
     * conversation_thread is absent.
     */
    public final List getConversationThread() {
        return this.conversationThread;
    }

    public final String getSubject() {
        return this.subject;
    }

    public final int getSuccess() {
        return this.success;
    }
}
