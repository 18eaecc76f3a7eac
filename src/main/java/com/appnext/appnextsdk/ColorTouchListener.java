package com.appnext.appnextsdk;

import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.view.MotionEvent;
import android.view.View;

final class ColorTouchListener
    implements android.view.View.OnTouchListener
{

    ColorTouchListener(Appnext appnext1, String s, String s1)
    {
        appnext = appnext1;
        releasedColor = s;
        pressedColor = s1;
    }

    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        PaintDrawable paintdrawable = new PaintDrawable();
        paintdrawable.setCornerRadius(5F);
        if(motionevent.getAction() == 0)
        {
            paintdrawable.getPaint().setColor(Color.parseColor(releasedColor));
            view.setBackgroundDrawable(paintdrawable);
        }
        if(motionevent.getAction() == 1 || motionevent.getAction() == 3)
        {
            paintdrawable.getPaint().setColor(Color.parseColor(pressedColor));
            view.setBackgroundDrawable(paintdrawable);
        }
        return false;
    }

    final Appnext appnext;
    private final String pressedColor;
    private final String releasedColor;
}
