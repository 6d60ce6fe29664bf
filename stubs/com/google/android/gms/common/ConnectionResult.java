// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (only its status
// codes). Written from its caller, SplashActivity, and from GoogleApiAvailability beside it.
package com.google.android.gms.common;

public class ConnectionResult {

    /** Play services are present and usable. */
    public static final int SUCCESS = 0;

    /** Play services are not installed on the device. */
    public static final int SERVICE_MISSING = 1;
}
