/*
 * Hides the ad's web view container when the view is clicked, without closing the ad itself.
 */
package com.appnext.appnextsdk;

import android.view.View;

final class CloseClickListener
    implements android.view.View.OnClickListener
{
    final Appnext appnext;

    CloseClickListener(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void onClick(View view)
    {
        appnext.webViewContainer.setVisibility(View.GONE);
    }
}
