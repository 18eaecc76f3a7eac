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
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost request = new HttpPost("http://admin.adnetwork.example/AdminService.asmx/SetEmailV1");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", appnext.getEmail()));
		nameValuePairs.add(new BasicNameValuePair("zId", ad.zoneId));
		nameValuePairs.add(new BasicNameValuePair("bId", ad.bannerId));
		nameValuePairs.add(new BasicNameValuePair("bPa", ad.bannerPubApp));
		nameValuePairs.add(new BasicNameValuePair("zPa", ad.zonePubApp));
		nameValuePairs.add(new BasicNameValuePair("dId", appnext.getDeviceId()));

		try
		{
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(request, CookieStorage.createHttpContext(appnext.context));
			CookieStorage.saveCookies(appnext.context);
			if (response.getStatusLine().getStatusCode() != 200)
				return "";
			return EntityUtils.toString(response.getEntity()).trim();
		}
		catch (Exception e)
		{
			return "";
		}
	}

	@Override
	protected void onPostExecute(String type)
	{
		super.onPostExecute(type);
		appnext.sendButton.setText(type.equals("") ? "Not sent" : "Sent");
		appnext.sendButton.setEnabled(true);
		appnext.sendButton.setTextColor(0xFFFFFFFF);
		if (!type.equals(""))
			appnext.openConfirmDialog(type, ad);
	}
}
