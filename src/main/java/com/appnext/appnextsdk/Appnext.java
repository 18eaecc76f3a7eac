/*
 * Builds and runs the ad popup and serves as the host's entry point. The constructor replaces the
 * static loader, image loader, app context and platform, so the newest instance owns them, then
 * builds the view tree in code. show displays currentAd, or without one sets showOnLoad and
 * requests ads; shown ads are kept in ads with adIndex at the one on screen, and flings swap
 * between them through 300 ms animations whose listeners chain the steps. Taps start
 * ClickTrackingTask under a ten second timeout, the e-mail button leads to EmailTask and a confirm
 * dialog, and DownloadReceiver hears download results.
 */
package com.appnext.appnextsdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

/** The popup ad, and the SDK's entry for the host app. */
public final class Appnext {

    /**
     * Static and shared by every instance; each constructor call replaces it and points its
     * listener at the new popup.
     */
    static AdLoader adLoader;
    static ImageLoader imageLoader;
    /** What openRate and openShare start from. */
    private static Context appContext;
    /** Where the SDK runs: "android", or the engine that started it. */
    private static String platform = "android";

    /**
     * The host's context builds views and dialogs, while the static appContext is used to start
     * activities.
     */
    final Context context;
    String adServerUrl = "http://admin.adnetwork.example/";
    String guid;
    AdInfo currentAd;
    /**
     * Ads already shown, in order of first showing; adIndex is -1 until the first show adds one.
     */
    final ArrayList ads = new ArrayList();
    int adIndex = -1;
    /**
     * Set by show and onNoMoreAds when the popup should appear once the requested ad arrives;
     * resetShowOnLoad clears it.
     */
    boolean showOnLoad;
    /**
     * True while a swipe swaps ads; onFling ignores flings until FadeInListener or
     * IndicatorFadeOutListener clears it.
     */
    boolean switchingAd;
    boolean animationDone;
    /**
     * Set when closeAd is called during the indicator hide fade; IndicatorHideListener then closes
     * the popup when the fade ends.
     */
    boolean closePending;
    View touchedView;
    Dialog shownDialog;
    String clickGuid;
    String clickBannerId;
    String clickedPackage = "";
    DownloadReceiver downloadReceiver;
    DownloadService downloadService;
    public CallbackMarker callbackMarker;
    public Listener listener;
    ErrorListener adErrorListener;
    CloseListener closeListener;
    private PopupListener popupListener;
    private ShowListener showListener;
    private DismissCallback dismissCallback;
    private ResultCallback resultCallback;

    /**
     * Bound to the looper of the thread that constructs this object; the click timeout and delayed
     * refresh are posted through it.
     */
    final Handler handler = new Handler();
    final ServiceConnection downloadConnection = new AppnextServiceConnection(this);
    final Runnable clickTimeoutRunnable = new ResetStateRunnable(this);
    final Runnable openReportRunnable = new OpenReportRunnable(this);
    final GestureDetector gestureDetector;

    final Animation adEnterAnimation = animation(new AlphaAnimation(0f, 1f), new ImpressionAnimationListener(this));
    /**
     * TranslateAnimation works in pixels, so a left fling slides the ad views 300 pixels left and
     * a right fling, on the next line, 300 pixels right.
     */
    final Animation nextAdAnimation = animation(new TranslateAnimation(0f, -300f, 0f, 0f), new NextAdAnimationListener(this));
    final Animation previousAdAnimation = animation(new TranslateAnimation(0f, 300f, 0f, 0f), new PreviousAdAnimationListener(this));
    final Animation fadeInAnimation = animation(new AlphaAnimation(0f, 1f), new FadeInListener(this));
    final Animation fadeOutAnimation = animation(new AlphaAnimation(1f, 0f), new IndicatorFadeOutListener(this));
    final Animation indicatorShowAnimation = animation(new AlphaAnimation(0f, 1f), null);
    final Animation indicatorHideAnimation = animation(new AlphaAnimation(1f, 0f), new IndicatorHideListener(this));

    private final Dialog popup;
    /**
     * Screen density; px multiplies dp sizes by it.
     */
    private final float dp;
    TextView captionView;
    ImageView adIconView;
    TextView adTitleView;
    TextView adDescriptionView;
    Button installButton;
    ProgressBar loadingIndicator;
    ProgressBar clickProgressView;
    TextView downloadProgressView;
    Button sendButton;
    LinearLayout webViewContainer;
    WebView webView;

    public Appnext(Context context) {
        this(context, "android");
    }

