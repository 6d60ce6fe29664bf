/*
 * Drives the feedback form against the test server and checks what it sends and shows. Each test
 * opens the Feedback feature, either as configured or from an edited copy of its JSON, and assigns
 * the result to menu. It then fills fields found by their hint text, presses Send, and checks
 * either the latest record the server stored or the toast or dialog that appeared. Because field()
 * reads menu, it can only be called after openFeature in the same test. Tests that count
 * submissions note sent().size() first and compare against it afterwards.
 */
package privaza.android.feedback;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.MainMenuContainerActivity;
import com.normevo.store823.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import privaza.android.baselib.utils.AnalyticsTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feedback form: built from the feature JSON, checked, and sent with the chosen store. */
public class FeedbackTest extends AppTestBase {

    /**
     * The form's hosting activity, assigned by each test from openFeature; stays null until then.
     */
    private MainMenuContainerActivity menu;

    @Before
    public void started() throws Exception {
        storeStartedApp();
        AnalyticsTracker.getInstance(context()).loadUserSession(); // nobody logged in yet
    }

    /**
     * Searches only inside feedback_1_LinearLayout. If no hint matches it returns null, and the
     * caller's setText fails with a NullPointerException.
     */
    private EditText field(String label) {
        return find((ViewGroup) menu.findViewById(R.id.feedback_1_LinearLayout), label);
    }

    /**
     * A depth-first walk in child order that returns the first EditText whose hint equals label
     * exactly. A null hint becomes the string "null" through String.valueOf, so it never matches a
     * real label.
     */
    private static EditText find(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof EditText && label.equals(String.valueOf(((EditText) v).getHint()))) {
                return (EditText) v;
            }
            // A nested group is searched once to test for a match and again to return it, so a hit
            // deep in the tree is found on the second pass.
            if (v instanceof ViewGroup && find((ViewGroup) v, label) != null) {
                return find((ViewGroup) v, label);
            }
        }
        return null;
    }

    /**
     * Every feedback record the server holds; tests treat the last entry as the newest submission.
     */
    private List<Map<String, Object>> sent() {
        return server.getAppPlatformRecords("feedback");
    }

    @Test
    public void feedbackIsSentWithTheChosenStoreAndRating() throws Exception {
        // Spinner index 1 (the second store) is expected to arrive as location_id "2", and the
        // rating bar is set to 4 before sending.
        menu = openFeature("Feedback");
        field("Name").setText("Ravi");
        field("Email").setText("ravi@example.com");
        field("Your feedback").setText("Quick billing today.");
        ((Spinner) menu.findViewById(R.id.ui_spinner)).setSelection(1);
        ((RatingBar) menu.findViewById(R.id.feedback_list_item_ratingBar)).setRating(4);
        // Runs the posted main-thread work, such as the spinner's selection callback, so the form
        // reads the chosen store before Send.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        clickOn(menu.getWindow().getDecorView(), "Send");
        // ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly; otherwise the
        // wait could end on the progress dialog instead of the thanks message.
        waitFor("the thanks", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertEquals("Thank you for your feedback.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        Map<String, Object> feedback = sent().get(sent().size() - 1);
        assertEquals("2", feedback.get("location_id"));
        // data_json arrives as a string holding a JSON array, so it is converted to text and
        // parsed again before its contents are searched.
        JSONArray data = new JSONArray(String.valueOf(new JSONObject(feedback).get("data_json")));
        assertTrue(data.toString().contains("Quick billing today."));
        assertTrue(data.toString().contains("Store 823 Riverside"));
    }

    @Test
    public void fieldsWithoutAnIdAreSentAllTheSame() throws Exception {
        JSONObject feedback = feature("Feedback");
        JSONArray form = feedback.getJSONObject("elements_json").getJSONArray("form");
        // Indexes 4 and 5 depend on the order of the form in the feature JSON. If that order
        // changes, the ids are removed from the wrong elements.
        form.getJSONObject(4).remove("id"); // the rating
        form.getJSONObject(5).remove("id"); // the feedback text
        menu = openFeature(feedback);
        // Counting after opening the form means only this test's submission can raise the total by
        // one.
        int before = sent().size();
        field("Name").setText("Ravi");
        field("Email").setText("ravi@example.com");
        field("Your feedback").setText("No id here.");
        clickOn(menu.getWindow().getDecorView(), "Send");
        waitFor("the feedback", () -> sent().size() == before + 1);
        assertTrue(String.valueOf(sent().get(before).get("data_json")).contains("No id here."));
    }

    @Test
    public void anEmptyRequiredFieldOrABadEmailIsRefused() throws Exception {
        menu = openFeature("Feedback");
        int before = sent().size();
        field("Name").setText("Ravi");
        // Only Name is filled at this point, so the mandatory-field check fails before the email
        // is looked at.
        clickOn(menu.getWindow().getDecorView(), "Send");
        assertEquals("Error: Please Enter All Mandatory Information", ShadowToast.getTextOfLatestToast());
        field("Email").setText("ravi-at-example");
        field("Your feedback").setText("Hello");
        clickOn(menu.getWindow().getDecorView(), "Send");
        assertEquals("Error: Please enter valid Email-Id.", ShadowToast.getTextOfLatestToast());
        // Gives any request that slipped through time to reach the server before the count is
        // compared, so a late submission still fails the test.
        Thread.sleep(300);
        assertEquals(before, sent().size());
    }

    @Test
    public void aRefusedFeedbackShowsTheServersMessage() throws Exception {
        JSONObject feedback = feature("Feedback");
        // The form is cut down to a single submit element, so Send posts no fields and the
        // server's refusal text is expected in a toast.
        feedback.getJSONObject("elements_json").put("form", new JSONArray()
                .put(new JSONObject().put("id", "send").put("label", "Send").put("input_type", "submit")));
        menu = openFeature(feedback);
        clickOn(menu.getWindow().getDecorView(), "Send"); // nothing filled in: the server refuses it
        waitFor("the refusal", () -> "Please fill in the feedback form.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aReplyAfterTheScreenIsGoneIsIgnored() throws Exception {
        menu = openFeature("Feedback");
        int before = sent().size();
        field("Name").setText("Ravi");
        field("Email").setText("ravi@example.com");
        field("Your feedback").setText("Leaving now.");
        // Presses ui_button directly and then removes the first fragment with commitNow. The
        // screen is therefore gone before the reply arrives, and the test passes only if the
        // submission is still recorded.
        menu.findViewById(R.id.ui_button).performClick();
        android.support.v4.app.FragmentManager fragments = menu.getSupportFragmentManager();
        fragments.beginTransaction().remove(fragments.getFragments().get(0)).commitNow();
        waitFor("the feedback", () -> sent().size() == before + 1);
    }

    @Test
    public void aFormThatNeedsALoginAsksForItThenSends() throws Exception {
        // With requires_login set, Send leads to a login. The record that follows is expected to
        // carry user_id "1", the account logged in through logInThrough.
        menu = openFeature(feature("Feedback").put("requires_login", true));
        int before = sent().size();
        field("Name").setText("Asha");
        field("Email").setText("asha@example.com");
        field("Your feedback").setText("Nice store.");
        clickOn(menu.getWindow().getDecorView(), "Send");
        logInThrough(menu);
        waitFor("the feedback", () -> sent().size() == before + 1);
        assertEquals("1", sent().get(before).get("user_id"));
    }
}
