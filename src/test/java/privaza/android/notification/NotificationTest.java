package privaza.android.notification;

import android.content.Intent;
import android.widget.ListView;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.MainMenuContainerActivity;
import com.normevo.store823.R;

import org.json.JSONObject;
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
    public void theInboxListsTheUsersNotificationsAndOpensTheLinkedUpdate() throws Exception {
        MainMenuContainerActivity menu = openFeature("Notifications");
        logInThrough(menu);
        final ListView list = (ListView) menu.findViewById(R.id.notification_1_listview);
        waitFor("the notifications", () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 3);
        assertTrue(visibleTexts(list.getAdapter().getView(0, null, list)).contains("We answered your question."));

        list.performItemClick(null, 2, 0); // "Welcome", linked to the first news update
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent update = shadowOf(menu).getNextStartedActivity();
        assertEquals(privaza.android.feeds.SingleUpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("1", new JSONObject(update.getStringExtra("feature_details")).getString("trigger_id"));
    }

    @Test
    public void anExpiredSessionIsToldToLogInAgain() throws Exception {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(context());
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
        Intent login = shadowOf(menu).getNextStartedActivity();
        assertEquals(Login1Activity.class.getName(), login.getComponent().getClassName());
        shadowOf(menu).receiveResult(login, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(menu.isFinishing());
    }
}