    /**
     * Also sets the static platform, so getVersion reports the engine name given to the most
     * recently created instance.
     */
    public Appnext(Context context, String platform) {
        this.context = context;
        Appnext.platform = platform;
        appContext = context.getApplicationContext();
        imageLoader = new ImageLoader();
        adLoader = new AdLoader(appContext);
        adLoader.listener = new AppnextAdListener(this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling during a running swap or before any ad is loaded is left unconsumed.
                if (switchingAd || currentAd == null)
                    return false;
                // A fling to the left shows the next ad, one to the right the previous one.
                Animation exit = velocityX < 0 ? nextAdAnimation : previousAdAnimation;
                adIconView.startAnimation(exit);
                adTitleView.startAnimation(exit);
                adDescriptionView.startAnimation(exit);
                return true;
            }
        });
        // Must be read before the first px call below, or dp would still be 0 and every size would
        // be zero.
        dp = context.getResources().getDisplayMetrics().density;

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding(px(12), px(12), px(12), px(12));
        // Giving the panel a click listener makes it consume its own taps, so they never reach
        // root's dismiss listener.
        panel.setOnClickListener(new NoOpClickListener(this));

        LinearLayout top = new LinearLayout(context);
        captionView = text(14, 0xFF616161);
        captionView.setOnTouchListener(new NoOpTouchListener(this));
        top.addView(captionView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView closeButton = text(14, Color.WHITE);
        closeButton.setText("Close");
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setPadding(px(8), 0, px(8), 0);
        // The close button's image is read from appnext/x_btn.png under the app's files folder,
        // not from resources.
        closeButton.setBackgroundDrawable(Drawable.createFromPath(context.getFilesDir().getAbsolutePath() + "/appnext/x_btn.png"));
        closeButton.setOnClickListener(new DismissClickListener(this));
        top.addView(closeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, px(32)));
        panel.addView(top);

        LinearLayout content = new LinearLayout(context);
        content.setPadding(0, px(8), 0, px(8));
        adIconView = new ImageView(context);
        adIconView.setOnTouchListener(new ViewTouchListener(this));
        adIconView.setOnClickListener(new OpenAdClickListener(this));
        content.addView(adIconView, new LinearLayout.LayoutParams(px(72), px(72)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(px(8), 0, 0, 0);
        adTitleView = text(18, 0xFF212121);
        adTitleView.setOnTouchListener(new ViewTouchForwarder(this));
        adTitleView.setOnClickListener(new OpenAdClickListener(this));
        texts.addView(adTitleView);
        adDescriptionView = text(14, 0xFF616161);
        adDescriptionView.setOnTouchListener(new ViewTouchForwarder(this));
        adDescriptionView.setOnClickListener(new OpenAdClickListener(this));
        texts.addView(adDescriptionView);
        content.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        panel.addView(content);

        // Visible from the start; stopLoading and FadeInListener hide it once an ad is on screen.
        loadingIndicator = new ProgressBar(context);
        panel.addView(loadingIndicator);
        clickProgressView = new ProgressBar(context);
        clickProgressView.setVisibility(View.GONE);
        panel.addView(clickProgressView);
        downloadProgressView = text(14, 0xFF212121);
        downloadProgressView.setText("Downloading...");
        downloadProgressView.setVisibility(View.GONE);
        panel.addView(downloadProgressView);

        installButton = new Button(context);
        installButton.setTextColor(Color.WHITE);
        BorderedShapeDrawable installUp = shape(0xFF43A047, 0xFF2E7D32);
        installButton.setBackgroundDrawable(installUp);
        // ShapeTouchListener gets the darker pressed shape and the idle shape set just above.
        installButton.setOnTouchListener(new ShapeTouchListener(this, shape(0xFF1B5E20, 0xFF2E7D32), installUp));
        installButton.setOnClickListener(new OpenAdClickListener(this));
        panel.addView(installButton);

        LinearLayout buttons = new LinearLayout(context);
        sendButton = new Button(context);
        sendButton.setText("E-mail me");
        sendButton.setTextColor(Color.WHITE);
        PaintDrawable sendUp = new PaintDrawable(Color.parseColor("#1976D2"));
        // The corner radius is given in pixels, not dp.
        sendUp.setCornerRadius(5F);
        sendButton.setBackgroundDrawable(sendUp);
        sendButton.setOnTouchListener(new ColorTouchListener(this, "#0D47A1", "#1976D2"));
        sendButton.setOnClickListener(new SendButtonClickListener(this));
        buttons.addView(sendButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button rateButton = greyButton("Rate");
        rateButton.setOnClickListener(new RateClickListener(this));
        buttons.addView(rateButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button shareButton = greyButton("Share");
        shareButton.setOnClickListener(new ShareClickListener(this));
        buttons.addView(shareButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        panel.addView(buttons);

        webViewContainer = new LinearLayout(context);
        webViewContainer.setOrientation(LinearLayout.VERTICAL);
        webViewContainer.setBackgroundColor(Color.WHITE);
        webViewContainer.setVisibility(View.GONE);
        webViewContainer.setOnTouchListener(new NoOpTouchListener(this));
        LinearLayout bar = new LinearLayout(context);
        TextView emailLink = text(14, 0xFF1976D2);
        emailLink.setText("E-mail me this app");
        emailLink.setOnClickListener(new SendClickListener(this));
        bar.addView(emailLink, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button closeWebButton = greyButton("Close");
        closeWebButton.setOnClickListener(new CloseClickListener(this));
        bar.addView(closeWebButton);
        webViewContainer.addView(bar);
        webView = new WebView(context);
        webView.setWebViewClient(new AppnextWebViewClient(this));
        webViewContainer.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        FrameLayout root = new FrameLayout(context);
        // A translucent dark backdrop fills the screen, and a tap on it outside the panel
        // dismisses the popup.
        root.setBackgroundColor(0x99000000);
        root.setOnClickListener(new DismissClickListener(this));
        // The panel is 300 dp wide and centred; the web view container is added after it, so when
        // visible it covers the panel.
        root.addView(panel, new FrameLayout.LayoutParams(px(300), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(webViewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popup = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        popup.setContentView(root);

        // Posted rather than run here, so it only runs after the current message finishes and the
        // caller has had time to set guid and listeners.
        handler.post(new TaskStarterRunnable(this));
    }

    private static Animation animation(Animation animation, Animation.AnimationListener listener) {
        // Every animation lasts 300 ms; a null listener, as for the indicator show fade, gets no
        // callbacks.
        animation.setDuration(300);
        animation.setAnimationListener(listener);
        return animation;
    }

    /**
     * Truncates toward zero: at density 1.5, px(12) is 18 and px(7) is 10, not 11.
     */
    private int px(int value) {
        return (int) (value * dp);
    }

    private TextView text(int size, int color) {
        TextView view = new TextView(context);
        view.setTextSize(size);
        view.setTextColor(color);
        return view;
    }

    private BorderedShapeDrawable shape(int fillColor, int strokeColor) {
        // Eight radii, an x and y pair for each of the four corners, round every corner by 5
        // pixels; the null arguments give a filled shape with no inner cutout.
        float[] radii = {5, 5, 5, 5, 5, 5, 5, 5};
        return new BorderedShapeDrawable(this, new RoundRectShape(radii, null, null), fillColor, strokeColor);
    }

    private Button greyButton(String label) {
        Button button = new Button(context);
        button.setText(label);
        button.setTextColor(0xFF212121);
        BorderedShapeDrawable up = shape(0xFFEEEEEE, 0xFF9E9E9E);
        button.setBackgroundDrawable(up);
        button.setOnTouchListener(new ShapeTouchListener(this, shape(0xFFBDBDBD, 0xFF757575), up));
        return button;
    }

    public void setDismissCallback(DismissCallback callback) {
        dismissCallback = callback;
    }

    public void setPopupListener(PopupListener listener) {
        popupListener = listener;
    }

    public void setShowListener(ShowListener listener) {
        showListener = listener;
    }

    /** The host's callback for an ad that could not be loaded. */
    public void setAdListener(ErrorListener listener) {
        adErrorListener = listener;
    }

    /** The placement id. */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setResultCallback(ResultCallback callback) {
        resultCallback = callback;
    }

    /** The host's callback for the end of the confirm dialog. */
    public void setClickListener(CloseListener listener) {
        closeListener = listener;
    }

    /** Shows the popup; without an ad yet, it shows once one is loaded. */
    public void show() {
        // Nothing is shown yet; the flag makes the coming load show the popup.
        if (currentAd == null) {
            showOnLoad = true;
            adLoader.requestAds(context, guid);
            return;
        }
        // The first show of an ad adds it and points adIndex at it; showing the same object again
        // changes neither, since AdInfo keeps identity equals.
        if (!ads.contains(currentAd)) {
            ads.add(currentAd);
            adIndex = ads.size() - 1;
        }
        // A second show while the popup is up only replays the enter fade.
        if (!popup.isShowing())
            popup.show();
        adIconView.startAnimation(adEnterAnimation);
        adTitleView.startAnimation(adEnterAnimation);
        adDescriptionView.startAnimation(adEnterAnimation);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    void resetShowOnLoad() {
        showOnLoad = false;
    }

    void stopLoading() {
        loadingIndicator.setVisibility(View.GONE);
    }

    void onHideAnimationEnd() {
        stopLoading();
    }

    void updateAdViews() {
        // Requires currentAd to be non-null.
        captionView.setText(currentAd.caption);
        adTitleView.setText(currentAd.title);
        adDescriptionView.setText(currentAd.blurb);
        installButton.setText(currentAd.playText);
        imageLoader.displayImage(currentAd.thumbnailUrl, adIconView);
    }

    void refresh() {
        adLoader.requestAds(context, guid);
    }

    /** Past the last ad shown: a new one is asked for and shown. */
    void onNoMoreAds() {
        // The 500 ms delay runs before the refresh, and the flag makes the popup show the new ad
        // once it arrives.
        showOnLoad = true;
        handler.postDelayed(new DelayedRefreshRunnable(this), 500);
    }

    void openAd() {
        // Taps with no ad, or while that ad's click is still in progress, are ignored.
        if (currentAd == null || currentAd.clickInProgress)
            return;
        clickProgressView.setVisibility(View.VISIBLE);
        // clickTimeoutRunnable runs if ten seconds pass first; the task is given this ad, so a
        // swipe meanwhile does not change which ad it tracks.
        handler.postDelayed(clickTimeoutRunnable, 10000);
        new ClickTrackingTask(this, currentAd).execute();
    }

    void hideClickProgress() {
        clickProgressView.setVisibility(View.GONE);
    }

    /** The popup goes away after a result. */
    void hideAd() {
        // Unlike closeAd, this dismisses at once even mid-fade, and reports to resultCallback
        // instead of dismissCallback.
        popup.dismiss();
        if (resultCallback != null)
            resultCallback.onResult();
    }

    /** The user closed the popup; while the indicator still fades out, it closes at its end. */
    void closeAd() {
        // Started but not ended means the hide fade is running; the close is deferred so
        // IndicatorHideListener performs it when the fade ends.
        if (indicatorHideAnimation.hasStarted() && !indicatorHideAnimation.hasEnded()) {
            closePending = true;
            return;
        }
        popup.dismiss();
        if (dismissCallback != null)
            dismissCallback.onDismiss();
    }

    void openMarket(String url) {
        view(url);
    }

    private static void view(String url) {
        // The application context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    void prepareApkDownload() {
        // Only hides the click spinner before an APK download.
        hideClickProgress();
    }

    boolean canInstallApk() {
        return AdLoader.canInstallApk(context);
    }

    String getDeviceId() {
        return adLoader.getSerialNumber();
    }

    /** The e-mail of the device's account, "" when there is none. */
    String getEmail() {
        // The first account whose name matches the e-mail pattern wins, in the order
        // AccountManager lists them.
        for (Account account : AccountManager.get(context).getAccounts()) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches())
                return account.name;
        }
        return "";
    }

    String getClickedPackage() {
        return clickedPackage;
    }

    public static String getVersion() {
        return "15.04.02." + platform;
    }

    /** The host app's page in the market. */
    static void openRate() {
        // Opens the store page of the app hosting the SDK, not of the advertised app.
        view("market://details?id=" + appContext.getPackageName());
    }

    static void openShare() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appContext.getPackageName());
        // The chooser also needs NEW_TASK because it too starts from the application context.
        appContext.startActivity(Intent.createChooser(share, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Asks the user to confirm what the e-mail request answered: type "2" offers the newsletter. */
    void openConfirmDialog(String type, AdInfo ad) {
        Dialog dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(px(12), px(12), px(12), px(12));
        layout.setBackgroundColor(Color.WHITE);
        TextView message = text(16, 0xFF212121);
        // Any type other than "2" gets the plain message and an OK button; the address is read
        // again from the accounts here.
        message.setText(type.equals("2") ? "We sent the link to " + getEmail() + ". Get our newsletter too?"
                : "We sent the link to " + getEmail() + ".");
        layout.addView(message);
        Button confirm = new Button(context);
        confirm.setText(type.equals("2") ? "Subscribe" : "OK");
        // The confirm listener gets the type, the ad and this dialog; the cancel listener gets
        // only the dialog.
        confirm.setOnClickListener(new ConfirmClickListener(this, type, ad, dialog));
        layout.addView(confirm);
        Button cancel = new Button(context);
        cancel.setText("No, thanks");
        cancel.setOnClickListener(new DialogDismissClickListener(this, dialog));
        layout.addView(cancel);
        dialog.setContentView(layout);
        // Each new confirm dialog overwrites shownDialog.
        shownDialog = dialog;
        dialog.show();
    }

    /** Hears DownloadService: the download ended, or the app was installed (8346). */
    final class DownloadReceiver extends ResultReceiver {

        /**
         * The handler given here decides which thread onReceiveResult runs on.
         */
        DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Every result hides the downloading text; only code 8346 is reported, with guid and
            // banner from the result bundle and the web view's current URL, which is null if it
            // has loaded nothing.
            downloadProgressView.setVisibility(View.GONE);
            if (resultCode == 8346)
                new EventTask(Appnext.this, (byte) 0).execute(new String[] {
                    resultData.getString("guid"), resultData.getString("banner"), getClickedPackage(), webView.getUrl(), "SetInstallV1"
                });
        }
    }
}
