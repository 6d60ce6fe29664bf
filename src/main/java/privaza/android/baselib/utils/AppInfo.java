/*
 * Holds one shared configuration object plus two static collections. load copies fields from the
 * stored "app" JSON object, keeps any field whose key is absent at its earlier value, and stores
 * the object, its theme_json and its menu_json as text. The platform name, code version, logo
 * bitmap and save-address and guest-login flags change only through setters. Several getters
 * return the same field under different names.
 */
package privaza.android.baselib.utils;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import privaza.android.baselib.model.FeatureIcon;

/**
 * Configuration of the running app and its client, shared by the whole process. Every static
 * handle is the same object. Filled from the stored app details by AnalyticsTracker.loadAppInfo()
 * and by the setters.
 */
public class AppInfo {

    public static final AppInfo instance = new AppInfo();
    /**
     * This and the four constants below are the same reference as instance, so a change made
     * through any of them shows through all.
     */
    public static final AppInfo current = instance;
    public static final AppInfo config = instance;
    public static final AppInfo platform = instance;
    public static final AppInfo data = instance;
    public static final AppInfo appDetails = instance;

    /** Feature fragments opened in the container, in transaction order. */
    public static final Stack<Fragment> fragmentStack = new Stack<Fragment>();
    /**
     * Final reference, but the list's contents are changed in place.
     */
    public static final List<FeatureIcon> featureIcons = new ArrayList<FeatureIcon>();

    private String appId;
    private String clientId;
    private String menuType;
    private String appName;
    private String platformName;
    private String codeVersion;
    private String logoUrl;
    private String backgroundUrl;
    private String themeColor;
    private String currencyFormat;
    private String shareText;
    private String shareLink;
    private String shareLine;
    private String shareFooter;
    private String address;
    private String phone;
    private String website;
    /**
     * JSON text copies of the "app" object, its "menu_json" array and its "theme_json" object,
     * filled by load.
     */
    private String appDetailsJson;
    private String appLayoutJson;
    private String appSettingsJson;
    private boolean deepLinkEnabled;
    private boolean webAccount;
    private boolean dependentOptions;
    private boolean saveAddressDisabled;
    private boolean guestLoginDisabled;
    private Bitmap logoBitmap;

    /**
     * Private, so the static instance is the only AppInfo.
     */
    private AppInfo() {
    }

    /** Fills the values from the "app" object of the stored app details. */
    void load(JSONObject app) {
        // The whole object is kept as text on every load, even when most keys are missing.
        appDetailsJson = app.toString();
        // The current value is the fallback, so a missing key keeps the earlier value. On the
        // first load a missing key leaves the field null.
        appId = app.optString("app_id", appId);
        clientId = app.optString("client_id", clientId);
        menuType = app.optString("menu_type", menuType);
        appName = app.optString("name", appName);
        logoUrl = app.optString("logo_url", logoUrl);
        backgroundUrl = app.optString("background_url", backgroundUrl);
        currencyFormat = app.optString("currency_format", currencyFormat);
        shareText = app.optString("share_text", shareText);
        shareLink = app.optString("share_link", shareLink);
        shareLine = app.optString("share_line", shareLine);
        shareFooter = app.optString("share_footer", shareFooter);
        address = app.optString("address", address);
        phone = app.optString("phone", phone);
        website = app.optString("website", website);
        // Booleans follow the same rule; they start false until a load sees their key.
        deepLinkEnabled = app.optBoolean("deep_link_enabled", deepLinkEnabled);
        webAccount = app.optBoolean("web_account", webAccount);
        dependentOptions = app.optBoolean("dependent_options", dependentOptions);
        JSONObject theme = app.optJSONObject("theme_json");
        // Without theme_json, both the settings text and themeColor keep their earlier values.
        if (theme != null) {
            appSettingsJson = theme.toString();
            themeColor = theme.optString("theme_color", themeColor);
        }
        JSONArray menu = app.optJSONArray("menu_json");
        // Without menu_json, the layout text keeps its earlier value.
        if (menu != null) {
            appLayoutJson = menu.toString();
        }
    }

    public String getAppId() {
        return appId;
    }

    /**
     * getId, getStoreId, getShopId and getReportTag all return the same appId as getAppId.
     */
    public String getId() {
        return appId;
    }

    public String getStoreId() {
        return appId;
    }

    public String getShopId() {
        return appId;
    }

    public String getReportTag() {
        return appId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getMenuType() {
        return menuType;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * getName, getShopName, getLabel and getTitle return the same appName as getAppName.
     */
    public String getName() {
        return appName;
    }

    public String getShopName() {
        return appName;
    }

    public String getLabel() {
        return appName;
    }

    public String getTitle() {
        return appName;
    }

    /** The analytics event category is the app's name. */
    public String getAnalyticsCategory() {
        return appName;
    }

    /**
     * getAnalyticsId, getEventCategory and getTracker also return appName.
     */
    public String getAnalyticsId() {
        return appName;
    }

    public String getEventCategory() {
        return appName;
    }

    public String getTracker() {
        return appName;
    }

    /**
     * getImageUrl, getLogoUrl and getIconUrl all return the same logo URL.
     */
    public String getImageUrl() {
        return logoUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getIconUrl() {
        return logoUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setLogoBitmap(Bitmap logoBitmap) {
        // Stored as given; load never changes it.
        this.logoBitmap = logoBitmap;
    }

    public String getShareText() {
        return shareText;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getShareLine() {
        return shareLine;
    }

    public String getShareFooter() {
        return shareFooter;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getWebsite() {
        return website;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public String getCurrencyFormat() {
        return currencyFormat;
    }

    public String getAppDetails() {
        return appDetailsJson;
    }

    public String getAppLayout() {
        return appLayoutJson;
    }

    public String getAppSettings() {
        return appSettingsJson;
    }

    public String getPlatform() {
        // The platform name is never read from the JSON; it stays null until setPlatform is
        // called.
        return platformName;
    }

    public void setPlatform(String platform) {
        this.platformName = platform;
    }

    public String getCodeVersion() {
        // Like the platform name, this is set only through its setter.
        return codeVersion;
    }

    public void setCodeVersion(String codeVersion) {
        this.codeVersion = codeVersion;
    }

    public void setSaveAddressDisabled(boolean saveAddressDisabled) {
        // load never touches this flag or the guest-login flag; only these setters change them.
        this.saveAddressDisabled = saveAddressDisabled;
    }

    public void setGuestLoginDisabled(boolean guestLoginDisabled) {
        this.guestLoginDisabled = guestLoginDisabled;
    }

    public boolean isDeepLinkEnabled() {
        return deepLinkEnabled;
    }

    public boolean isWebAccount() {
        return webAccount;
    }

    public boolean hasDependentOptions() {
        return dependentOptions;
    }

    public boolean isDependentOptions() {
        // Returns the same flag as hasDependentOptions.
        return dependentOptions;
    }
}
