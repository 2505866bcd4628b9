/*
 * Shows a URL in an embedded WebView with back, forward and refresh buttons, a share button in the
 * title bar and an error panel for when there is no network. startBrowser puts the URL in the
 * intent data, plus a "source" tag and, for order, article or faq sources, the matching entity.
 * onCreate reads these back and builds the share popup from the entity. It then sets up zoom and
 * JavaScript and loads the page with extra headers. The WebView's client, chrome client and
 * download listener are separate classes that receive this activity. The lifecycle callbacks pass
 * pause, resume, stop, state saving and destroy on to the WebView.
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
import com.dravivex.hr.entity.Article;
import com.dravivex.hr.entity.Faq;
import com.dravivex.hr.entity.Order;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.hr.util.NetworkUtil;
import com.dravivex.hr.util.ShareUtil;
import com.dravivex.widget.TitleBar;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * The class uses API 11 setters, but onCreate still checks the running SDK level and takes the
 * reflection path below it.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebDetailActivity extends BaseActivity implements View.OnClickListener {

    Activity activity;
    TitleBar titleBar;

    String url;
    WebView webView;
    int position;
    ProgressBar progressBar;
    private ImageView goBackButton;
    private ImageView goNextButton;
    private ImageView refreshButton;
    View errorView;
    private Button reloadButton;
    private boolean initialized = false;
    Handler handler = new WebDetailHandler(this);

    private PopupWindow sharePopup;

    /**
     * Looks up mZoomButtonsController in android.webkit.WebView by reflection
     * and replaces it with a controller whose zoom controls are hidden.
     */
    private void hideZoomControls(final View webView) {
        // The private field is found by name at runtime, so a missing field or a refused access
        // only prints a stack trace and the WebView keeps its own controller.
        try {
            final Field mZoomButtonsController = WebView.class
                    .getDeclaredField("mZoomButtonsController");
            mZoomButtonsController.setAccessible(true);
            // The replacement controller is bound to the same view and has its controls hidden
            // before it is stored in the field.
            ZoomButtonsController mZoomButtonsControllerObj = new ZoomButtonsController(
                    webView);
            mZoomButtonsControllerObj.getZoomControls()
                    .setVisibility(View.GONE);
            try {
                mZoomButtonsController.set(webView, mZoomButtonsControllerObj);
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
     * start Online Browser
     */
    public static void startBrowser(String url, String source, Object data_obj, Context context) {
        // A null or empty URL makes the call do nothing, so no activity starts.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, WebDetailActivity.class);
            intent.putExtra("source", source);
            // source must not be null, because it is compared with equals here and again in
            // onCreate; any other value attaches no entity.
            if (source.equals("order"))
                intent.putExtra("data_obj", (Order) data_obj);
            else if (source.equals("article"))
                intent.putExtra("data_obj", (Article) data_obj);
            else if (source.equals("faq"))
                intent.putExtra("data_obj", (Faq) data_obj);

            // The URL goes in the intent data, not in an extra, and onCreate reads it back with
            // getData().
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_go_back:
                // Back and forward move only when the history allows, so a tap at either end of
                // the history does nothing.
                if (this.webView.canGoBack()) {
                    this.webView.goBack();
                }
                break;
            case R.id.btn_go_next:
                if (this.webView.canGoForward()) {
                    this.webView.goForward();
                }
                break;
            case R.id.btn_refresh:
                this.webView.reload();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        final Intent intent = getIntent();
        setContentView(R.layout.activity_browser);
        titleBar = (TitleBar) findViewById(R.id.v_title);

        // startBrowser sets neither "title" nor "has_bottom", so pages it opens get an empty title
        // and no bottom bar.
        if (intent.hasExtra("title")) {
            String title = intent.getStringExtra("title");
            titleBar.setTitle(title);
        } else {
            titleBar.setTitle("");
        }
        String source = getIntent().getStringExtra("source");
        // The three known sources make the same call with their stored entity; any other source
        // builds the popup with a null entity.
        if (source.equals("order")) {
            Serializable data_obj = getIntent().getSerializableExtra("data_obj");
            sharePopup = ShareUtil.doShare(activity, data_obj, source);
        } else if (source.equals("article")) {
            Serializable data_obj = getIntent().getSerializableExtra("data_obj");
            sharePopup = ShareUtil.doShare(activity, data_obj, source);
        } else if (source.equals("faq")) {
            Serializable data_obj = getIntent().getSerializableExtra("data_obj");
            sharePopup = ShareUtil.doShare(activity, data_obj, source);
        } else {
            sharePopup = ShareUtil.doShare(activity, null, source);
        }
        if (getIntent().getBooleanExtra("has_bottom", false)) {
            findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_bottom).setVisibility(View.GONE);
        }

        titleBar.setRightButton(R.drawable.ic_title_share, new ShareClickListener2(this));

        // The intent must carry a data URI; startBrowser always sets one before it starts this
        // activity.
        this.url = intent.getData().toString();
        this.webView = (WebView) findViewById(R.id.webview);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.goBackButton = (ImageView) findViewById(R.id.btn_go_back);
        this.goNextButton = (ImageView) findViewById(R.id.btn_go_next);
        this.refreshButton = (ImageView) findViewById(R.id.btn_refresh);
        this.goBackButton.setOnClickListener(this);
        this.goNextButton.setOnClickListener(this);
        this.refreshButton.setOnClickListener(this);

        this.errorView = findViewById(R.id.error_view);
        this.reloadButton = (Button) findViewById(R.id.btn_reload);
        this.reloadButton.setOnClickListener(new ReloadClickListener2(this));
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Zoom out so the content fits the screen width
        webSettings.setLoadWithOverviewMode(true);
        // Whether the User Agent part of the WebView should support multiple windows
        webSettings.setSupportMultipleWindows(true);
        // whether this User Agent should use its built-in zoom mechanisms
        webSettings.setBuiltInZoomControls(true);
        // Whether the WebView should support zooming
        webSettings.setSupportZoom(true);
        // Hide the on-screen zoom controls; older versions hide them via reflection
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        } else {
            hideZoomControls(webView);
        }

        webView.setEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // These headers go only with the first loadUrl call below.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("os", "1");
        headers.put("x-type", "1");
        headers.put("x-token", ApiClient.getInstance(activity).getXToken());
        // If there is no network when the activity is created, the error panel is shown and
        // nothing is loaded; the clients below are attached either way.
        if (!NetworkUtil.isConnected(this)) {
            setErrorView();
        } else {
            webView.loadUrl(this.url, headers);
        }

        // The clients are attached after loadUrl has been issued; loading runs asynchronously on
        // the UI thread, so its callbacks still reach them.
        webView.setWebViewClient(new DetailWebViewClient(this));

        this.webView.setWebChromeClient(new DetailWebChromeClient(this));

        this.webView.setDownloadListener(new DetailDownloadListener(this));

    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed here, so no WebView method may be called after this point.
        this.webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up/home action closes the screen; every other item goes to the superclass.
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // saveState writes the WebView's history into the bundle, but onCreate never calls
        // restoreState, so a recreated activity loads the URL from the intent again.
        this.webView.saveState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any page load still running once the screen is no longer visible.
        this.webView.stopLoading();
    }

    /**
     * Swaps the WebView for the error panel; nothing in this class makes the WebView visible
     * again.
     */
    public void setErrorView() {
        errorView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

}
