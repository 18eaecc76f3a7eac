/*
 * Reads the device's advertising ID and limit-ad-tracking flag from Play Services purely through
 * reflection, so the code builds and runs when those classes are absent. Each public method first
 * asks isPlayServicesAvailable, then calls the static getAdvertisingIdInfo through ReflectiveCall
 * and passes the returned info object to a private reader, which invokes one getter on it. Every
 * failure along the way is swallowed, and the caller gets the method's starting value instead.
 */
package com.appnext.appnextsdk;

import android.content.Context;

public final class AdvertisingInfo {

    /** We need this to check if Play Services exists on the device. */
    private static String playServicesClassName =
            "com.google.android.gms.common.GooglePlayServicesUtil";

    /** We need this to collect Advertising ID and status. */
    private static String advertisingIdClientClassName =
            "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    /** Returns an empty string if Play Services or the class is missing. */
    static String getAdvertisingId(final Context context) {
        // Stays empty when Play Services is unavailable, the lookup throws or no info object comes
        // back; once readAdvertisingId is reached, its value replaces it, and that value is null
        // if getId fails.
        String result = "";
        // Get Advertising ID info. We use reflection so this will build and run without Play Services.
        if (isPlayServicesAvailable(context)) {
            try {
                // A null target plus withClass makes ReflectiveCall invoke a static method, with
                // the context as its single argument.
                Object advInfo = new ReflectiveCall(null, "getAdvertisingIdInfo")
                .withClass(Class.forName(advertisingIdClientClassName))
                .withArg(Context.class, context)
                .invoke();
                if (advInfo != null) {
                    result = readAdvertisingId(advInfo);
                }
            } catch (Exception ignored) {//IGNORE
            }
        }
        return result;
    }

    /** Pulls the advertising ID out of the client. */
    private static String readAdvertisingId(Object advInfo) {
        String advertisingId = null;
        try {
            // getId is looked up on the info object's runtime class and then on its superclasses.
            advertisingId = (String)new ReflectiveCall(advInfo, "getId").invoke();
        } catch(Exception ignored) {//IGNORE
        }
        return advertisingId;
    }

    /** Returns false by default or the class doesn't exist. */
    public static boolean isLimitAdTrackingEnabled(final Context context) {
        boolean result = false;
        // Get Advertising ID info. We use reflection so this will build and run without Play Services.
        if (isPlayServicesAvailable(context)) {
            try {
                Object advInfo = new ReflectiveCall(null, "getAdvertisingIdInfo")
                .withClass(Class.forName(advertisingIdClientClassName))
                .withArg(Context.class, context)
                .invoke();
                if (advInfo != null) {
                    result = readLimitAdTracking(advInfo);
                }
            } catch (Exception ignored) { //IGNORE
            }
        }
        return result;
    }

    /** Pulls the ad tracking status out of the client. */
    private static boolean readLimitAdTracking(Object advInfo) {
        boolean isLat = false;
        try {
            Boolean result = (Boolean)new ReflectiveCall(advInfo, "isLimitAdTrackingEnabled").invoke();
            // A null Boolean counts as tracking not limited.
            isLat = result != null ? result.booleanValue() : false;
        } catch(Exception ignored) { //IGNORE
        }
        return isLat;
    }

    /** Returns true if we can use Play Services. */
    private static boolean isPlayServicesAvailable(final Context context) {
        boolean result = false;
        try {
            Object status = new ReflectiveCall(null, "isGooglePlayServicesAvailable")
            .withClass(Class.forName(playServicesClassName))
            .withArg(Context.class, context)
            .invoke();
            // Only a returned status of 0 counts as available; a missing class, a null result or a
            // non-Integer result all give false.
            result = status != null ? ((Integer)status).intValue() == 0 : false;
        } catch (Exception ignored) { //IGNORE
        }
        return result;
    }
}
