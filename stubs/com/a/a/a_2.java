// Stand-in for the crash reporter kit (com.crashlytics.android.Crashlytics and its Builder, obfuscated
// names com.a.a.a_2 / a_2.a_3). Written from its one caller, ServiceToolbarActivity: it is only built and
// handed to a.a.a.a.c.a(..), which does nothing with it.
package com.a.a;

import com.a.a.c.f;

public class a_2 {

    /** Crashlytics.Builder */
    public static class a_3 {

        /** core(CrashlyticsCore) */
        public a_3 a(f core) {
            return this;
        }

        /** build() */
        public a_2 a() {
            return new a_2();
        }
    }
}
