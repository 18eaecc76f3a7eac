/*
 * Reports one ad impression in the background. doInBackground marks the ad as sent and posts zone,
 * banner, campaign, device id and SDK version as query parameters to lg.php on the ad server,
 * using the stored cookies and saving them after. A failed request is ignored. Any other exception
 * is turned into stack trace text and sent through ReportTask as an Impression crash report.
 */
package com.appnext.appnextsdk;

import android.os.AsyncTask;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

final class ImpressionTask extends AsyncTask<AdInfo, Void, Void> {
	
	final Appnext appnext;
	
	/**
	 * Reached only through the byte overload below, whose byte value is ignored.
	 */
	private ImpressionTask(Appnext appnext1) 
	{
		super();
		appnext = appnext1;
	}

	ImpressionTask(Appnext appnext1, byte unused) 
	{
		this(appnext1);
	}

	@Override
	protected Void doInBackground(AdInfo... ad) 
	{
        try {
	        // Only ad[0] is used. The flag is set before the request, so it stays true even when
	        // the request fails.
	        ad[0].impressionSent = true;
	        HttpParams httpParameters = new BasicHttpParams();
	        httpParameters
	                .setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
	                        HttpVersion.HTTP_1_1);
	        HttpClient client = new DefaultHttpClient(httpParameters);

	        // Values are appended as they are; for example, zoneId 5 and bannerId 7 give
	        // lg.php?zoneid=5&bannerid=7&campaignid=... after adServerUrl.
	        HttpPost request = new HttpPost(appnext.adServerUrl + "lg.php?zoneid=" + ad[0].zoneId
	                + "&bannerid=" + ad[0].bannerId + "&campaignid=" + ad[0].campaign + "&dId="
	                + appnext.getDeviceId() + "&ver=" + Appnext.getVersion());
	        
	        try
	        {
	        	// When execute fails, the cookie save is skipped, but the connection manager is
	        	// still shut down below.
	        	client.execute(request, CookieStorage.createHttpContext(appnext.context));
	            CookieStorage.saveCookies(appnext.context);
	        }
	        catch(Exception e)
	        { }
	        client.getConnectionManager().shutdown();
            return null;
        } catch (Exception e) {
            // Exceptions outside the request call, such as a null ad or a null field on appnext,
            // end here and become the report text.
            StringWriter errors = new StringWriter();
            PrintWriter printWriter = new PrintWriter(errors);
            e.printStackTrace(printWriter);
            String exception =errors.toString();
            printWriter.close();
            
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
   		     new ReportTask(appnext, "crash: Impression", "", exception, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
   		     else 
   		     new ReportTask(appnext, "crash: Impression", "", exception, "").execute(new Void[0]);
            
            return null;
        }
	}
}
