/*
 * Singleton built on the first getInstance, which also loads AppInfo from the stored app details.
 * Device values and a copy of the login session live in its own preferences file. The app details
 * come from a separate preferences file named after the package, and are parsed again on each call
 * that needs them. Events and screens go to the debug log. It also offers bitmap, text and
 * validation helpers, and turns a feature's locations array into ContactGroup objects.
 */
package privaza.android.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import privaza.android.baselib.R;
import privaza.android.baselib.model.ContactGroup;
import privaza.android.baselib.session.UserSession;

/**
 * Process-wide store of the device and user values (SharedPreferences), the loader of the
 * stored app details into AppInfo and UserSession, and the analytics event calls.
 */
public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";
    private static final String PREFS_NAME = "AnalyticsTracker";
    /**
     * Used when AppInfo has no theme color or an unparseable one.
     */
    private static final int DEFAULT_THEME_COLOR = Color.parseColor("#3F51B5");

    private static AnalyticsTracker instance;

    private final Context context;
    private final SharedPreferences preferences;

    private AnalyticsTracker(Context context) {
        // The application context is preferred, so the singleton does not keep the first caller's
        // Activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // So the first getInstance call also fills AppInfo, if details are stored.
        loadAppInfo();
    }

    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    // ---- analytics events

    public void trackEvent(String category, String action, String label, long value, String eventName) {
        // The trackEvent overloads and trackScreen only write debug log lines; nothing is sent
        // anywhere.
        Log.d(TAG, "event " + eventName + ": " + category + " / " + action + " / " + label + " / " + value);
    }

    public void trackEvent(String category, String action, String label, long value) {
        Log.d(TAG, "event: " + category + " / " + action + " / " + label + " / " + value);
    }

    public void trackEvent(String category, String label) {
        Log.d(TAG, "event: " + category + " / " + label);
    }

    public void trackScreen(String screenName) {
        Log.d(TAG, "screen: " + screenName);
    }

    /** The user part of event labels: the logged-in user's id, or empty. */
    public String getUserId() {
        String userId = UserSession.getUserId();
        // A null session id falls back to the stored "user_id", and to "" when neither exists.
        return userId != null ? userId : preferences.getString("user_id", "");
    }

    /** A price as it appears in event labels and item keys, with two decimals. */
    public String formatPrice(String price) {
        try {
            // Locale.US forces a "." separator whatever the device locale, so "12.5" becomes
            // "12.50". Null or non-numeric input is returned unchanged.
            return String.format(Locale.US, "%.2f", Double.parseDouble(price));
        } catch (Exception e) {
            return price;
        }
    }

    // ---- device registration

    public String getRegistrationId() {
        // Returns "" until a registration id is stored.
        return preferences.getString("registration_id", "");
    }

    public void setRegistrationId(String registrationId) {
        // commit writes to disk synchronously before returning, as do the other setters here.
        preferences.edit().putString("registration_id", registrationId).commit();
    }

    /** The GCM registration id, sent to the server as the device token. */
    public String getDeviceToken() {
        return getRegistrationId();
    }

    public String getMacId() {
        return preferences.getString("mac_id", "");
    }

    public void setMacId(String macId) {
        preferences.edit().putString("mac_id", macId).commit();
    }

    public boolean isDeviceRegistered() {
        return preferences.getBoolean("device_registered", false);
    }

    public void setDeviceRegistered(boolean registered) {
        preferences.edit().putBoolean("device_registered", registered).commit();
    }

    public int getNextNotificationId() {
        // Read, add one, store. With 4 stored it returns 5 and stores 5; the first call ever
        // returns 1.
        int id = preferences.getInt("notification_id", 0) + 1;
        preferences.edit().putInt("notification_id", id).commit();
        return id;
    }

    // ---- user details

    /** Stores the session just set by a login, so later launches restore it. */
    public void onLoginSuccess() {
        // Call this after UserSession is filled. A null value removes its key, and the Facebook
        // user id is not stored.
        preferences.edit()
                .putString("user_id", UserSession.getUserId())
                .putString("name", UserSession.getName())
                .putString("email", UserSession.getEmail())
                .putString("access_token", UserSession.getAccessToken())
                .commit();
    }

    public void loadUserSession() {
        // Missing keys give null, so after clearUserDetails the session fields become null.
        UserSession.setUserId(preferences.getString("user_id", null));
        UserSession.setName(preferences.getString("name", null));
        UserSession.setEmail(preferences.getString("email", null));
        UserSession.setAccessToken(preferences.getString("access_token", null));
    }

    public void clearUserDetails() {
        // Only the stored copy is removed; the UserSession fields keep their values until they are
        // set again.
        preferences.edit().remove("user_id").remove("name").remove("email").remove("access_token").commit();
    }

    // ---- stored app details

    /** The "app" object of the stored init reply, or null when none is stored. */
    private JSONObject getStoredApp() {
        // This is not PREFS_NAME; the details live in the package-named file under a key from a
        // string resource. Malformed JSON or a missing "app" object gives null.
        String details = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.review_client_details), "");
        if (TextUtils.isEmpty(details)) {
            return null;
        }
        try {
            return new JSONObject(details).optJSONObject("app");
        } catch (Exception e) {
            return null;
        }
    }

    public void loadAppInfo() {
        JSONObject app = getStoredApp();
        // With nothing stored, AppInfo keeps whatever it already holds.
        if (app != null) {
            AppInfo.instance.load(app);
        }
    }

    public void refreshData() {
        // Call this after the stored details change; AppInfo is not reloaded otherwise.
        loadAppInfo();
    }

    public JSONArray getMenuJsonArray() {
        JSONObject app = getStoredApp();
        JSONArray menu = app != null ? app.optJSONArray("menu_json") : null;
        // Never null: an empty array stands in for a missing menu.
        return menu != null ? menu : new JSONArray();
    }

    /** The JSON of the feature whose app_feature_id (or feature_id) is the given id, or "". */
    public String getFeatureJson(String featureId) {
        JSONObject app = getStoredApp();
        JSONArray features = app != null ? app.optJSONArray("features_json") : null;
        if (features == null || featureId == null) {
            return "";
        }
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            // The first match wins. Because optString gives "" for a missing key, an empty id
            // matches the first feature that lacks either key.
            if (feature != null && (featureId.equals(feature.optString("app_feature_id"))
                    || featureId.equals(feature.optString("feature_id")))) {
                return feature.toString();
            }
        }
        return "";
    }

    // ---- theme and images

    public int getThemeColor() {
        // Null, empty and unparseable colors all fall back to the default.
        return parseColor(AppInfo.instance.getThemeColor(), DEFAULT_THEME_COLOR);
    }

    public int getTabBackgroundColor() {
        JSONObject app = getStoredApp();
        JSONObject theme = app != null ? app.optJSONObject("theme_json") : null;
        // Two-step fallback: no tab color uses the theme color, which in turn falls back to the
        // default.
        return parseColor(theme != null ? theme.optString("tab_background_color") : null, getThemeColor());
    }

    private static int parseColor(String color, int fallback) {
        try {
            // parseColor throws IllegalArgumentException for text it cannot read, such as "#12",
            // and that maps to the fallback.
            return TextUtils.isEmpty(color) ? fallback : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public float getDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    /** Height kept for a list image until it loads: half the screen width. */
    public int getImageHeight() {
        // For example, a 1080-pixel-wide screen gives 540.
        return context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    public Bitmap downloadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            // This is blocking and sets no timeouts, so it must run off the main thread. Any
            // failure, or data that cannot be decoded, yields null.
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** A grey circle, shown when a profile picture is missing or fails to load. */
    public Bitmap getDefaultProfileBitmap() {
        // 48 dp converted to pixels: at density 2.0 the bitmap is 96 px square with a 48 px
        // radius.
        int size = (int) (48 * getDensity());
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.LTGRAY);
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return bitmap;
    }

    /** Crops the bitmap to a centred circle, for avatars. */
    public Bitmap transformBitmap(Bitmap source) {
        if (source == null) {
            return null;
        }
        // For a 200x100 source, size is 100 and the crop starts at x 50, y 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP only matters past the edges. The circle masks the square, and the corners of the
        // new ARGB_8888 bitmap stay transparent.
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return result;
    }

    // ---- text

    /** Server text may carry simple HTML markup. */
    public CharSequence formatText(String text) {
        // Null becomes "", so callers can set the result on a view directly.
        return text == null ? "" : Html.fromHtml(text);
    }

    public boolean isValidEmail(String email) {
        // The emptiness check comes first, so null returns false instead of reaching the matcher.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isValidPhoneNumber(String phone) {
        return !TextUtils.isEmpty(phone) && Patterns.PHONE.matcher(phone).matches();
    }

    /** Reads the feature JSON "locations" array. */
    public ArrayList<ContactGroup> parseContacts(JSONArray locations) {
        // Never null; a null array yields an empty list.
        ArrayList<ContactGroup> contacts = new ArrayList<ContactGroup>();
        if (locations == null) {
            return contacts;
        }
        for (int i = 0; i < locations.length(); i++) {
            JSONObject location = locations.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (location == null) {
                continue;
            }
            ContactGroup contact = new ContactGroup();
            // Missing fields become "" through optString, not null.
            contact.setLocationId(location.optString("location_id"));
            contact.setName(location.optString("name"));
            contact.setAddress(location.optString("address"));
            contact.setCity(location.optString("city"));
            contact.setState(location.optString("state"));
            contact.setCountry(location.optString("country"));
            contact.setLatitude(location.optString("latitude"));
            contact.setLongitude(location.optString("longitude"));
            ArrayList<String> phones = new ArrayList<String>();
            JSONArray numbers = location.optJSONArray("phone_numbers");
            // A missing "phone_numbers" array leaves an empty phone list.
            for (int j = 0; numbers != null && j < numbers.length(); j++) {
                phones.add(numbers.optString(j));
            }
            contact.setPhoneNumbers(phones);
            contacts.add(contact);
        }
        return contacts;
    }
}
