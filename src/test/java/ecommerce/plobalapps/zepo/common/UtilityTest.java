/*
 * Checks two things on the shop helper from a started app. First, request signing: a fixed
 * signature for a method and path with its query, and a different one when only the method
 * changes. Second, the cart path owner: an anonymous id reused on every call, the signed-in user's
 * id after sign-in, and the same anonymous id again after a local logout.
 */
package ecommerce.plobalapps.zepo.common;

import org.junit.Before;
import org.junit.Test;

import com.normevo.store823.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The shop requests' signing and the cart's owner (anonymous until sign-in, the same one after sign-out). */
public class UtilityTest extends AppTestBase {

    private Utility shop;

    @Before
    public void startedApp() throws Exception {
        storeStartedApp();
        shop = Utility.getInstance(context());
    }

    @Test
    public void signsMethodAndPathWithItsQuery() {
        // The method and the whole path, query included, are signed. The same pair must always
        // produce this exact header value.
        assertEquals("HMAC standin-access:ImRDGPGpm/zwSHewTDEpZcR7oiq23nG4dQH4WiYpoGQ=",
                shop.getAuthorization("POST", "/search?includeHttp=true"));
        // Changing only the HTTP method changes the signature.
        assertNotEquals(shop.getAuthorization("POST", "/search?includeHttp=true"), shop.getAuthorization("GET", "/search?includeHttp=true"));
    }

    @Test
    public void cartOwnerIsAnonymousUntilSignIn() {
        String anonymous = shop.getCartProducts();
        // The anonymous owner is "anon-" plus 36 characters of hex digits and hyphens.
        assertTrue(anonymous, anonymous.matches("/users/anon-[0-9a-f-]{36}/cart"));
        assertEquals(anonymous, shop.getCartProducts());
        shop.storeUserDetails("301", "", "asha@example.com", "1", "823", "0", "");
        // After sign-in, paths are built from the stored user id, here 301.
        assertEquals("/users/301/cart/coupon", shop.getCouponSubURL());
        shop.logoutLocally();
        // The anonymous id survives the sign-in and sign-out, so a logged-out cart returns to its
        // earlier owner.
        assertEquals(anonymous, shop.getCartProducts());
    }
}
