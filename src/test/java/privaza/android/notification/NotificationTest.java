/*
 * Exercises the notifications inbox under Robolectric, with each test starting from an app where
 * nobody is logged in. Opening the feature asks for a login, and logInThrough completes it. The
 * list then fills with three notifications, and clicking a row starts the activity that row links
 * to. Other tests cover the pull-to-refresh spinner stopping when a page load or an unreachable
 * server ends the pull, a kept session the server refuses, and a cancelled login closing the
 * inbox.
 */
package privaza.android.notification;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.MainMenuContainerActivity;
import com.normevo.store823.MainMenuTypeThree;
import com.normevo.store823.R;

import org.junit.Before;
import org.junit.Test;

import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.login.Login1Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notifications inbox: login first, then the user's notifications, each opening its feature. */
public class NotificationTest extends AppTestBase {

    @Before
    public void started() throws Exception {
        storeStartedApp();
        AnalyticsTracker.getInstance(context()).loadUserSession(); // nobody logged in yet
    }

    @Test
    public void theInboxListsTheUsersNotificationsAndOpensWhatEachLinks() throws Exception {
        MainMenuContainerActivity menu = openFeature("Notifications");
        logInThrough(menu);
        final ListView list = (ListView) menu.findViewById(R.id.notification_1_listview);
        // Footer views are subtracted so that only notification rows are compared with 3. The list
        // is polled because it fills only after the login and the server's answer.
        waitFor("the notifications", () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 3);
        assertTrue(visibleTexts(list.getAdapter().getView(0, null, list)).contains("We answered your question."));

        list.performItemClick(null, 0, 0); // "Your question", linked to the user's question in Ask us
        waitFor("the question", () -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals(privaza.android.wall.LetsTalkActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // "Sale" links the Home tab: the main menu opens at that tab
        list.performItemClick(null, 1, 0);
        Intent home = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainMenuTypeThree.class.getName(), home.getComponent().getClassName());
        // The Home intent is delivered to the running main menu through newIntent instead of
        // building a new one. This checks that an existing main menu switches its pager to page 0.
        mainMenu.newIntent(home);
        assertEquals(0, ((ViewPager) mainMenu.get().findViewById(R.id.mainViewpager)).getCurrentItem());
    }

    @Test
    public void thePullSpinnerStopsWhenAPageOrNoAnswerEndsThePull() throws Exception {
        MainMenuContainerActivity menu = openFeature("Notifications");
        logInThrough(menu);
        final ListView list = (ListView) menu.findViewById(R.id.notification_1_listview);
        final SwipeRefreshLayout pull = (SwipeRefreshLayout) menu.findViewById(R.id.notification_1_swipe_refresh_layout);
        // The test also waits for the spinner to stop, so that the first load's own refresh is
        // over before the pulls below begin.
        waitFor("the notifications", () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 3
                && !pull.isRefreshing());
        // SwipeRefreshLayout keeps its refresh listener in a private field, so the field is read
        // by reflection and called directly to simulate a finger pull. Calling setRefreshing(true)
        // first shows the spinner, as a real pull would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);

        // a pull, then a scroll to the end before the pull is answered: the page takes its place
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The scroll to the end happens while the pull is still unanswered, and the spinner must
        // already be off once it returns.
        scrollToEnd(list);
        assertTrue(!pull.isRefreshing());

        // a pull the server does not answer
        context().getSharedPreferences("BaseUrlPreference", 0).edit().putString("base_url", "http://127.0.0.1:1/api/").commit();
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        waitFor("the pull to end", () -> !pull.isRefreshing());
        // The failed pull must leave the three rows already shown in place.
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void anExpiredSessionIsToldToLogInAgain() throws Exception {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(context());
        // Setting an id and a token, then calling onLoginSuccess and loadUserSession, makes the
        // tracker hold a logged-in user. The inbox therefore skips the login screen and sends this
        // token, which is expected to be refused with the session-expired toast.
        privaza.android.baselib.session.UserSession.setUserId("1"); // a session an earlier run kept
        privaza.android.baselib.session.UserSession.setAccessToken("token-of-an-earlier-login");
        tracker.onLoginSuccess();
        tracker.loadUserSession();
        openFeature("Notifications");
        waitFor("the refusal", () -> "Your session has expired. Please login again."
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutLoginTheInboxLeaves() throws Exception {
        MainMenuContainerActivity menu = openFeature("Notifications");
        // With nobody logged in, opening the inbox at once starts Login1Activity.
        Intent login = shadowOf(menu).getNextStartedActivity();
        assertEquals(Login1Activity.class.getName(), login.getComponent().getClassName());
        // Answering that login intent with RESULT_CANCELED must finish the inbox activity.
        shadowOf(menu).receiveResult(login, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(menu.isFinishing());
    }
}
