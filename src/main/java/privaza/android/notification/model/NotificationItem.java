/*
 * Plain holder filled through setters while the notification list reply is parsed. Every getter
 * returns its stored string unchanged, or null for a field that was never set.
 */
package privaza.android.notification.model;

/** One push notification as read from the notification list JSON; getName reads the title, getDate the push date. */
public class NotificationItem {

    private String pushDate;
    private String triggerId;
    private String featureId;
    private String appFeatureId;
    private String title;
    private String message;
    private String notificationId;

    /**
     * Returns the raw push date; in the "yyyy-MM-dd HH:mm:ss" form, DateFormatter.formatDate can
     * turn it into label text.
     */
    public String getDate() {
        return pushDate;
    }

    public void setPushDate(String pushDate) {
        this.pushDate = pushDate;
    }

    /**
     * Trigger and feature ids are kept as strings, exactly as they were set.
     */
    public String getTriggerId() {
        return triggerId;
    }

    public void setTriggerId(String triggerId) {
        this.triggerId = triggerId;
    }

    public String getFeatureId() {
        return featureId;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public void setAppFeatureId(String appFeatureId) {
        this.appFeatureId = appFeatureId;
    }

    /**
     * Returns the title stored by setTitle.
     */
    public String getName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }
}
