/*
 * Background task that posts one SetReportV1 event through EventTask.post, carrying a title,
 * message, stack trace, extra info and the SDK version, then ends.
 */
package com.appnext.appnextsdk;

import android.os.AsyncTask;

final class ReportTask extends AsyncTask<Void, Void, Void> {

	final Appnext appnext;
	private String title;
	private String message;
	private String stackTrace;
	private String info;

	ReportTask(Appnext appnext1, String title1, String message1, String stackTrace1, String info1)
	{
		super();
		appnext = appnext1;
		title = title1;
		message = message1;
		stackTrace = stackTrace1;
		info = info1;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		// The arguments alternate between a parameter name and its value.
		EventTask.post(appnext, "SetReportV1", "title", title, "message", message, "trace", stackTrace, "info", info,
				"vId", Appnext.getVersion());
		return null;
	}
}
