/*
 * A touch listener that repaints a view's background as a rounded rectangle (corner radius 5): the
 * pressed colour on down, the released colour on up or cancel. Returning false leaves the event
 * for the view's own click handling.
 */
package com.appnext.appnextsdk;

import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.view.MotionEvent;
import android.view.View;

final class ColorTouchListener
    implements android.view.View.OnTouchListener
{

    ColorTouchListener(Appnext appnext1, String pressed, String released)
    {
        appnext = appnext1;
        pressedColor = pressed;
        releasedColor = released;
    }

    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        // A new drawable is built on every event, including moves, where it goes unused.
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
        PaintDrawable paintdrawable = new PaintDrawable();
        paintdrawable.setCornerRadius(5F);
        if(motionevent.getAction() == MotionEvent.ACTION_DOWN)
        {
            paintdrawable.getPaint().setColor(Color.parseColor(pressedColor));
            view.setBackgroundDrawable(paintdrawable);
        }
        if(motionevent.getAction() == MotionEvent.ACTION_UP || motionevent.getAction() == MotionEvent.ACTION_CANCEL)
        {
            paintdrawable.getPaint().setColor(Color.parseColor(releasedColor));
            view.setBackgroundDrawable(paintdrawable);
        }
        return false;
    }

    final Appnext appnext;
    private final String pressedColor;
    private final String releasedColor;
}
