/*
 * Tests the testimonials feature under Robolectric, checking results against the test server's
 * testimonials records, with each test starting with nobody logged in. submitAfterLogin holds the
 * submit sequence: it types the text, presses submit, logs in, presses submit again, and returns
 * once an answer dialog shows. The tests check the list growing from two to three, an empty text
 * being refused, a feature with an empty locations array still submitting, and a pushed
 * testimonial opening in SingleUpdateActivity.
 */
package privaza.android.testimonail;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.MainMenuContainerActivity;
import com.normevo.store823.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import privaza.android.baselib.utils.AnalyticsTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Testimonials: the list, submitting one (text needed, login first), and one opened from a push. */
public class TestimonialTest extends AppTestBase {

    @Before
    public void started() throws Exception {
        storeStartedApp();
        AnalyticsTracker.getInstance(context()).loadUserSession(); // nobody logged in yet
    }

    private static int shown(ListView list) {
        // Header views are left out of the count, and a list with no adapter yet counts as 0, so
        // waitFor can poll before loading ends.
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Types "Great collection.", submits, logs in when asked, submits again and waits for the thanks. */
    private void submitAfterLogin(MainMenuContainerActivity menu, EditText message) throws Exception {
        message.setText("Great collection.");
        menu.findViewById(R.id.testimonail_submit_button).performClick();
        logInThrough(menu);
        // This helper expects the first press to stop at the login, so the press is repeated once
        // the login is done.
        menu.findViewById(R.id.testimonail_submit_button).performClick();
        // A ProgressDialog is also an AlertDialog, so it is excluded so that the wait ends on the
        // thanks dialog and not on the busy indicator.
        waitFor("the thanks", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
    }

    @Test
    public void testimonialsAreListedAndANewOneIsSubmittedAfterLogin() throws Exception {
        MainMenuContainerActivity menu = openFeature("Testimonials");
        final ListView list = (ListView) menu.findViewById(R.id.recent_testimonial_listview);
        waitFor("the testimonials", () -> shown(list) == 2);
        assertTrue(visibleTexts(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list))
                .contains("Friendly staff."));

        shadowOf(menu).clickMenuItem(R.id.mnu_write_testimonial);
        EditText message = (EditText) menu.findViewById(R.id.testimonial_text_edittext);
        shadowOf(menu).setCurrentFocus(message); // the user taps into the text
        menu.findViewById(R.id.testimonail_submit_button).performClick();
        // An empty text is refused with a toast, before any login is asked for.
        assertEquals("Error: Please enter some text!!", ShadowToast.getTextOfLatestToast());

        submitAfterLogin(menu, message);
        assertEquals("Thank you for your testimonial.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The new testimonial must raise the shown count from 2 to 3, and the newest server record
        // must hold its text.
        waitFor("the new testimonial", () -> shown(list) == 3);
        List<Map<String, Object>> all = server.getAppPlatformRecords("testimonials");
        assertEquals("Great collection.", all.get(all.size() - 1).get("message"));
    }

    @Test
    public void aTestimonialIsSubmittedWhereNoLocationsAreListed() throws Exception {
        JSONObject feature = feature("Testimonials").put("app_feature_id", "114"); // a second testimonials feature
        // An empty locations array in the communication details checks that submitting still works
        // when there is no location to choose.
        feature.getJSONObject("communication_details_json").put("locations", new JSONArray());
        MainMenuContainerActivity menu = openFeature(feature);
        shadowOf(menu).clickMenuItem(R.id.mnu_write_testimonial);
        EditText message = (EditText) menu.findViewById(R.id.testimonial_text_edittext);
        shadowOf(menu).setCurrentFocus(message);
        submitAfterLogin(menu, message);
        List<Map<String, Object>> all = server.getAppPlatformRecords("testimonials");
        assertEquals("Great collection.", all.get(all.size() - 1).get("message"));
    }

    @Test
    public void aPushedTestimonialOpensAlone() throws Exception {
        // A trigger_id makes the menu start SingleUpdateActivity for that one testimonial instead
        // of the list.
        MainMenuContainerActivity menu = openFeature(feature("Testimonials").put("trigger_id", "1"));
        Intent one = shadowOf(menu).getNextStartedActivity();
        assertEquals(SingleUpdateActivity.class.getName(), one.getComponent().getClassName());
        final SingleUpdateActivity single = Robolectric.buildActivity(SingleUpdateActivity.class, one).setup().get();
        // The texts of the whole window are searched, since this screen is not read through a list
        // adapter.
        waitFor("the testimonial", () -> visibleTexts(single.getWindow().getDecorView()).contains("I buy all my clothes here."));

    }
}
