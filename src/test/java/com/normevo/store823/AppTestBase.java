package com.normevo.store823;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import com.normevo.store823.cache.AppConfigManager;
import com.normevo.store823.services.ShopifyService;
import com.normevo.store823.view.SlidingTabLayout;

import ecommerce.plobalapps.zepo.common.Utility;

import privaza.android.baselib.network.AsyncRequestClient;
import privaza.android.baselib.network.NetworkChecker;
import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.CartManager;
import privaza.android.login.Login1Activity;
import stubs.server.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in servers of stubs/ on this machine, the state a started app
 * leaves behind (its base URL and the app details of a successful start), and waiting for the
 * app's background work while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Started once per test class. stopServer sets it back to null, so the next class starts a
        // fresh server.
        if (server == null) {
            server = StandInServer.start();
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Each test runs in a new application, while the app's singletons outlive it in the sandbox;
     * those that keep the first caller's context (and so its preferences) are dropped here.
     */
    @Before
    public void forgetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] {AppConfigManager.class, AnalyticsTracker.class, NetworkChecker.class,
                Utility.class}) {
            // Each listed class must keep a static field named exactly "instance", or every test
            // fails here with NoSuchFieldException.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The cart's memory is static too: a new process starts with none of it.
        CartManager cart = CartManager.getInstance(context());
        // CartManager is not reset like the others: its instance is kept and only its contents and
        // loaded flag are cleared.
        cart.clearCart();
        cart.clearWishList();
        cart.setLoaded(false);
        cart.clearShopData();
        cart.clearCategoryData();
        cart.clearProductData();
    }

    /**
     * A test ends only when the work it started in the background (the stand-in's replies through
     * AsyncRequestClient, AsyncTasks) is done and handled on the main looper: what came later would
     * run in the next test's set-up, on views of an application that is gone.
     */
    @After
    public void finishBackgroundWork() throws Exception {
        // Private static field read by name: renaming EXECUTOR in AsyncRequestClient breaks every
        // test's tear-down.
        Field requests = AsyncRequestClient.class.getDeclaredField("EXECUTOR");
        requests.setAccessible(true);
        final ThreadPoolExecutor[] pools = {(ThreadPoolExecutor) requests.get(null),
                (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR};
        // Held in an array because a lambda can only capture effectively final locals.
        final int[] quiet = {0};
        waitFor("the test's background work", () -> {
            boolean idle = true;
            for (ThreadPoolExecutor pool : pools) {
                idle &= pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            }
            // Twice in a row: a worker that has just been handed a task counts as active a moment later.
            quiet[0] = idle && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0;
            // With waitFor's 25 ms sleep between polls, this needs two quiet checks at least 25 ms
            // apart. Busy work beyond 20 s fails the test.
            return quiet[0] == 2;
        });
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Leaves things as a started app does: the fetched base URL, the stored app details, and
     * what SplashActivity.applyTheme takes from them (platform and shop settings).
     */
    protected static JSONObject storeStartedApp() throws Exception {
        Context c = context();
        String appId = c.getString(R.string.app_id);
        // commit writes synchronously, so the app reads the value as soon as it starts.
        c.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).edit()
                .putString("base_url", server.getApiBaseUrl(appId, c.getString(R.string.api_version)))
                .commit();
        String details = server.getAppDetailsJson();
        SharedPreferences prefs = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().putString(c.getString(R.string.review_client_details), details).commit();
        // Throws JSONException if the details lack app.dependency_json.ecomm.
        JSONObject ecomm = new JSONObject(details).getJSONObject("app")
                .getJSONObject("dependency_json").getJSONObject("ecomm");
        AppInfo.instance.setPlatform(ecomm.getString("platform"));
        AppConfigManager.getInstance(c).storeEcommConfig(ecomm);
        return new JSONObject(details);
    }

    /** A feature of the stored app details, by its feature_name. */
    protected static JSONObject feature(String featureName) throws Exception {
        JSONObject app = new JSONObject(context().getSharedPreferences(context().getPackageName(), Context.MODE_PRIVATE)
                .getString(context().getString(R.string.review_client_details), "")).getJSONObject("app");
        JSONArray features = app.getJSONArray("features_json");
        for (int i = 0; i < features.length(); i++) {
            // optString skips features without feature_name, and the first match wins.
            if (featureName.equals(features.getJSONObject(i).optString("feature_name"))) {
                return features.getJSONObject(i);
            }
        }
        throw new AssertionError("no feature " + featureName);
    }

    /** The main menu that openTab opened (its controller, to hand it a new intent). */
    protected static ActivityController<MainMenuTypeThree> mainMenu;

    /** Opens the main menu and one of its tabs; answers the tab's page. */
    protected static View openTab(final int position) throws Exception {
        mainMenu = Robolectric.buildActivity(MainMenuTypeThree.class).setup();
        final ViewGroup tabs = ((SlidingTabLayout) mainMenu.get().findViewById(R.id.sliding_tabs)).getTabStripView();
        // Tabs are added once the menu's data has loaded, so wait until the wanted position exists
        // before clicking.
        waitFor("the tabs", () -> tabs.getChildCount() > position);
        tabs.getChildAt(position).performClick();
        final ViewPager pager = (ViewPager) mainMenu.get().findViewById(R.id.mainViewpager);
        waitFor("the tab", () -> pager.getCurrentItem() == position);
        return page(mainMenu.get(), position);
    }

    /** The page of one of the main menu's tabs. */
    protected static View page(MainMenuTypeThree menu, int position) {
        for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
            // The -1 default means a fragment without page_position never matches a real tab
            // position.
            if (f.getArguments() != null && f.getArguments().getInt("page_position", -1) == position) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    /**
     * Opens a feature with data of its own as BaseActivity.openFeature does: MainMenuContainerActivity
     * with the feature's JSON as "feature_details".
     */
    protected static MainMenuContainerActivity openFeature(JSONObject feature) {
        AppInfo.fragmentStack.clear(); // a new process: no container screen left from an earlier test
        Intent intent = new Intent(context(), MainMenuContainerActivity.class)
                .putExtra("feature_details", feature.toString());
        return Robolectric.buildActivity(MainMenuContainerActivity.class, intent).setup().get();
    }

    /**
     * Opens a feature as its user does: the main menu, its News tab, then the feature's cell there
     * (News itself is that tab, in the main menu); answers the screen that shows the feature.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T openFeature(String featureName) throws Exception {
        AppInfo.fragmentStack.clear(); // a new process: no container screen left from an earlier test
        connectShopifyService();
        // The News feature's menu_position selects its tab.
        final View news = openTab(feature("News").getInt("menu_position"));
        final MainMenuTypeThree menu = mainMenu.get();
        if ("News".equals(featureName)) {
            return (T) menu;
        }
        waitFor("the News cells", () -> news.findViewById(R.id.feeds_1_profile_widget_linearLayout) != null);
        clickOn(news.findViewById(R.id.feeds_1_profile_widget_linearLayout), featureName);
        // The cell's click only records the started intent, so the container screen is built here
        // from that intent.
        Intent container = shadowOf(menu).getNextStartedActivity();
        return (T) Robolectric.buildActivity(MainMenuContainerActivity.class, container).setup().get();
    }

    /**
     * The host's part of binding: Robolectric creates no service on bindService, so the
     * ShopifyService is created here and its binder handed to the activities that bind it.
     */
    protected static ShopifyService connectShopifyService() {
        Context c = context();
        ShopifyService service = Robolectric.buildService(ShopifyService.class).create().get();
        Intent intent = new Intent(c, ShopifyService.class);
        // Only an intent matching this one gets the binder. Call it before any activity binds the
        // service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(c, ShopifyService.class), service.onBind(intent));
        return service;
    }

    /** Runs the main looper until the condition holds (background threads go on meanwhile). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Boolean.TRUE.equals counts a null answer as not yet.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Answers the module login screen a feature opened (Login1Activity) as its user does: the
     * e-mail form with a seeded user; the screen's result then goes back to the opener.
     */
    protected static void logInThrough(Activity opener) throws Exception {
        Intent login = shadowOf(opener).getNextStartedActivity();
        // Checked for null before getComponent, so a missing login screen fails with a message
        // instead of NullPointerException.
        if (login == null || !Login1Activity.class.getName().equals(login.getComponent().getClassName())) {
            throw new AssertionError("no login screen but " + login);
        }
        final Login1Activity screen = Robolectric.buildActivity(Login1Activity.class, login).setup().get();
        // Switches to the e-mail form, whose fields are only filled after it.
        screen.findViewById(R.id.main_login).performClick();
        ((EditText) screen.findViewById(R.id.form_username)).setText("asha@example.com");
        ((EditText) screen.findViewById(R.id.form_password)).setText("secret123");
        screen.findViewById(R.id.form_btn_login).performClick();
        waitFor("the login", screen::isFinishing);
        // Robolectric hands no result back on its own, so the login result is delivered to the
        // opener here.
        shadowOf(opener).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the nearest clickable view around the visible text (a row, a button, a widget cell). */
    protected static void clickOn(View root, String text) {
        View v = findText(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in " + visibleTexts(root));
        }
        // Climbs to the first ancestor with a click listener. If none has one, the root is
        // clicked.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View v, String text) {
        // Hidden subtrees are skipped, so hidden text never matches.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Exact, case-sensitive match of the whole text. The first match in depth-first order
        // wins.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Scrolls a LoadMoreListView to its end as a finger does and waits until the next page has
     * been handled (the list's footer spinner is gone again).
     */
    protected static void scrollToEnd(final ListView list) throws Exception {
        int total = list.getAdapter().getCount();
        // Takes the adapter's last row as the footer and its first child as the spinner.
        final ViewGroup footer = (ViewGroup) list.getAdapter().getView(total - 1, null, list);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        ((AbsListView.OnScrollListener) list).onScroll(list, total - 1, 1, total);
        // A hidden spinner right after scrolling means no next page was requested.
        if (footer.getChildAt(0).getVisibility() != View.VISIBLE) {
            throw new AssertionError("the list did not ask for more");
        }
        waitFor("the next page", () -> footer.getChildAt(0).getVisibility() != View.VISIBLE);
    }

    /** Waits for the app to start a screen of this type and opens it as the system would. */
    protected static <T extends Activity> T openStarted(final Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            Intent i;
            // Drains the started intents. Those for other screens are dropped and cannot be
            // fetched again later.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    started[0] = i;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Presses the positive button of the dialog shown last (platform or support AlertDialog). */
    protected static void confirmDialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The support AlertDialog is not an android.app.AlertDialog, hence two branches. Any other
        // dialog type throws ClassCastException.
        View yes = d instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        yes.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the shop stand-in now holds at a path (e.g. a cart), asked with the app's own signing. */
    protected static JSONObject shopGet(String path) throws Exception {
        ecommerce.plobalapps.zepo.common.Utility shop = ecommerce.plobalapps.zepo.common.Utility.getInstance(context());
        // The path is appended to the base URL unchanged and signed as given, so it must be in the
        // form getAuthorization expects.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(shop.getBaseUrl() + path).openConnection();
        c.setRequestProperty("Authorization", shop.getAuthorization("GET", path));
        // The "\A" delimiter reads the whole body as one token, and an empty body gives "{}". An
        // error status throws IOException from getInputStream.
        java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return new JSONObject(in.hasNext() ? in.next() : "{}");
    }

    /** The texts of the visible TextViews (buttons included) under a view, in layout order. */
    protected static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty texts are left out.
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
