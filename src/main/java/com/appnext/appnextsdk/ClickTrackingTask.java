/*
 * Reports a click on one ad in the background, then acts on the JSON reply on the main thread.
 * sendClick records the clicked package, marks the ad as in progress and posts the ad identifiers
 * and device data as a form. It returns the body, or "" on failure. onPostExecute clears the flag
 * and timeout, starts a ViewTrackingTask and stores the click guid. It schedules the open report,
 * then starts DownloadService for a direct APK or opens the store, web view or an external viewer.
 * Any failure hides the click progress.
 */
package com.appnext.appnextsdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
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
import org.json.JSONException;
import org.json.JSONObject;

final class ClickTrackingTask extends AsyncTask<Void, Void, String> {
	
	/**
	 * The ad being clicked; its clickInProgress flag is set in sendClick and cleared in
	 * onPostExecute.
	 */
	private AdInfo ad;
	final Appnext appnext;
	
	public ClickTrackingTask(Appnext appnext1, AdInfo ad1) 
	{
		super();
		appnext = appnext1;
		ad = ad1;
	}

	@Override
	protected String doInBackground(Void... arg0) 
	{
        return sendClick();
	}

	private String sendClick() 
	{
		HttpResponse response = null;
 		// Both are set on the shared objects before any network work starts.
 		appnext.clickedPackage = ad.androidPackage;
 		ad.clickInProgress = true;
 		
        HttpParams httpParameters = new BasicHttpParams();
        httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

         HttpClient client = new DefaultHttpClient(httpParameters);
         HttpPost request = new HttpPost("http://admin.adnetwork.example/AdminService.asmx/SetClickV1");
         // The capacity of 2 is only a starting size; seven pairs are added below.
         List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
         
         nameValuePairs.add(new BasicNameValuePair("bId", ad.bannerId));
         nameValuePairs.add(new BasicNameValuePair("zId", ad.zoneId));
         nameValuePairs.add(new BasicNameValuePair("bPa", ad.bannerPubApp));
         nameValuePairs.add(new BasicNameValuePair("zPa", ad.zonePubApp));
         // On API 19, for example, this reads "android 19 " followed by the manufacturer and
         // model.
         nameValuePairs.add(new BasicNameValuePair("dType", "android " + Build.VERSION.SDK_INT
 	            + " " + Build.MANUFACTURER + " " + Build.MODEL));
         nameValuePairs.add(new BasicNameValuePair("vId", "15.04.02.android"));
         nameValuePairs.add(new BasicNameValuePair("dId", appnext.getDeviceId()));
         
         try 
         {
             request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
         } 
         catch (UnsupportedEncodingException e)
         { }
         try 
         {
             // Any failure leaves response null; the read below then throws, and the outer catch
             // returns "", which onPostExecute treats as a failed click.
             response = client.execute(request);
         } 
         catch (Exception e)
         { }
        
         try
         {
            String strResponse = EntityUtils.toString(response.getEntity());
            
            JSONObject response_json_obj;
           
            try 
            {
            	response_json_obj = new JSONObject(strResponse);
            	// Only checks that appnext.url exists; the value is thrown away, and onPostExecute
            	// parses the body again.
            	response_json_obj.getJSONObject("appnext").getString("url");
            } 
            catch (JSONException e) 
            {
            	// The response has no url: send the click once more
            	e.printStackTrace();
            	// The retry builds a fresh client and request from the same form pairs. Its body
            	// is returned whether or not it holds a url, and there is no third attempt.
            	client = new DefaultHttpClient(httpParameters);
                request = new HttpPost("http://admin.adnetwork.example/AdminService.asmx/SetClickV1");
                
                try 
                {
                    request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                } 
                catch (UnsupportedEncodingException e1)
                { }
                try 
                {
                    response = client.execute(request);
                } 
                catch (Exception e1)
                { }
                
                strResponse = EntityUtils.toString(response.getEntity());
            }
            
            return strResponse;
         }
         catch (Exception e)
         { 
            // The empty string is the failure signal that onPostExecute tests for.
            return "";
         }
	}
	
