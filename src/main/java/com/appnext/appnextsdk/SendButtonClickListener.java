/*
 * Handles the send button. It shows a disabled grey "Sending..." state, then starts an EmailTask
 * for the current ad, on the thread pool on API 11+.
 */
package com.appnext.appnextsdk;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;

final class SendButtonClickListener
    implements android.view.View.OnClickListener
{

    SendButtonClickListener(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void onClick(View view)
    {
        appnext.sendButton.setText(Html.fromHtml("Sending..."));
        // Disabling the button before the task starts stops a repeat tap from starting a second
        // EmailTask.
        appnext.sendButton.setEnabled(false);
        appnext.sendButton.setTextColor(Color.GRAY);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            new EmailTask(appnext, (byte)0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new AdInfo[] {
                appnext.currentAd
            }
            );
            return;
        } else
        {
            new EmailTask(appnext, (byte)0).execute(new AdInfo[] {
                appnext.currentAd
            }
            );
            return;
        }
    }

    final Appnext appnext;
}
