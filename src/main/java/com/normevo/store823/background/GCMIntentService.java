/*
 * Turns an incoming push payload into a system notification, overriding the receive hook of the
 * base push service. The method reads optional text fields from the JSON, stops early if the user
 * has switched notifications off, and refills the analytics tracker's session and app info when
 * they are empty. It then builds a notification whose tap opens HandleNotificationActivity with
 * the whole payload. On API 16 and above it also shows expanded text and adds CALL and SHARE
 * buttons that broadcast to NotificationPlobalReciever with "notification_event" and
 * "notification_value" extras. The notification id comes from the payload when it parses as an
 * integer, otherwise from the tracker.
 */
package com.normevo.store823.background;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.normevo.store823.R;
import com.normevo.store823.activities.HandleNotificationActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import privaza.android.baselib.gcm.GcmBaseIntentService;
import privaza.android.baselib.session.UserSession;
import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;

public class GCMIntentService extends GcmBaseIntentService {

    /**
     * Looked up again on every received message, just before posting.
     */
    private NotificationManager notificationManager;

    /**
     * The package-named preferences file, read here for the "notification" on/off switch and the
     * "notificationSound" switch.
     */
    private SharedPreferences preferences;
    private AnalyticsTracker tracker;

    private Map<String, String> values = new HashMap<String, String>();


    /**
     * Shows a system notification for a received push message, with optional
     * call and share actions.
     */

    @Override
    protected void onNotificationReceived(JSONObject jsonObject, String call_phone, String share_message) {
        // Each field defaults to empty, so a key missing from the payload simply leaves it blank
        // instead of failing.
        String trigger_id = "";
        String notification_id = "";
        String app_feature_id = "";
        String message = "";
        String title = "";
        String feature_id = "";
        String app_name = getResources().getString(R.string.app_name);

        try {
            if (jsonObject.has("app_feature_id")) {
                app_feature_id = jsonObject.getString("app_feature_id");
            }
            if (jsonObject.has("notification_id")) {
                notification_id = jsonObject.getString("notification_id");
            }
            if (jsonObject.has("message")) {
                message = jsonObject.getString("message");
            }
            if (jsonObject.has("trigger_id")) {
                trigger_id = jsonObject.getString("trigger_id");
            }
            if (jsonObject.has("title")) {
                title = jsonObject.getString("title");
            }
            if (jsonObject.has("feature_id")) {
                feature_id = jsonObject.getString("feature_id");
            }
        } catch (Exception e) {
            // A failing read skips the remaining reads but does not end the method: fields not yet
            // read stay empty and a notification is still attempted.
            new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
                    getClass().getSimpleName());
        }

        // A title, when present, becomes the first line of the body: title "Sale" and message
        // "Today only" give "Sale\nToday only". The visible content title is always the app name.
        if (!TextUtils.isEmpty(title)) {
            message = title + "\n" + message;
        }
        Log.d("GCMBaseIntentService", "Preparing to send notification...: " + app_feature_id + "msg " + message);
        // Mode 0 is private. The same preferences object is reused below for the sound switch.
        preferences = this.getSharedPreferences(this.getPackageName(), 0);
        boolean b_notification = preferences.getBoolean("notification", true);
        // The switch defaults to on. Only an explicit false suppresses the notification, and
        // nothing else is done then.
        if (!b_notification) {
            return;
        }
        tracker = AnalyticsTracker.getInstance(this);
        // The tracker reloads the stored user session only when the id or access token is empty,
        // and app info only when any of its three parts is empty.
        if (TextUtils.isEmpty(UserSession.getUserId()) || TextUtils.isEmpty(UserSession.getAccessToken())) {
            tracker.loadUserSession();
        }
        if (TextUtils.isEmpty(AppInfo.instance.getAppDetails()) || TextUtils.isEmpty(AppInfo.instance.getAppLayout()) || TextUtils.isEmpty(AppInfo.instance.getAppSettings())) {
            tracker.loadAppInfo();
        }

