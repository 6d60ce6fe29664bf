/*
 * Robolectric tests that drive checkout screen by screen and check both the app's screens and the
 * server's records. Most tests go through checkoutUpToPayment, which signs the test user in by
 * storing details, adds product 1003, and walks through the cart, address and order-summary
 * screens to the payment list; choose then picks a mode by its visible text and pays. Each screen
 * that the previous one starts is taken up with openStarted, and results between screens are
 * passed on by hand with receiveResult. shopSend and browserPost speak HTTP to the server
 * directly, one acting as another buyer and the other doing the browser's part of the payment
 * gateway.
 */
package com.normevo.store823.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.R;
import com.normevo.store823.cart.CartJobsTest;

import ecommerce.plobalapps.zepo.common.Utility;
import ecommerce.plobalapps.zepo.database.WishCartDatabase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checkout from the cart screen: login gate, address, cart validation, order summary, payment
 * option, and the order's end (thank-you, bank-deposit details, the payment gateway web view).
 */
public class CheckoutJobsTest extends AppTestBase {

    /**
     * Runs before every test: the app is started and the service connected.
     */
    @Before
    public void startedApp() throws Exception {
        storeStartedApp();
        connectShopifyService();
    }

    @Test
    public void placeOrderAsksForLoginFirstThenGoesOn() throws Exception {
        // The item is added before any login, so place order on the cart screen meets the login
        // gate.
        CartJobsTest.openProduct("1003", 0).findViewById(R.id.btn_add_to_cart).performClick();
        waitFor("the mug in the cart", () -> CartJobsTest.serverQuantity("1003") == 1);
        MainActivityContainer cart = CartJobsTest.openCart();
        cart.findViewById(R.id.btn_place_order).performClick();
        LoginActivity login = openStarted(LoginActivity.class);
        // The login screen learns that place order opened it through this extra.
        assertTrue(login.getIntent().getBooleanExtra("isFromPlaceOrder", false));
        AccountJobsTest.signInFor(cart, login);
        // Once the login result reaches the cart, the next screen expected is the address list.
        openStarted(MyAddressesActivity.class);
        shopSend("POST", "/users/301/cart/empty", "{}"); // the login merged the mug into Asha's cart
    }

    @Test
    public void cashOnDeliveryOrderEndsInThankYou() throws Exception {
        // Cash on delivery needs no step beyond the confirm dialog that choose answers.
        choose(checkoutUpToPayment(), "Cash on delivery");
        final ThankYouActivity thanks = openStarted(ThankYouActivity.class);
        // The local cart database is cleared asynchronously after the order is placed.
        waitFor("the local cart cleared", () -> new WishCartDatabase(context()).getCartItems().isEmpty());
        JSONArray orders = shopGet("/users/301/orders").getJSONArray("list");
        // The newest order is the last in the server's list.
        JSONObject order = orders.getJSONObject(orders.length() - 1);
        assertEquals("cash_on_delivery", order.getString("paymentMode"));
        assertEquals("Asha Rao", order.getJSONObject("shippingAddress").getString("name"));
        assertEquals(0, CartJobsTest.serverQuantity("1003"));
        // The order code shown on the thank-you screen must be the one the server stored.
        assertTrue(visibleTexts(thanks.getWindow().getDecorView()).toString().contains(order.getString("orderCode")));
    }

    @Test
    public void bankDepositShowsTheBankThenThankYou() throws Exception {
        choose(checkoutUpToPayment(), "Bank deposit");
        BankDepositActivity bank = openStarted(BankDepositActivity.class);
        List<String> shown = visibleTexts(bank.getWindow().getDecorView());
        // The message argument prints every visible text when either bank detail is missing.
        assertTrue(shown.toString(), shown.contains("000123456789") && shown.contains("SBIN0000823"));
        bank.findViewById(R.id.confirm_button).performClick();
        // The confirm button raises a dialog; confirming it leads to the thank-you screen.
        confirmDialog();
        openStarted(ThankYouActivity.class);
    }

