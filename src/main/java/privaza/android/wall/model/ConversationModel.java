/*
 * Holds one conversation entry as plain strings, filled in one setter at a time with no checks or
 * parsing, so every field stays null until its setter runs and dates remain the text they were
 * given.
 */
package privaza.android.wall.model;

/** One message of a wall question's conversation, as read from the "conversation" JSON. */
public class ConversationModel {

    /**
     * Any value is accepted here, including null or a repeated id; nothing in the class enforces
     * uniqueness.
     */
    private String conversationId;
    private String questionId;
    private String userId;
    private String name;
    private String email;
    private String phoneNo;
    private String appId;
    private String message;
    private String status;
    /**
     * Kept as raw date text; nothing here parses or compares it, so any ordering by date happens
     * outside this class.
     */
    private String addedDate;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Returns the text exactly as set, or null if setMessage was never called.
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }
}
