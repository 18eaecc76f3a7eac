/*
 * Reports an event, such as an install, to the ad network by form POST, and through its static
 * post helper also serves EmailTask and NewsletterTask. post builds the URL from the service name,
 * sends the given pairs plus the device id, and shares cookies across calls through CookieStorage.
 * Callers get the trimmed answer, or "" for any failure.
 */
package com.appnext.appnextsdk;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

final class EventTask extends AsyncTask<String, Void, Void> {

	final Appnext appnext;

	private EventTask(Appnext appnext1)
	{
		super();
		appnext = appnext1;
	}

	EventTask(Appnext appnext1, byte unused)
	{
		this(appnext1);
	}

	// params: guid, bannerId, package, url, event name
	@Override
	protected Void doInBackground(String... params)
	{
		// Needs at least five params in this order; a shorter array throws before any request is
		// made.
		post(appnext, params[4], "guid", params[0], "bId", params[1], "pck", params[2], "url", params[3]);
		return null;
	}

	// Posts the form (names and values in turn, and the device id) to the ad network's service;
	// returns its answer, "" on failure
	static String post(Appnext appnext, String service, String... form)
	{
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost request = new HttpPost("http://admin.adnetwork.example/AdminService.asmx/" + service);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Reads form as name, value pairs: post(a, "X", "zId", z, "bId", b) sends zId=z, bId=b and
		// dId; an odd count throws here, before the try.
		for (int i = 0; i < form.length; i += 2)
			nameValuePairs.add(new BasicNameValuePair(form[i], form[i + 1]));
		nameValuePairs.add(new BasicNameValuePair("dId", appnext.getDeviceId()));

		try
		{
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(request, CookieStorage.createHttpContext(appnext.context));
			// Saved after every response, whatever its status, so the next post sends cookies the
			// server just set.
			CookieStorage.saveCookies(appnext.context);
			if (response.getStatusLine().getStatusCode() != 200)
				return "";
			// Trimming means an answer of only whitespace becomes "", which EmailTask treats as
			// failure.
			return EntityUtils.toString(response.getEntity()).trim();
		}
		catch (Exception e)
		{
			return "";
		}
	}
}
