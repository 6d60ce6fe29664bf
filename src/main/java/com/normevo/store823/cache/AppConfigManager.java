/*
 * Keeps one shared instance, bound to the Context given on first use, and connects the app to its
 * feature modules. E-commerce work is delegated by reflection to classes named
 * ecommerce.plobalapps.<platform>.common.Utility or RequestHandler. The platform is the one held
 * in AppInfo, which loadClientDetails sets from cached client JSON; until it is set, those calls
 * do nothing and report false. handleMessage routes incoming Messages by their what code,
 * createFeatureFragment maps a feature id to a screen, and the rest are small helpers for
 * products, prices, ids and the base URL. Most methods catch failures, report them through
 * ErrorReportTask and return a default.
 */
package com.normevo.store823.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.normevo.store823.R;
import com.normevo.store823.cart.MoreFragment;
import com.normevo.store823.cart.ProfilePageFragment;
import com.normevo.store823.cart.ShoppingCartFragment;
import com.normevo.store823.cart.HomeFragment;
import com.normevo.store823.cart.CategoriesFragment;
import com.normevo.store823.services.AnalyticsResponseHandler;
import com.normevo.store823.services.InitResponseHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.json.JSONObject;

import privaza.android.aboutus.FragmentRouter;
import privaza.android.baselib.model.BannerItem;
import privaza.android.baselib.model.Product;
import privaza.android.baselib.model.ProductDetails;
import privaza.android.baselib.model.ProductItem;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.feedback.FeedbackHostFragment;
import privaza.android.gallery.GalleryFragmentFactory;
import privaza.android.map.MapPageFactory;
import privaza.android.notification.NotificationPageFactory;
import privaza.android.reservation.ReservationPagerAdapter;
import privaza.android.review.ReviewFragmentFactory;
import privaza.android.wall.WallFragmentFactory;
import privaza.android.webview.WebViewFragmentFactory;

public class AppConfigManager {

    /**
     * Taken from the first getInstance call only. The Context passed on any later call is ignored.
     */
    private static Context context;
    private static AppConfigManager instance;

    public static AppConfigManager getInstance(Context c) {
        if (instance == null) {
            context = c;
            instance = new AppConfigManager();
        }
        return instance;
    }

