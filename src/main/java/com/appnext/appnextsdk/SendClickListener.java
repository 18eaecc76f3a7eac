package com.appnext.appnextsdk;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.view.View;

final class SendClickListener
    implements android.view.View.OnClickListener
{
    final Appnext appnext;

    SendClickListener(Appnext appnext1)
    {
        appnext = appnext1;
    }

    public final void onClick(View view)
    {
        appnext.sendButton.setText(Html.fromHtml("Sending..."));
        appnext.sendButton.setEnabled(false);
        appnext.sendButton.setTextColor(Color.GRAY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            EmailTask emailtask = new EmailTask(appnext, (byte)0);
            java.util.concurrent.Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
            AdInfo aadvertiser[] = new AdInfo[1];
            aadvertiser[0] = appnext.currentAd;
            emailtask.executeOnExecutor(executor, aadvertiser);
            return;
        } else
        {
            EmailTask emailtask1 = new EmailTask(appnext, (byte)0);
            AdInfo aadvertiser1[] = new AdInfo[1];
            aadvertiser1[0] = appnext.currentAd;
            emailtask1.execute(aadvertiser1);
            return;
        }
    }
}
