package com.appnext.appnextsdk;

import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.MotionEvent;
import android.view.View;

final class ShapeTouchListenerAlt
    implements android.view.View.OnTouchListener
{

    ShapeTouchListenerAlt(Appnext appnext1, ShapeDrawable shapedrawable, ShapeDrawable shapedrawable1)
    {
        appnext = appnext1;
        releasedDrawable = shapedrawable;
        pressedDrawable = shapedrawable1;
    }

    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        PaintDrawable paintdrawable = new PaintDrawable();
        paintdrawable.setCornerRadius(5F);
        if(motionevent.getAction() == 0)
            view.setBackgroundDrawable(releasedDrawable);
        if(motionevent.getAction() == 1 || motionevent.getAction() == 3)
            view.setBackgroundDrawable(pressedDrawable);
        return false;
    }

    final Appnext appnext;
    private final ShapeDrawable pressedDrawable;
    private final ShapeDrawable releasedDrawable;
}
