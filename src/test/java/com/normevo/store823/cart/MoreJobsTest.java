/*
 * Each test starts from a stored app with the service connected, opens a main-menu tab by index
 * through openTab (5 for More, 3 for Profile), clicks rows by their visible text with clickOn, and
 * builds the activity that click started with openStarted. Checks then look at that screen's text,
 * a recorded outgoing intent, a WebView's loaded data or a stored preference. assertShows checks
 * that a screen's decor view shows the text of a string resource.
 */
package com.normevo.store823.cart;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.R;
import com.normevo.store823.activities.CashbackActivity;
import com.normevo.store823.activities.ContactUsActivity;
import com.normevo.store823.activities.ExchangeOrderActivity;
import com.normevo.store823.activities.FAQActivity;
import com.normevo.store823.activities.LoginActivity;
import com.normevo.store823.activities.MainActivityContainer;
import com.normevo.store823.activities.MyOrdersActivity;
import com.normevo.store823.activities.MyOrdersDetailsActivity;
import com.normevo.store823.activities.ReturnOrderActivity;
import com.normevo.store823.activities.SettingsActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ecommerce.plobalapps.zepo.common.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The More and Profile tabs of the main menu: store pages and policies, contact us and call, FAQ,
 * rate and share the app, logout, my orders (details, exchange, return), the profile tab,
 * settings and cashback.
 */
public class MoreJobsTest extends AppTestBase {

    @Before
    public void startedApp() throws Exception {
        storeStartedApp();
        connectShopifyService();
    }

