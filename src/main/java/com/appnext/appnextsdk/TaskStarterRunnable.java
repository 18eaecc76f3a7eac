/*
 * A Runnable that starts an EmptyAsyncTask, passing itself in as the task's starter.
 */
package com.appnext.appnextsdk;

final class TaskStarterRunnable
    implements Runnable
{

    TaskStarterRunnable(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void run()
    {
        new EmptyAsyncTask(this).execute(new Void[0]);
    }

    final Appnext appnext;
}