    @Test
    public void paymentGatewayEndsInThankYou() throws Exception {
        choose(checkoutUpToPayment(), "PayPal");
        MainActivityContainer checkout = openStarted(MainActivityContainer.class);
        // The gateway screen's feature_details extra carries, under elements_json, the web view
        // URL and the form to post, the latter stored under the key named by R.string.param.
        JSONObject page = new JSONObject(checkout.getIntent().getStringExtra("feature_details")).getJSONObject("elements_json");
        // The browser's part: post the form the web view posts, and follow the gateway's redirect.
        JSONObject form = new JSONObject(page.getString(context().getString(R.string.param)));
        // Builds the form body in the JSON's key order, joining pairs with &; for example, keys a
        // and b with values 1 and 2 give a=1&b=2.
        StringBuilder body = new StringBuilder();
        for (Iterator<String> keys = form.keys(); keys.hasNext(); ) {
            String key = keys.next();
            body.append(body.length() > 0 ? "&" : "").append(key).append('=').append(form.get(key));
        }
        String gateway = browserPost(page.getString("webview_url"), body.toString());
        // The gateway page must contain Pay; on failure the message shows the whole page.
        assertTrue(gateway, gateway.contains("Pay"));
        // Pressing pay on the gateway is a POST with action=pay; browserPost returns its Location
        // header, the call-back URL the web view would load.
        String redirect = browserPost(server.getStoreUrl() + "/pay", "orderCode=" + form.getString("orderCode") + "&action=pay");
        WebView web = findWebView(checkout.getWindow().getDecorView());
        // The redirect is offered to the web view client again on each poll, until the app accepts
        // the call-back and finishes the checkout screen.
        waitFor("the call-back URLs", () -> {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
            return checkout.isFinishing();
        });
        final ThankYouActivity thanks = openStarted(ThankYouActivity.class);
        // The thank-you title is waited on before the server cart is checked.
        waitFor("the paid order's cart emptied", () -> "Thank You".equals(String.valueOf(thanks.getTitle())));
        assertEquals(0, CartJobsTest.serverQuantity("1003"));
    }

    @Test
    public void callLinkOnThePaymentPageOpensTheDialerOnly() throws Exception {
        choose(checkoutUpToPayment(), "PayPal");
        MainActivityContainer checkout = openStarted(MainActivityContainer.class);
        WebView web = findWebView(checkout.getWindow().getDecorView());
        // handled by the app, so the web view does not load the tel link as a page
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+91 20 5550 0823"));
        // The dial intent is read from the application's started activities, so no page load or
        // call took its place.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+91 20 5550 0823", dial.getDataString());
    }

