/*
 * Handles the CALL and SHARE buttons of push notifications, which arrive as broadcasts carrying
 * "notification_event" and "notification_value" extras. onReceive matches the event name ignoring
 * case: CALL passes the value to dialPhone, and SHARE starts a plain-text send activity with it. A
 * handled action is logged twice, through the shared AnalyticsTracker and through an
 * AnalyticsTask, and then the notification shade is closed. onReceive stores the context and
 * tracker in fields first, because dialPhone reads both.
 */
package com.normevo.store823.background;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.normevo.store823.R;

import privaza.android.baselib.utils.AnalyticsTask;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.AnalyticsTracker;

public class NotificationPlobalReciever extends BroadcastReceiver {

    /**
     * Set at the start of each onReceive, and dialPhone depends on it being set by then.
     */
    private Context context;
    private AnalyticsTracker tracker;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        this.context = context;
        tracker = AnalyticsTracker.getInstance(context);
        // A broadcast without extras is ignored.
        if (bundle != null) {
            try {
                if (bundle.containsKey("notification_event")) {
                    // Events other than CALL and SHARE, or a SHARE without a value, fall through
                    // with no effect.
                    if (bundle.get("notification_event").toString().equalsIgnoreCase("CALL")) {
                        if (bundle.containsKey("notification_value")) {
                            String call_phone = bundle.get("notification_value").toString();
                            dialPhone(call_phone);
                        }

                    } else if (bundle.get("notification_event").toString().equalsIgnoreCase("SHARE")
                            && bundle.containsKey("notification_value")) {

                        String share_message = bundle.get("notification_value").toString();
                        // With empty share text no activity is started, but the click is still
                        // tracked and the shade still closed.
                        if (!TextUtils.isEmpty(share_message)) {

                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, share_message);
                            // NEW_TASK is needed because a receiver's context is not an activity.
                            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(sendIntent);

                        }

                        // Records a share click from a push notification, with value 1, in the
                        // app's event category.
                        tracker.trackEvent(AppInfo.instance.getEventCategory(),
								context.getResources().getString(R.string.analyticstxt_share_click),
								context.getResources().getString(R.string.analyticstxt_push_notification), 1);

                        // Also sends the share click as a success under the notification feature,
                        // using the app's api key and id.
                        AnalyticsTask sayHiTask = new AnalyticsTask(context, context.getResources()
								.getString(R.string.config_notification), context.getResources()
								.getString(R.string.analyticstxt_share_click),
								context.getResources().getString(R.string.analyticstxt_success), context.getResources()
								.getString(R.string.api_key), context.getResources().getString(R.string.app_id));
                        sayHiTask.execute();

                       /*
                        * This will close the notification bar
						 */
                        Intent iclose = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        // Collapses the notification shade so the started activity is not hidden
                        // behind it.
                        context.sendBroadcast(iclose);

                    }
                }

            } catch (Exception e) {
                // Any exception during handling is reported instead of escaping the receiver.
                new ErrorReportTask(context, e, context.getResources().getString(R.string.app_id),
						context.getResources().getString(R.string.api_key), getClass().getSimpleName());
            }

        }
    }

    /**
     * Calls the number directly when CALL_PHONE is granted. Otherwise it opens this app's system
     * settings page, where the permission can be granted, and records nothing.
     */
    private void dialPhone(String number) {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack
            // and the recent-apps list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        } else {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // An empty number leaves the call intent without data.
            if (!TextUtils.isEmpty(number)) {
                callIntent.setData(Uri.parse("tel:" + number));
            }
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(callIntent);

            // Analytics and closing the shade happen only on the path where the call was started.
            tracker.trackEvent(AppInfo.instance.getEventCategory(), context.getResources().getString(R.string.analyticstxt_call_click), context
                    .getResources()
                    .getString(R.string.analyticstxt_push_notification), 1);

            AnalyticsTask sayHiTask = new AnalyticsTask(context, context.getResources().getString(
                    R.string.config_notification),
                    context.getResources().getString(R.string.analyticstxt_call_click), context.getResources()
                    .getString(R.string.analyticstxt_success), context.getResources().getString(R.string.api_key),
                    context.getResources().getString(R.string.app_id));
            sayHiTask.execute();

           /*
            * This will close the notification bar
			 */
            Intent i = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(i);
        }

    }
}
