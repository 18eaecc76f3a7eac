/*
 * Downloads an advertised APK to a given file and hands it to the package installer, reporting
 * each outcome through the caller's ResultReceiver. Every start command becomes a DownloadRequest
 * kept in requests, and the first one creates the handler and schedules DownloadCheckTask. Only
 * requests whose isApk is "1" download: that work runs on a new thread, and its result is posted
 * back to the handler so the receiver is sent it on the service's main thread. isPackageInstalled
 * lets checks see whether a package is now installed.
 */
package com.appnext.appnextsdk;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadService extends Service {

	/**
	 * Grows by one entry per start command; this class never removes entries.
	 */
	final List<DownloadRequest> requests = new ArrayList<DownloadRequest>();
	Handler handler;
	Runnable checkTask = new DownloadCheckTask(this);

	boolean isPackageInstalled(String packageName)
	{
		try
		{
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return new DownloadBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		final DownloadRequest request = new DownloadRequest(this, (byte)0);
		request.packageName = intent.getStringExtra("package");
		request.guid = intent.getStringExtra("guid");
		request.zone = intent.getStringExtra("zone");
		request.isApk = intent.getStringExtra("isApk");
		request.banner = intent.getStringExtra("banner");
		request.resultReceiver = intent.getParcelableExtra("receiver");
		// Defaults to 0 when the intent has no added_info; it is returned unchanged in the result
		// bundle.
		final int addedInfo = intent.getIntExtra("added_info", 0);
		requests.add(request);

		// DownloadCheckTask re-posts itself while the service lives
		if (handler == null)
		{
			// onStartCommand runs on the main thread, so this handler, the check task and posted
			// results all use that thread.
			handler = new Handler();
			handler.postDelayed(checkTask, 10000);
		}

		// Comparing from the literal means a missing isApk extra counts as not an APK instead of
		// throwing.
		if ("1".equals(request.isApk))
		{
			final String url = intent.getStringExtra("url");
			final File file = new File(intent.getStringExtra("location"));
			new Thread()
			{
				@Override
				public void run()
				{
					// 8347 remains only if every step through starting the installer succeeds; any
					// exception, including the one for a non-200 status, turns it into 8345.
					int resultCode = 8347;
					try
					{
						// The target folder is created first because FileOutputStream cannot
						// create missing parent folders.
						file.getParentFile().mkdirs();
						HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
						if (response.getStatusLine().getStatusCode() != 200)
							throw new IOException("download failed: " + response.getStatusLine());
						OutputStream out = new FileOutputStream(file);
						try
						{
							response.getEntity().writeTo(out);
						}
						finally
						{
							// The stream closes even when writing fails, and the exception still
							// reaches the outer catch.
							out.close();
						}

						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Starting an activity from a service context needs
						// FLAG_ACTIVITY_NEW_TASK.
						startActivity(install);
					}
					catch (Exception e)
					{
						resultCode = 8345;
					}
					// the receiver hears how the download ended on the main thread
					final Bundle bundle = new Bundle();
					bundle.putString("package", request.packageName);
					bundle.putString("banner", request.banner);
					bundle.putString("guid", request.guid);
					bundle.putInt("added_info", addedInfo);
					final int code = resultCode;
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							request.resultReceiver.send(code, bundle);
						}
					});
				}
			}.start();
		}
		// If the process is killed, the system does not restart the service to redeliver this
		// intent.
		return START_NOT_STICKY;
	}
}
