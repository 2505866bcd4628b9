/*
 * Hosts an in-app WebView that loads the URL carried in the launching intent's data and sends
 * custom request headers, including a token read from ApiClient. The static startBrowser helpers
 * build that intent, optionally adding extras that show a bottom navigation bar and a share button
 * in the title bar. onCreate reads those extras, plus an optional title and a show_login flag,
 * wires the views, configures the WebView, and then either loads the page or shows the error view
 * when there is no network. Lifecycle callbacks pass pause, resume, stop and destroy on to the
 * WebView, and the activity stays registered on the default EventBus from onStart until onDestroy
 * so that onEvent can react to RefreshEvent.
 */
package com.dravivex.hr.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ZoomButtonsController;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.hr.entity.msgevent.RefreshEvent;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.hr.util.NetworkUtil;
import com.dravivex.hr.util.ShareUtil;
import com.dravivex.widget.TitleBar;

import java.lang.reflect.Field;
import java.util.HashMap;

import de.greenrobot.event.EventBus;

@TargetApi(11)
public class BrowserActivity extends BaseActivity
        implements View.OnClickListener {
    /**
     * Built once in onCreate and sent only with the first loadUrl; the x-token value is read at
     * that moment, so a token that changes later is not reflected here.
     */
    HashMap<String, String> headers;
    String url;
    ProgressBar progressBar;
    int progress;
    Activity activity;
    PopupWindow sharePopup;
    WebView webView;
    TitleBar titleBar;
    View errorView;
    /**
     * Set from the show_login extra; it controls both whether the login button is visible and
     * whether onEvent acts on a RefreshEvent.
     */
    boolean showLogin;
    Handler handler = new BrowserHandler(this);
    private Button reloadButton;
    private boolean initialized = false;
    private ImageView goBackButton;
    private ImageView goNextButton;
    private ImageView refreshButton;

    // Replaces the WebView's zoom controller with one whose controls are hidden.
    private void hideZoomControls(View view) {
        // Only called on SDK levels below 11, where setDisplayZoomControls is unavailable; any
        // failure, such as the private field not existing, is printed and ignored so the page
        // still loads.
        try {
            Field declaredField = WebView.class.getDeclaredField("mZoomButtonsController");
            declaredField.setAccessible(true);
            ZoomButtonsController zoomButtonsController =
                    new ZoomButtonsController(view);
            zoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                declaredField.set(view, zoomButtonsController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A null or empty url launches nothing; otherwise no extras are set, so the bottom bar and
     * share button stay hidden because both default to false in onCreate.
     */
    public static void startBrowser(String url, Context context) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.setData(Uri.parse(url));

            context.startActivity(intent);
        }

    }

    /**
     * Uses the same empty-url guard; the two booleans become the has_bottom and show_share extras
     * that onCreate reads.
     */
    public static void startBrowser(String url, boolean hasBottomBar, boolean showShare, Context context) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("has_bottom", hasBottomBar);
            intent.putExtra("show_share", showShare);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }

    }

    @Override
    public void onClick(View view) {
        // Back and forward only navigate when the WebView history allows it, so taps at either end
        // of the history are ignored; refresh always reloads.
        switch (view.getId()) {
            case R.id.btn_go_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case R.id.btn_go_next:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case R.id.btn_refresh:
                webView.reload();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        Intent intent = getIntent();
        setContentView(R.layout.activity_browser);
        titleBar = ((TitleBar) findViewById(R.id.v_title));
        // Without a title extra the bar is set to an empty title.
        if (intent.hasExtra("title")) {
            titleBar.setTitle(intent.getStringExtra("title"));
        } else {
            titleBar.setTitle("");
        }
        sharePopup = ShareUtil.doShare(activity, null, "");
        boolean hasBottom = getIntent().getBooleanExtra("has_bottom", false);
        boolean showShare = getIntent().getBooleanExtra("show_share", false);
        showLogin = getIntent().getBooleanExtra("show_login", false);

        // The login button always gets a listener but is visible only when show_login is true.
        View loginBt = findViewById(R.id.btn_do_login);
        if (showLogin) {
            loginBt.setVisibility(View.VISIBLE);
        } else {
            loginBt.setVisibility(View.GONE);
        }
        loginBt.setOnClickListener(new BrowserLoginClickListener(this));


        if (hasBottom) {
            findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_bottom).setVisibility(View.GONE);
        }
        if (showShare) {
            titleBar.setRightButton(R.drawable.ic_title_share, new BrowserShareClickListener(this));
            titleBar.showRightButton(true);
        } else {
            titleBar.showRightButton(false);
        }


        // getData() must be non-null; both startBrowser helpers guarantee this, but any other
        // launcher must also set data or this line throws.
        url = intent.getData().toString();

        webView = (WebView) this.findViewById(R.id.webview);
        progressBar = ((ProgressBar) findViewById(R.id.progress_bar));
        goBackButton = ((ImageView) findViewById(R.id.btn_go_back));
        goNextButton = ((ImageView) findViewById(R.id.btn_go_next));
        refreshButton = ((ImageView) findViewById(R.id.btn_refresh));
        goBackButton.setOnClickListener(this);
        goNextButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);


        errorView = findViewById(R.id.error_view);
        reloadButton = (Button) findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(new ReloadClickListener(this));

        // JavaScript, plugins, overview mode, multiple windows and built-in pinch zoom are all
        // enabled; the on-screen zoom buttons are hidden in the next step.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        // setDisplayZoomControls exists from API 11, so older devices fall back to the reflection
        // in hideZoomControls.
        if (Build.VERSION.SDK_INT >= 11) {
            webSettings.setDisplayZoomControls(false);
        } else {
            hideZoomControls(webView);
        }

        webView.setEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        headers = new HashMap<String, String>();
        headers.put("os", "1");
        headers.put("x-type", "1");
        headers.put("x-token", ApiClient.getInstance(activity).getXToken());

        // When offline, no request is made and the error view replaces the WebView. The clients
        // are attached after loadUrl, which is fine because loadUrl starts asynchronously and page
        // callbacks arrive later.
        if (!NetworkUtil.isConnected(this)) {
            setErrorView();
        } else {
            webView.loadUrl(url, headers);
        }
        webView.setWebViewClient(new BrowserWebViewClient(this));
        webView.setWebChromeClient(new BrowserChromeClient(this));
        webView.setDownloadListener(new BrowserDownloadListener(this));
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed first; the isRegistered check avoids unregistering when onStart
        // never registered.
        webView.destroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * EventBus delivers RefreshEvent here while the activity is registered. Only code 2, and only
     * on a page opened with show_login, switches to SelfServiceStartActivity and closes the
     * browser; every other case is ignored.
     */
    public void onEvent(RefreshEvent refreshEvent) {
        if (refreshEvent.getCode() == 2 && showLogin) {
            startActivity(SelfServiceStartActivity.class);
            finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                return true;
            default:
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPause(this);
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onResume(this);
        webView.onResume();
    }


    /**
     * Saves the WebView state together with the activity state.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save the web state.
        webView.saveState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard makes repeated onStart calls harmless; because unregistering happens only in
        // onDestroy, events still arrive while the activity is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any page load still in progress when the activity leaves the screen.
        webView.stopLoading();
    }

    /**
     * Shows the error view in place of the web view.
     */
    public void setErrorView() {
        // This method never makes the WebView visible again.
        errorView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }
}
