// Stand-in for the crash reporter's core settings (com.crashlytics.android.core.CrashlyticsCore and its
// Builder, obfuscated names com.a.a.c.f / f.a_2). Written from its one caller, ServiceToolbarActivity:
// it is only built and handed to the crash reporter's builder.
package com.a.a.c;

public class f {

    /** CrashlyticsCore.Builder */
    public static class a_2 {

        /** disabled(boolean) */
        public a_2 a(boolean disabled) {
            return this;
        }

        /** build() */
        public f a() {
            return new f();
        }
    }
}