    @Test
    public void itemSoldOutMeanwhileStopsCheckoutAndSyncsTheCart() throws Exception {
        // Stores user 301's details directly, so the test is signed in without using the login
        // screen.
        Utility.getInstance(context()).storeUserDetails("301", "2026-09-01T10:00:00Z", "asha@example.com", "1", "823", "0", "01 Sep 2026");
        CartJobsTest.openProduct("1004", 0).findViewById(R.id.btn_add_to_cart).performClick();
        confirmDialog(); // the size shown
        waitFor("the chinos in the cart", () -> CartJobsTest.serverQuantity("1004") == 1);
        MainActivityContainer cart = CartJobsTest.openCart();
        // Another buyer takes the last 6 of this size, through the shop's own API.
        String buyer = shopSend("POST", "/login", "{\"userType\":\"1\",\"email\":\"ravi@example.com\"}").getString("id");
        shopSend("PUT", "/users/" + buyer + "/cart", "{\"productId\":\"1004\",\"productOptionId\":\"5201\",\"quantity\":\"6\"}");
        shopSend("POST", "/users/" + buyer + "/orders", "{\"paymentMode\":\"bank_deposit\"}");

        // The stock problem is found only after an address is picked, so the test goes through the
        // address screen.
        cart.findViewById(R.id.btn_place_order).performClick();
        MyAddressesActivity addresses = openStarted(MyAddressesActivity.class);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(cart); // under the address screen
        ListView list = (ListView) addresses.findViewById(R.id.myaddresses_listview);
        waitFor("the addresses", () -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        addresses.findViewById(R.id.my_addresses_confirm_button).performClick();
        waitFor("the address screen's answer", addresses::isFinishing);
        // Handing the address result back to the cart by hand sets off the cart's validation
        // against the server.
        shadowOf(cart).receiveResult(addresses.getIntent(), shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());

        waitFor("the synced, empty cart", () -> cart.findViewById(R.id.shopping_cart_page_empty_RelativeLayout).getVisibility() == View.VISIBLE);
        // The dialog must show exactly the product name, Out of stock and OK, in that order.
        assertEquals("[Chino trousers, Out of stock, OK]", visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString());
        // null means no further activity, such as the order summary, was started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // no order summary
        assertEquals(0, CartJobsTest.serverQuantity("1004"));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(cart); // the cart is listed again on resume
        waitFor("the local cart emptied too", () -> new WishCartDatabase(context()).getCartItems().isEmpty());
    }

    /** Sends a JSON request to the shop stand-in, signed as the app signs its requests. */
    private static JSONObject shopSend(String method, String path, String json) throws Exception {
        Utility shop = Utility.getInstance(context());
        HttpURLConnection c = (HttpURLConnection) new URL(shop.getBaseUrl() + path).openConnection();
        c.setRequestMethod(method);
        // Utility computes the Authorization value from the method and path, the same inputs
        // passed here.
        c.setRequestProperty("Authorization", shop.getAuthorization(method, path));
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // response as one string; an empty body would throw NoSuchElementException.
        return new JSONObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** Posts a form as the web view does; answers the redirect's target, else the page. */
    private static String browserPost(String url, String form) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so a redirect's Location can be returned instead of the
        // target page.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write(form.getBytes("UTF-8"));
        // Reading a header sends the request; any response carrying a Location header is treated
        // as a redirect.
        if (post.getHeaderField("Location") != null) {
            return post.getHeaderField("Location");
        }
        return new java.util.Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * Depth-first search that returns the first WebView found, or null when the tree holds none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Signed in, one mug in the cart, through addresses and the order summary to the payment options. */
    private PaymentOptionsActivity checkoutUpToPayment() throws Exception {
        Utility.getInstance(context()).storeUserDetails("301", "2026-09-01T10:00:00Z", "asha@example.com", "1", "823", "0", "01 Sep 2026");
        CartJobsTest.openProduct("1003", 0).findViewById(R.id.btn_add_to_cart).performClick();
        waitFor("the mug in the cart", () -> CartJobsTest.serverQuantity("1003") == 1);
        Activity cart = CartJobsTest.openCart();
        cart.findViewById(R.id.btn_place_order).performClick();

        final MyAddressesActivity addresses = openStarted(MyAddressesActivity.class);
        final ListView list = (ListView) addresses.findViewById(R.id.myaddresses_listview);
        // The address list is filled from the server, so a row is clicked only once the adapter
        // has one.
        waitFor("the addresses", () -> list.getAdapter().getCount() > 0);
        // The first address is picked; its name is what cashOnDeliveryOrderEndsInThankYou checks
        // on the stored order.
        list.performItemClick(list.getChildAt(0), 0, 0);
        addresses.findViewById(R.id.my_addresses_confirm_button).performClick();

        final OrderConfirmationActivity summary = openStarted(OrderConfirmationActivity.class);
        // Waiting for the total Rs. 469.00 shows the summary has loaded with the one mug in the
        // cart.
        waitFor("the order summary", () -> visibleTexts(summary.getWindow().getDecorView()).contains("Rs. 469.00"));
        summary.findViewById(R.id.btn_continue_to_payment).performClick();
        final PaymentOptionsActivity pay = openStarted(PaymentOptionsActivity.class);
        final ListView modes = (ListView) pay.findViewById(R.id.layout_payment_mode_listview);
        // The adapter may be set only after the options load, hence the null check before the
        // count.
        waitFor("the payment options", () -> modes.getAdapter() != null && modes.getAdapter().getCount() > 0);
        return pay;
    }

    /**
     * Clicks every laid-out row whose visible texts include mode as a whole entry, then presses
     * pay and confirms the dialog; if no row matches, pay is pressed with no new selection.
     */
    private void choose(PaymentOptionsActivity pay, String mode) throws Exception {
        ListView modes = (ListView) pay.findViewById(R.id.layout_payment_mode_listview);
        for (int i = 0; i < modes.getChildCount(); i++) {
            if (visibleTexts(modes.getChildAt(i)).contains(mode)) {
                // i serves as both position and id; the loop goes on after a match, so rows
                // sharing the text would each be clicked.
                modes.performItemClick(modes.getChildAt(i), i, i);
            }
        }
        pay.findViewById(R.id.pay_now_button).performClick();
        confirmDialog();
    }
}
