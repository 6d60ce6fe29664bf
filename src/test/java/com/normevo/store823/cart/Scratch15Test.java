package com.normevo.store823.cart;

import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.R;
import com.normevo.store823.activities.MainActivityContainer;
import com.normevo.store823.activities.ProductDetailsActivity;

import ecommerce.plobalapps.zepo.database.WishCartDatabase;
import privaza.android.baselib.model.Product;

public class Scratch15Test extends AppTestBase {
    @Test
    public void probe() throws Exception {
        storeStartedApp();
        connectShopifyService();
        Product p = new Product();
        p.setId("1003");
        Intent i = new Intent(context(), ProductDetailsActivity.class).putExtra("TAG", p).putExtra("ID", 0);
        final ProductDetailsActivity pdp = Robolectric.buildActivity(ProductDetailsActivity.class, i).setup().get();
        final View add = pdp.findViewById(R.id.btn_add_to_cart);
        waitFor("add button", () -> add.getVisibility() == View.VISIBLE && add.isEnabled());
        Thread.sleep(1000);
        waitFor("x", () -> true);
        System.out.println("PDP: " + visibleTexts(pdp.getWindow().getDecorView()));
        add.performClick();
        final WishCartDatabase db = new WishCartDatabase(context());
        waitFor("cart row", () -> db.getCartItems().size() == 1);
        Thread.sleep(2000);
        waitFor("x", () -> true);
        System.out.println("PDP after: " + visibleTexts(pdp.getWindow().getDecorView()));
        System.out.println("errors: " + server.getErrorReports());
        JSONObject obj = new JSONObject().put("feature_name", "Cart").put("container_id", "2");
        Intent c = new Intent(context(), MainActivityContainer.class).putExtra("feature_details", obj.toString());
        final MainActivityContainer cart = Robolectric.buildActivity(MainActivityContainer.class, c).setup().get();
        Thread.sleep(3000);
        waitFor("x", () -> true);
        System.out.println("CART: " + visibleTexts(cart.getWindow().getDecorView()));
        System.out.println("errors: " + server.getErrorReports());
    }
}
