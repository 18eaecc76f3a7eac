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
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost request = new HttpPost("http://admin.adnetwork.example/AdminService.asmx/SetReportV1");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("title", title));
		nameValuePairs.add(new BasicNameValuePair("message", message));
		nameValuePairs.add(new BasicNameValuePair("trace", stackTrace));
		nameValuePairs.add(new BasicNameValuePair("info", info));
		nameValuePairs.add(new BasicNameValuePair("dId", appnext.getDeviceId()));
		nameValuePairs.add(new BasicNameValuePair("vId", Appnext.getVersion()));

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
