/*
 * A click listener whose onClick does nothing; setting it makes a view take clicks without any
 * action.
 */
package com.appnext.appnextsdk;

import android.view.View;

final class NoOpClickListener
    implements android.view.View.OnClickListener
{

    NoOpClickListener(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void onClick(View view)
    {
    }

    final Appnext appnext;
}
