/*
 * Watches the animation that brings an ad in. At the start it plays the indicator-hide animation.
 * At the end it hides the loading indicator, clears switchingAd and reports the impression through
 * an ImpressionTask for the current ad.
 */
package com.appnext.appnextsdk;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;

final class ImpressionAnimationListener
    implements Animation.AnimationListener
{

    ImpressionAnimationListener(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void onAnimationEnd(Animation animation)
    {
        appnext.loadingIndicator.setVisibility(View.GONE);
        // Cleared here; NextAdAnimationListener sets it to true when the outgoing animation
        // starts.
        appnext.switchingAd = false;
        // Report the impression only once per ad
        if(!appnext.currentAd.impressionSent)
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            {
                // The byte argument selects ImpressionTask's package-visible constructor; the task
                // itself sets impressionSent on the ad.
                new ImpressionTask(appnext, (byte)0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new AdInfo[] {
                    appnext.currentAd
                }
                );
                return;
            } else
            {
                new ImpressionTask(appnext, (byte)0).execute(new AdInfo[] {
                    appnext.currentAd
                }
                );
                return;
            }
    }

    public final void onAnimationRepeat(Animation animation)
    {
    }

    public final void onAnimationStart(Animation animation)
    {
        appnext.loadingIndicator.startAnimation(appnext.indicatorHideAnimation);
    }

    final Appnext appnext;
}
