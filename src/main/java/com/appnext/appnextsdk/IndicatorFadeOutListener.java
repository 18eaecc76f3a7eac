/*
 * Ends an ad switch when the loading indicator's fade-out finishes by clearing switchingAd,
 * letting onFling accept swipes again.
 */
package com.appnext.appnextsdk;

import android.view.animation.Animation;

final class IndicatorFadeOutListener
    implements android.view.animation.Animation.AnimationListener
{
    final Appnext appnext;

    IndicatorFadeOutListener(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void onAnimationEnd(Animation animation)
    {
        // FadeInListener clears it too; whichever ends first lets swipes resume.
        appnext.switchingAd = false;
    }

    public final void onAnimationRepeat(Animation animation)
    {
    }

    public final void onAnimationStart(Animation animation1)
    {
    }
}
