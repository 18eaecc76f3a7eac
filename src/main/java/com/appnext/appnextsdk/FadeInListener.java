/*
 * Chains the ad fade-in to the loading indicator: when it starts the indicator fades out, and when
 * it ends the indicator is hidden and switchingAd cleared so flings work again.
 */
package com.appnext.appnextsdk;

import android.view.View;
import android.view.animation.Animation;

final class FadeInListener
    implements android.view.animation.Animation.AnimationListener
{
    final Appnext appnext;

    FadeInListener(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void onAnimationEnd(Animation animation)
    {
        appnext.loadingIndicator.setVisibility(View.GONE);
        appnext.switchingAd = false;
    }

    public final void onAnimationRepeat(Animation animation)
    {
    }

    public final void onAnimationStart(Animation animation)
    {
        appnext.loadingIndicator.startAnimation(appnext.fadeOutAnimation);
    }
}
