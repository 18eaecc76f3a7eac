/*
 * Sends the open report for the latest click. It runs an EventTask with the click guid, banner id,
 * clicked package, the web view's current URL and the event name SetDOpenV1, on the thread pool on
 * API 11+. ClickTrackingTask posts it 15 s after a click.
 */
package com.appnext.appnextsdk;

import android.os.AsyncTask;

final class OpenReportRunnable
    implements Runnable
{

    OpenReportRunnable(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void run()
    {
        // The values are read when run fires, not when it was posted, so a later click's guid and
        // banner are the ones sent.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            new EventTask(appnext, (byte)0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
                appnext.clickGuid, appnext.clickBannerId, appnext.getClickedPackage(), appnext.webView.getUrl(), "SetDOpenV1"
            }
            );
            return;
        } else
        {
            new EventTask(appnext, (byte)0).execute(new String[] {
                appnext.clickGuid, appnext.clickBannerId, appnext.getClickedPackage(), appnext.webView.getUrl(), "SetDOpenV1"
            }
            );
            return;
        }
    }

    final Appnext appnext;
}
