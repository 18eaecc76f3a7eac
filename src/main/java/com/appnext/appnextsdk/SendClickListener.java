/*
 * Sends the current ad by email on click. The button is first disabled, greyed and labelled
 * Sending... so it cannot be pressed twice, and then an EmailTask runs with appnext.currentAd.
 */
package com.appnext.appnextsdk;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.view.View;

final class SendClickListener
    implements android.view.View.OnClickListener
{
    final Appnext appnext;

    SendClickListener(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void onClick(View view)
    {
        appnext.sendButton.setText(Html.fromHtml("Sending..."));
        appnext.sendButton.setEnabled(false);
        appnext.sendButton.setTextColor(Color.GRAY);
        // From API 11 the thread pool executor runs the task in parallel with other AsyncTasks
        // instead of queuing it behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            new EmailTask(appnext, (byte)0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appnext.currentAd);
            return;
        } else
        {
            new EmailTask(appnext, (byte)0).execute(appnext.currentAd);
            return;
        }
    }
}
