/*
 * Runnable that asks the Appnext instance to refresh its ad when it runs.
 */
package com.appnext.appnextsdk;

final class DelayedRefreshRunnable
    implements Runnable
{
    final Appnext appnext;

    DelayedRefreshRunnable(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void run()
    {
        appnext.refresh();
    }
}
