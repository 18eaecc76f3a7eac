/*
 * Passes each touch to the shared gesture detector and returns its result. appnext.touchedView is
 * set to the touched view only for the duration of that call.
 */
package com.appnext.appnextsdk;

import android.view.MotionEvent;
import android.view.View;

final class ViewTouchListener
    implements android.view.View.OnTouchListener
{
    final Appnext appnext;

    ViewTouchListener(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        appnext.touchedView = view;
        boolean flag = appnext.gestureDetector.onTouchEvent(motionevent);
        appnext.touchedView = null;
        return flag;
    }
}
