/*
 * Signs the device's e-mail up for the newsletter of the given ad through the SetNewsletterV1
 * service off the main thread, ignoring the answer.
 */
package com.appnext.appnextsdk;

import android.os.AsyncTask;

final class NewsletterTask extends AsyncTask<Void, Void, Void> {

	private AdInfo ad;
	final Appnext appnext;

	NewsletterTask(Appnext appnext1, AdInfo ad1)
	{
		super();
		appnext = appnext1;
		ad = ad1;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		EventTask.post(appnext, "SetNewsletterV1", "email", appnext.getEmail(), "zId", ad.zoneId, "bId", ad.bannerId);
		return null;
	}
}
