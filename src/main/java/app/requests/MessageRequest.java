/*
 * Serves both message shapes in one class: the reply fields and the new-message fields sit side by
 * side, and whichever are not set stay null. toUserId and messageId are boxed Integers, so an
 * unset id is null rather than 0, while threadId and parentId are kept as strings. Every accessor
 * passes its value through unchanged.
 */
package app.requests;

/** Body of POST /api/user/sendMessage: a reply (threadId, message, subject, toUserId) or a new message (messageId, parentId, description, subject). */
public final class MessageRequest {

    private String threadId;
    private String message;
    private String subject;
    private Integer toUserId;
    private Integer messageId;
    /**
     * A string id, unlike the Integer messageId beside it, so callers convert before setting it.
     */
    private String parentId;
    private String description;

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Integer getToUserId() {
        return toUserId;
    }

    public void setToUserId(Integer toUserId) {
        this.toUserId = toUserId;
    }

    public Integer getMessageId() {
        return messageId;
    }

    public void setMessageId(Integer messageId) {
        this.messageId = messageId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