        try {
            Intent contentIntent = new Intent(this, HandleNotificationActivity.class);
            // The full payload travels as a string extra so the opened activity can parse it
            // again.
            contentIntent.putExtra("json", jsonObject.toString());

            // SINGLE_TOP with CLEAR_TOP reuses an existing HandleNotificationActivity instead of
            // stacking a new one. NEW_TASK is required to start an activity from a service
            // context.
            contentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            PendingIntent pending_intent;
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Keeping only the low 28 bits of the clock makes the int cast non-negative. It also
            // gives each notification its own request code, so a new PendingIntent does not
            // replace the one held by an earlier notification.
            int pending_int_id = (int) (System.currentTimeMillis() & 0xfffffffL);
            // FLAG_ONE_SHOT lets the tap intent fire only once.
            pending_intent = PendingIntent.getActivity(this, pending_int_id, contentIntent,
                    PendingIntent.FLAG_ONE_SHOT);

            // Action buttons and BigTextStyle are used only from API 16. Older devices take the
            // plain branch below.
            if (android.os.Build.VERSION.SDK_INT > 15) {

                NotificationCompat.Builder mNotifyBuilder;
                mNotifyBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.push_notification_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                        .setContentTitle(app_name)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

                mNotifyBuilder.setContentIntent(pending_intent);

                // A button is added only for each extra that is non-empty, so a message can carry
                // none, one or both.
                if (!TextUtils.isEmpty(call_phone) || !TextUtils.isEmpty(share_message)) {

                    if (!TextUtils.isEmpty(call_phone)) {
                        Intent call_intent = new Intent(this, NotificationPlobalReciever.class);
                        call_intent.putExtra("notification_value", call_phone);
                        call_intent.putExtra("notification_event", "CALL");
                        // Call and share target the same receiver class, and extras do not tell
                        // PendingIntents apart. The two buttons therefore need different request
                        // codes, which is why share uses pending_int_id + 1.
                        PendingIntent call_pending_intent = PendingIntent.getBroadcast(this, pending_int_id, call_intent, 0);
                        mNotifyBuilder.addAction(R.drawable.call_new, "CALL", call_pending_intent);
                    }

                    if (!TextUtils.isEmpty(share_message)) {
                        Intent share_intent = new Intent(this, NotificationPlobalReciever.class);
                        share_intent.putExtra("notification_value", share_message);
                        share_intent.putExtra("notification_event", "SHARE");
                        PendingIntent share_pending_intent = PendingIntent.getBroadcast(this, pending_int_id + 1, share_intent, 0);
                        mNotifyBuilder.addAction(R.drawable.call_new, "SHARE", share_pending_intent);
                    }
                }

                Notification notification = mNotifyBuilder.build();
                // Auto-cancel removes the notification when it is tapped. Only-alert-once keeps an
                // update posted under the same id from sounding again.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

                // Sound is on by default and is turned off only when the user stored false for
                // "notificationSound".
                if (preferences.getBoolean("notificationSound", true)) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
                // A numeric "notification_id" overrides the tracker's id, so posting "42" twice
                // replaces the first notification. A non-numeric value such as "abc" fails to
                // parse, and the tracker's id is kept.
                int notificationId = tracker.getNextNotificationId();

                if (!TextUtils.isEmpty(notification_id)) {
                    try {
                        notificationId = Integer.parseInt(notification_id);
                    } catch (Exception e) {
                    }

                }

                // Notifying with an id already on screen updates that notification in place.
                notificationManager.notify(notificationId, notification);
            } else {
                // The same notification, without action buttons or expanded text.
                Notification notification = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.push_notification_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                R.drawable.ic_launcher)).setContentTitle(app_name)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setContentIntent(pending_intent).build();

                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

                if (preferences.getBoolean("notificationSound", true)) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
                // Same id rule as in the branch above.
                int notificationId = tracker.getNextNotificationId();

                if (!TextUtils.isEmpty(notification_id)) {
                    try {
                        notificationId = Integer.parseInt(notification_id);
                    } catch (Exception e) {
                    }

                }

                notificationManager.notify(notificationId, notification);
            }
        } catch (Exception e) {
            // Any failure while building or posting is reported, and no notification is shown.
            new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
                    getClass().getSimpleName());
        }
    }
}
