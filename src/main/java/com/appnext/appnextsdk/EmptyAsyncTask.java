/*
 * An AsyncTask whose background work returns null without doing anything; it only holds the
 * TaskStarterRunnable that created it.
 */
package com.appnext.appnextsdk;

import android.os.AsyncTask;

final class EmptyAsyncTask extends AsyncTask
{
	final TaskStarterRunnable starter;

	EmptyAsyncTask(TaskStarterRunnable s)
	{
		starter = s;
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		return null;
	}
	
}
