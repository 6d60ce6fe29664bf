// Stand-in for the crash reporter kit (com.crashlytics.android.Crashlytics and its Builder). Written from
// its one caller, ServiceToolbarActivity: it is only built and handed to Fabric.with(..), which does
// nothing with it.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    public static class Builder {

        /**
         * The core is ignored, unlike the real builder.
         */
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
