package com.appnext.appnextsdk;

import android.view.animation.Animation;

final class NextAdAnimationListener2
    implements android.view.animation.Animation.AnimationListener
{
    final Appnext appnext;

    NextAdAnimationListener2(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void onAnimationEnd(Animation animation)
    {
        try
        {
            Appnext appnext1 = appnext;
            appnext1.adIndex = appnext1.adIndex - 1;
            appnext.currentAd = (AdInfo)appnext.ads.get(appnext.adIndex);
            appnext.updateAdViews();
            appnext.adIconView.startAnimation(appnext.fadeInAnimation);
            appnext.adTitleView.startAnimation(appnext.fadeInAnimation);
            appnext.adDescriptionView.startAnimation(appnext.fadeInAnimation);
            return;
        }
        catch (Exception exception)
        {
            appnext.closeAd();
        }
    }

    public final void onAnimationRepeat(Animation animation)
    {
    }

    public final void onAnimationStart(Animation animation)
    {
        appnext.loadingIndicator.setVisibility(8);
        appnext.switchingAd = true;
    }
}
