/*
 * Robolectric tests open the product details screen for a product id and check what it shows and
 * what it starts. They cover option choices that change stock and price, the image pager and
 * full-screen gallery, the size chart and share intents, the enquiry dialog, and the failure
 * dialog for an unknown id. open builds the screen from an intent whose Product holds only an id,
 * and waits until the title text is filled. One test rewrites the stored app details to turn off
 * dependent options, then restores them in finally so later tests see the usual settings.
 */
package com.normevo.store823.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.R;

import privaza.android.baselib.model.Product;
import privaza.android.baselib.utils.AnalyticsTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A product's details screen: images, options, size chart, share, and the enquiry form. */
@Config(qualifiers = "h2000dp")
public class ProductDetailsActivityTest extends AppTestBase {

    @Before
    public void startedApp() throws Exception {
        storeStartedApp();
        connectShopifyService();
    }

    public static ProductDetailsActivity open(String id) throws Exception {
        Product product = new Product();
        product.setId(id);
        // TAG carries a Product holding only its id, so everything else on the screen comes from
        // the fetch.
        Intent intent = new Intent(context(), ProductDetailsActivity.class).putExtra("TAG", product).putExtra("ID", 0);
        final ProductDetailsActivity pdp = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
        waitFor("the product", () -> ((TextView) pdp.findViewById(R.id.txt_product_title)).length() > 0);
        return pdp;
    }

    @Test
    public void showsImagesOptionsDescriptionSizeChartAndShares() throws Exception {
        ProductDetailsActivity pdp = open("1001");
        View screen = pdp.getWindow().getDecorView();
        // containsAll checks that the texts are present, not their order.
        assertTrue(visibleTexts(screen).containsAll(Arrays.asList("Oxford shirt", "Rs. 999.0", "Select Size", "Select Colour")));
        WebView description = (WebView) pdp.findViewById(R.id.txt_description_value);
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Cotton Oxford shirt."));

        clickOn(screen, "L");
        clickOn(screen, "White");
        // Size L with White is out of stock, and the button text says so instead of offering to
        // add.
        assertEquals(pdp.getString(R.string.outOfStock), ((TextView) pdp.findViewById(R.id.btn_add_to_cart)).getText().toString());
        clickOn(screen, "Blue");
        assertEquals(pdp.getString(R.string.addToCart), ((TextView) pdp.findViewById(R.id.btn_add_to_cart)).getText().toString());
        // Blue in size L is in stock and shows its own price, 1099.0 rather than the 999.0 shown
        // first.
        assertTrue(visibleTexts(screen).contains("Rs. 1099.0"));

        ViewPager images = (ViewPager) pdp.findViewById(R.id.viewpager_product_images);
        assertEquals(2, images.getAdapter().getCount());
        // Pages are tagged by position, so tag 0 is the first image.
        images.findViewWithTag(0).performClick();
        Intent fullScreen = shadowOf(pdp).getNextStartedActivity();
        assertEquals(2, fullScreen.getStringArrayListExtra("imageUrls").size());
        ProductFullScreenActivity gallery = Robolectric.buildActivity(ProductFullScreenActivity.class, fullScreen).setup().get();
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.product_fullscreen_pager)).getAdapter().getCount());

        pdp.findViewById(R.id.product_details_size_char_tv).performClick();
        Intent sizeChart = shadowOf(pdp).getNextStartedActivity();
        assertTrue(sizeChart.getStringExtra("url").endsWith("/img/size-chart.png"));

        pdp.findViewById(R.id.img_share).performClick();
        // A share chooser wraps the text intent in EXTRA_INTENT, so the test unwraps it before
        // reading the text.
        Intent share = shadowOf(pdp).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Oxford shirt"));
    }

    @Test
    public void showsTheChosenVariantWhenOptionsAreNotDependent() throws Exception {
        // storeStartedApp returns the app details JSON. The changed copy is written under
        // review_client_details, and loadAppInfo rereads it.
        JSONObject details = storeStartedApp();
        details.getJSONObject("app").put("dependent_options", false);
        context().getSharedPreferences(context().getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(context().getString(R.string.review_client_details), details.toString()).commit();
        AnalyticsTracker.getInstance(context()).loadAppInfo();
        try {
            ProductDetailsActivity pdp = open("1001");
            View screen = pdp.getWindow().getDecorView();
            clickOn(screen, "L");
            clickOn(screen, "White");
            assertEquals(pdp.getString(R.string.outOfStock), ((TextView) pdp.findViewById(R.id.btn_add_to_cart)).getText().toString());
            clickOn(screen, "Blue");
            assertTrue(visibleTexts(screen).contains("Rs. 1099.0"));
        } finally {
            storeStartedApp();
            AnalyticsTracker.getInstance(context()).loadAppInfo();
        }
    }

    @Test
    public void showsTheShippingCharge() throws Exception {
        ProductDetailsActivity pdp = open("1003");
        assertEquals("Rs. 20.0", ((TextView) pdp.findViewById(R.id.shipping_charges_product_details_value_textview)).getText().toString());
        assertEquals(View.VISIBLE, pdp.findViewById(R.id.shipping_charges_product_details_relative_layout).getVisibility());
    }

    @Test
    public void sendsAnEnquiryOnceTheFormIsComplete() throws Exception {
        ProductDetailsActivity pdp = open("1005");
        // For this product the add-to-cart button carries Send enquiry and opens the form instead.
        assertEquals(pdp.getString(R.string.send_enquiry), ((TextView) pdp.findViewById(R.id.btn_add_to_cart)).getText().toString());
        pdp.findViewById(R.id.btn_add_to_cart).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // The enquiry dialog's submit button uses the id editaddressactivity_submit_button.
        form.findViewById(R.id.editaddressactivity_submit_button).performClick();
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.enquiry_name_et)).setText("Asha Rao");
        ((EditText) form.findViewById(R.id.enquiry_email_et)).setText("asha@example.com");
        ((EditText) form.findViewById(R.id.enquiry_mobile_et)).setText("9800000001");
        ((EditText) form.findViewById(R.id.enquiry_message_et)).setText("Price for two pans?");
        form.findViewById(R.id.editaddressactivity_submit_button).performClick();
        // The success toast follows the reply, so the test waits for it before checking that the
        // dialog closed.
        waitFor("the answer", () -> "Your enquiry has been sent successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!form.isShowing());
    }

    @Test
    public void offersToTryAgainWhenTheProductCannotBeLoaded() throws Exception {
        Product product = new Product();
        product.setId("9999");
        Intent intent = new Intent(context(), ProductDetailsActivity.class).putExtra("TAG", product).putExtra("ID", 0);
        final ProductDetailsActivity pdp = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
        // The failure shows as an AlertDialog, which tells it apart from any other dialog shown
        // while loading.
        waitFor("the error", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(pdp.getString(R.string.product_fetch_fail),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // The negative button gives up instead of retrying, so the screen finishes.
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(pdp.isFinishing());
    }
}
