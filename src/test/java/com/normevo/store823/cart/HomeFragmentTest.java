package com.normevo.store823.cart;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.MainMenuTypeThree;
import com.normevo.store823.R;
import com.normevo.store823.activities.ProductActivity;
import com.normevo.store823.activities.ProductActivityTest;

import ecommerce.plobalapps.zepo.database.WishCartDatabase;
import privaza.android.baselib.utils.CartManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab of the main menu: sliders and promo banners from the store reply, the featured
 * products paged in as the grid is scrolled, a banner's category, and a product's share and heart icons.
 */
@Config(qualifiers = "h2000dp")
public class HomeFragmentTest extends AppTestBase {

    private MainMenuTypeThree menu;
    private View home;

    @Before
    public void openHome() throws Exception {
        storeStartedApp();
        connectShopifyService();
        CartManager.getInstance(context()).clearWishList(); // a new process: nothing loved in memory
        menu = Robolectric.buildActivity(MainMenuTypeThree.class).setup().get();
        // Fragment 0 is the home tab.
        home = menu.getSupportFragmentManager().getFragments().get(0).getView();
        waitFor("the featured products", () -> visibleTexts(home).contains("Stoneware mug"));
    }

    @Test
    public void showsSlidersBannersAndFeaturedProductsToTheEnd() throws Exception {
        // One slider page and four promo banners.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(4, ((ViewGroup) home.findViewById(R.id.home_screen_collections_LinearLayout)).getChildCount());
        final TextView end = (TextView) home.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        // The end label shows only once the featured products have all been loaded.
        waitFor("the end of the featured products", () -> end.getVisibility() == View.VISIBLE);
        assertEquals(context().getString(R.string.product_list_end), end.getText().toString());
        // Five products in all once the end label shows.
        assertEquals(5, ((RecyclerView) home.findViewById(R.id.home_screen_collections_popular_product_gridview))
                .getAdapter().getItemCount());
        assertTrue(visibleTexts(home).containsAll(java.util.Arrays.asList("Oxford shirt", "Linen shirt")));

        // The first banner links the category "Men".
        ((ViewGroup) home.findViewById(R.id.home_screen_collections_LinearLayout)).getChildAt(0).performClick();
        // Robolectric records started activities without launching them, so the banner's intent is
        // built into a screen here.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final ProductActivity men = Robolectric.buildActivity(ProductActivity.class, opened).setup().get();
        // The category "Men" lists three products.
        waitFor("the banner's category", () -> ProductActivityTest.titles(men).size() == 3);
    }

    @Test
    public void sharesAndLovesAProduct() throws Exception {
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.home_screen_collections_popular_product_gridview);
        // The row at position 1 must already be laid out, or this returns null.
        View first = grid.findViewHolderForAdapterPosition(1).itemView;
        String title = ((TextView) first.findViewById(R.id.txt_product_title)).getText().toString();
        first.findViewById(R.id.imageview_share_icon).performClick();
        // Share opens a chooser; the actual share intent sits inside it under EXTRA_INTENT.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("I think you will like the " + title));

        first.findViewById(R.id.imageview_wish_icon).performClick();
        final WishCartDatabase db = new WishCartDatabase(context());
        waitFor("the product in the wish list", () -> db.getWishList().size() == 1);
        assertEquals(title, db.getWishList().get(0).getProduct().getTitle());
        // A second click on the heart takes the product off the wish list again.
        first.findViewById(R.id.imageview_wish_icon).performClick();
        waitFor("the wish list empty again", () -> db.getWishList().isEmpty());
    }
}
