/*
 * Tests the reviews feature under Robolectric, and each test opens it with nobody logged in and
 * ReviewHolder.items emptied. Rows are counted through the adapter wrapped behind the list's
 * header views. The last row holds the first seeded review, and the row before it is checked for
 * its share text and its image, which opens ImageGalleryActivity. Further tests cover a scroll to
 * the end during an unanswered pull, writing a review in AskNowActivity with text and a login
 * required, and a post that cannot reach the server.
 */
package privaza.android.review;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.MainMenuContainerActivity;
import com.normevo.store823.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.gallery.ImageGalleryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reviews: the list with its share and image, and writing one (text needed, login first). */
public class ReviewTest extends AppTestBase {

    private MainMenuContainerActivity menu;

    @Before
    public void openReviews() throws Exception {
        storeStartedApp();
        AnalyticsTracker.getInstance(context()).loadUserSession(); // nobody logged in yet
        // The items list is static, so clearing it keeps reviews from an earlier test out of the
        // counts here.
        ReviewHolder.items.clear(); // a new process
        menu = openFeature("Reviews");
    }

    @Test
    public void reviewsAreListedSharedAndTheirImageOpens() throws Exception {
        final ListView list = (ListView) menu.findViewById(R.id.review_1_listview);
        waitFor("the reviews", () -> list.getAdapter() != null
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() >= 2);
        int last = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() - 1;
        assertTrue(visibleTexts(list.getAdapter().getView(last, null, list)).contains("Great service."));
        View newest = list.getAdapter().getView(last - 1, null, list); // the second seeded review
        assertTrue(visibleTexts(newest).contains("Nice shirts, a bit slow billing."));

        newest.findViewById(R.id.review_1_list_item_buttons_RelativeLayout).performClick();
        Intent share = shadowOf(menu).getNextStartedActivity();
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser does, and that
        // intent's EXTRA_TEXT must include the 4-of-5 rating.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Rating: 4/5"));

        newest.findViewById(R.id.review_1_list_item_uploaded_ImageView).performClick();
        Intent image = shadowOf(menu).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), image.getComponent().getClassName());
        assertTrue(image.getStringArrayListExtra("imageUrls").get(0).endsWith("/img/review-2.png"));
    }

    @Test
    public void scrollingToTheEndDuringAPullKeepsTheReviewsAndStopsTheSpinner() throws Exception {
        final ListView list = (ListView) menu.findViewById(R.id.review_1_listview);
        waitFor("the reviews", () -> list.getAdapter() != null
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) menu.findViewById(R.id.review_1_swipe_refresh_layout);
        // The private refresh listener is read by reflection so that a pull can be simulated by
        // calling onRefresh directly.
        java.lang.reflect.Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        swipe.setRefreshing(true); // the finger pulls down
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(swipe)).onRefresh();
        // The list itself implements OnScrollListener, so the scroll events are sent to it
        // directly. Calling onScroll with total - 1 as the first visible row and one visible row
        // reports the last row as shown, which is a scroll to the end.
        int total = list.getAdapter().getCount(); // and, before the answer, scrolls to the end
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        ((AbsListView.OnScrollListener) list).onScroll(list, total - 1, 1, total);
        // Once the background work has run, the spinner must be off and still only the two reviews
        // shown, with none added twice by the pull and the page both answering.
        finishBackgroundWork();
        assertFalse(swipe.isRefreshing());
        assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void writingAReviewNeedsTextAndALoginThenPostsIt() throws Exception {
        // The menu item starts AskNowActivity. Robolectric only records that intent, so the
        // activity is built from it.
        shadowOf(menu).clickMenuItem(R.id.write_review);
        final AskNowActivity ask = Robolectric.buildActivity(AskNowActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ask.findViewById(R.id.ask_now_submit_button).performClick();
        // A submit with no text is refused with a toast before any login is asked for.
        assertEquals("Error: Please enter some text!!", ShadowToast.getTextOfLatestToast());

        ((EditText) ask.findViewById(R.id.ask_now_message_editText)).setText("Good fitting room.");
        ((RatingBar) ask.findViewById(R.id.ask_now_ratingBar)).setRating(3);
        ask.findViewById(R.id.ask_now_submit_button).performClick();
        logInThrough(ask);
        // The activity finishing marks the post as done. The newest reviews record must then hold
        // the message and the rating as the string "3".
        waitFor("the posted review", ask::isFinishing);
        assertEquals("Thank you for your review.", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> reviews = server.getAppPlatformRecords("reviews");
        assertEquals("Good fitting room.", reviews.get(reviews.size() - 1).get("message"));
        assertEquals("3", reviews.get(reviews.size() - 1).get("rating"));
    }

    @Test
    public void aReviewThatCannotReachTheServerAsksToTryAgain() throws Exception {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(context());
        // The id, token, onLoginSuccess and loadUserSession together make the tracker hold a
        // logged-in user, so the submit goes straight to the server.
        privaza.android.baselib.session.UserSession.setUserId("1"); // a session an earlier run kept
        privaza.android.baselib.session.UserSession.setAccessToken("token-of-an-earlier-login");
        tracker.onLoginSuccess();
        tracker.loadUserSession();
        // Port 1 on the loopback address refuses the connection, so the post fails.
        context().getSharedPreferences("BaseUrlPreference", 0).edit().putString("base_url", "http://127.0.0.1:1/api/").commit();
        shadowOf(menu).clickMenuItem(R.id.write_review);
        final AskNowActivity ask = Robolectric.buildActivity(AskNowActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ((EditText) ask.findViewById(R.id.ask_now_message_editText)).setText("Good fitting room.");
        ask.findViewById(R.id.ask_now_submit_button).performClick();
        waitFor("the failure", () -> "Error: Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the form must stay open, so the user can try again.
        assertTrue(!ask.isFinishing());
    }
}
