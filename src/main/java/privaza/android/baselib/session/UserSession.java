package privaza.android.baselib.session;

/**
 * The logged-in user of this process: written after a login or signup, read to build
 * authenticated requests, and restored from storage by AnalyticsTracker.loadUserSession().
 */
public class UserSession {

    /**
     * Plain statics: they are lost when the process dies, and access is not synchronized.
     */
    private static String userId;
    private static String name;
    private static String email;
    private static String accessToken;
    /**
     * fbUserId is not among the values AnalyticsTracker stores or restores, so it lasts only as
     * long as the process.
     */
    private static String fbUserId;

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        UserSession.userId = userId;
    }

    public static String getName() {
        return name;
    }

    public static void setName(String name) {
        UserSession.name = name;
    }

    public static String getEmail() {
        return email;
    }

    public static void setEmail(String email) {
        UserSession.email = email;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void setAccessToken(String accessToken) {
        UserSession.accessToken = accessToken;
    }

    public static String getFbUserId() {
        return fbUserId;
    }

    public static void setFbUserId(String fbUserId) {
        UserSession.fbUserId = fbUserId;
    }
}
