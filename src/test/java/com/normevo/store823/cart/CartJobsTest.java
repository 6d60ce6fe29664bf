/*
 * Drives the cart through the app's own screens under Robolectric and checks after each step both
 * the local WishCartDatabase and the server's cart, read through serverQuantity. The test adds a
 * product on ProductDetailsActivity, then edits its quantity and removes it in the cart screen,
 * each check going through waitFor on both stores together. openProduct, openCart and
 * serverQuantity are public static so other tests can reuse them.
 */
package com.normevo.store823.cart;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.R;
import com.normevo.store823.activities.MainActivityContainer;
import com.normevo.store823.activities.ProductDetailsActivity;

import ecommerce.plobalapps.zepo.common.Utility;
import ecommerce.plobalapps.zepo.database.WishCartDatabase;
import privaza.android.baselib.model.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The cart jobs: add from product details, change the quantity and remove in the cart screen
 * (MainActivityContainer container 2, as the cart icon opens it), with the local database and
 * the stand-in's cart kept in step.
 */
public class CartJobsTest extends AppTestBase {

    private WishCartDatabase db;

    @Before
    public void startedApp() throws Exception {
        storeStartedApp();
        connectShopifyService();
        db = new WishCartDatabase(context());
    }

    @Test
    public void addChangeQuantityAndRemove() throws Exception {
        // Product id "1003" at variant position 0.
        ProductDetailsActivity pdp = openProduct("1003", 0);
        pdp.findViewById(R.id.btn_add_to_cart).performClick();
        // One local line and a server quantity of 1 must both hold before the cart screen is
        // opened.
        waitFor("the mug in both carts", () -> db.getCartItems().size() == 1 && serverQuantity("1003") == 1);

        MainActivityContainer cart = openCart();
        clickOn(cart.getWindow().getDecorView(), "Edit");
        Dialog edit = ShadowDialog.getLatestDialog();
        ((Spinner) edit.findViewById(R.id.spinner_product_quantity)).setSelection(2);
        edit.findViewById(R.id.btn_add_edited_item).performClick();
        waitFor("quantity 3 in both carts", () -> db.getCartItems().get(0).getQuantity() == 3 && serverQuantity("1003") == 3);
        // The on-screen text is waited for on its own, because both stores can already hold 3
        // before the list redraws.
        waitFor("quantity 3 on screen", () -> visibleTexts(cart.getWindow().getDecorView()).contains("Quantity: 3"));

        clickOn(cart.getWindow().getDecorView(), "Remove");
        // Removal only goes through once its confirmation dialog is accepted.
        confirmDialog();
        waitFor("both carts empty", () -> db.getCartItems().isEmpty() && serverQuantity("1003") == 0);
        waitFor("the empty cart", () -> cart.findViewById(R.id.shopping_cart_page_empty_RelativeLayout).getVisibility() == View.VISIBLE);
        // The empty-cart layout must show exactly one visible text, this message.
        assertEquals("[Your cart is empty.]", visibleTexts(cart.findViewById(R.id.shopping_cart_page_empty_RelativeLayout)).toString());
    }

    /**
     * The Product carries only its id under "TAG", and the variant index goes under "ID"; a
     * non-empty title shows the product details have loaded.
     */
    public static ProductDetailsActivity openProduct(String id, int variant) throws Exception {
        Product product = new Product();
        product.setId(id);
        Intent intent = new Intent(context(), ProductDetailsActivity.class).putExtra("TAG", product).putExtra("ID", variant);
        final ProductDetailsActivity pdp = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
        waitFor("the product", () -> ((TextView) pdp.findViewById(R.id.txt_product_title)).length() > 0);
        return pdp;
    }

    public static MainActivityContainer openCart() throws Exception {
        // Container id "2" with the shopping-cart title is the feature JSON that opens the cart
        // screen in MainActivityContainer.
        JSONObject cartFeature = new JSONObject().put("feature_name", context().getString(R.string.title_shopping_cart))
                .put("container_id", "2");
        Intent intent = new Intent(context(), MainActivityContainer.class).putExtra("feature_details", cartFeature.toString());
        final MainActivityContainer cart = Robolectric.buildActivity(MainActivityContainer.class, intent).setup().get();
        // The cart counts as loaded once its progress bar is no longer visible.
        waitFor("the cart", () -> cart.findViewById(R.id.cart_progressBar).getVisibility() != View.VISIBLE);
        return cart;
    }

    /** The quantity of a product in the stand-in's cart of this app's cart owner. */
    public static int serverQuantity(String productId) throws Exception {
        // Reads the server cart at the address from getCartProducts; optJSONArray yields null when
        // "productJson" is missing, which the loop guard turns into a quantity of 0.
        JSONArray lines = shopGet(Utility.getInstance(context()).getCartProducts()).optJSONArray("productJson");
        int quantity = 0;
        for (int i = 0; lines != null && i < lines.length(); i++) {
            if (productId.equals(lines.getJSONObject(i).optString("productId"))) {
                // Quantities of every matching line are summed, so lines of "1003" with 1 and 2
                // give 3.
                quantity += lines.getJSONObject(i).optInt("quantity");
            }
        }
        return quantity;
    }
}
