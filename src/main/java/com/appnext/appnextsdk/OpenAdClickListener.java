/*
 * Click listener that hands every click on its view to openAd on the Appnext instance it was built
 * with.
 */
package com.appnext.appnextsdk;

import android.view.View;

final class OpenAdClickListener
    implements android.view.View.OnClickListener
{
    final Appnext appnext;

    OpenAdClickListener(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void onClick(View view)
    {
        appnext.openAd();
    }
}
