// Stand-in for the crash reporter's core settings (com.crashlytics.android.core.CrashlyticsCore and its
// Builder). Written from its one caller, ServiceToolbarActivity: it is only built and handed to the crash
// reporter's builder.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    public static class Builder {

        /**
         * The flag is ignored, unlike the real builder.
         */
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
