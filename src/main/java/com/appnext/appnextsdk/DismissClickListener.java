/*
 * Click handler that closes the ad through Appnext.closeAd, whereas CloseClickListener only hides
 * the web view.
 */
package com.appnext.appnextsdk;

import android.view.View;

final class DismissClickListener
    implements android.view.View.OnClickListener
{
    final Appnext appnext;

    DismissClickListener(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void onClick(View view)
    {
        appnext.closeAd();
    }
}
