/*
 * Closes the ad dialog on click: clears appnext.shownDialog, dismisses the dialog and calls
 * onAdClosed when a close listener is set.
 */
package com.appnext.appnextsdk;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener
    implements android.view.View.OnClickListener
{

    DialogDismissClickListener(Appnext appnext1, Dialog dialog1)
    {
        appnext = appnext1;
        dialog = dialog1;
    }

    public final void onClick(View view)
    {
        appnext.shownDialog = null;
        dialog.dismiss();
        if(appnext.closeListener != null)
            appnext.closeListener.onAdClosed();
    }

    final Appnext appnext;
    private final Dialog dialog;
}
