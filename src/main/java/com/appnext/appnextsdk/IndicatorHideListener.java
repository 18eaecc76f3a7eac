/*
 * Finishes the indicator hide fade: it stops loading, and if the user asked to close during the
 * fade, closes the popup now.
 */
package com.appnext.appnextsdk;

import android.view.animation.Animation;

final class IndicatorHideListener
    implements Animation.AnimationListener
{

    IndicatorHideListener(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void onAnimationEnd(Animation animation)
    {
        appnext.onHideAnimationEnd();
        // A pending close is carried out and cleared; animationDone is true only when the fade
        // ended without one.
        if(appnext.closePending)
        {
            appnext.closeAd();
            appnext.closePending = false;
            appnext.animationDone = false;
            return;
        } else
        {
            appnext.animationDone = true;
            return;
        }
    }

    public final void onAnimationRepeat(Animation animation)
    {
    }

    public final void onAnimationStart(Animation animation)
    {
    }

    final Appnext appnext;
}
