// Stand-in for Play Services' AdvertisingIdClient (a device service); test and run class path only.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import java.util.UUID;

public final class AdvertisingIdClient {

    private static final Info INFO = new Info(UUID.randomUUID().toString());

    private AdvertisingIdClient() {
    }

    /**
     * Never throws here, while Play Services' call throws IllegalStateException on the main
     * thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return INFO;
    }

    /** The device's advertising id, one per process, and its tracking setting. */
    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return false;
        }
    }
}
