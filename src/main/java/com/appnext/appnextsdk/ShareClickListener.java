/*
 * Click handler that opens sharing through the static Appnext.openShare, whatever view was
 * clicked.
 */
package com.appnext.appnextsdk;

import android.view.View;

final class ShareClickListener
    implements android.view.View.OnClickListener
{
    final Appnext appnext;

    ShareClickListener(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void onClick(View view)
    {
        Appnext.openShare();
    }
}
