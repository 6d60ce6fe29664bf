package ecommerce.plobalapps.zepo.database;

import org.junit.Before;
import org.junit.Test;

import com.normevo.store823.AppTestBase;

import static org.junit.Assert.assertEquals;

/** The wish list as the database keeps it: one row per product, newest first. */
public class WishCartDatabaseTest extends AppTestBase {

    private WishCartDatabase db;

    @Before
    public void startedApp() throws Exception {
        storeStartedApp();
        db = new WishCartDatabase(context());
        db.clearWishList();
    }

    private static String product(String id, String name) {
        return "{productId:'" + id + "', name:'" + name + "', retailPrice:'10', applicablePrice:'10', quantity:1}";
    }

    @Test
    public void keepsOneRowPerProductNewestFirst() {
        db.saveWishListItem("1", product("1", "Mug"));
        db.saveWishListItem("2", product("2", "Pan"));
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
        assertEquals("Pan", db.getWishList().get(0).getProduct().getTitle());
        assertEquals(1, db.getWishList().size());
        db.clearWishList();
        assertEquals(0, db.getWishList().size());
    }
}
