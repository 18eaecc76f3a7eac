/*
 * Bridges loader results to an Appnext instance. On success it copies the loaded ad, refreshes the
 * views, notifies listeners and shows the ad if that was requested. On failure it reports the
 * error and hides the ad.
 */
package com.appnext.appnextsdk;

final class AppnextAdListener
    implements AdEventListener
{
    final Appnext appnext;

    AppnextAdListener(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void onAdLoaded()
    {
        appnext.stopLoading();
        appnext.currentAd = Appnext.adLoader.getCurrentAd();
        appnext.updateAdViews();
        // The marker hears of a load only while no ad is showing.
        if (appnext.callbackMarker != null && !appnext.isShowing())
        {
            appnext.callbackMarker.onAdLoaded();
        }
        if (appnext.listener != null)
        {
            appnext.listener.onAdLoaded();
        }
        if (appnext.showOnLoad)
        {
            appnext.resetShowOnLoad();
            appnext.show();
        }
    }

    public final void onAdError()
    {
        if (appnext.adErrorListener != null)
            appnext.adErrorListener.onError();
        appnext.hideAd();
    }
}
