/*
 * Handles the confirm button of an ad dialog. For type "2" it starts a NewsletterTask, then always
 * starts a ViewTrackingTask for the ad. It then clears shownDialog, dismisses the dialog and
 * notifies the close listener. On API 11+ the tasks run on the thread pool executor, so they can
 * run in parallel instead of queuing on the serial default.
 */
package com.appnext.appnextsdk;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;

final class ConfirmClickListener
    implements android.view.View.OnClickListener
{

    ConfirmClickListener(Appnext appnext1, String s, AdInfo adinfo, Dialog dialog1)
    {
        appnext = appnext1;
        type = s;
        ad = adinfo;
        dialog = dialog1;
    }

    public final void onClick(View view)
    {
        // Only type "2" sends the newsletter request; any other value only tracks the view and
        // closes.
        if(type.equals("2"))
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            {
                new NewsletterTask(appnext, ad).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else
            {
                new NewsletterTask(appnext, ad).execute(new Void[0]);
            }
        // Both branches end with the same close steps, and onAdClosed is skipped when no close
        // listener is set.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            new ViewTrackingTask(appnext, ad).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else
        {
            new ViewTrackingTask(appnext, ad).execute(new Void[0]);
            appnext.shownDialog = null;
            dialog.dismiss();
            if(appnext.closeListener != null)
                appnext.closeListener.onAdClosed();
            return;
        }
        appnext.shownDialog = null;
        dialog.dismiss();
        if(appnext.closeListener != null)
            appnext.closeListener.onAdClosed();
        return;
    }

    private final AdInfo ad;
    final Appnext appnext;
    private final Dialog dialog;
    private final String type;
}
