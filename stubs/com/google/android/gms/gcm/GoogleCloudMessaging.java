// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging. Written from its
// caller, SplashActivity. Registration needs the Play services runtime, which this machine lacks, so
// register fails with an IOException as it does on a device without Play services.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
