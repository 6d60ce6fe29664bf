package privaza.android.baselib.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands each incoming message to a service in this app's own package and holds a wake lock until
 * that service starts.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GCMIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                getIntentServiceName(context));
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }

    /**
     * The service name is looked up among the services declared by this app, so it follows the
     * app's Java package whichever application id the app is built with.
     */
    static final String getIntentServiceName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo service : info.services) {
                    if (service.name.endsWith(".background.GCMIntentService")) {
                        return service.name;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Use the name built from the package name below.
        }
        return context.getPackageName() + ".background.GCMIntentService";
    }
}
