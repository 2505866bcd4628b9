/*
 * Shows an article page in a WebView, loading the URL of the Article passed as the "article"
 * intent extra with token headers, and shows an error view instead when offline. onCreate reads
 * the extra and then calls initWebView, which needs url set first. onResume builds a VideoPlayer
 * for articles with a video on API levels above 13 and otherwise hides the ll_main area; onStop
 * stops and drops the player, so a new one is built on each resume. Page, chrome, download and
 * reload events go to separate helper classes that receive this activity.
 */
package com.dravivex.hr.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ZoomButtonsController;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.hr.entity.Article;
import com.dravivex.hr.util.NetworkUtil;
import com.dravivex.hr.util.VideoPlayer;
import com.dravivex.widget.TitleBar;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The Class ArticleDetailActivity.
 */
public class ArticleDetailActivity extends BaseActivity {

    /** The web view. */
    public WebView webView;

    /** The error view. */
    View errorView;

    /** The reload button. */
    Button reloadButton;

    /** The progress bar. */
    ProgressBar progressBar;

    /** The page state. */
    int pageState;

    /** The title bar. */
    public TitleBar titleBar;

    /** The article. */
    Article article;

    /** The video player. */
    VideoPlayer videoPlayer;

    /** The url. */
    String url;

    /**
     * init WebView.
     */
    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        errorView = findViewById(R.id.error_view);
        reloadButton = (Button) findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(new ArticleReloadClickListener(this));
        WebSettings webSettings = webView.getSettings();
        // JavaScript, plugins and multiple windows are enabled so the page's scripts and embedded
        // content can run inside this view.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportMultipleWindows(true);

        webSettings.setBuiltInZoomControls(true);

        webSettings.setSupportZoom(true);

        // From API 11 the on-screen zoom buttons are switched off through settings while pinch
        // zoom stays on; older versions lack that setting and take the reflection path instead.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            webSettings.setDisplayZoomControls(false);
        } else {
            hideZoomControls(webView);
        }
        webView.setEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // These headers go only with this initial loadUrl call: the platform tag, a type of 1 and
        // the current token from ApiClient.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("os", "android");
        headers.put("x-type", "1");
        headers.put("x-token", ApiClient.getInstance(context).getXToken());
        // When offline the page is never requested and the error view replaces the WebView; the
        // clients below are attached either way.
        if (!NetworkUtil.isConnected(this)) {
            setErrorView();
        } else {
            webView.loadUrl(url, headers);

        }
        webView.setWebViewClient(new ArticleWebViewClient(this));
        webView.setWebChromeClient(new ArticleWebChromeClient(this));

        webView.setDownloadListener(new ArticleDownloadListener(this));
    }

    /**
     * set ErrorView.
     */
    public void setErrorView() {
        // Swaps visibility so only one of the error view and the WebView shows at a time.
        errorView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

    }

    /**
     * Hides the built-in zoom controls on API levels below 11.
     *
     * @param webView
     *            the web view
     */
    private void hideZoomControls(View webView) {
        try {
            // Reads the private mZoomButtonsController field by reflection and replaces it with a
            // controller whose zoom controls are hidden; any failure, such as the field not
            // existing, is printed and the default controls remain.
            final Field fBuiltInZoomControls = WebView.class
                    .getDeclaredField("mZoomButtonsController");
            fBuiltInZoomControls.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
                    webView);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                fBuiltInZoomControls.set(webView, mZoomButtonsController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dravivex.hr.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_article_detail);

        titleBar = getTitleBar();
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        Intent intent = getIntent();
        // A missing extra leaves both article and url null before initWebView runs.
        article = (Article) intent.getSerializableExtra("article");
        if (article != null) {
            url = article.getUrl();
        }
        initWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (article != null) {
                // Video needs the hasVideo flag and API level above 13 plus a non-empty video URL;
                // every other case hides ll_main.
                if (article.isHasVideo()
                        && android.os.Build.VERSION.SDK_INT > 13) {
                    if (article.getVideo() != null && !article.getVideo().getUrl().isEmpty())
                        videoPlayer = new VideoPlayer(article.getVideo(), this);
                    else
                        findViewById(R.id.ll_main).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.ll_main).setVisibility(View.GONE);
                }
            }
        } catch (Exception err) {
            // Any exception, such as a null video URL, drops the player and hides the video area,
            // so the page still shows.
            videoPlayer = null;
            findViewById(R.id.ll_main).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping and clearing here lets onResume build a fresh player when the screen returns.
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer = null;
        }
    }

    Handler handler = new ArticleDetailHandler(this);
}
