/*
 * Registered through Appnext.setClickListener, which stores it as closeListener.
 */
package com.appnext.appnextsdk;

/** The confirm dialog was closed. */
public interface CloseListener {
    public abstract void onAdClosed();
}
