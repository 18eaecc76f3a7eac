/*
 * Callback interface with one method, onResult; CompleteForwarder implements it to relay results.
 */
package com.appnext.appnextsdk;

public interface ResultCallback {
    public abstract void onResult();
}
