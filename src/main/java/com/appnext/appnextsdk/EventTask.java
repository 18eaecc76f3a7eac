package com.appnext.appnextsdk;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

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
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost request = new HttpPost("http://admin.adnetwork.example/AdminService.asmx/" + params[4]);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("guid", params[0]));
		nameValuePairs.add(new BasicNameValuePair("bId", params[1]));
		nameValuePairs.add(new BasicNameValuePair("pck", params[2]));
		nameValuePairs.add(new BasicNameValuePair("url", params[3]));
		nameValuePairs.add(new BasicNameValuePair("dId", appnext.getDeviceId()));

		try
		{
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			client.execute(request, CookieStorage.createHttpContext(appnext.context));
			CookieStorage.saveCookies(appnext.context);
		}
		catch (Exception e)
		{ }
		return null;
	}
}
