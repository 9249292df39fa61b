/*
 * Holds one message summary for the inbox list, parsed by Gson. It carries ids for the message,
 * thread, sender and recipient, along with the text, both parties' names, the subject and dates.
 * The read flag and a few setters let code change an entry after parsing.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class MessageModel implements Serializable {

    @SerializedName("id")
    private int messageId;

    @SerializedName("thread_id")
    private int threadId;

    @SerializedName("fromuser_id")
    private int fromUserId;

    @SerializedName("touser_id")
    private int toUserId;

    @SerializedName("message")
    private String messageText;

    @SerializedName("from_mosaic_name")
    private String fromMosaicName;

    @SerializedName("from_first_name")
    private String fromFirstName;

    @SerializedName("to_mosaic_name")
    private String toMosaicName;

    @SerializedName("to_first_name")
    private String toFirstName;

    @SerializedName("created_date")
    private String createdDate;

    @SerializedName("modified_date")
    private String modifiedDate;

    @SerializedName("subject")
    private String subject;

    /**
     * Has no SerializedName, so Gson fills it only from a read key; otherwise it stays false until
     * setRead is called.
     */
    private boolean read;

    public final String getCreatedDate() {
        return this.createdDate;
    }

    public final String getFromMosaicName() {
        return this.fromMosaicName;
    }

    public final int getFromUserId() {
        return this.fromUserId;
    }

    public final int getMessageId() {
        return this.messageId;
    }

    public final String getMessageText() {
        return this.messageText;
    }

    public final String getModifiedDate() {
        return this.modifiedDate;
    }

    public final String getSubject() {
        return this.subject;
    }

    public final int getThreadId() {
        return this.threadId;
    }

    public final String getToMosaicName() {
        return this.toMosaicName;
    }

    public final int getToUserId() {
        return this.toUserId;
    }

    public final boolean isRead() {
        return this.read;
    }

    /**
     * Changes only this object; nothing here sends the new state to the server.
     */
    public final void setRead(boolean read) {
        this.read = read;
    }

    public final void setFromMosaicName(String fromMosaicName) {
        this.fromMosaicName = fromMosaicName;
    }

    /**
     * fromFirstName has no getter here, so a value set through this setter cannot be read back
     * from this class.
     */
    public final void setFromFirstName(String fromFirstName) {
        this.fromFirstName = fromFirstName;
    }

    public final void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public final void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public final void setToUserId(int toUserId) {
        this.toUserId = toUserId;
    }
}
