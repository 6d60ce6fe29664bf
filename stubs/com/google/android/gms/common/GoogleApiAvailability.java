// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability. Written from
// its caller, SplashActivity. The Play services runtime is a separate program this machine lacks, so the
// check answers as a device without Play services does.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