    /**
     * Returns false when no platform is set or the reflective call fails. Otherwise it returns the
     * platform Utility's isEcomDataAvial answer; for example, platform "demo" loads
     * ecommerce.plobalapps.demo.common.Utility.
     */
    public boolean hasEcomData() {
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(AppInfo.instance.getPlatform())) {
                Class<?> clazz = Class.forName("ecommerce.plobalapps." + AppInfo.instance.getPlatform() + ".common.Utility");
                // getInstance is static, so it is invoked with a null receiver and the stored
                // context as its argument.
                Object utility = clazz.getMethod("getInstance", Context.class).invoke(null, context);
                Method method = clazz.getMethod("isEcomDataAvial");
                result = (Boolean) method.invoke(utility);
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, getAppId(), getApiKey(), "").execute();
        }
        return result;
    }

    public void loadClientDetails() {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), 0);
        // The empty default means nothing is done when no client details were cached.
        String jsonStr = preferences.getString(context.getResources().getString(R.string.review_client_details), "");

        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                // Expects {"app":{"dependency_json":{"ecomm":{"platform":...}}}}. A missing "app",
                // "ecomm" or "platform" throws and is reported, leaving the platform unchanged,
                // while a missing "dependency_json" is skipped silently.
                JSONObject response = new JSONObject(jsonStr).getJSONObject("app");
                if (response.has("dependency_json")) {
                    JSONObject ecommObj = response.getJSONObject("dependency_json").getJSONObject("ecomm");
                    String platform = ecommObj.getString("platform");
                    // The platform must be set before storeEcommConfig runs, because that method
                    // builds its class name from it.
                    AppInfo.instance.setPlatform(platform);
                    storeEcommConfig(ecommObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(context, e, getAppId(), getApiKey(), "").execute();
        }
    }

    /**
     * Hands the ecomm config object to the platform Utility's storeEcomm. Does nothing when no
     * platform is set.
     */
    public void storeEcommConfig(JSONObject obj) {
        try {
            if (!TextUtils.isEmpty(AppInfo.instance.getPlatform())) {
                Class<?> clazz = Class.forName("ecommerce.plobalapps." + AppInfo.instance.getPlatform() + ".common.Utility");
                Object utility = clazz.getMethod("getInstance", Context.class).invoke(null, context);
                Method method = clazz.getMethod("storeEcomm", JSONObject.class);
                method.invoke(utility, obj);
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, getAppId(), getApiKey(), "").execute();
        }
    }

    /**
     * Routing by what: 41 starts the analytics request and returns false, and 1 starts the init
     * request and returns true. Any other code goes to the platform RequestHandler, whose
     * sendRequest result is returned; with no platform set, the result is false.
     */
    public boolean handleMessage(Message msg) {
        boolean result = false;
        try {
            if (msg.what == 41) {
                startDownloadService(msg);
            } else if (msg.what == 1) {
                startSyncService(msg);
                result = true;
            } else {
                if (!TextUtils.isEmpty(AppInfo.instance.getPlatform())) {
                    Class<?> clazz = Class.forName("ecommerce.plobalapps." + AppInfo.instance.getPlatform() + ".common.RequestHandler");
                    Constructor<?> cons = clazz.getConstructor(Context.class);
                    // A new handler is constructed for each message.
                    Object handler = cons.newInstance(context);
                    Method method = clazz.getMethod("sendRequest", Message.class);
                    result = (Boolean) method.invoke(handler, msg);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, getAppId(), getApiKey(), "").execute();
        }

        return result;
    }

    /**
     * Both "feature_id" and "layout_id" must be present, even for shop screens that ignore
     * layout_id. A missing key is reported and null is returned.
     */
    public Fragment createFeatureFragment(JSONObject json) {
        try {
            String feature_id = json.getString("feature_id");
            String layout_id = json.getString("layout_id");
            // Feature ids are compared with string resources in order, and the first match wins.
            // An unmatched id returns null, so callers must handle null.
            if (feature_id.equals(context.getResources().getString(R.string.config_aboutus))) {
                return new FragmentRouter().createFragment(layout_id);
            } else if (feature_id.equals(context.getResources().getString(R.string.config_webview))) {
                return new WebViewFragmentFactory().createFragment(layout_id);
            } else if (feature_id.equals(context.getResources().getString(R.string.config_reservation))) {
                // Reservation and enquiries use the same factory, as do wall and private wall
                // below, each passing only layout_id.
                return new ReservationPagerAdapter().createFragment(layout_id);
            } else if (feature_id.equals(context.getResources().getString(R.string.config_enquries))) {
                return new ReservationPagerAdapter().createFragment(layout_id);
            } else if (feature_id.equals(context.getResources().getString(R.string.config_feedback))) {
                return new FeedbackHostFragment().createFragment(layout_id);
            } else if (feature_id.equals(context.getResources().getString(R.string.config_location))) {
                return new MapPageFactory().createPage(layout_id);
            } else if (feature_id.equals(context.getResources().getString(R.string.config_shop_home))) {
                // Shop screens are created directly and take no layout id.
                return new HomeFragment();
            } else if (feature_id.equals(context.getResources().getString(R.string.config_shop_cart))) {
                return new ShoppingCartFragment();
            } else if (feature_id.equals(context.getResources().getString(R.string.config_shop_categories))) {
                return new CategoriesFragment();
            } else if (feature_id.equals(context.getResources().getString(R.string.config_shop_profile))) {
                return new ProfilePageFragment();
            } else if (feature_id.equals(context.getResources().getString(R.string.config_shop_more))) {
                return new MoreFragment();
            } else if (feature_id.equals(context.getResources().getString(R.string.config_gallery))) {
                return new GalleryFragmentFactory().createFragment(layout_id);
            } else if (feature_id.equals(context.getResources().getString(R.string.config_notification))) {
                return new NotificationPageFactory().createPage(layout_id);
            } else if (feature_id.equals(context.getResources().getString(R.string.config_wall))) {
                return new WallFragmentFactory().createFragment(layout_id);
            } else if (feature_id.equals(context.getResources().getString(R.string.config_private_wall))) {
                return new WallFragmentFactory().createFragment(layout_id);
            } else if (feature_id.equals(context.getResources().getString(R.string.config_review))) {
                return new ReviewFragmentFactory().instantiateFragment(layout_id);
            } else if (feature_id.equals(context.getResources().getString(R.string.config_feeds))) {
                return new privaza.android.feeds.FeedsFragmentFactory().createFragment(layout_id);
            } else if (feature_id.equals(context.getResources().getString(R.string.config_testimonials))) {
                return new privaza.android.testimonail.TestimonialFragmentFactory().createFragment(layout_id);
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, getAppId(), getApiKey(), "").execute();
        }
        return null;
    }

    /**
     * Parses "app_details" from the message bundle and starts an init request whose reply goes to
     * msg.replyTo. An "ID" entry, when present, is passed to the handler as well. Unparseable JSON
     * is reported, and no request is sent.
     */
    private void startSyncService(Message msg) {
        Bundle data = msg.getData();
        if (data != null) {
            String jsonStr = data.getString("app_details");
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (data.containsKey("ID")) {
                    String id = data.getString("ID");
                    InitResponseHandler handler = new InitResponseHandler(msg.replyTo, context, jsonObject, id);
                    handler.sendInitRequest();
                } else {
                    InitResponseHandler handler = new InitResponseHandler(msg.replyTo, context, jsonObject);
                    handler.sendInitRequest();
                }
            } catch (Exception e) {
                new ErrorReportTask(context, e, getAppId(), getApiKey(), "").execute();
            }
        }
    }

    /**
     * Same shape as startSyncService, but it starts the analytics request handler instead.
     */
    private void startDownloadService(Message msg) {
        Bundle data = msg.getData();
        if (data != null) {
            String jsonStr = data.getString("app_details");
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (data.containsKey("ID")) {
                    String id = data.getString("ID");
                    AnalyticsResponseHandler handler = new AnalyticsResponseHandler(msg.replyTo, context, jsonObject, id);
                    handler.sendRequest();
                } else {
                    AnalyticsResponseHandler handler = new AnalyticsResponseHandler(msg.replyTo, context, jsonObject);
                    handler.sendRequest();
                }
            } catch (Exception e) {
                new ErrorReportTask(context, e, getAppId(), getApiKey(), "").execute();
            }
        }
    }

    /**
     * Copies only id and title. Every other field of the new Product stays unset.
     */
    public Product toLayoutInfo(ProductItem item) {
        Product product = new Product();
        product.setId(item.getId());
        product.setTitle(item.getTitle());
        return product;
    }

    /**
     * The same id-and-title copy, taken from product details.
     */
    public Product toLayoutInfo(ProductDetails details) {
        Product product = new Product();
        product.setId(details.getId());
        product.setTitle(details.getTitle());
        return product;
    }

    /**
     * The same id-and-title copy, taken from a banner item.
     */
    public Product getProduct(BannerItem item) {
        Product product = new Product();
        product.setId(item.getId());
        product.setTitle(item.getTitle());
        return product;
    }

    /**
     * Holds app_id, api_key and app_name, all read from string resources. A failed put is
     * reported, and the partly filled object is returned.
     */
    public JSONObject buildAppInfoJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("app_id", getAppId());
            json.put("api_key", getApiKey());
            json.put("app_name", context.getResources().getString(R.string.app_name));
        } catch (Exception e) {
            new ErrorReportTask(context, e, getAppId(), getApiKey(), "").execute();
        }

        return json;
    }

    /**
     * Without a configured currency format, the resource currency unit is simply prefixed to the
     * price.
     */
    public String formatCurrency(String price) {
        String str_currency = context.getString(R.string.currency_unit);
        if (!TextUtils.isEmpty(AppInfo.instance.getCurrencyFormat())) {
            try {
                str_currency = AppInfo.instance.getCurrencyFormat();

                // The integer placeholder is checked first, so it wins if the format holds both.
                // The price is rounded with Math.round, so "12.5" becomes "13" and "12.4" becomes
                // "12".
                if (str_currency.contains(context.getString(R.string.plobal_currency_format_integer))) {
                    Double amount = Double.valueOf(price);
                    price = "" + (int) Math.round(amount);
                    // replaceAll treats the placeholder resource as a regular expression and the
                    // price as a replacement string.
                    str_currency = str_currency.replaceAll(context.getString(R.string.plobal_currency_format_integer), price);
                } else if (str_currency.contains(context.getString(R.string.plobal_currency_format))) {
                    str_currency = str_currency.replaceAll(context.getString(R.string.plobal_currency_format), price);
                } else {
                    // A format with no placeholder gets the price appended to its end.
                    str_currency += price;
                }
            } catch (Exception e) {
                new ErrorReportTask(context, e, getAppId(), getApiKey(), "").execute();
                // str_currency already holds the format here, so a non-numeric price such as "abc"
                // yields the raw format followed by "abc".
                str_currency += price;
            }
        } else {
            str_currency += price;
        }
        return str_currency;
    }

    public String getApiKey() {
        return context.getResources().getString(R.string.api_key);
    }

    public String getAppId() {
        return context.getResources().getString(R.string.app_id);
    }

    /**
     * Read from its own preferences file, "BaseUrlPreference", separate from the package-named
     * one. Returns "" when no URL is stored.
     */
    public String getBaseUrl() {
        String base_url = "";
        try {
            SharedPreferences preferences = context.getSharedPreferences("BaseUrlPreference", 0);
            base_url = preferences.getString("base_url", "");
        } catch (Exception e) {
            new ErrorReportTask(context, e, getAppId(), getApiKey(), "").execute();
        }
        return base_url;
    }
}
