/*
 * Drives the Login1Activity screen: log in, register with a gallery photo, reset a forgotten
 * password, and the Facebook login button. Each test starts the app, loads the user session, and
 * opens the screen with app_id and api_key extras. Form rules are answered at once by toasts.
 * Server answers arrive asynchronously, so they are awaited through the toast text or the screen
 * finishing. A successful login or registration finishes the screen and fills UserSession. The
 * nested Gallery provider answers the media-store picker with one PNG file that the register test
 * creates.
 */
package privaza.android.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.EditText;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import privaza.android.baselib.session.UserSession;
import privaza.android.baselib.utils.AnalyticsTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feature modules' own account screen: log in, register with a photo, forgot password, and
 * Facebook through its stand-in (no session ever opens).
 */
public class LoginTest extends AppTestBase {

    /**
     * Rebuilt before every test, so each test starts from an unopened form.
     */
    private Login1Activity screen;

    @Before
    public void openLogin() throws Exception {
        storeStartedApp();
        // Loads the session from stored state before the screen opens, so UserSession's reads
        // start from it.
        AnalyticsTracker.getInstance(context()).loadUserSession(); // nobody logged in yet
        // The screen reads app_id and api_key from its intent extras.
        screen = Robolectric.buildActivity(Login1Activity.class, new Intent(context(), Login1Activity.class)
                .putExtra("app_id", "823").putExtra("api_key", context().getString(R.string.api_key))).setup().get();
    }

    private void type(int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * The form fields exist only after main_login is tapped, so that tap must come first.
     */
    private void loginWith(String email, String password) {
        screen.findViewById(R.id.main_login).performClick();
        type(R.id.form_username, email);
        type(R.id.form_password, password);
        screen.findViewById(R.id.form_btn_login).performClick();
    }

    @Test
    public void loginStartsTheSessionAndAnswersTheCaller() throws Exception {
        loginWith("asha@example.com", "secret123");
        // The screen finishes on a successful login, so finishing marks completion.
        waitFor("the login", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result intent reports "0" as its error extra on success.
        assertEquals("0", shadowOf(screen).getResultIntent().getStringExtra("error"));
        // The server's user 1 is now in the session, with a non-empty access token.
        assertEquals("1", UserSession.getUserId());
        assertFalse(UserSession.getAccessToken().isEmpty());
    }

    @Test
    public void anEmptyFormOrAWrongPasswordKeepsTheUserOut() throws Exception {
        loginWith("", "");
        // Empty fields are refused locally and synchronously, so the toast is read without
        // waiting.
        assertEquals("Please enter username & password!!!", ShadowToast.getTextOfLatestToast());
        loginWith("asha@example.com", "wrong");
        // A wrong password is refused by the server, so its toast arrives later and is awaited.
        waitFor("the refusal", () -> "Invalid email or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // A refused login leaves no user id in the session.
        assertEquals(null, UserSession.getUserId());
    }

    @Test
    public void registerWithAPhotoFromTheGallery() throws Exception {
        // A real 4x4 PNG is written, because registration uploads the picked file's contents.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Gallery reads this static field, so it must be set before the provider is queried.
        Gallery.photo = photo;
        // Registers the provider under the media-store authority, so content URIs for media images
        // resolve to it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Reading the picked image needs READ_EXTERNAL_STORAGE, granted here up front.
        shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);

        screen.findViewById(R.id.main_login).performClick();
        screen.findViewById(R.id.form_signup).performClick();
        screen.findViewById(R.id.signup_upload_photo).performClick();
        Dialog source = ShadowDialog.getLatestDialog();
        // Chooses the gallery option in the photo-source dialog, which starts an ACTION_PICK
        // intent.
        source.findViewById(R.id.browse_btnPost_gallery_RelativeLayout).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns a media image URI as the pick result. Its id, 7, is ignored, since the provider
        // answers every query with the same file.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));

        type(R.id.signup_username, "Meera Iyer");
        type(R.id.signup_password, "meera123");
        type(R.id.signup_confirm_password, "meera123");
        type(R.id.signup_contact_number, "9800000003");
        type(R.id.signup_email, "meera@example.com");
        screen.findViewById(R.id.sign_up).performClick();
        // The screen finishes once the server accepts the registration.
        waitFor("the registration", screen::isFinishing);

        assertEquals("meera@example.com", UserSession.getEmail());
        // The record at index 2 of the server's users is expected to be the account just
        // registered.
        Map<String, Object> user = server.getAppPlatformRecords("users").get(2);
        assertEquals("meera@example.com", user.get("email"));
        // The uploaded picture is stored under a name ending in .png.
        assertTrue(String.valueOf(user.get("profile_picture")).endsWith(".png"));
    }

    @Test
    public void registerRulesMismatchedPasswordsAndATakenEmail() throws Exception {
        screen.findViewById(R.id.main_login).performClick();
        screen.findViewById(R.id.form_signup).performClick();
        type(R.id.signup_username, "Asha");
        type(R.id.signup_password, "secret123");
        type(R.id.signup_confirm_password, "secret124");
        type(R.id.signup_contact_number, "9800000001");
        type(R.id.signup_email, "asha@example.com");
        screen.findViewById(R.id.sign_up).performClick();
        // Mismatched passwords are refused locally before any request, so no wait is needed.
        assertEquals("Password do not patch!!!!", ShadowToast.getTextOfLatestToast());

        // With matching passwords the form goes to the server, which refuses an email that is
        // already registered.
        type(R.id.signup_confirm_password, "secret123");
        screen.findViewById(R.id.sign_up).performClick();
        waitFor("the refusal", () -> "This email is already registered.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void forgotPasswordSendsTheResetMailForTheTypedAddress() throws Exception {
        screen.findViewById(R.id.main_login).performClick();
        type(R.id.form_username, "asha@example.com");
        screen.findViewById(R.id.form_forgetpassword).performClick();
        // The address typed in the login form is carried into the forgot-password field.
        assertEquals("asha@example.com", ((EditText) screen.findViewById(R.id.forget_username)).getText().toString());
        screen.findViewById(R.id.forget_reset_btn).performClick();
        // Only the start of the success toast is checked.
        waitFor("the reset mail", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("A link to reset your password"));

        type(R.id.forget_username, "nobody@example.com");
        screen.findViewById(R.id.forget_reset_btn).performClick();
        // An address with no account is refused by the server.
        waitFor("the refusal", () -> "No account is registered with this email.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void facebookLoginOpensNoSession() throws Exception {
        com.facebook.widget.LoginButton facebook = (com.facebook.widget.LoginButton) screen.findViewById(R.id.login_fb_authButton);
        assertEquals("Log in with Facebook", facebook.getText().toString());
        facebook.performClick();
        // Gives any background work time to post back, then runs the main looper. After that the
        // screen must still be open and no user logged in.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertEquals(null, UserSession.getUserId());
    }

    /** The device's photo gallery: one picked image, a PNG file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider itself. The test sets it before
         * registering the provider.
         */
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            c.addRow(new Object[] {photo.getPath()});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Always reports PNG, which matches the file the test writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is ever written through this provider, so inserts return null.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes change nothing and report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report 0 rows.
            return 0;
        }
    }
}
