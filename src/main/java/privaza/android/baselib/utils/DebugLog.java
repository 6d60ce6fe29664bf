/*
 * Writes each message to the Android log at debug level.
 */
package privaza.android.baselib.utils;

import android.util.Log;

/** Debug logging. */
public class DebugLog {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
