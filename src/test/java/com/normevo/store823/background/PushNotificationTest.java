/*
 * Robolectric tests of push notifications, from delivery to what a tap or action opens. push
 * builds the system's receive intent, sends it as an ordered broadcast, checks that the receiver
 * started GCMIntentService, then runs that service by hand and waits until it stops itself, so
 * every push is fully handled before the assertions. Notifications are read by id from the shadow
 * NotificationManager, and their content and action PendingIntents are then opened or sent to
 * check where they lead. The Settings switches are toggled between pushes to check that later
 * notifications change.
 */
package com.normevo.store823.background;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.Switch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.MainMenuTypeThree;
import com.normevo.store823.R;
import com.normevo.store823.activities.HandleNotificationActivity;
import com.normevo.store823.activities.SettingsActivity;
import com.normevo.store823.activities.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push message through GCMBroadcastReceiver and GCMIntentService shows a notification (as
 * the Settings switches allow); tapping it opens the linked feature through
 * HandleNotificationActivity; its CALL and SHARE actions go through NotificationPlobalReciever.
 */
public class PushNotificationTest extends AppTestBase {

    /**
     * Shadow of the system NotificationManager, read by notification id in each test.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void startedApp() throws Exception {
        storeStartedApp();
        notifications = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Delivers a push as the system does and waits until the service has handled it. */
    private void push(String... keysAndValues) throws Exception {
        // The intent is addressed by the push action, with the app's package as its category.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context().getPackageName());
        // Arguments alternate key then value; for example title, Sale, message, Hello gives two
        // extras, and an odd count would throw ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Clearing first makes the next started service the one this broadcast started, not one
        // left from an earlier push.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        context().sendOrderedBroadcast(message, null);
        // The broadcast is delivered on the main looper, so it is idled before the started service
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the service is created here and
        // given a start command with start id 1.
        ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, started).create();
        service.startCommand(0, 1);
        // isStoppedBySelf turns true once the service calls stopSelf, the sign it has finished
        // with the message.
        waitFor("the push handled", () -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void pushShowsANotificationThatOpensItsFeature() throws Exception {
        push("app_feature_id", "202", "notification_id", "77", "title", "Sale", "message", "New shirts",
                "trigger_id", "5");

        // notification_id 77 becomes the notification's id; the title and message are joined by a
        // newline under the app's name, and sound is on by default.
        Notification shown = notifications.getNotification(77);
        assertEquals(context().getString(R.string.app_name), shadowOf(shown).getContentTitle().toString());
        assertEquals("Sale\nNew shirts", shadowOf(shown).getContentText().toString());
        assertTrue((shown.defaults & Notification.DEFAULT_SOUND) != 0);

        // The saved intent is what a tap on the notification would fire.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        HandleNotificationActivity handler = Robolectric.buildActivity(HandleNotificationActivity.class, tap)
                .setup().get();
        Intent menuIntent = shadowOf(handler).getNextStartedActivity();
        assertEquals(MainMenuTypeThree.class.getName(), menuIntent.getComponent().getClassName());
        // The push's trigger_id travels inside feature_json to the main menu.
        assertEquals("5", new JSONObject(menuIntent.getStringExtra("feature_json")).getString("trigger_id"));

        connectShopifyService();
        MainMenuTypeThree menu = Robolectric.buildActivity(MainMenuTypeThree.class, menuIntent).setup().get();
        final ViewPager pager = (ViewPager) menu.findViewById(R.id.mainViewpager);
        // The menu built from that intent must bring its pager to index 1.
        waitFor("the Categories tab", () -> pager.getAdapter() != null && pager.getCurrentItem() == 1);
    }

    @Test
    public void pushWithoutAFeatureOpensTheStartWhenTheAppIsClosed() throws Exception {
        push("notification_id", "4", "message", "Hello");
        // Set after the push and before the tap, so the handler sees the menu as not in the
        // foreground, starts the splash screen and finishes.
        MainMenuTypeThree.isInForeground = false;
        Intent tap = shadowOf(notifications.getNotification(4).contentIntent).getSavedIntent();
        HandleNotificationActivity handler = Robolectric.buildActivity(HandleNotificationActivity.class, tap)
                .setup().get();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(handler).getNextStartedActivity().getComponent().getClassName());
        assertTrue(handler.isFinishing());
    }

    @Test
    public void settingsSwitchesSilenceOrStopNotifications() throws Exception {
        connectShopifyService();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        ((Switch) settings.findViewById(R.id.switch_notification_sound)).performClick();
        // With the sound switch toggled, the next notification carries no DEFAULT_SOUND bit.
        push("notification_id", "1", "message", "Quiet");
        assertEquals(0, notifications.getNotification(1).defaults & Notification.DEFAULT_SOUND);

        ((Switch) settings.findViewById(R.id.switch_notification)).performClick();
        // With notifications switched off, push 2 is not shown, so only id 1 remains.
        push("notification_id", "2", "message", "Not shown");
        assertEquals(1, notifications.size());
    }

    @Test
    public void callAndShareActionsDialAndShare() throws Exception {
        push("notification_id", "3", "message", "Visit us", "call_phone", "+912055500823",
                "share_message", "Store 823 sale");
        Notification.Action[] actions = notifications.getNotification(3).actions;
        // CALL comes first and SHARE second.
        assertEquals("CALL", actions[0].title.toString());
        assertEquals("SHARE", actions[1].title.toString());

        // Sending the action's PendingIntent reaches the app's receiver; idling the looper lets it
        // run and start the share.
        actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, chooser.getAction());
        assertEquals("Store 823 sale", chooser.getStringExtra(Intent.EXTRA_TEXT));

        // Without CALL_PHONE granted, CALL opens the app's details settings instead of calling.
        actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // Once the permission is granted, the same action starts a call to the pushed number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals(Uri.parse("tel:+912055500823"), dial.getData());
    }
}
