/*
 * Moves to the next ad when the outgoing animation ends. At the start it hides the loading
 * indicator and sets switchingAd. At the end it shows the indicator and advances adIndex. It then
 * either loads the next ad into the views and plays the enter animation on icon, title and
 * description, or calls onNoMoreAds once the list is used up.
 */
package com.appnext.appnextsdk;

import android.view.View;
import android.view.animation.Animation;

final class NextAdAnimationListener
    implements Animation.AnimationListener
{

    NextAdAnimationListener(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void onAnimationEnd(Animation animation)
    {
        appnext.loadingIndicator.startAnimation(appnext.indicatorShowAnimation);
        appnext.loadingIndicator.setVisibility(View.VISIBLE);
        appnext.adIndex++;
        // A negative index after the increment is reset to 0 when there are ads; for example, -3
        // becomes -2, then 0.
        if(appnext.adIndex < 0 && appnext.ads.size() > 0)
            appnext.adIndex = 0;
        // Example: with 3 ads and adIndex 2, the increment gives 3, which is not below 3, so
        // onNoMoreAds runs.
        if(appnext.adIndex < appnext.ads.size())
        {
            appnext.currentAd = (AdInfo)appnext.ads.get(appnext.adIndex);
            appnext.updateAdViews();
            appnext.adIconView.startAnimation(appnext.adEnterAnimation);
            appnext.adTitleView.startAnimation(appnext.adEnterAnimation);
            appnext.adDescriptionView.startAnimation(appnext.adEnterAnimation);
        } else
        {
            appnext.onNoMoreAds();
        }
    }

    public final void onAnimationRepeat(Animation animation)
    {
    }

    public final void onAnimationStart(Animation animation)
    {
        appnext.loadingIndicator.setVisibility(View.GONE);
        appnext.switchingAd = true;
    }

    final Appnext appnext;
}
