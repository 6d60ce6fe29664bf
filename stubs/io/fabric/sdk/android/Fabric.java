// Stand-in for the crash-reporting SDK's entry point (io.fabric.sdk.android.Fabric). Written from its one
// caller, ServiceToolbarActivity. It accepts the set-up call and does nothing else: no crash reports are
// collected or sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /** Takes the kits (here the crash reporter) and starts nothing. */
    public static void with(Context context, Object... kits) {
    }
}
