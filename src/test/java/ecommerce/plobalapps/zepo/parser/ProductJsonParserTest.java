/*
 * Feeds hand-written shop JSON to ProductJsonParser and checks the resulting Product. Covered
 * cases: variants built from nested sub-options, a product with no options acting as its own
 * single variant, stock and shipping flags, the product URL and the size chart. buildOrderDetails
 * is checked separately for per-product shipping with free shipping. parse() always passes false
 * as the second argument to parseProduct.
 */
package ecommerce.plobalapps.zepo.parser;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import com.normevo.store823.AppTestBase;

import ecommerce.plobalapps.zepo.common.Utility;
import privaza.android.baselib.model.CartItem;
import privaza.android.baselib.model.Product;
import privaza.android.baselib.model.ProductVariant;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** How a shop product object becomes a Product: variants, prices, stock, shipping, links. */
public class ProductJsonParserTest extends AppTestBase {

    private ProductJsonParser parser;

    @Before
    public void startedApp() throws Exception {
        storeStartedApp();
        parser = new ProductJsonParser(context());
    }

    private Product parse(String json) throws Exception {
        return parser.parseProduct(new JSONObject(json), false);
    }

    @Test
    public void subOptionsBecomeVariantsWithTheirOwnPriceStockAndId() throws Exception {
        // One Size option holding two Colour sub-options produces two variants. Each takes its
        // price, stock and id from its sub-option, not from the parent.
        Product shirt = parse("{productId:'7', name:'Shirt', productOptions:[{optionType:'Size', name:'M', productOptionId:'51',"
                + " subProductOptions:[{optionType:'Colour', name:'Blue', productOptionId:'511', retailPrice:'200', applicablePrice:'150', quantity:0},"
                + " {optionType:'Colour', name:'Red', productOptionId:'512', retailPrice:'200', applicablePrice:'200', quantity:4}]}]}");
        assertEquals(2, shirt.getVariants().size());
        ProductVariant blue = shirt.getVariants().get(0);
        assertEquals("511", blue.getVariantId());
        assertEquals(150f, blue.getPrice(), 0.001f);
        // The discount comes from the retail and applicable prices: (200 − 150) / 200 = 25%.
        assertEquals(25f, blue.getDiscountPercentage(), 0.001f);
        // A variant carries both its parent option (Size M) and its own sub-option (Colour Blue).
        assertEquals(2, blue.getOptions().size());
        assertEquals(0, blue.getQuantity());
        // The product counts as in stock if any variant has stock. Blue has 0 but Red has 4.
        assertFalse("one variant in stock", shirt.isOutOfStock());
    }

    @Test
    public void aProductWithoutOptionsIsItsOwnVariant() throws Exception {
        // Uses productName instead of name, and a relative productURL.
        Product mug = parse("{productId:'9', productName:'Mug', productURL:'/products/mug', retailPrice:'450',"
                + " applicablePrice:'399', quantity:0, shippingCharges:'20', sizeChartAvailable:true,"
                + " sizeChartImages:[{sizechartImageUrl:{original:'http://127.0.0.1/chart.png'}}]}");
        assertEquals("Mug", mug.getTitle());
        // A relative productURL is prefixed with the store URL.
        assertEquals(Utility.getInstance(context()).getStoreUrl() + "/products/mug", mug.getUrl());
        assertFalse(mug.isEnquiryOnly());
        // Without options, the product's own quantity decides stock, and 0 means out of stock.
        assertTrue("0 in stock", mug.isOutOfStock());
        ProductVariant only = mug.getVariants().get(0);
        // The single variant takes the product's id.
        assertEquals("9", only.getVariantId());
        assertEquals(399f, only.getPrice(), 0.001f);
        // A non-zero shippingCharges gives the variant shipping, with that amount as its charge.
        assertTrue(only.hasShipping());
        assertEquals(20f, only.getShippingCharge(), 0.001f);
        // The size chart becomes a JSON string with content_type html and one url per image, taken
        // from each image's original. Slashes come out escaped, as JSONObject.toString writes
        // them.
        assertEquals("{\"content_type\":\"html\",\"data\":[{\"url\":\"http:\\/\\/127.0.0.1\\/chart.png\"}]}", mug.getSizeChart());
    }

    @Test
    public void freeShippingShownPerProductNeedsNoCharge() throws Exception {
        // Per-product shipping with free-shipping status set, and an empty policy charge.
        Bundle details = parser.buildOrderDetails(context(), new JSONObject("{subTotal:'1200.00',"
                + " policyBasedFreeShippingStatus:true, showShippingChargePerProduct:true, policyBasedShippingCharge:''}"));
        assertEquals("shipping_charge_per_product", details.getString("shipping_type"));
        List<CartItem> rows = (List<CartItem>) details.getSerializable("order_details_list");
        // The first row is the subtotal. The second, the shipping row, is 0 because free shipping
        // applies.
        assertEquals(1200f, rows.get(0).getAmount(), 0.001f);
        assertEquals(0f, rows.get(1).getAmount(), 0.001f);
    }

    @Test
    public void untrackedStockNeverRunsOutAndEnquiryOnlyIsKept() throws Exception {
        // A quantity of -1 means stock is not tracked.
        Product pan = parse("{productId:'5', name:'Pan', enquiryOnly:true, retailPrice:'10', applicablePrice:'10', quantity:-1, shippingCharges:'0'}");
        assertFalse(pan.isOutOfStock());
        assertTrue(pan.isEnquiryOnly());
        // A shipping charge of '0' gives the variant no shipping.
        assertFalse(pan.getVariants().get(0).hasShipping());
    }
}
