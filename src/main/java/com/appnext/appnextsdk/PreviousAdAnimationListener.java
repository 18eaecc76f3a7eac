/*
 * Animation listener that steps the popup back to the previous ad. When the fade-out starts it
 * hides the loading indicator and sets switchingAd. When it ends it moves adIndex back one, makes
 * that ad current, refreshes the views and fades the icon, title and description in again.
 * AdSwitchTest waits for switchingAd to clear before its next fling.
 */
package com.appnext.appnextsdk;

import android.view.View;
import android.view.animation.Animation;

final class PreviousAdAnimationListener
    implements android.view.animation.Animation.AnimationListener
{
    final Appnext appnext;

    PreviousAdAnimationListener(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void onAnimationEnd(Animation animation)
    {
        try
        {
            appnext.adIndex--;
            appnext.currentAd = (AdInfo)appnext.ads.get(appnext.adIndex);
            appnext.updateAdViews();
            appnext.adIconView.startAnimation(appnext.fadeInAnimation);
            appnext.adTitleView.startAnimation(appnext.fadeInAnimation);
            appnext.adDescriptionView.startAnimation(appnext.fadeInAnimation);
            return;
        }
        catch (Exception exception)
        {
            // Any failure during the switch, such as a lookup outside the ad list, closes the ad
            // instead of leaving a half-switched view.
            appnext.closeAd();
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
}
