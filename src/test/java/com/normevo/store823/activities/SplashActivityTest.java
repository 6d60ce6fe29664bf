/*
 * Runs SplashActivity under Robolectric against the test server, which several tests stop so the
 * splash's requests fail, then restart in a finally block so the next steps and later tests find a
 * running server. The stored-answer cases share one order of setup in
 * startOfflineWithStoredAnswer: store the started app, write the init answer under the
 * review_client_details key, clear the platform, connect the service, stop the server, then build
 * the activity. Results are read from Robolectric shadows (latest dialog, next started activity)
 * and from the server's app-platform records.
 */
package com.normevo.store823.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.widget.TextView;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.MainMenuTypeThree;
import com.normevo.store823.R;
import com.normevo.store823.services.AnalyticsResponseHandler;

import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppInfo;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start's gates and side jobs: when the base URL cannot be fetched (server down) and none is
 * stored, the splash offers a non-cancelable Retry dialog and sends nothing, and Retry goes on to
 * init (which the stand-in refuses as expired); the start registers a known push token; a
 * stored expiry or forced-update answer re-applies when init gets no answer; a stored success
 * answer opens the main menu once, however many replies fall back to it.
 */
public class SplashActivityTest extends AppTestBase {

    @Test
    public void failedBaseUrlFetchOffersRetry() throws Exception {
        // The service is connected while the server is still up; only after that is the server
        // stopped, so the splash's own fetch is what fails.
        connectShopifyService();
        server.stop();
        AlertDialog dialog;
        SplashActivity splash;
        // The finally block restarts the server even when an assertion here fails, so the Retry
        // click below reaches a live server.
        try {
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(context().getString(R.string.base_url_failure), shadowOf(dialog).getMessage().toString());
            assertFalse(shadowOf(dialog).isCancelable());
            // getString with a default of "" passes both when no base URL was written and when an
            // empty one was.
            assertEquals("", context().getSharedPreferences("BaseUrlPreference", 0).getString("base_url", ""));
        } finally {
            server = StandInServer.start();
        }

        // Retry is pressed only after the restart, so this request is the first to reach the new
        // server instance.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final View expired = splash.findViewById(R.id.rlErrorView);
        waitFor("the expiry answer after Retry", () -> expired.getVisibility() == View.VISIBLE);
        // server now points at the restarted instance, so a count of 1 means the Retry's init was
        // the only init it received.
        assertEquals(1, server.getAppPlatformRecords("init_requests").size());
    }

    @Test
    public void startRegistersTheDevice() throws Exception {
        // Token and MAC are set before the activity is built, so the start finds them already in
        // the tracker.
        AnalyticsTracker.getInstance(context()).setRegistrationId("push-token-1");
        AnalyticsTracker.getInstance(context()).setMacId("mac-1");
        connectShopifyService();
        Robolectric.buildActivity(SplashActivity.class).setup();

        waitFor("the device registered", () -> AnalyticsTracker.getInstance(context()).isDeviceRegistered());
        List<Map<String, Object>> devices = server.getAppPlatformRecords("devices");
        // Exactly one device record: a repeated registration during the start would make this 2.
        assertEquals(1, devices.size());
        assertEquals("push-token-1", devices.get(0).get("device_token"));
        assertEquals(context().getString(R.string.source_testing), devices.get(0).get("source"));
    }

    /** Starts the splash with this init answer stored from before and the server unreachable. */
    private SplashActivity startOfflineWithStoredAnswer(String answer) throws Exception {
        storeStartedApp();
        context().getSharedPreferences(context().getPackageName(), 0).edit()
                .putString(context().getString(R.string.review_client_details), answer).commit();
        AppInfo.instance.setPlatform("");
        connectShopifyService();
        server.stop();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The wait accepts either outcome, a dialog for the update answer or the error view
            // for the expiry answer, so one helper serves both stored answers.
            waitFor("the stored answer applied", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    || splash.findViewById(R.id.rlErrorView).getVisibility() == View.VISIBLE);
            return splash;
        } finally {
            // The restart happens after the activity was built and the stored answer applied, so
            // the returned splash has seen only the failed init.
            server = StandInServer.start();
        }
    }

    @Test
    public void storedExpiryAnswerStaysInForceWhenInitFails() throws Exception {
        SplashActivity splash = startOfflineWithStoredAnswer(
                "{\"error\":1,\"status\":404,\"message\":\"This app has expired.\"}");
        assertEquals("This app has expired.",
                ((TextView) splash.findViewById(R.id.ui_expire_textView)).getText().toString());
        // No activity was started, so the stored expiry keeps the user on the splash.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void storedUpdateAnswerAsksForTheUpdate() throws Exception {
        SplashActivity splash = startOfflineWithStoredAnswer(
                "{\"error\":1,\"status\":426,\"message\":\"Please update the app.\"}");
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please update the app.", shadowOf(update).getMessage().toString());
        assertFalse(shadowOf(update).isCancelable());

        // The positive button must open the store page for this package.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Uri.parse("market://details?id=" + context().getPackageName()),
                shadowOf(splash).getNextStartedActivity().getData());
        // The dialog stays up after the click, so the update prompt cannot be passed by accepting
        // it.
        assertTrue(update.isShowing());
    }

    @Test
    public void failedDetailsReplyDoesNotOpenTheMainMenuAgain() throws Exception {
        // A stored success answer of an app without a shop, so no shop config is cached and the
        // main menu waits for a reply.
        JSONObject answer = storeStartedApp();
        answer.getJSONObject("app").remove("dependency_json");
        context().getSharedPreferences(context().getPackageName(), 0).edit()
                .putString(context().getString(R.string.review_client_details), answer.toString()).commit();
        AppInfo.instance.setPlatform("");
        connectShopifyService();
        // With the server down, init fails and the stored success answer alone decides where the
        // splash goes.
        server.stop();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // isFinishing turning true marks the splash handing over to the main menu from the
            // stored answer.
            waitFor("the main menu from the stored answer as init fails", splash::isFinishing);
            // The details request then fails with an empty body, as the service reports it.
            Field messenger = SplashActivity.class.getDeclaredField("messenger");
            // getDeclaredField throws NoSuchFieldException if the activity's messenger field is
            // renamed, so this name must track the activity.
            messenger.setAccessible(true);
            // A handler bound to the splash's own messenger delivers the failure the same way a
            // real details reply would; onFailure gets status 500, no headers, an empty body and
            // no throwable.
            new AnalyticsResponseHandler((Messenger) messenger.get(splash), context(), new JSONObject())
                    .onFailure(500, new Header[0], new byte[0], null);
            // Idling the main looper lets the message posted through the messenger be handled
            // before the started activities are counted.
            shadowOf(Looper.getMainLooper()).idle();

            int menus = 0;
            // The loop drains every started intent and counts only those aimed at
            // MainMenuTypeThree, so other screens the splash starts do not affect the count of 1.
            for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
                menus += MainMenuTypeThree.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
            }
            assertEquals(1, menus);
        } finally {
            server = StandInServer.start();
        }
    }
}
