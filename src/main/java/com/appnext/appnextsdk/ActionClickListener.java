package com.appnext.appnextsdk;

import android.view.View;

final class ActionClickListener
    implements android.view.View.OnClickListener
{
    final Appnext appnext;

    ActionClickListener(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void onClick(View view)
    {
        appnext.closeAd();
    }
}
