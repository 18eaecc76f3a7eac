/*
 * Set by the host through Appnext's public listener field.
 */
package com.appnext.appnextsdk;

/** The popup's ad was loaded. */
public interface Listener {
    public abstract void onAdLoaded();
}
