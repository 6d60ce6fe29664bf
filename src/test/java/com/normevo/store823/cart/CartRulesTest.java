package com.normevo.store823.cart;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.R;
import com.normevo.store823.activities.MainActivityContainer;
import com.normevo.store823.activities.ProductDetailsActivity;

import ecommerce.plobalapps.zepo.common.Utility;
import ecommerce.plobalapps.zepo.database.WishCartDatabase;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart's rules against the stand-in: coupons applied and refused, more than the stock. */
public class CartRulesTest extends AppTestBase {

    @Before
    public void startedApp() throws Exception {
        storeStartedApp();
        connectShopifyService();
        Utility.getInstance(context()).storeUserDetails("301", "", "asha@example.com", "1", "823", "0", "");
    }

    @Test
    public void probe() throws Exception {
        ProductDetailsActivity chino = CartJobsTest.openProduct("1004", 1);
        System.out.println("CHINO " + visibleTexts(chino.getWindow().getDecorView()));
        chino.findViewById(R.id.btn_add_to_cart).performClick();
        Thread.sleep(2000); waitFor("x", () -> true);
        System.out.println("CHINO2 " + visibleTexts(chino.getWindow().getDecorView()) + ShadowToast.getTextOfLatestToast() + ShadowDialog.getLatestDialog());

        ProductDetailsActivity linen = CartJobsTest.openProduct("1002", 0);
        linen.findViewById(R.id.btn_add_to_cart).performClick();
        confirmDialog();
        waitFor("the shirt", () -> CartJobsTest.serverQuantity("1002") == 1);
        MainActivityContainer cart = CartJobsTest.openCart();
        View root = cart.getWindow().getDecorView();
        View footer = showFooter(cart);
        ((EditText) root.findViewById(R.id.shopping_apply_coupon_et)).setText("SAVE10");
        clickOn(root, "Apply");
        Thread.sleep(2000); waitFor("x", () -> true);
        System.out.println("AFTER " + visibleTexts(root) + " toast=" + ShadowToast.getTextOfLatestToast() + shopGet(Utility.getInstance(context()).getCartProducts()).optString("couponCode"));
        clickOn(root, "Edit");
        Dialog edit = ShadowDialog.getLatestDialog();
        ((Spinner) edit.findViewById(R.id.spinner_product_quantity)).setSelection(6);
        edit.findViewById(R.id.btn_add_edited_item).performClick();
        Thread.sleep(3000); waitFor("x", () -> true);
        System.out.println("STOCK " + visibleTexts(root) + " toast=" + ShadowToast.getTextOfLatestToast() + " server=" + CartJobsTest.serverQuantity("1002") + " db=" + new WishCartDatabase(context()).getCartItems().get(0).getQuantity());
    }

    /** Scrolls the cart to its footer (coupon and price details) and lays it out. */
    static View showFooter(MainActivityContainer cart) {
        RecyclerView lines = (RecyclerView) cart.findViewById(R.id.layout_shopping_cart_items);
        lines.scrollToPosition(lines.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return cart.getWindow().getDecorView();
    }
}
