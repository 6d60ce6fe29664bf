package com.normevo.store823;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.normevo.store823.activities.ProductActivity;
import com.normevo.store823.activities.ProductDetailsActivity;

import privaza.android.baselib.model.Category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A deep link (the launching intent's data, which the splash hands on to the main menu) or an
 * install referrer (ReferrerListener) to a product or a collection opens it from the main menu.
 */
public class DeepLinkTest extends AppTestBase {

    /**
     * Runs before each test, so the menu finds a base URL, stored app details and a bound
     * ShopifyService, as the base class's helpers leave them.
     */
    @Before
    public void startedApp() throws Exception {
        storeStartedApp();
        connectShopifyService();
    }

    private Intent openMenu(Uri link) {
        Intent intent = new Intent(context(), MainMenuTypeThree.class).setData(link);
        MainMenuTypeThree menu = Robolectric.buildActivity(MainMenuTypeThree.class, intent).setup().get();
        // Answers only the first activity the menu started, or null if it started none; each
        // caller checks what came back.
        return shadowOf(menu).getNextStartedActivity();
    }

    /** The store's install-referrer broadcast, which ReferrerListener receives. */
    private void referrer(String referrer) {
        // Sent on the test's application, then the main looper is idled so the receiver has
        // handled it before any menu is opened.
        context().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String host() {
        return context().getString(R.string.deep_link_host);
    }

    @Test
    public void productLinkOpensTheProduct() throws Exception {
        // The link is the configured host plus a product path with id 1001, which the menu is
        // expected to route to the product details screen.
        Intent opened = openMenu(Uri.parse(host() + "/home/products/1001"));
        assertEquals(ProductDetailsActivity.class.getName(), opened.getComponent().getClassName());

        final ProductDetailsActivity product = Robolectric.buildActivity(ProductDetailsActivity.class, opened)
                .setup().get();
        waitFor("the product", () -> "Oxford shirt".equals(String.valueOf(product.getTitle())));
    }

    @Test
    public void installReferrerToACollectionOpensItOnce() throws Exception {
        referrer("collections/11?title=Shirts");

        Intent opened = openMenu(null);
        assertEquals(ProductActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("11", opened.getStringExtra("ID"));
        assertEquals("Shirts", opened.getStringExtra(context().getString(R.string.title)));
        // The id 11 reaches the screen twice: as the "ID" extra and inside the serialized
        // Category.
        assertEquals("11", ((Category) opened.getSerializableExtra(context().getString(R.string.categorymodel))).getId());
        final ProductActivity list = Robolectric.buildActivity(ProductActivity.class, opened).setup().get();
        waitFor("the collection's products",
                () -> visibleTexts(list.getWindow().getDecorView()).contains("Oxford shirt"));

        // A second start with no link opens nothing, so the referrer acted only once.
        assertNull(openMenu(null));
    }

    @Test
    public void linkWithoutAnIdOpensNothingAndIsKept() throws Exception {
        referrer("collections");

        // With no id the menu starts no screen, yet the referrer is kept with the host in front:
        // "collections" is stored as host() + "/collections".
        assertNull(openMenu(null));
        assertEquals(host() + "/collections", context().getSharedPreferences(context().getPackageName(), 0)
                .getString(context().getString(R.string.deeplink_referrer_url), ""));
    }
}
