/*
 * Listener interface whose single method tells the implementer that an ad has loaded.
 */
package com.appnext.appnextsdk;

public interface CallbackMarker {
    // An ad was loaded.
    public abstract void onAdLoaded();
}
