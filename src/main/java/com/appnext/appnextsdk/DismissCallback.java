/*
 * Registered through setDismissCallback; closeAd calls it after dismissing, hideAd does not.
 */
package com.appnext.appnextsdk;

/** The popup was closed by the user. */
public interface DismissCallback {
    public abstract void onDismiss();
}
