/*
 * Shows one article's web page in a WebView. The article comes either as a serialized extra or,
 * failing that, is fetched by id from the data API, and its URL is loaded with fixed extra request
 * headers. A loading view covers the page until the chrome client reports 100% progress, which
 * posts message 0 to the handler. The shared loadFailed flag, set by setErrorView, decides whether
 * that message reveals the page and the share button. Link taps are intercepted and sent to the
 * app router, to system intents or to BrowserActivity instead of navigating here, and the reload
 * button retries the same URL and headers.
 */
package com.garbedor.hr365.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.UrlRouter;
import com.garbedor.hr365.entity.Article;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.Logger;
import com.garbedor.hr365.util.NetworkUtil;
import com.garbedor.hr365.util.ShareUtils;
import com.garbedor.widget.JsBridge;
import com.garbedor.widget.TitleBar;

import java.util.HashMap;

/**
 * use to show article web detail.
 *
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ArticleWebDetailActivity extends BaseRequestActivity {
    /**
     * Built by ShareUtils once an article is shown and null until then, which is why the share
     * button checks it before showing it.
     */
    PopupWindow sharePopup;
    TitleBar titleBar;
    private WebView webView;

    private String url;
    private Article article;
    private int articleId;
    private View errorView;
    private JsBridge webClient;
    View loadingView;

    /**
     * Sent with every load of the article URL. It is filled in initView before showArticle runs,
     * because showArticle skips loading while this map is null.
     */
    HashMap<String,String> headers;

    /** whether the load is success or not. */
    boolean loadFailed = false;

    @Override
    public int getViewRes() {
        return R.layout.activity_browser;
    }

    /**
     * Message 0 ends the loading state: it always hides the loading view, but it shows the page
     * and share button only while loadFailed is false, so a page that hit onReceivedError stays
     * hidden. Message 1 only hides the share button.
     */
    Handler handler = new Handler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message arg0) {
            switch(arg0.what){
                case 0:
                    Logger.log("set web visible!");
                    loadingView.setVisibility(View.GONE);
                    if (!loadFailed) {
                        webView.setVisibility(View.VISIBLE);
                        titleBar.showRightButton(true);
                    }
                    break;
                case 1://加载失败
                    titleBar.showRightButton(false);
                    break;
            }
            return true;
        }
    });

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initView() {
        loadingView = $T(R.id.v_loading);

        titleBar = ($(R.id.v_title));
        titleBar.setRightButton(R.drawable.ic_title_share, new OnClickListener(){

            @Override
            public void onClick(View view) {
                if (sharePopup != null) {
                    sharePopup.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0 ,0);
                }
            }
        });


        webView = $(R.id.webview);
        webView.setVisibility(View.INVISIBLE);

        // The "ver" header joins version name and code with a comma, so name 2.1 with code 21
        // gives "2.1,21".
        headers = new HashMap<String, String>();
        headers.put("os", "1");
        headers.put("ver", AppUtils.getAppVersionName(context) + "," + AppUtils.getAppVersionCode(context));
        headers.put("x-type", "1");
        headers.put("x-token", DataApi.getInstance(context).getXToken());

        errorView = findViewById(R.id.error_view);
        $(R.id.btn_reload);

        // A passed article wins; the id is used only by loadArticle when no article extra is
        // present.
        articleId = getIntExtra("id");
        article = (Article)getSerializableExtra("article");
        if(article != null){
            showArticle(article);
        }
        else{
            loadArticle();
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(PluginState.ON);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);

        webView.setEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Any network error goes through setErrorView, and any SSL certificate error cancels that
        // load instead of proceeding.
        webClient = new ArticleWebDetailWebClient(webView){
             @Override
             public void onReceivedError(WebView view, int errorCode,
                     String description, String failingUrl) {
                 Logger.log("onReceivedError:" + errorCode + " description:"+ description);
//                 handle network error, set error View
                 setErrorView();
             }

             @Override
             public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                 handler.cancel();
             }

             // Returns true, so the WebView does not load the URL itself, in every branch except
             // the last one, which defers to JsBridge. Links starting with hr365 go to UrlRouter.
             // tel, sms and mailto links open through an ACTION_VIEW intent, except that on a
             // tablet tel and sms links are consumed with no action. http and https links open in
             // BrowserActivity, so this view keeps showing the article.
             @Override
             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                 boolean result = true;
                 Logger.log("url is :" + url);
                 if (url.startsWith("hr365")) {
                     UrlRouter.goUrl(ArticleWebDetailActivity.this.context, url);
                 } else if (url.startsWith("tel:") || url.startsWith("sms:")
                         || url.startsWith("mailto:")) {
                     if ((url.startsWith("tel") || url.startsWith("sms")) && AppUtils.isTablet(ArticleWebDetailActivity.this.context)) {

                     } else {
                         Intent intent = new Intent();
                         intent.setAction(Intent.ACTION_VIEW);
                         intent.setData(Uri.parse(url));
                         startActivity(intent);
                     }
                 } else if (url.startsWith("http") || url.startsWith("https")) {
                     BrowserActivity.startBrowser(url, ArticleWebDetailActivity.this.context);
                 } else {
                     result = super.shouldOverrideUrlLoading(view, url);
                 }
                 return result;
             }
        };
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only full progress counts as loaded; the loading view stays up through all lower
                // values.
                if (100 == newProgress) {
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onReceivedTitle(WebView arg0, String arg1) {
                String title = arg1;
                // A page whose title matches this fixed text counts as failed. Its title is
                // replaced, the error view replaces the page, and message 1 is posted 100 ms
                // later, so it is handled after any message 0 already queued and the share button
                // ends hidden. Any other title hides the error view.
                if ("找不到网页".equals(title)) {
                    title = "加载失败";
                    errorView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(1, 100);
                } else {
                    errorView.setVisibility(View.GONE);
                }
                titleBar.setTitle(title);
                super.onReceivedTitle(arg0, title);
            }});
    }

    /**
     * JsBridge with a bridge handler that never calls its callback, so requests from page scripts
     * get no reply. Logging is enabled, and both overrides only delegate to JsBridge.
     */
    class ArticleWebDetailWebClient extends JsBridge {
        public ArticleWebDetailWebClient(WebView webView) {
            super(ArticleWebDetailActivity.this.context,webView, new JsBridge.BridgeHandler(){
                @Override
                public void request(Object params, BridgeCallback callback) {

                }
            });
            enableLogging();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Asynchronous: url, article and sharePopup stay unset until the callback runs, and only
     * results accepted by checkResult are parsed and shown.
     */
    private void loadArticle() {
        DataApi.getInstance(context).getArticleInfo(articleId, new ResultCallback() {

            @Override
            public void onSuccess(Result result) {
                if (checkResult(result)) {
                    article = JsonUtils.parseObject(result.getData(), Article.class);
                    showArticle(article);
                }
            }
        });
    }

    /**
     * When offline, the error view is shown instead of loading, and an empty URL starts no load.
     * The share popup is built in both cases, so sharing works even when the page failed.
     */
    private void showArticle(Article article){
        if (article != null) {
            url = article.getUrl();
            if (!NetworkUtil.isConnected(this)) {
                setErrorView();
            }else if (!TextUtils.isEmpty(url)) {
                if(headers != null){
                    webView.loadUrl(url,headers);
                }
            }
            sharePopup = ShareUtils.doShare(context, article, "article");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload:
                // Does nothing while offline. The reload is sent with the custom headers, and
                // loadFailed is cleared so message 0 can reveal the page again.
                if (NetworkUtil.isConnected(context)) {
                    errorView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                    webView.loadUrl(url, headers);
                    loadFailed = false;
                }
                break;
        }
    }
    /**
     * Passes only the id, so the activity has to fetch the article through loadArticle.
     */
    public static void startBrowser(Context context,int id){
        Intent intent = new Intent(context,ArticleWebDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * Passing the whole article lets initView skip the fetch; a null article starts nothing.
     */
    public static void startBrowser(Context context,Article article){
        if (article != null) {
            Intent intent = new Intent(context,ArticleWebDetailActivity.class);
            intent.putExtra("article", article);
            intent.putExtra("url", article.getUrl());
            context.startActivity(intent);
        }
    }


    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The home (up) item closes this screen; all other items go to the base class.
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    /***
     * 页面暂停后执行
     */
    @Override
    public void onPause() {
        super.onPause();
        AnalyticsEvents.onPause(this);
        // The WebView is paused along with the activity so its page work halts while hidden;
        // onResume resumes both.
        webView.onPause();
    }

    /***
     * 页面显示后执行
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEvents.onResume(this);
        webView.onResume();
    }

    /** 当前状态 */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's state, including its history, in the same bundle the activity
        // saves.
        webView.saveState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any page load still running once the screen is no longer visible.
        webView.stopLoading();
    }

    /**
     * Shared failure path for starting offline and for onReceivedError. Setting loadFailed keeps a
     * later message 0 from revealing the page, and only the reload button clears it again.
     */
    public void setErrorView() {
        errorView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        titleBar.showRightButton(false);
        titleBar.setTitle("加载失败");
        loadFailed = true;
    }

}
