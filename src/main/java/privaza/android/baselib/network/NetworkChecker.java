/*
 * Singleton that asks ConnectivityManager for the active network on every call. It keeps the
 * application context, so it does not hold on to the Activity that created it.
 */
package privaza.android.baselib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether the device has an active network connection. */
public class NetworkChecker {

    private static NetworkChecker instance;
    private final Context context;

    private NetworkChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NetworkChecker getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkChecker(context);
        }
        return instance;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as not connected.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public boolean isNetworkAvailable() {
        // Gives the same answer as isConnected.
        return isConnected();
    }
}
