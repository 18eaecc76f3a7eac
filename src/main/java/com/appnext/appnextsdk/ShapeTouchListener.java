/*
 * A touch listener that swaps a view's background between two prepared ShapeDrawables: the pressed
 * one on down, the released one on up or cancel. Returning false lets the view still handle the
 * touch as a click.
 */
package com.appnext.appnextsdk;

import android.graphics.drawable.ShapeDrawable;
import android.view.MotionEvent;
import android.view.View;

final class ShapeTouchListener
    implements android.view.View.OnTouchListener
{

    ShapeTouchListener(Appnext appnext1, ShapeDrawable pressed, ShapeDrawable released)
    {
        appnext = appnext1;
        pressedDrawable = pressed;
        releasedDrawable = released;
    }

    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        // The drawables are built once and reused on every touch, unlike ColorTouchListener, which
        // builds a new one per event.
        if(motionevent.getAction() == MotionEvent.ACTION_DOWN)
            view.setBackgroundDrawable(pressedDrawable);
        if(motionevent.getAction() == MotionEvent.ACTION_UP || motionevent.getAction() == MotionEvent.ACTION_CANCEL)
            view.setBackgroundDrawable(releasedDrawable);
        return false;
    }

    final Appnext appnext;
    private final ShapeDrawable pressedDrawable;
    private final ShapeDrawable releasedDrawable;
}
