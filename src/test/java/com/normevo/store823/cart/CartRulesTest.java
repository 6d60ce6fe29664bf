/*
 * Exercises the cart screen against the shop server's rules for coupons and stock. Before each
 * test the app is started and the shop service connected. A user is then stored with a fresh
 * nanoTime-based id, so the server-side cart starts empty each time. cartWith adds one product
 * from its details screen, waits until the server counts it, and opens the cart. applyCoupon
 * scrolls to the footer, types the code and presses Apply. Each test then checks both what the
 * screen shows and what the server or local database holds.
 */
package com.normevo.store823.cart;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.R;
import com.normevo.store823.activities.AccountJobsTest;
import com.normevo.store823.activities.LoginActivity;
import com.normevo.store823.activities.MainActivityContainer;
import com.normevo.store823.activities.ProductDetailsActivity;

import ecommerce.plobalapps.zepo.common.Utility;
import ecommerce.plobalapps.zepo.database.WishCartDatabase;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cart's rules against the stand-in: coupons applied (also after the login they ask for) and
 * refused, more than the stock.
 */
public class CartRulesTest extends AppTestBase {

    @Before
    public void startedApp() throws Exception {
        storeStartedApp();
        connectShopifyService();
        // signed in (coupons need it), each test with a cart of its own
        Utility.getInstance(context()).storeUserDetails("buyer-" + System.nanoTime(), "", "asha@example.com", "1", "823", "0", "");
    }

    @Test
    public void couponNotForTheseItemsIsRefused() throws Exception {
        // Product 1003 is one the SAVE10 coupon does not cover.
        MainActivityContainer cart = cartWith("1003", 0);
        applyCoupon(cart, "SAVE10");
        waitFor("the refusal", () -> visibleTexts(cart.getWindow().getDecorView())
                .contains("The coupon SAVE10 does not apply to the items in your cart."));
        // The server cart at the user's cart path keeps an empty couponCode, so a refused coupon
        // leaves no trace.
        assertEquals("", shopGet(Utility.getInstance(context()).getCartProducts()).optString("couponCode"));
    }

    @Test
    public void couponIsAppliedToTheCart() throws Exception {
        MainActivityContainer cart = cartWith("1002", 0);
        applyCoupon(cart, "SAVE10");
        // The two figures agree with a tenth off: 1439.10 + 159.90 = 1599.00, and 159.90 is one
        // tenth of 1599.00.
        waitFor("the discount", () -> visibleTexts(cart.getWindow().getDecorView()).contains("Rs. 1439.10"));
        assertTrue(visibleTexts(cart.getWindow().getDecorView()).contains("Coupon applied. You saved 159.9"));
        assertEquals("SAVE10", shopGet(Utility.getInstance(context()).getCartProducts()).optString("couponCode"));
    }

    @Test
    public void couponAskedLoggedOutIsAppliedAfterTheLogin() throws Exception {
        // Clears only the local sign-in, so the cart is built under the anonymous owner and the
        // coupon is asked for while logged out.
        Utility.getInstance(context()).logoutLocally();
        MainActivityContainer cart = cartWith("1002", 0);
        applyCoupon(cart, "SAVE10");
        LoginActivity login = openStarted(LoginActivity.class);
        // After sign-in, the pending coupon must land on the signed-in user's cart. The wait polls
        // the server until couponCode reads SAVE10.
        AccountJobsTest.signInFor(cart, login);
        waitFor("the coupon on Asha's cart", () -> "SAVE10".equals(shopGet(Utility.getInstance(context()).getCartProducts()).optString("couponCode")));
    }

    @Test
    public void moreThanTheStockIsRefusedAndUndone() throws Exception {
        MainActivityContainer cart = cartWith("1002", 0);
        View root = cart.getWindow().getDecorView();
        ((RecyclerView) cart.findViewById(R.id.layout_shopping_cart_items)).scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        clickOn(root, "Edit");
        Dialog edit = ShadowDialog.getLatestDialog();
        ((Spinner) edit.findViewById(R.id.spinner_product_quantity)).setSelection(6);
        edit.findViewById(R.id.btn_add_edited_item).performClick();
        // The refusal comes back asynchronously as a toast naming the available stock.
        waitFor("the refusal", () -> "Sorry, only 4 of Linen shirt are in stock.".equals(ShadowToast.getTextOfLatestToast()));
        // The screen reverts to the previous quantity rather than keeping the refused one.
        waitFor("quantity 1 again", () -> visibleTexts(root).contains("Quantity: 1"));
        // The local database and the server both keep quantity 1, so the refused edit was undone
        // on both sides.
        assertEquals(1, new WishCartDatabase(context()).getCartItems().get(0).getQuantity());
        assertEquals(1, CartJobsTest.serverQuantity("1002"));
    }

    /** The cart screen with one product added from its details (the first option confirmed). */
    private static MainActivityContainer cartWith(String productId, int variant) throws Exception {
        // Opens the product's details screen with the given variant index selected.
        ProductDetailsActivity pdp = CartJobsTest.openProduct(productId, variant);
        pdp.findViewById(R.id.btn_add_to_cart).performClick();
        // Some products show an option dialog after Add to cart. It is confirmed only if one is
        // showing, because the latest dialog may be null or already closed.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            confirmDialog();
        }
        // Requires exactly 1 on the server, which holds only because each test starts from a fresh
        // user's empty cart.
        waitFor("the product in the cart", () -> CartJobsTest.serverQuantity(productId) == 1);
        return CartJobsTest.openCart();
    }

    private static void applyCoupon(MainActivityContainer cart, String code) {
        // The coupon field lives in the footer, which must be scrolled to and laid out before
        // findViewById can return it.
        View root = showFooter(cart.getWindow().getDecorView());
        ((EditText) root.findViewById(R.id.shopping_apply_coupon_et)).setText(code);
        clickOn(root, "Apply");
    }

    /** Scrolls the cart (a screen or the Cart tab) to its footer (coupon and price details) and lays it out. */
    public static View showFooter(View cart) {
        // Scrolls to the last adapter position, where the footer sits. With no adapter yet it only
        // runs the layout.
        RecyclerView lines = (RecyclerView) cart.findViewById(R.id.layout_shopping_cart_items);
        if (lines.getAdapter() != null) {
            lines.scrollToPosition(lines.getAdapter().getItemCount() - 1);
        }
        // Lets 100 ms of main-looper time pass so the scroll and layout take effect before the
        // caller looks up views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return cart;
    }
}
