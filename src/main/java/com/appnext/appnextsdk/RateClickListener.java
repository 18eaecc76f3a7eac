/*
 * Click handler that opens rating through the static Appnext.openRate, whatever view was clicked.
 */
package com.appnext.appnextsdk;

import android.view.View;

final class RateClickListener
    implements android.view.View.OnClickListener
{
    final Appnext appnext;

    RateClickListener(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void onClick(View view)
    {
        Appnext.openRate();
    }
}
