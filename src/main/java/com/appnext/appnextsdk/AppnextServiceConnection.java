/*
 * Keeps Appnext.downloadService pointing at the bound download service: set from the binder on
 * connect and cleared to null on disconnect, so users of that field must allow for null.
 */
package com.appnext.appnextsdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AppnextServiceConnection implements ServiceConnection
{
    final Appnext appnext;

    AppnextServiceConnection(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        appnext.downloadService = ((DownloadBinder)ibinder).getService();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        appnext.downloadService = null;
    }
}
