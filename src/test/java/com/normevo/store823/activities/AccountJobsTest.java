/*
 * Robolectric tests of signing in, registering, guest login and the review-code screen, driven
 * through real views against the test server. Each test first brings the app to its started state
 * and connects the service, then fills EditTexts and clicks buttons. Outcomes are read from the
 * login state kept by Utility, the toasts shown, whether a screen finishes, and the cart quantity
 * the server reports. Asynchronous work is awaited with waitFor polling a condition, never with
 * fixed sleeps. The static helpers are shared: CheckoutJobsTest uses signInFor to pass the login
 * gate.
 */
package com.normevo.store823.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.R;
import com.normevo.store823.cart.CartJobsTest;

import ecommerce.plobalapps.zepo.common.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in, up and out: login (merging the anonymous cart), register, guest login and their refusals. */
public class AccountJobsTest extends AppTestBase {

    /**
     * Runs before every test, so each test begins with a started app and a connected service.
     */
    @Before
    public void startedApp() throws Exception {
        storeStartedApp();
        connectShopifyService();
    }

    @Test
    public void loginMergesTheAnonymousCart() throws Exception {
        // Product 1003 is added while no one is signed in, so it lands in the anonymous cart; the
        // add completes asynchronously, hence the poll on the server quantity.
        CartJobsTest.openProduct("1003", 0).findViewById(R.id.btn_add_to_cart).performClick();
        waitFor("the mug in the anonymous cart", () -> CartJobsTest.serverQuantity("1003") == 1);
        // A successful login finishes the screen, which is why isFinishing is the signal waited on
        // here and below.
        final LoginActivity login = openLogin();
        signIn(login, "asha@example.com", "secret123");
        waitFor("the signed-in user", () -> login.isFinishing());
        // 301 is the user ID the server gives this account; Utility must hold it after login.
        assertEquals("301", Utility.getInstance(context()).getUserID());
        // Polled again after login: the test passes only if the signed-in user's cart, as
        // serverQuantity then reads it, still holds one of the item.
        waitFor("the mug in Asha's cart", () -> CartJobsTest.serverQuantity("1003") == 1);
    }

