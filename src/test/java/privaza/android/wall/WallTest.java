/*
 * Tests the question walls against the test server: the public and private lists, the
 * LetsTalkActivity thread, and posting through WallAskNowActivity. The lists live in the static
 * WallStore.walls and WallStore.items, which setup clears so counts start from zero. Rows are
 * checked by creating and binding view holders directly with row(), and clicking a bound row
 * starts the thread activity, whose intent is replayed with Robolectric. Login happens through
 * logInThrough at the point the screen asks for it. Sends are verified from the server's
 * "conversations" and "questions" records.
 */
package privaza.android.wall;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.MainMenuContainerActivity;
import com.normevo.store823.R;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import privaza.android.baselib.network.ApiClient;
import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.wall.model.WallItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The walls: public and private questions, the conversation thread, and asking a question. */
public class WallTest extends AppTestBase {

    @Before
    public void started() throws Exception {
        storeStartedApp();
        AnalyticsTracker.getInstance(context()).loadUserSession(); // nobody logged in yet
        // The WallStore lists are static and would otherwise keep entries from earlier tests in
        // the same JVM, which would break the exact size checks.
        WallStore.walls.clear(); // a new process
        WallStore.items.clear();
    }

    /**
     * Creates and binds a fresh holder for the given position instead of reading laid-out
     * children, so row checks do not depend on the RecyclerView having run a layout pass.
     */
    private static List<String> row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return visibleTexts(holder.itemView);
    }

    @Test
    public void thePublicWallShowsQuestionsAndTheirThreadTakesAReply() throws Exception {
        MainMenuContainerActivity menu = openFeature("Ask us");
        final RecyclerView list = (RecyclerView) menu.findViewById(R.id.wall_1_listview);
        // The wait needs both the two public questions and an attached adapter before any row can
        // be bound.
        waitFor("the questions", () -> WallStore.walls.size() == 2 && list.getAdapter() != null);
        assertTrue(row(list, 0).contains("Is there parking at Riverside?"));

        // Position 1 is bound and clicked; the click is expected to start LetsTalkActivity
        // carrying that question.
        RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(1));
        list.getAdapter().bindViewHolder(first, 1);
        first.itemView.performClick();
        Intent thread = shadowOf(menu).getNextStartedActivity();
        assertEquals(LetsTalkActivity.class.getName(), thread.getComponent().getClassName());

        final LetsTalkActivity talk = Robolectric.buildActivity(LetsTalkActivity.class, thread).setup().get();
        logInThrough(talk);
        waitFor("the thread", () -> visibleTexts(talk.getWindow().getDecorView()).contains("Yes, within 3 days."));
        ((EditText) talk.findViewById(R.id.etSendComment_lets_talk)).setText("Thank you!");
        talk.findViewById(R.id.btnSend_lets_talk).performClick();
        // Right after Send the new message shows as "Now". The wait for "Now" to disappear marks
        // the server's reply, after which the last conversations record must hold the sent text.
        assertTrue(visibleTexts(talk.getWindow().getDecorView()).contains("Now"));
        waitFor("the sent reply", () -> !visibleTexts(talk.getWindow().getDecorView()).contains("Now"));
        List<Map<String, Object>> replies = server.getAppPlatformRecords("conversations");
        assertEquals("Thank you!", replies.get(replies.size() - 1).get("message"));
    }

    @Test
    public void thePrivateWallNeedsALoginAndShowsOnlyTheUsersQuestions() throws Exception {
        MainMenuContainerActivity menu = openFeature("Private questions");
        // The private wall asks for a login first, so the list can only load after logInThrough.
        logInThrough(menu);
        final RecyclerView list = (RecyclerView) menu.findViewById(R.id.wall_1_listview);
        waitFor("the questions", () -> WallStore.items.size() > 0 && list.getAdapter() != null);
        // Exactly one item must arrive, showing that only the logged-in user's question is listed.
        assertEquals(1, WallStore.items.size());
        assertTrue(row(list, 0).contains("Can I return a shirt bought online in the store?"));
    }

    @Test
    public void askingAQuestionNeedsTextAndALoginThenPostsIt() throws Exception {
        MainMenuContainerActivity menu = openFeature("Ask us");
        // The write_wall menu item opens WallAskNowActivity; its started intent is replayed to
        // build it.
        shadowOf(menu).clickMenuItem(R.id.write_wall);
        final WallAskNowActivity ask = Robolectric.buildActivity(WallAskNowActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();

        // With an empty message, submitting only shows the error toast, and no login or post
        // happens.
        ask.findViewById(R.id.ask_now_submit_button).performClick();
        assertEquals("Error: Please enter some text!!", ShadowToast.getTextOfLatestToast());

        ((EditText) ask.findViewById(R.id.ask_now_message_editText)).setText("Do you sell shoes?");
        ask.findViewById(R.id.ask_now_submit_button).performClick();
        // The second submit asks for a login. Once it is done the question is posted and the
        // activity finishes, which is what the wait watches for.
        logInThrough(ask);
        waitFor("the posted question", ask::isFinishing);
        assertEquals("Your question has been posted.", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> questions = server.getAppPlatformRecords("questions");
        Map<String, Object> asked = questions.get(questions.size() - 1);
        assertEquals("Do you sell shoes?", asked.get("message"));
        assertEquals("public", asked.get("wall"));
        // A non-empty location_id shows the question was tied to a store.
        assertFalse(String.valueOf(asked.get("location_id")).isEmpty());
    }

    @Test
    public void theThreadShowsEachMessageOnceAfterTheLoginAndMarksASendThatGotNoReply() throws Exception {
        MainMenuContainerActivity menu = openFeature("Ask us");
        final RecyclerView list = (RecyclerView) menu.findViewById(R.id.wall_1_listview);
        waitFor("the questions", () -> WallStore.walls.size() >= 2 && list.getAdapter() != null);
        // A holder of view type 0 is bound to the last position of WallStore.walls, and its click
        // opens that question's thread.
        RecyclerView.ViewHolder oldest = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(oldest, WallStore.walls.size() - 1);
        oldest.itemView.performClick();
        Intent thread = shadowOf(menu).getNextStartedActivity();

        final ActivityController<LetsTalkActivity> talk = Robolectric.buildActivity(LetsTalkActivity.class, thread).setup();
        // Pausing before the login and resuming after it mirrors the thread being covered by the
        // login screen. The frequency check below then verifies that the refresh on return did not
        // show the reply twice.
        talk.pause(); // the login screen covers the thread, which comes back with its result
        logInThrough(talk.get());
        talk.resume();
        waitFor("the thread", () -> visibleTexts(talk.get().getWindow().getDecorView()).contains("Yes, within 3 days."));
        // Lets pending loads finish, so a duplicate added late would still be counted.
        finishBackgroundWork();
        assertEquals(1, Collections.frequency(visibleTexts(talk.get().getWindow().getDecorView()), "Yes, within 3 days."));
        talk.pause().stop().destroy();

        // A new thread activity is built from the same intent after base_url is changed, so its
        // send gets no answer and must end in the "Message Sending Failed!!" alert.
        context().getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).edit()
                .putString("base_url", "http://127.0.0.1:1/").commit(); // the connection is gone
        ActivityController<LetsTalkActivity> offline = Robolectric.buildActivity(LetsTalkActivity.class, thread).setup();
        ((EditText) offline.get().findViewById(R.id.etSendComment_lets_talk)).setText("Are you open on Sunday?");
        offline.get().findViewById(R.id.btnSend_lets_talk).performClick();
        waitFor("the failed send", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Message Sending Failed!!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        offline.pause().stop().destroy();
    }

    @Test
    public void aMessageAnotherUserPostsBeforeASendStillComesIntoTheThread() throws Exception {
        MainMenuContainerActivity menu = openFeature("Ask us");
        final RecyclerView list = (RecyclerView) menu.findViewById(R.id.wall_1_listview);
        waitFor("the questions", () -> WallStore.walls.size() >= 2 && list.getAdapter() != null);
        RecyclerView.ViewHolder oldest = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(oldest, WallStore.walls.size() - 1);
        oldest.itemView.performClick();
        Intent thread = shadowOf(menu).getNextStartedActivity();
        final LetsTalkActivity talk = Robolectric.buildActivity(LetsTalkActivity.class, thread).setup().get();
        logInThrough(talk);
        waitFor("the thread", () -> visibleTexts(talk.getWindow().getDecorView()).contains("Yes, within 3 days."));

        // Another user posts to the thread, then this one sends, both before the next poll.
        ApiClient api = ApiClient.getInstance(context());
        // The second account logs in and posts straight through ApiClient, using the user_id and
        // access_token from its login reply and the question_id from the thread's wallmodel extra.
        // This puts a foreign message on the server before this screen's send.
        String base = context().getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).getString("base_url", "");
        JSONObject vikram = new JSONObject(api.postRequest(base + "login", Arrays.asList(new BasicNameValuePair("email",
                "vikram@example.com"), new BasicNameValuePair("password", "pass456")), "", "")).getJSONObject("user");
        api.postRequest(base + "conversation", Arrays.asList(new BasicNameValuePair("user_id", vikram.getString("user_id")),
                new BasicNameValuePair("access_token", vikram.getString("access_token")), new BasicNameValuePair("message",
                "Same for me?"), new BasicNameValuePair("question_id", ((WallItem) thread.getSerializableExtra("wallmodel")).getQuestionId())), "", "");
        ((EditText) talk.findViewById(R.id.etSendComment_lets_talk)).setText("Got it, thanks.");
        talk.findViewById(R.id.btnSend_lets_talk).performClick();
        // The other account's message must show even though this user's send came later. This
        // user's own message must appear exactly once.
        waitFor("the other user's message", () -> visibleTexts(talk.getWindow().getDecorView()).contains("Same for me?"));
        assertEquals(1, Collections.frequency(visibleTexts(talk.getWindow().getDecorView()), "Got it, thanks."));
    }
}
