// Stand-in for Play Services' GooglePlayServicesUtil (a device service); test and run class path only.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /** 0: Play Services is available. */
    public static int isGooglePlayServicesAvailable(Context context) {
        // Fixed here, while the real method checks the device.
        return 0;
    }
}
