/*
 * Touch listener that handles nothing: returning false leaves every event to the view's own
 * handling.
 */
package com.appnext.appnextsdk;

import android.view.MotionEvent;
import android.view.View;

final class NoOpTouchListener
    implements android.view.View.OnTouchListener
{
    final Appnext appnext;

    NoOpTouchListener(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        return false;
    }
}
