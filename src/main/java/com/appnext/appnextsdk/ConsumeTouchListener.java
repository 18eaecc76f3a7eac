package com.appnext.appnextsdk;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener
    implements android.view.View.OnTouchListener
{
    final Appnext appnext;

    ConsumeTouchListener(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        motionevent.getAction();
        return false;
    }
}
