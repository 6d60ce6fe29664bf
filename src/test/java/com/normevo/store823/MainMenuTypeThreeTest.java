package com.normevo.store823;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

import com.normevo.store823.activities.AccountJobsTest;
import com.normevo.store823.activities.LoginActivity;
import com.normevo.store823.cart.CartJobsTest;
import com.normevo.store823.cart.CartRulesTest;
import com.normevo.store823.view.SlidingTabLayout;
import com.normevo.store823.view.TabStripView;

import privaza.android.baselib.model.CartItem2;
import privaza.android.baselib.utils.CartManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The main menu of a started app: the menu's tabs with their icons, switching tabs (and the
 * title), Back through the tabs visited (menuPositionStack), the cart count on the cart tab, and
 * the cart tab showing a cart changed meanwhile, with the stand-in's totals (also after a coupon
 * applied through the login, also when the tab's page is built again).
 */
public class MainMenuTypeThreeTest extends AppTestBase {

    private ActivityController<MainMenuTypeThree> controller;
    private TabStripView tabs;
    private ViewPager pager;

    @Before
    public void openMenu() throws Exception {
        // Cleared before the app starts, so the count and cart pages below begin from an empty
        // cart.
        CartManager.getInstance(context()).clearCart();
        storeStartedApp();
        connectShopifyService();
        controller = Robolectric.buildActivity(MainMenuTypeThree.class).setup();
        tabs = ((SlidingTabLayout) controller.get().findViewById(R.id.sliding_tabs)).getTabStripView();
        pager = (ViewPager) controller.get().findViewById(R.id.mainViewpager);
        // Tabs appear only after the menu entries load, so they may be absent right after setup.
        waitFor("the tabs", () -> tabs.getChildCount() > 0);
    }

    @Test
    public void tabsSwitchAndBackGoesThroughTheTabsVisited() throws Exception {
        assertEquals(6, tabs.getChildCount()); // the first five menu entries, and More (by its title)
        assertEquals("More", ((TextView) tabs.getChildAt(5).findViewById(R.id.txt_tab_title)).getText().toString());
        // Each of the five entry tabs needs its icon and hides its title; only More shows a title.
        for (int i = 0; i < 5; i++) {
            final ImageView icon = (ImageView) tabs.getChildAt(i).findViewById(R.id.img_tab_icon);
            // Picasso hands its loads over after a short delay, which passes only as the clock does.
            waitFor("the icon of tab " + i, () -> {
                ShadowSystemClock.advanceBy(Duration.ofMillis(50));
                return icon.getDrawable() != null;
            });
            assertEquals(View.GONE, tabs.getChildAt(i).findViewById(R.id.txt_tab_title).getVisibility());
        }
        // Visiting 1 and then 3 puts both on menuPositionStack, so Back goes 3 to 1 to 0.
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(3).isSelected());
        assertEquals("Profile", ((TextView) controller.get().findViewById(R.id.textview_title)).getText().toString());

        controller.get().onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        controller.get().onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(controller.get().isFinishing());
        // Back on the first tab with nothing stacked finishes the menu.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        // None of these tab switches may send an error report.
        assertTrue(server.getErrorReports().isEmpty());
    }

    @Test
    public void cartTabShowsTheCartCount() throws Exception {
        CartManager.getInstance(context()).addCartItem(new CartItem2());
        CartManager.getInstance(context()).addCartItem(new CartItem2());
        // The count is read on resume, so a pause and resume stands for returning to the menu.
        controller.pause().resume();

        TextView count = (TextView) tabs.getChildAt(2).findViewById(R.id.txt_cart_count);
        assertEquals(View.VISIBLE, count.getVisibility());
        // Two separate adds count as 2.
        assertEquals("2", count.getText().toString());

        CartManager.getInstance(context()).clearCart();
        controller.pause().resume();
        // An empty cart hides the badge rather than showing 0.
        assertEquals(View.GONE, count.getVisibility());
    }

    @Test
    public void cartTabShowsTheCartChangedOnAnotherTab() throws Exception {
        tabs.getChildAt(3).performClick(); // the cart page beside it loads the empty cart
        // Waits for the first load to finish, so the mug added next is a change the already-built
        // page must pick up.
        waitFor("the empty cart", () -> page(controller.get(), 2).findViewById(R.id.cart_progressBar).getVisibility() != View.VISIBLE);
        CartJobsTest.openProduct("1003", 0).findViewById(R.id.btn_add_to_cart).performClick();
        waitFor("the mug in the cart", () -> CartJobsTest.serverQuantity("1003") == 1);
        // The mug reached the server cart before the switch, so the page has to refresh on being
        // shown.
        tabs.getChildAt(2).performClick();
        // the stand-in's total: 399 and shipping 70 (50 an order, 20 for the mug)
        waitFor("the mug and its total", () -> visibleTexts(page(controller.get(), 2)).containsAll(Arrays.asList("Stoneware mug", "Total: Rs. 469.00")));
    }

    @Test
    public void cartTabShowsTheCouponAppliedAfterTheLoginAlsoWhenBuiltAgain() throws Exception {
        CartJobsTest.openProduct("1002", 0).findViewById(R.id.btn_add_to_cart).performClick();
        confirmDialog(); // the size shown
        waitFor("the shirt in the cart", () -> CartJobsTest.serverQuantity("1002") == 1);
        tabs.getChildAt(2).performClick();
        final View cart = page(controller.get(), 2);
        waitFor("the coupon field", () -> visibleTexts(CartRulesTest.showFooter(cart)).contains("Apply"));
        ((EditText) cart.findViewById(R.id.shopping_apply_coupon_et)).setText("SAVE10");
        clickOn(cart, "Apply");
        // Apply with no one signed in opens the login screen instead of applying the coupon.
        LoginActivity login = openStarted(LoginActivity.class);
        controller.pause(); // the login screen covers the menu, which resumes after its result
        // signInFor hands the login result to the menu, which goes on with the coupon.
        AccountJobsTest.signInFor(controller.get(), login);
        controller.resume();
        // the stand-in's total: 1599, shipping free, coupon 159.90
        waitFor("the coupon row and total", () -> visibleTexts(CartRulesTest.showFooter(cart)).containsAll(Arrays.asList("Coupon discount", "Total: Rs. 1439.10")));
        // two tabs away the page is dropped; back on it, it is built again from the state it saved
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(2).performClick();
        // Looked up again, since the earlier view belonged to the dropped page.
        final View again = page(controller.get(), 2);
        // The same coupon and total, 1599 - 159.90 = 1439.10, without Apply pressed again.
        waitFor("the coupon row and total again", () -> visibleTexts(CartRulesTest.showFooter(again)).containsAll(Arrays.asList("Price (1 items)", "Coupon discount", "Total: Rs. 1439.10")));
        finishBackgroundWork(); // an error report is sent by an AsyncTask
        // Waiting for background work first keeps this from passing before a late report is sent.
        assertTrue(server.getErrorReports().isEmpty());
    }
}