    @Test
    public void storePageShowsItsContent() throws Exception {
        // Tab 5 is the More tab.
        final View more = openTab(5);
        waitFor("the store pages", () -> visibleTexts(more).contains("Return policy"));
        // The listing must not include a page titled "Old offers".
        assertFalse(visibleTexts(more).contains("Old offers"));
        clickOn(more, "Return policy");
        MainActivityContainer page = openStarted(MainActivityContainer.class);
        final WebView web = (WebView) page.findViewById(R.id.more_page_webview);
        // The page body is loaded as data with a base URL rather than by URL, so its HTML is read
        // from the shadow's last loadDataWithBaseURL.
        waitFor("the page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Returns within 15 days with the bill."));
    }

    @Test
    public void certificateErrorCancelsTheStorePageEvenOnProceed() throws Exception {
        final View more = openTab(5);
        waitFor("the store pages", () -> visibleTexts(more).contains("Return policy"));
        clickOn(more, "Return policy");
        WebView web = (WebView) openStarted(MainActivityContainer.class).findViewById(R.id.more_page_webview);
        final List<String> answers = new ArrayList<String>();
        // The WebView client's handler is called directly with a handler that records each answer
        // and no SslError; the client must cope with the null error.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override public void proceed() { answers.add("proceed"); }
            @Override public void cancel() { answers.add("cancel"); }
        }, null);
        confirmDialog(); // the dialog's proceed button
        // Even after the dialog's proceed button, the recorded answers must be exactly one
        // "cancel".
        assertEquals(Arrays.asList("cancel"), answers);
    }

    @Test
    public void contactUsShowsTheStoreAndCalls() throws Exception {
        clickOn(openTab(5), "Contact us");
        final ContactUsActivity contact = openStarted(ContactUsActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the screen asks 3 s after binding
        waitFor("the store's contact", () -> visibleTexts(contact.getWindow().getDecorView()).contains("+91 20 5550 0823"));
        assertTrue(visibleTexts(contact.getWindow().getDecorView()).toString().contains("12 Market Street, Pune"));
        // CALL_PHONE is granted before the tap, so the screen can start ACTION_CALL directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        contact.findViewById(R.id.layout_contact_number).performClick();
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel: URI carries the number as shown on screen, spaces included.
        assertEquals("tel:+91 20 5550 0823", call.getDataString());
    }

    @Test
    public void faqRateAndShare() throws Exception {
        View more = openTab(5);
        clickOn(more, "FAQ");
        openStarted(FAQActivity.class);
        // The More tab's view stays usable after FAQ opens, since Robolectric does not move
        // between activities; each click's intent is read in turn.
        clickOn(more, "Rate us");
        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens a view intent whose data ends with this app's package name.
        assertTrue(rate.getDataString().endsWith(context().getPackageName()));
        clickOn(more, "Share app");
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Store 823"));
    }

    @Test
    public void logoutSignsOut() throws Exception {
        // Storing user details makes the More tab show Logout instead of Login.
        Utility.getInstance(context()).storeUserDetails("301", "", "asha@example.com", "1", "823", "0", "");
        final View more = openTab(5);
        waitFor("the logged-in More tab", () -> visibleTexts(more).contains("Logout"));
        clickOn(more, "Logout");
        confirmDialog();
        // The login flag must turn false, and only then does the tab swap its row to Login.
        waitFor("signed out", () -> !Utility.getInstance(context()).IsUserLoggedIn());
        waitFor("the Login row", () -> visibleTexts(more).contains("Login"));
        clickOn(more, "Login");
        // The default of true makes a missing is_guest_login extra fail, so the login must be
        // started explicitly as non-guest.
        assertFalse(openStarted(LoginActivity.class).getIntent().getBooleanExtra("is_guest_login", true));
    }

    @Test
    public void myOrdersOpenDetailsExchangeAndReturnAndSwitchToReturns() throws Exception {
        clickOn(openTab(5), "Manage orders");
        MyOrdersActivity orders = openStarted(MyOrdersActivity.class);
        // Each tap on the orders screen starts another activity, and openStarted builds the next
        // one recorded.
        orders.findViewById(R.id.imgView_order_image).performClick();
        assertShows(openStarted(MyOrdersDetailsActivity.class), R.string.order_details_message);
        orders.findViewById(R.id.txtView_exchange_option).performClick();
        assertShows(openStarted(ExchangeOrderActivity.class), R.string.exchange_order_message);
        orders.findViewById(R.id.txtView_return_option).performClick();
        assertShows(openStarted(ReturnOrderActivity.class), R.string.return_order_message);

        // both titles show, each switching to its list
        View screen = orders.getWindow().getDecorView();
        assertTrue(visibleTexts(screen).containsAll(Arrays.asList("My orders", "My returns")));
        clickOn(screen, "My returns");
        // isShown also checks the parents' visibility, so it tells which list section is really on
        // screen.
        assertTrue(orders.findViewById(R.id.layout_returns).isShown());
        assertFalse(orders.findViewById(R.id.layout_orders).isShown());
        clickOn(screen, "My orders");
        assertTrue(orders.findViewById(R.id.layout_orders).isShown());
        assertFalse(orders.findViewById(R.id.layout_returns).isShown());
    }

    @Test
    public void profileTabSettingsAndCashback() throws Exception {
        // Tab 3 is the Profile tab.
        final View profile = openTab(3);
        // the shop has no account page, so the tab keeps its account links hidden
        waitFor("the account answer", () -> profile.findViewById(R.id.layout_my_orders).isShown() == false);
        profile.findViewById(R.id.layout_my_settings).performClick();
        SettingsActivity settings = openStarted(SettingsActivity.class);
        Switch sound = (Switch) settings.findViewById(R.id.switch_notification_sound);
        // The notification-sound switch starts on.
        assertTrue(sound.isChecked());
        sound.performClick();
        // The default of true means this passes only if the tap wrote false under
        // notificationSound.
        assertFalse(context().getSharedPreferences(context().getPackageName(), 0).getBoolean("notificationSound", true));
        profile.findViewById(R.id.layout_my_cashback).performClick();
        Activity cashback = openStarted(CashbackActivity.class);
        assertTrue(visibleTexts(cashback.getWindow().getDecorView()).contains("My cashback"));
        assertShows(cashback, R.string.cashback_message);
    }

    /**
     * Looks for the message's text among all visible texts of the screen's window.
     */
    private static void assertShows(Activity screen, int message) {
        assertTrue(visibleTexts(screen.getWindow().getDecorView()).contains(context().getString(message)));
    }
}
