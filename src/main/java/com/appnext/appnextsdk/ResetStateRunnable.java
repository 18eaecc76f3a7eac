/*
 * Resets click state: hides the click progress when its view exists and clears clickInProgress on
 * the current ad, skipping each step whose target is null.
 */
package com.appnext.appnextsdk;

final class ResetStateRunnable
    implements Runnable
{

    ResetStateRunnable(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void run()
    {
        if(appnext.clickProgressView != null)
            appnext.hideClickProgress();
        if(appnext.currentAd != null)
            appnext.currentAd.clickInProgress = false;
    }

    final Appnext appnext;
}