	/** The APK's path in the download folder, or null where the package name leads out of it. */
	private String apkLocation()
	{
		// Example: package a.b gives <filesDir>/adnetwork/a.b.apk. A package name containing "../"
		// canonicalises outside the base, so the method returns null.
		String location = appnext.context.getFilesDir().getAbsolutePath() + "/adnetwork/" + ad.androidPackage + ".apk";
		try
		{
			// The trailing separator stops a sibling folder whose name merely starts with
			// "adnetwork" from passing the prefix test.
			String base = new File(appnext.context.getFilesDir(), "adnetwork").getCanonicalPath() + File.separator;
			if (new File(location).getCanonicalPath().startsWith(base))
				return location;
		}
		catch (IOException e)
		{ }
		// An IOException from canonicalisation also yields null, and both callers treat null as
		// "do not download".
		return null;
	}

	@Override
	protected void onPostExecute(String response) 
	{
		super.onPostExecute(response);			
		
		try
		{
			// Cleared before any branch, so it is false on every exit, including the catch-all
			// below. The pending click timeout is dropped because a reply has arrived.
			ad.clickInProgress = false;
			appnext.handler.removeCallbacks(appnext.clickTimeoutRunnable);

			if (response.equals(""))
				appnext.hideClickProgress();
			else
			{
				// View tracking starts for any non-empty reply, before the guid is parsed.
				new ViewTrackingTask(appnext, ad).execute();
	            
				try 
				{
	            	JSONObject response_json_obj = new JSONObject(response);
	            	appnext.clickGuid = response_json_obj.getJSONObject("appnext").getString("guid");
	            	appnext.clickBannerId = ad.bannerId;
	            	appnext.handler.removeCallbacks(appnext.openReportRunnable);
	            	// Any open report already pending is removed, so only one fires, 15000 ms (15
	            	// s) after this click.
	            	appnext.handler.postDelayed(appnext.openReportRunnable, 15000);
				} 
	            catch (JSONException e) 
				{ return; }
	
	            Intent i;
	            
	            // Whether installs from unknown sources are allowed
	            int apkEnabled = 0;
	            // Reads the unknown-sources setting from Settings.Global on API 17+ and from
	            // Settings.Secure before that; a missing setting counts as 0, meaning not allowed.
	            try
	            {
	            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
	            		apkEnabled = Settings.Global.getInt( appnext.context.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS);
	            	else
	            		apkEnabled = Settings.Secure.getInt( appnext.context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS);
	            }
	            catch (Settings.SettingNotFoundException e)
	            {
	            	apkEnabled = 0;
	            }
	            
	            // The direct APK path needs all three conditions: a non-empty apkUrl, unknown
	            // sources set to 1 and canInstallApk. Anything else takes the store or affiliate
	            // path.
	            if (!ad.apkUrl.equals("") && apkEnabled == 1 && appnext.canInstallApk())
	    		{
	            	try
	            	{ ad.clickUrl = new JSONObject(response).getJSONObject("appnext").getString("url"); } 
	    			catch (JSONException e) 
	    			{ appnext.hideClickProgress(); return; }
	            	String location = apkLocation();
	            	// A null location ends the click with nothing downloaded.
	            	if (location == null)
	            	{ appnext.hideClickProgress(); return; }

    				appnext.downloadProgressView.setVisibility(View.VISIBLE);
    				
	    			i = new Intent(appnext.context, DownloadService.class);
	    			i.putExtra("url", ad.apkUrl);
	    			i.putExtra("location", location);
	    			i.putExtra("package", ad.androidPackage); 
	    	        i.putExtra("guid", appnext.clickGuid);
	    	        i.putExtra("isApk", "1");
	    	        i.putExtra("banner", ad.bannerId);
	    	        
	    	        // One DownloadReceiver is created lazily and then shared by every download
	    	        // intent.
	    	        if (appnext.downloadReceiver == null)
	        	    	 appnext.downloadReceiver = appnext.new DownloadReceiver(new Handler());
	        	     i.putExtra("receiver", appnext.downloadReceiver);
	    	        
	    	        // The service is both bound with BIND_AUTO_CREATE and started, so it keeps
	    	        // running after an unbind until it stops itself.
	    	        appnext.context.bindService(i,appnext.downloadConnection,Context.BIND_AUTO_CREATE);
	    	        appnext.context.startService(i);
	    		}
	            else 
	            {
	            	// Without a direct APK, DownloadService still runs with isApk "0" and no url
	            	// or location.
	            	i = new Intent(appnext.context, DownloadService.class);
	            	i.putExtra("package", ad.androidPackage); 
	    	        i.putExtra("guid", appnext.clickGuid);
	    	        i.putExtra("isApk", "0");
	    	        i.putExtra("banner", ad.bannerId);

	    	        if (appnext.downloadReceiver == null)
	        	    	appnext.downloadReceiver = appnext.new DownloadReceiver(new Handler());
	        	    i.putExtra("receiver", appnext.downloadReceiver);
	    	        i.putExtra("added_info", 8348);

	    	        appnext.context.bindService(i,appnext.downloadConnection,Context.BIND_AUTO_CREATE);
	    	        appnext.context.startService(i);
	    	        
	    	        if (ad.affiliateLink.equals(""))
	    	        {
	    	            // Opens the store page for the package, carrying the click guid as
	    	            // utm_content in the referrer.
	    	            i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
	    	                    ad.androidPackage + "&referrer=utm_source%3Dadnetwork%26utm_campaign%3Dadnetwork%26utm_content%3D" + appnext.clickGuid));
	    	            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	            appnext.context.startActivity(i);
	    	        } 
	    	        else 
	    	        {
	    	        	String url = "";
	    				try 
	    				{
	    					url = new JSONObject(response).getJSONObject("appnext").getString("url"); 
	    				} 
	    				catch (JSONException e) 
	    				{ appnext.hideClickProgress(); return; }
	    				
	    				// An affiliate ad whose reply url is empty stops here.
	    				if (url.equals(""))
	    				{
	    					appnext.hideClickProgress();
	    					return;
	    				}
	    				
	    	        	// In web view mode, store web URLs are rewritten to the market scheme and
	    	        	// passed to openMarket. URLs ending in .apk are downloaded when allowed,
	    	        	// otherwise opened externally. Any other URL loads in the in-app web view.
	    	        	if (ad.useWebView)
	    				{				
	    					if (url.startsWith("https://play.google.com/store/apps/"))
	    					{
	    						url = url.replace("https://play.google.com/store/apps/", "market://");
	    					}
	    					
	    					if(url.startsWith("market://"))
	    						appnext.openMarket(url);
	    					else if(url.endsWith(".apk"))
	    					{
	    						// Uses the same gate as the direct APK path, plus a location that
	    						// resolves inside the download folder.
	    						String location = apkEnabled == 1 && appnext.canInstallApk() ? apkLocation() : null;
	    						if(location != null)
	    						{
	    							appnext.prepareApkDownload();
	    							appnext.downloadProgressView.setVisibility(View.VISIBLE);
	    							
	    							Intent i2 = new Intent(appnext.context, DownloadService.class);
	    					        i2.putExtra("url", url);
	    					        i2.putExtra("location", location);
	    					        i2.putExtra("package", ad.androidPackage);
	    					        i2.putExtra("isApk", "1");
	    					        i2.putExtra("banner", ad.bannerId);
	    					        if (appnext.downloadReceiver == null)
	    					        	 appnext.downloadReceiver = appnext.new DownloadReceiver(new Handler());
	    					        i2.putExtra("receiver", appnext.downloadReceiver);
	    					        i2.putExtra("added_info", 8349);
	    					        
	    					        appnext.context.bindService(i2,appnext.downloadConnection,Context.BIND_AUTO_CREATE);
	    					        appnext.context.startService(i2);
	    						} 
	    						else
	    						{
	    							appnext.hideClickProgress();
	    							i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    					        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    					        appnext.context.startActivity(i);
	    						}
	    						// Returns early and skips the hideClickProgress call after the
	    						// branches; of the two .apk cases, only the external-viewer one
	    						// hid it above.
	    						appnext.webViewContainer.setVisibility(View.GONE);
	    						return;
	    					}
	    					else
	    					{
	    						// The web view is shown and loads the URL, and the click progress
	    						// is hidden after the branches.
	    						appnext.webViewContainer.setVisibility(View.VISIBLE);
	    						appnext.webView.loadUrl(url);
	    					}
	    				} 
	    				else
	    				{
	    					i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    					appnext.context.startActivity(i);
	    				}
	    			}
	            // Reached after the direct APK path and after every non-APK case except the early
	            // returns.
	            appnext.hideClickProgress();
	            }
			}
		}
		catch(Exception e)
		{ appnext.hideClickProgress(); }
	}
}
