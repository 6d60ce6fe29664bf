/*
 * Builds MainMenuTypeThree with a stored app and takes the first fragment's view as the home tab;
 * @Before waits for a featured product title so each test starts from a loaded home. The
 * 2000dp-high qualifier gives a tall screen, so more of the home's lists are laid out at once. The
 * last test swaps the server for one fed from a copy of the default data with no products, then
 * restores the default server.
 */
package com.normevo.store823.cart;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.MainMenuTypeThree;
import com.normevo.store823.R;
import com.normevo.store823.activities.ProductActivity;
import com.normevo.store823.activities.ProductActivityTest;

import ecommerce.plobalapps.zepo.database.WishCartDatabase;
import privaza.android.baselib.utils.CartManager;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab of the main menu: sliders and promo banners from the store reply, the featured
 * products paged in as the grid is scrolled (and no more asked for after an empty last page), a
 * banner's category, and a product's share and heart icons.
 */
@Config(qualifiers = "h2000dp")
public class HomeFragmentTest extends AppTestBase {

    /**
     * Kept so the empty-shop test can pause and stop this first menu before building a second.
     */
    private ActivityController<MainMenuTypeThree> menuController;
    private MainMenuTypeThree menu;
    private View home;

    @Before
    public void openHome() throws Exception {
        storeStartedApp();
        connectShopifyService();
        CartManager.getInstance(context()).clearWishList(); // a new process: nothing loved in memory
        menuController = Robolectric.buildActivity(MainMenuTypeThree.class).setup();
        menu = menuController.get();
        // Assumes the home fragment is the first one the manager lists.
        home = menu.getSupportFragmentManager().getFragments().get(0).getView();
        waitFor("the featured products", () -> visibleTexts(home).contains("Stoneware mug"));
    }

    @Test
    public void showsSlidersBannersAndFeaturedProductsToTheEnd() throws Exception {
        // One slider page and four banners are what the default store data yields.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(4, ((ViewGroup) home.findViewById(R.id.home_screen_collections_LinearLayout)).getChildCount());
        final TextView end = (TextView) home.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        // The end text appears only after paging has reached the last page; the grid then holds 5
        // items.
        waitFor("the end of the featured products", () -> end.getVisibility() == View.VISIBLE);
        assertEquals(context().getString(R.string.product_list_end), end.getText().toString());
        assertEquals(5, ((RecyclerView) home.findViewById(R.id.home_screen_collections_popular_product_gridview))
                .getAdapter().getItemCount());
        assertTrue(visibleTexts(home).containsAll(java.util.Arrays.asList("Oxford shirt", "Linen shirt")));

        // The first banner links the category "Men".
        ((ViewGroup) home.findViewById(R.id.home_screen_collections_LinearLayout)).getChildAt(0).performClick();
        // Robolectric records started activities without launching them, so the banner's intent is
        // read from the application and built into a ProductActivity here.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final ProductActivity men = Robolectric.buildActivity(ProductActivity.class, opened).setup().get();
        // The "Men" category must list 3 product titles.
        waitFor("the banner's category", () -> ProductActivityTest.titles(men).size() == 3);
    }

    @Test
    public void sharesAndLovesAProduct() throws Exception {
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.home_screen_collections_popular_product_gridview);
        // The item at adapter position 1, laid out thanks to the tall screen.
        View first = grid.findViewHolderForAdapterPosition(1).itemView;
        String title = ((TextView) first.findViewById(R.id.txt_product_title)).getText().toString();
        first.findViewById(R.id.imageview_share_icon).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        // The share icon starts a chooser; the actual share intent sits inside it under
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("I think you will like the " + title));

        // The heart icon toggles: the first click adds the product to the wish list, the second
        // removes it.
        first.findViewById(R.id.imageview_wish_icon).performClick();
        final WishCartDatabase db = new WishCartDatabase(context());
        waitFor("the product in the wish list", () -> db.getWishList().size() == 1);
        assertEquals(title, db.getWishList().get(0).getProduct().getTitle());
        first.findViewById(R.id.imageview_wish_icon).performClick();
        waitFor("the wish list empty again", () -> db.getWishList().isEmpty());
    }

    @Test
    public void stopsAskingForProductsAfterAnEmptyLastPage() throws Exception {
        // A shop with no products: a new home's first page comes back empty and the last.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(StandInServer.DEFAULT_DATA_FILE)), "UTF-8"));
        data.getJSONObject("shop").put("products", new JSONArray());
        File noProducts = File.createTempFile("standin-no-products", ".json");
        noProducts.deleteOnExit();
        Files.write(noProducts.toPath(), data.toString().getBytes("UTF-8"));
        menuController.pause().stop(); // one home on screen at a time: they share the product list
        // The new server listens on the same port, so the app's requests reach it.
        int port = server.getPort();
        server.stop();
        server = StandInServer.start(port, noProducts);
        try {
            MainMenuTypeThree empty = Robolectric.buildActivity(MainMenuTypeThree.class).setup().get();
            final View page = empty.getSupportFragmentManager().getFragments().get(0).getView();
            // GONE means the empty first page hid the products section.
            waitFor("the empty products section hidden",
                    () -> page.findViewById(R.id.home_screen_popularproducts_view).getVisibility() == View.GONE);
            // A visible footer spinner would mean the home asked for another page after the empty
            // last one.
            assertEquals("the footer spinner of another page request", View.GONE,
                    page.findViewById(R.id.home_screen_collections_popular_product_progress).getVisibility());
        } finally {
            // The no-products server is stopped and the default one started again, even on
            // failure, so later tests see the normal store.
            server.stop();
            server = StandInServer.start();
        }
    }
}
