package com.appnext.appnextsdk;

import android.view.View;

final class RefreshClickListener
    implements android.view.View.OnClickListener
{
    final Appnext appnext;

    RefreshClickListener(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void onClick(View view)
    {
        appnext.openAd();
    }
}
