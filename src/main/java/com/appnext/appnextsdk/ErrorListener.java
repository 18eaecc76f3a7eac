/*
 * Set through Appnext.setAdListener, or on AdLoader's static reporter.
 */
package com.appnext.appnextsdk;

/** No ad could be loaded. */
public interface ErrorListener {
    public abstract void onError();
}
