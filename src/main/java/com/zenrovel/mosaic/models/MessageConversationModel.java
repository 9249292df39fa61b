/*
 * Holds one message within a conversation thread, parsed by Gson with sender, receiver, per-user
 * deletion markers, status, time and thread fields. Only the created date, the sender's mosaic
 * name and the message text can be read; every other field is parsed but kept private.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class MessageConversationModel implements Serializable {

    @SerializedName("id")
    private int messageId;

    /**
     * Both sender_id/receiver_id and fromuser_id/touser_id are bound; this class does not relate
     * the two pairs.
     */
    @SerializedName("sender_id")
    private int senderId;

    @SerializedName("receiver_id")
    private int receiverId;

    @SerializedName("message")
    private String messageText;

    /**
     * Each side's deletion marker is kept as a string and not interpreted here.
     */
    @SerializedName("user1_del")
    private String user1Deleted;

    @SerializedName("user2_del")
    private String user2Deleted;

    @SerializedName("status")
    private String status;

    @SerializedName("time")
    private String sentTime;

    @SerializedName("thread_id")
    private int threadId;

    @SerializedName("created_date")
    private String createdDate;

    @SerializedName("modified_date")
    private String modifiedDate;

    @SerializedName("touser_id")
    private int toUserId;

    @SerializedName("from_username")
    private String fromUsername;

    @SerializedName("fromuser_id")
    private int fromUserId;

    @SerializedName("to_username")
    private String toUsername;

    @SerializedName("from_mosaicname")
    private String fromMosaicName;

    @SerializedName("to_mosaicname")
    private String toMosaicName;

    public final String getCreatedDate() {
        return this.createdDate;
    }

    public final String getFromMosaicName() {
        return this.fromMosaicName;
    }

    public final String getMessageText() {
        return this.messageText;
    }
}
