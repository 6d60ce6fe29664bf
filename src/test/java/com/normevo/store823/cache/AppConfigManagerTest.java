/*
 * Drives the app's message-handling service over a Messenger and checks where each request code is
 * answered. The setup stores a started app and binds the shop service, then wraps its binder so
 * tests can send Messages. Each message carries the current app details as JSON, and its replyTo
 * points at a main-looper handler that copies every answer into a shared list. Helpers look
 * answers up by their code. One test checks the app-platform codes. The other checks that a shop
 * code is answered and that the manager declines the same code once the platform value is emptied.
 */
package com.normevo.store823.cache;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import com.normevo.store823.AppTestBase;

import privaza.android.baselib.utils.AppInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The service's message routing: init (1) and analytics (41) go to the app platform, any other
 * code to the shop platform's RequestHandler, and none there once the expiry answer has cleared
 * the platform.
 */
public class AppConfigManagerTest extends AppTestBase {

    /**
     * Answers in arrival order, shared by both tests through reply(). Each is a copy, because the
     * looper recycles a Message once handleMessage returns.
     */
    private final List<Message> replies = new ArrayList<Message>();
    private Messenger service;
    /**
     * Runs on the main looper, so answers land in the list only while that looper is being run, as
     * during waitFor.
     */
    private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(Message.obtain(msg));
        }
    });

    @Before
    public void bindService() throws Exception {
        storeStartedApp();
        // Binding with an empty Intent is enough here. The returned binder is wrapped so send()
        // delivers straight to the service's handler.
        service = new Messenger(connectShopifyService().onBind(new Intent()));
    }

    private Message message(int what) {
        Message msg = Message.obtain(null, what);
        Bundle data = new Bundle();
        // The details are rebuilt from the manager's state at send time, so a change to that state
        // shows up in the next message.
        data.putString("app_details", AppConfigManager.getInstance(context()).buildAppInfoJson().toString());
        msg.setData(data);
        // Without replyTo the service would have no channel to answer on, and reply() would stay
        // null.
        msg.replyTo = replyTo;
        return msg;
    }

    /**
     * Returns the first collected answer with that code, or null while none has arrived. Later
     * duplicates are ignored.
     */
    private Message reply(int what) {
        for (Message msg : replies) {
            if (msg.what == what) {
                return msg;
            }
        }
        return null;
    }

    @Test
    public void initAndAnalyticsGoToTheAppPlatform() throws Exception {
        service.send(message(1));
        service.send(message(41));
        // Waits for both answers together, since the order of arrival is not assumed.
        waitFor("both replies", () -> reply(1) != null && reply(41) != null);

        // The init request is answered but marked failed, with a response saying the app has
        // expired. Analytics, on the same platform, succeeds.
        assertFalse(reply(1).getData().getBoolean("REQUEST_STATUS"));
        assertTrue(reply(1).getData().getString("RESPONSE").contains("expired"));
        assertTrue(reply(41).getData().getBoolean("REQUEST_STATUS"));
        assertTrue(reply(41).getData().getString("RESPONSE").contains("Analytics settings"));
        // Exactly one init request reached the server, so the init code was not sent twice or
        // routed to both platforms.
        assertEquals(1, server.getAppPlatformRecords("init_requests").size());
    }

    @Test
    public void otherCodesGoToTheShopPlatformUntilExpiryClearsIt() throws Exception {
        service.send(message(2));
        waitFor("the shop reply", () -> reply(2) != null);
        assertTrue(reply(2).getData().getBoolean("REQUEST_STATUS"));

        // Empties the platform value that the routing depends on.
        AppInfo.instance.setPlatform("");
        // Called on the manager directly, with no service in between. False means code 2 is no
        // longer handled.
        assertFalse(AppConfigManager.getInstance(context()).handleMessage(message(2)));
        // Declining the message is a quiet outcome and files no error report.
        assertTrue(server.getErrorReports().isEmpty());
    }
}
