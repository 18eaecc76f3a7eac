/*
 * Posts the device's e-mail and the ad's zone, banner and pub-app ids to the SetEmailV1 service
 * off the main thread, then updates the send button and opens the confirm dialog typed by the
 * server's answer.
 */
package com.appnext.appnextsdk;

import android.graphics.Color;
import android.os.AsyncTask;

final class EmailTask extends AsyncTask<AdInfo, Void, String> {

	private AdInfo ad;
	final Appnext appnext;

	private EmailTask(Appnext appnext1)
	{
		super();
		appnext = appnext1;
	}

	EmailTask(Appnext appnext1, byte unused)
	{
		this(appnext1);
	}

	// Returns the server's answer (the confirm dialog's type), "" on failure
	@Override
	protected String doInBackground(AdInfo... ads)
	{
		ad = ads[0];
		return EventTask.post(appnext, "SetEmailV1", "email", appnext.getEmail(), "zId", ad.zoneId, "bId", ad.bannerId,
				"bPa", ad.bannerPubApp, "zPa", ad.zonePubApp);
	}

	@Override
	protected void onPostExecute(String type)
	{
		super.onPostExecute(type);
		// An empty answer means failure: the button reads "Not sent" and no dialog opens, though
		// it is enabled again either way.
		appnext.sendButton.setText(type.equals("") ? "Not sent" : "Sent");
		appnext.sendButton.setEnabled(true);
		appnext.sendButton.setTextColor(Color.WHITE);
		if (!type.equals(""))
			appnext.openConfirmDialog(type, ad);
	}
}
