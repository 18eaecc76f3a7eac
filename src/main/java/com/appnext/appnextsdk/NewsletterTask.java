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
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost request = new HttpPost("http://admin.adnetwork.example/AdminService.asmx/SetNewsletterV1");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", appnext.getEmail()));
		nameValuePairs.add(new BasicNameValuePair("zId", ad.zoneId));
		nameValuePairs.add(new BasicNameValuePair("bId", ad.bannerId));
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
