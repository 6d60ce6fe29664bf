package privaza.android.baselib.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import org.json.JSONObject;

/**
 * Started by GCMBroadcastReceiver for each push message. Turns the message's extras into one
 * JSON payload, hands it to the subclass with the optional call and share values, and then
 * releases the wake lock the receiver took.
 */
public abstract class GcmBaseIntentService extends IntentService {

    public GcmBaseIntentService() {
        // The name of the worker thread.
        super("GcmBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            JSONObject jsonObject = new JSONObject();
            String callPhone = null;
            String shareMessage = null;
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value == null) {
                        // Keys with null values are left out of the payload.
                        continue;
                    }
                    // call_phone and share_message go to the subclass as arguments, not into the
                    // JSON.
                    if ("call_phone".equals(key)) {
                        callPhone = value.toString();
                    } else if ("share_message".equals(key)) {
                        shareMessage = value.toString();
                    } else {
                        // Every value is stored as its toString().
                        jsonObject.put(key, value.toString());
                    }
                }
            }
            onNotificationReceived(jsonObject, callPhone, shareMessage);
        } catch (Exception e) {
            // A failure, including one thrown by the subclass, is only logged. The message is not
            // retried.
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the receiver's wake lock is always released.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /** Shows the message; call_phone and share_message are null when the push carries none. */
    protected abstract void onNotificationReceived(JSONObject jsonObject, String call_phone, String share_message);
}
