// Stand-in for the crash-reporting SDK's entry point (io.fabric.sdk.android.Fabric, seen here under its
// obfuscated name a.a.a.a.c). Written from its one caller, ServiceToolbarActivity. It accepts the set-up
// call and does nothing else: no crash reports are collected or sent.
package a.a.a.a;

import android.content.Context;

public class c {

    /** Fabric.with(context, kits...): takes the kits (here the crash reporter) and starts nothing. */
    public static void a(Context context, Object... kits) {
    }
}
