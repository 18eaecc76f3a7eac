/*
 * Callbacks reporting whether an ad load succeeded or failed.
 */
package com.appnext.appnextsdk;

interface AdEventListener {
    void onAdLoaded();
    void onAdError();
}
