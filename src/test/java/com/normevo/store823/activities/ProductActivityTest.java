/*
 * Robolectric tests open product lists three ways: through the main menu's categories tab, from a
 * bare intent with only an id and title, or by messaging the bound Shopify service directly.
 * titles turns a screen into the product names it shows by keeping only visible texts found in
 * PRODUCTS, in screen order. openSubcategory and clickRow walk the expandable category list and
 * build ProductActivity from the intent it started. The h2000dp qualifier gives a tall screen, so
 * lists have room to lay out more rows at once.
 */
package com.normevo.store823.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.MainMenuTypeThree;
import com.normevo.store823.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A category's product list as the categories tab opens it: subcategory rows, the paged list,
 * the grid/list switch, sorting and filtering by a facet (FilterActivity2).
 */
@Config(qualifiers = "h2000dp")
public class ProductActivityTest extends AppTestBase {

    @Before
    public void startedApp() throws Exception {
        storeStartedApp();
        connectShopifyService();
    }

    /** Opens the categories tab of the main menu, a category and its subcategory. */
    static ProductActivity openSubcategory(String category, String subcategory) throws Exception {
        MainMenuTypeThree menu = Robolectric.buildActivity(MainMenuTypeThree.class).setup().get();
        // The categories fragment is taken as the second one in the fragment manager, so get(1)
        // depends on the menu adding fragments in that order.
        final ExpandableListView list = (ExpandableListView) menu.getSupportFragmentManager().getFragments().get(1)
                .getView().findViewById(R.id.explist_itemCategories);
        waitFor("the categories", () -> visibleTexts(list).contains(category));
        // Clicking the category expands it, which makes its subcategory row visible for the next
        // click.
        clickRow(list, category);
        clickRow(list, subcategory);
        // Robolectric does not launch started activities itself, so the test builds
        // ProductActivity from the intent the subcategory click started.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final ProductActivity products = Robolectric.buildActivity(ProductActivity.class, opened).setup().get();
        waitFor("the products", () -> !titles(products).isEmpty());
        return products;
    }

    static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(text)) {
                // Child i is counted among visible rows only, so the adapter position adds the
                // first visible position. For example, child 2 with first visible position 5 is
                // position 7.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                // Idling the main looper runs work the click posted, such as a group expanding,
                // before the next row is searched.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + visibleTexts(list));
    }

    /** The product names the screen shows, in order. */
    public static List<String> titles(android.app.Activity screen) {
        List<String> out = new java.util.ArrayList<String>(visibleTexts(screen.getWindow().getDecorView()));
        // retainAll keeps the screen order and any repeats, and drops every text that is not a
        // known product name.
        out.retainAll(PRODUCTS);
        return out;
    }

    static final List<String> PRODUCTS = Arrays.asList("Oxford shirt", "Linen shirt", "Stoneware mug",
            "Chino trousers", "Cast iron pan", "Tea towel set");

    @Test
    public void listsASubcategoryToItsEndAndSwitchesGridAndList() throws Exception {
        final ProductActivity shirts = openSubcategory("Men", "Shirts");
        assertEquals(Arrays.asList("Linen shirt", "Oxford shirt"), titles(shirts));
        waitFor("the end of the list", () -> visibleTexts(shirts.getWindow().getDecorView())
                .contains(context().getString(R.string.product_list_end)));
        RecyclerView grid = (RecyclerView) shirts.findViewById(R.id.product_recyclerview);
        // A grid cell is recognised by an imageview_product in the first child, so the assert
        // holds whichever mode the list starts in.
        boolean wasGrid = grid.getChildAt(0).findViewById(R.id.imageview_product) != null;
        ((Toolbar) shirts.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_product_grid_list_view, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(!wasGrid, grid.getChildAt(0).findViewById(R.id.imageview_product) != null);
        assertEquals(Arrays.asList("Linen shirt", "Oxford shirt"), titles(shirts));
    }

    @Test
    public void listsOnlyTheCategoryOfALinkWithoutItsModel() throws Exception {
        // Only an id and a title extra are passed, with no category model, as a link would open
        // the screen.
        Intent banner = new Intent(context(), ProductActivity.class).putExtra("ID", "21").putExtra(context().getString(R.string.title), "Kitchen");
        final ProductActivity kitchen = Robolectric.buildActivity(ProductActivity.class, banner).setup().get();
        waitFor("the products", () -> !titles(kitchen).isEmpty());
        assertEquals(Arrays.asList("Tea towel set", "Cast iron pan", "Stoneware mug"), titles(kitchen));
    }

    @Test
    public void sortsByPrice() throws Exception {
        final ProductActivity kitchen = openSubcategory("Home", "Kitchen");
        kitchen.findViewById(R.id.linear_layout_sort).performClick();
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        // The option's index is looked up by its string, so reordering sort_option_items_new does
        // not break the test.
        shadowOf(sort).clickOnItem(Arrays.asList(context().getResources().getStringArray(R.array.sort_option_items_new))
                .indexOf(context().getString(R.string.low_to_high_zepo)));
        final List<String> cheapestFirst = Arrays.asList("Tea towel set", "Stoneware mug", "Cast iron pan");
        waitFor("the sorted list", () -> titles(kitchen).equals(cheapestFirst));
    }

    @Test
    public void aSortedListForWhatsNewComesNewestFirst() throws Exception {
        final List<android.os.Message> replies = new java.util.ArrayList<android.os.Message>();
        // The message carries the What's New id under ID and category 21. The handler copies each
        // reply with obtain, because Message objects are recycled after handleMessage returns.
        android.os.Message sorted = android.os.Message.obtain(null, 13);
        sorted.getData().putString("ID", context().getString(R.string.What_New_zepo));
        sorted.getData().putString("CATEGORY_ID", "21");
        sorted.replyTo = new android.os.Messenger(new android.os.Handler(android.os.Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                replies.add(android.os.Message.obtain(msg));
            }
        });
        // Sending through a Messenger on the service's binder gets the sorted list without opening
        // any screen.
        new android.os.Messenger(connectShopifyService().onBind(new Intent())).send(sorted);
        waitFor("the sorted list", () -> !replies.isEmpty());
        List<String> names = new java.util.ArrayList<String>();
        for (Object product : (List<?>) replies.get(0).getData().getSerializable(context().getString(R.string.product_list))) {
            names.add(((privaza.android.baselib.model.Product) product).getName());
        }
        assertEquals(Arrays.asList("Tea towel set", "Cast iron pan", "Stoneware mug"), names);
    }

    @Test
    public void filtersByAFacet() throws Exception {
        final ProductActivity shirts = openSubcategory("Men", "Shirts");
        shirts.findViewById(R.id.linear_layout_filter).performClick();
        // The filter screen is started for a result. The test builds it from that intent and later
        // hands its result back through receiveResult.
        Intent opened = shadowOf(shirts).getNextStartedActivityForResult().intent;
        FilterActivity2 filter = Robolectric.buildActivity(FilterActivity2.class, opened).setup().get();
        clickRow((ListView) filter.findViewById(R.id.filter2_category_lv), "option_Colour");
        clickOn(filter.findViewById(R.id.filter2_category_values_lv), "Blue");
        filter.findViewById(R.id.filter2_apply_tv).performClick();
        // Result code and intent are passed back by hand, because Robolectric does not deliver a
        // finished activity's result by itself.
        shadowOf(shirts).receiveResult(opened, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor("the filtered list", () -> titles(shirts).equals(Arrays.asList("Oxford shirt")));
    }
}
