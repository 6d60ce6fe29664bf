/*
 * Robolectric tests of product search, opened the way a user opens it: the search item on the main
 * menu's toolbar starts SearchProductActivity, which is then built from that intent. Typing sets
 * the search field and advances the main looper so any work the screen posted can run. Results are
 * read through ProductActivityTest.titles and the title TextView. A failed request ends in the
 * same No results title as a search with no matches.
 */
package com.normevo.store823.activities;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.MainMenuTypeThree;
import com.normevo.store823.R;
import com.normevo.store823.cache.AppConfigManager;

import privaza.android.baselib.model.Product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Searching products by keyword from the main menu's toolbar. */
@Config(qualifiers = "h2000dp")
public class SearchProductActivityTest extends AppTestBase {

    /**
     * Built fresh in openSearch before every test.
     */
    private SearchProductActivity search;

    @Before
    public void openSearch() throws Exception {
        storeStartedApp();
        connectShopifyService();
        MainMenuTypeThree menu = Robolectric.buildActivity(MainMenuTypeThree.class).setup().get();
        // The menu click starts the search screen; its recorded intent is reused to build the
        // activity, so any extras the menu passes are kept.
        shadowOf(menu).clickMenuItem(R.id.action_search);
        search = Robolectric.buildActivity(SearchProductActivity.class, shadowOf(menu).getNextStartedActivity())
                .setup().get();
    }

    private void type(String keywords) {
        ((EditText) search.findViewById(R.id.search_product_search_edittext)).setText(keywords);
        // Runs main-looper tasks due within the next 700 ms of Robolectric's clock, so work the
        // screen posts with a delay after the text changes gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    @Test
    public void findsProductsAndOpensOne() throws Exception {
        type("shirt");
        // Exactly two products match, and the list must hold them in this order.
        waitFor("the shirts", () -> ProductActivityTest.titles(search).size() == 2);
        assertEquals(Arrays.asList("Linen shirt", "Oxford shirt"), ProductActivityTest.titles(search));
        assertEquals("Search results \"shirt\"",
                ((TextView) search.findViewById(R.id.search_top_title_TextView)).getText().toString());
        clickOn(search.getWindow().getDecorView(), "Oxford shirt");
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The product goes to the details screen as a Serializable under TAG; its id must be the
        // clicked shirt's, 1001.
        assertEquals("1001", ((Product) details.getSerializableExtra("TAG")).getId());
    }

    @Test
    public void saysSoWhenNothingMatches() throws Exception {
        type("zebra");
        final TextView title = (TextView) search.findViewById(R.id.search_top_title_TextView);
        waitFor("the answer", () -> title.getText().toString().startsWith("No results"));
        assertEquals("No results for \"zebra\"", title.getText().toString());
        assertEquals(0, ProductActivityTest.titles(search).size());
    }

    @Test
    public void saysSoWhenTheRequestFails() throws Exception {
        // storeStartedApp is called again for its JSON; the ecomm config's base_url is moved to a
        // /down path on the server, so the search request fails.
        JSONObject ecomm = storeStartedApp().getJSONObject("app").getJSONObject("dependency_json").getJSONObject("ecomm");
        AppConfigManager.getInstance(context()).storeEcommConfig(ecomm.put("base_url", server.getRootUrl() + "/down"));
        type("shirt");
        final TextView title = (TextView) search.findViewById(R.id.search_top_title_TextView);
        waitFor("the answer", () -> title.getText().toString().startsWith("No results"));
        assertEquals("No results for \"shirt\"", title.getText().toString());
    }
}
