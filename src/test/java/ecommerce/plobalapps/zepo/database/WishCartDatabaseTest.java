/*
 * Tests the local store for the wish list and the cart. Wish-list rows are keyed by product id.
 * Re-saving an id replaces that row's content in place, and removal or clearing affects only the
 * wish list. Cart rows come from CartItem2 lines built against the Linen shirt product fetched
 * from the shop server. addToCart answers with a string resource that says whether the quantity
 * fitted the variant's stock. quantityOf reads one variant's quantity back from getCartItems.
 */
package ecommerce.plobalapps.zepo.database;

import org.junit.Before;
import org.junit.Test;

import com.normevo.store823.AppTestBase;

import ecommerce.plobalapps.zepo.R;
import ecommerce.plobalapps.zepo.parser.ProductJsonParser;
import privaza.android.baselib.model.CartItem2;
import privaza.android.baselib.model.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The wish list as the database keeps it: one row per product, newest first; and the local
 * cart's rules: one row per variant, the stock limit, removal by variant, clearing.
 */
public class WishCartDatabaseTest extends AppTestBase {

    private WishCartDatabase db;

    @Before
    public void startedApp() throws Exception {
        storeStartedApp();
        db = new WishCartDatabase(context());
        // Only the wish list is cleared here. The cart tests rely on the cart starting empty on
        // their own.
        db.clearWishList();
    }

    private static String product(String id, String name) {
        // Single quotes and unquoted keys are accepted by org.json's lenient parser. "name"
        // supplies the title that the assertions read.
        return "{productId:'" + id + "', name:'" + name + "', retailPrice:'10', applicablePrice:'10', quantity:1}";
    }

    @Test
    public void keepsOneRowPerProductNewestFirst() {
        db.saveWishListItem("1", product("1", "Mug"));
        db.saveWishListItem("2", product("2", "Pan"));
        // Re-saving id 1 replaces its content but keeps its place. Mug, then Pan, then Big mug
        // over Mug gives [Pan, Big mug], newest first by first save.
        db.saveWishListItem("1", product("1", "Big mug"));
        assertEquals(2, db.getWishList().size());
        assertEquals("Pan", db.getWishList().get(0).getProduct().getTitle());
        assertEquals("Big mug", db.getWishList().get(1).getProduct().getTitle());
    }

    @Test
    public void removesOneProductOrAll() {
        db.saveWishListItem("1", product("1", "Mug"));
        db.saveWishListItem("2", product("2", "Pan"));
        db.removeWishListItem("1");
        // Removing id 1 leaves Pan as the only row.
        assertEquals("Pan", db.getWishList().get(0).getProduct().getTitle());
        assertEquals(1, db.getWishList().size());
        db.clearWishList();
        assertEquals(0, db.getWishList().size());
    }

    @Test
    public void cartAddsUpOneVariantWithinItsStock() throws Exception {
        Product linen = linen();
        // The L variant (index 1) has 1 in stock, so the first unit fits.
        assertEquals(context().getString(R.string.added_to_your_bag), db.addToCart(line(linen, 1), 1));
        // A second L unit would make 2 against a stock of 1, so it is refused.
        assertEquals(context().getString(R.string.no_quantity), db.addToCart(line(linen, 1), 1));
        // Variant M (index 0) has 4 in stock. Adding 1 and then 3 reaches exactly 4. A further
        // unit would make 5, which is refused.
        assertEquals(context().getString(R.string.added_to_your_bag), db.addToCart(line(linen, 0), 1));
        assertEquals(context().getString(R.string.added_to_your_bag), db.addToCart(line(linen, 0), 3));
        assertEquals(context().getString(R.string.no_quantity), db.addToCart(line(linen, 0), 1));
        // One row per variant: quantities on the same variant add up in one row rather than
        // creating new rows.
        assertEquals(2, db.getCartItems().size());
        assertEquals(1, quantityOf(linen.getVariants().get(1).getVariantId()));
        assertEquals(4, quantityOf(linen.getVariants().get(0).getVariantId()));
    }

    @Test
    public void cartRemovesByVariantAndClears() throws Exception {
        Product linen = linen();
        db.addToCart(line(linen, 0), 1);
        db.addToCart(line(linen, 1), 1);
        // Removes whichever row is listed first. Removal goes by that row's variant, so the other
        // variant's row stays.
        db.removeCartItem(db.getCartItems().get(0));
        assertEquals(1, db.getCartItems().size());
        // clearCart reports true, and the cart then reads back empty.
        assertTrue(db.clearCart());
        assertTrue(db.getCartItems().isEmpty());
    }

    /** The Linen shirt as the shop sends it: M (4 in stock), L (1 in stock). */
    private Product linen() throws Exception {
        // Fetches product 1002 from the shop server and parses it with the same parser the app
        // uses.
        return new ProductJsonParser(context()).parseProduct(shopGet("/products/1002"), true);
    }

    private static CartItem2 line(Product product, int variant) {
        CartItem2 item = new CartItem2();
        item.setProduct(product);
        item.setVariantIndex(variant);
        // The variant id is copied from the chosen variant, because cart rows are matched by it.
        item.setVariantId(product.getVariants().get(variant).getVariantId());
        return item;
    }

    /**
     * Returns 0 when no row has the variant id.
     */
    private int quantityOf(String variantId) {
        for (CartItem2 item : db.getCartItems()) {
            if (variantId.equals(item.getVariantId())) {
                return item.getQuantity();
            }
        }
        return 0;
    }
}
