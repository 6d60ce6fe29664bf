/*
 * Loves products on ProductDetailsActivity through ProductDetailsActivityTest.open, reads them
 * back from the profile tab's wish list, and adds from there to the cart, checking each step in
 * WishCartDatabase. wishListOf holds the shared setup and profile finds the profile fragment once
 * its view exists. One test rewrites the stored app details with dependent_options false and
 * reloads them into AnalyticsTracker, restoring the defaults in finally so later tests see the
 * usual details. Two tests act on mainMenu from the base class: destroying it before a cart reply,
 * and pausing and resuming it to reload the list.
 */
package com.normevo.store823.cart;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.MainMenuTypeThree;
import com.normevo.store823.R;
import com.normevo.store823.activities.ProductDetailsActivity;
import com.normevo.store823.activities.ProductDetailsActivityTest;

import ecommerce.plobalapps.zepo.database.WishCartDatabase;
import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.CartManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The wish list: loved on a product's screen, listed on the profile tab, moved to the cart from there. */
@Config(qualifiers = "h2000dp")
public class ProfilePageFragmentTest extends AppTestBase {

    @Test
    public void listsLovedProductsAndMovesOneToTheCart() throws Exception {
        storeStartedApp();
        connectShopifyService();
        // CartManager's cart is cleared too, so the final check sees only the line added here.
        CartManager.getInstance(context()).clearWishList(); // a new process: nothing in memory
        CartManager.getInstance(context()).clearCart();
        final WishCartDatabase db = new WishCartDatabase(context());
        ProductDetailsActivity pdp = ProductDetailsActivityTest.open("1003");
        pdp.findViewById(R.id.img_wishlist).performClick();
        waitFor("the mug on the wish list", () -> db.getWishList().size() == 1);

        MainMenuTypeThree menu = Robolectric.buildActivity(MainMenuTypeThree.class).setup().get();
        ((ViewPager) menu.findViewById(R.id.mainViewpager)).setCurrentItem(3);
        waitFor("the profile tab", () -> profile(menu) != null);
        final View tab = profile(menu).getView();
        // The favourites entry opens the wish list inside the tab.
        tab.findViewById(R.id.txtView_Favorite).performClick();
        waitFor("the wish list", () -> visibleTexts(tab).contains("Stoneware mug"));

        // On this platform a wish-list row offers no cart button: its product screen adds it.
        clickOn(tab, "Stoneware mug");
        // The row tap's intent is read from the application and built by hand, since Robolectric
        // does not launch it.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class, opened).setup().get();
        waitFor("the product", () -> ((TextView) details.findViewById(R.id.txt_product_title)).length() > 0);
        details.findViewById(R.id.btn_add_to_cart).performClick();
        waitFor("the mug in the cart", () -> db.getCartItems().size() == 1);
        // The single cart line must be the loved product.
        assertEquals("1003", db.getCartItems().get(0).getProduct().getId());
    }

    @Test
    public void addsTheChosenVariantWhenOptionsAreNotDependent() throws Exception {
        JSONObject details = storeStartedApp();
        // With dependent_options false, the wish list's add button asks for a variant in a dialog.
        details.getJSONObject("app").put("dependent_options", false);
        context().getSharedPreferences(context().getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(context().getString(R.string.review_client_details), details.toString()).commit();
        // The tracker reloads app info so the changed details take effect.
        AnalyticsTracker.getInstance(context()).loadAppInfo();
        try {
            wishListOf("1001").findViewById(R.id.btn_add_to_cart).performClick();
            Dialog options = ShadowDialog.getLatestDialog();
            // Picks the option "Blue", which the assertion below expects at variant position 1 of
            // product "1001".
            clickOn(options.getWindow().getDecorView(), "Blue");
            options.findViewById(R.id.btn_add_edited_item).performClick();
            final WishCartDatabase db = new WishCartDatabase(context());
            waitFor("the shirt in the cart", () -> db.getCartItems().size() == 1);
            assertEquals(1, db.getCartItems().get(0).getVariantPosition());
        } finally {
            // Restores the default details and reloads them, even when an assertion failed.
            storeStartedApp();
            AnalyticsTracker.getInstance(context()).loadAppInfo();
        }
    }

    @Test
    public void dropsACartReplyThatArrivesAfterThePageIsGone() throws Exception {
        wishListOf("1003").findViewById(R.id.btn_add_to_cart).performClick();
        // With this off, Robolectric does not call onServiceDisconnected on unbind.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false); // as on a device
        // The menu is destroyed while the add is still in flight; the add must still reach the
        // database.
        mainMenu.pause().stop().destroy();
        final WishCartDatabase db = new WishCartDatabase(context());
        waitFor("the mug in the cart", () -> db.getCartItems().size() == 1);
    }

    @Test
    public void reloadsTheWishListOnResumeAfterTheVariantDialogIsClosedWithBack() throws Exception {
        final View tab = wishListOf("1001");
        tab.findViewById(R.id.btn_add_to_cart).performClick();
        // Back closes the variant dialog without adding anything.
        ShadowDialog.getLatestDialog().onBackPressed();
        ProductDetailsActivityTest.open("1003").findViewById(R.id.img_wishlist).performClick();
        final WishCartDatabase db = new WishCartDatabase(context());
        // A second product is loved on its own screen, so the database holds 2 while the open tab
        // still shows the older list.
        waitFor("the mug on the wish list", () -> db.getWishList().size() == 2);
        // Only the pause-resume cycle can bring the mug into the tab's list.
        mainMenu.pause().resume();
        waitFor("the mug in the list", () -> visibleTexts(tab).contains("Stoneware mug"));
    }

    /**
     * Loves a product on its screen, then opens the profile tab's wish list (on this platform its
     * rows hide their cart button, which is still there to press); answers the tab.
     */
    private static View wishListOf(String productId) throws Exception {
        storeStartedApp();
        connectShopifyService();
        final WishCartDatabase db = new WishCartDatabase(context());
        ProductDetailsActivityTest.open(productId).findViewById(R.id.img_wishlist).performClick();
        waitFor("the product on the wish list", () -> db.getWishList().size() == 1);
        final View tab = openTab(3);
        tab.findViewById(R.id.txtView_Favorite).performClick();
        // Waits for the add button to exist, not to be visible, since on this platform the rows
        // keep it hidden.
        waitFor("the wish list", () -> tab.findViewById(R.id.btn_add_to_cart) != null);
        return tab;
    }

    private static Fragment profile(MainMenuTypeThree menu) {
        for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
            // A fragment without a view is skipped, so a null return means the tab is not ready
            // yet.
            if (f instanceof ProfilePageFragment && f.getView() != null) {
                return f;
            }
        }
        return null;
    }
}
