/*
 * Pairs a feedback subject with its message; both start null and pass through the accessors
 * unchanged.
 */
package app.request;

/** Body of POST /api/user/sendfeedback. */
public final class FeedbackRequest {

    private String subject;
    private String message;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