    @Test
    public void loginRefusals() throws Exception {
        LoginActivity login = openLogin();
        // An empty email is checked right after the click with no waitFor, so this validation must
        // run synchronously and show its error on the TextInputLayout.
        signIn(login, "", "secret123");
        assertEquals(login.getString(R.string.please_enter_email),
                ((TextInputLayout) login.findViewById(R.id.login_username_TextInputLayout)).getError().toString());

        // A wrong password reaches the server; the refusal comes back as a toast, the screen stays
        // open and Utility reports no logged-in user.
        signIn(login, "asha@example.com", "wrong");
        waitFor("the refusal", () -> "Invalid email or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(Utility.getInstance(context()).IsUserLoggedIn());
    }

    @Test
    public void loginTellsOfAShopItCannotReach() throws Exception {
        // base_url in zepo_basic_details is pointed at port 1 on localhost, where the connection
        // is expected to fail; it is committed before openLogin so the screen uses it.
        context().getSharedPreferences("zepo_basic_details", 0).edit().putString("base_url", "http://127.0.0.1:1/").commit();
        LoginActivity login = openLogin();
        signIn(login, "asha@example.com", "secret123");
        waitFor("the refusal", () -> login.getString(R.string.zepo_login_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerSignsTheNewUserIn() throws Exception {
        openLogin().findViewById(R.id.btnRegister_ActivityLogin).performClick();
        final LoginRegisterActivity register = openStarted(LoginRegisterActivity.class);
        // The register fields are built inside layout_register_fields after the screen opens, so
        // the test waits for all three; the values below fill them in order as email, password and
        // its confirmation.
        waitFor("the register form", () -> editTexts(register.findViewById(R.id.layout_register_fields)).size() == 3);
        List<EditText> fields = editTexts(register.findViewById(R.id.layout_register_fields));
        fields.get(0).setText("ravi@example.com");
        fields.get(1).setText("newpass1");
        fields.get(2).setText("newpass1");
        register.findViewById(R.id.btn_register_submit).performClick();
        waitFor("the new user", () -> register.isFinishing());
        assertEquals("Your account has been created.", ShadowToast.getTextOfLatestToast());
        assertTrue(Utility.getInstance(context()).IsUserLoggedIn());
        // The result intent must carry 10 under the register extra; 0 is only the fallback read
        // when the extra is absent.
        assertEquals(10, shadowOf(register).getResultIntent().getIntExtra("register", 0));
    }

    @Test
    public void guestLoginTakesAnEmailOnly() throws Exception {
        openLogin().findViewById(R.id.checkoutAsGuestButton).performClick();
        final GuestLoginActivity guest = openStarted(GuestLoginActivity.class);
        // The guest form also appears asynchronously and holds a single field, the email.
        waitFor("the guest form", () -> editTexts(guest.findViewById(R.id.layout_register_details)).size() == 1);
        editTexts(guest.findViewById(R.id.layout_register_details)).get(0).setText("guest@example.com");
        guest.findViewById(R.id.btn_proceed).performClick();
        waitFor("the guest user", () -> guest.isFinishing());
        assertEquals("You are signed in as a guest.", ShadowToast.getTextOfLatestToast());
        assertTrue(Utility.getInstance(context()).IsUserLoggedIn());
    }

    @Test
    public void loginOptionsCloseOnceSignedIn() throws Exception {
        // The options screen is built on its own; its login button starts LoginActivity, and
        // signInFor hands the login result back so the options screen can close.
        LoginOptionActivity options = Robolectric.buildActivity(LoginOptionActivity.class).setup().get();
        options.findViewById(R.id.btn_login).performClick();
        signInFor(options, openStarted(LoginActivity.class));
        assertTrue(options.isFinishing());
    }

    @Test
    public void previewByCodeIsRefusedLikeTheStart() throws Exception {
        context().getSharedPreferences(context().getPackageName(), 0).edit().clear().commit(); // as the preview logout leaves it
        final ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class).setup().get();
        // With no code entered, the refusal toast is shown at once.
        review.findViewById(R.id.review_main_button).performClick();
        assertEquals("Please Enter Code", ShadowToast.getTextOfLatestToast());
        ((EditText) review.findViewById(R.id.review_main_editText)).setText("823");
        review.findViewById(R.id.review_main_button).performClick();
        // Waiting on the toast count ensures a second toast has appeared before its text is
        // checked.
        waitFor("the refusal", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("Failed to contact server!!!", ShadowToast.getTextOfLatestToast());
        // The server records each init request; the last one must carry the entered code, so the
        // request was sent even though the app reports failure.
        List<Map<String, Object>> asked = server.getAppPlatformRecords("init_requests");
        assertEquals("823", asked.get(asked.size() - 1).get("code"));
        assertFalse(review.isFinishing());
    }

    /** The login screen as the More tab opens it. */
    static LoginActivity openLogin() {
        // Every test here opens login with is_guest_login set to true.
        Intent intent = new Intent(context(), LoginActivity.class).putExtra("is_guest_login", true);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Fills both fields and clicks, without waiting; callers wait for isFinishing, a field error
     * or a toast as their case needs.
     */
    public static void signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.editTxt_edit_username)).setText(email);
        ((EditText) login.findViewById(R.id.editTxt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Signs Asha in on the login screen that opener started, and hands the screen's result to opener. */
    public static void signInFor(Activity opener, LoginActivity login) throws Exception {
        signIn(login, "asha@example.com", "secret123");
        // The login's result code and intent exist only once the screen has finished.
        waitFor("the login", login::isFinishing);
        // The two activities are built separately, so the login's result is handed to opener here;
        // opener then handles it as if it had come back from the screen it started.
        shadowOf(opener).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    /**
     * Depth-first walk over the view tree that collects EditTexts in child order, so index 0 is
     * the first field in layout order; a view with no EditText gives an empty list.
     */
    static List<EditText> editTexts(View v) {
        List<EditText> out = new ArrayList<EditText>();
        if (v instanceof EditText) {
            out.add((EditText) v);
        }
        // The ViewGroup test sits in the loop condition, so leaf views skip the loop without a
        // separate check.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(editTexts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
