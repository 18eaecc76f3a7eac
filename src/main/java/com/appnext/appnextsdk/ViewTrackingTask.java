/*
 * Sends a click tracking request for one ad in the background. It posts to ck.php on the ad server
 * with zone, banner, device id and callback in the query, then shuts the client down. The response
 * and any failure are ignored. ClickTrackingTask and ConfirmClickListener start it.
 */
package com.appnext.appnextsdk;

import android.os.AsyncTask;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

final class ViewTrackingTask extends AsyncTask<Void, Void, Void> {
	
	private AdInfo ad;
	final Appnext appnext;
	
	public ViewTrackingTask(Appnext appnext1, AdInfo ad1) 
	{
		super();
		appnext = appnext1;
		ad = ad1;
	}

	@Override
	protected Void doInBackground(Void... params) 
	{
		return sendViewTracking();
	}

	private Void sendViewTracking() 
	{
        HttpParams httpParameters = new BasicHttpParams();
        httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        
        HttpClient client = new DefaultHttpClient(httpParameters);
        // Example: zoneId 5, bannerId 7 and callback abc give
        // ck.php?zoneid=5&bannerid=7&dId=<device id>&cb=abc after adServerUrl.
        HttpPost request = new HttpPost(appnext.adServerUrl + "ck.php?zoneid=" + ad.zoneId + "&bannerid=" +
                ad.bannerId + "&dId=" + appnext.getDeviceId() + "&cb=" + ad.callback);        
        
        try 
        {
        	client.execute(request);
		} 
        catch (Exception e)
        { }
        // Runs after success or failure, closing the connections of this one-off client.
        client.getConnectionManager().shutdown();
        
		return null;
	}

}
