package com.garbedor.hr365.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ZoomButtonsController;

import com.garbedor.hr365.R;
import com.garbedor.hr365.BaseActivity;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.entity.Article;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.NetworkUtil;
import com.garbedor.hr365.util.VideoPlayer;
import com.garbedor.widget.TitleBar;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ArticleDetailActivity extends BaseActivity {
	Article article;
	public TitleBar titleBar;
	public WebView webView;
	VideoPlayer videoPlayer;
	ProgressBar progressBar;
	View errorView;
	View reloadButton;
	int progress;
	String url;
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			progressBar.setProgress(progress);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail);
		titleBar = getTitleBar();
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		// The article extra may be missing, in which case url stays null.
		article = (Article) getIntent().getSerializableExtra("article");
		if(article != null) {
			url = article.getUrl();
		}
		
		initWebView();
	}
	
	private void initWebView() {
		webView = (WebView) findViewById(R.id.webview);
	    errorView = findViewById(R.id.error_view);
	    reloadButton = findViewById(R.id.btn_reload);
	    reloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				webView.reload();
				webView.setVisibility(View.VISIBLE);
			}
		});
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        // API 11 and later can hide the zoom buttons through settings. Older versions go through
        // disableZoomControls, which uses reflection.
        if(Build.VERSION.SDK_INT >= 11) {
        	settings.setDisplayZoomControls(false);
        }
        else {
        	disableZoomControls(webView);
        }
        webView.setEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        
        // These headers go only with the initial loadUrl. Later navigation in
        // shouldOverrideUrlLoading calls loadUrl without them.
        Map<String, String> map = new HashMap<String, String>();
    	map = new HashMap<String, String>();
        map.put("os", "android");
        map.put("x-type", "1");
        //加入登录验证
        map.put("x-token", DataApi.getInstance(context).getXToken());
        // When there is no connection, no load is attempted and the error view is shown at once.
        // The reload button can retry later.
        if(!NetworkUtil.isConnected(this)) {
        	setErrorView();
        }
        else {
           webView.loadUrl(url ,map); 
        }
        // 加载html
        webView.setWebViewClient(new WebViewClient() {
            // Returning true after loading the URL in this same view keeps links out of external
            // browsers. The progress bar is forced to 100 and hidden for the new page.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                // Clears any image blocking once the page has finished.
                view.getSettings().setBlockNetworkImage(false);
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	// Any main-frame load error replaces the WebView with the error view. The reload
            	// button reverses this.
            	setErrorView();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar appears from 5% and hides from 95%. A value of 50 shows the bar at 50,
                // 97 hides it, and 3 leaves it untouched.
                if (newProgress >= 5) {
            		progressBar.setVisibility(View.VISIBLE);
            		progressBar.setProgress(newProgress);
            		progressBar.postInvalidate();
            	}
            	if (newProgress >= 95) {
            		progressBar.setVisibility(View.GONE);
            	}
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            // Downloads are handed to whatever app handles ACTION_VIEW for the URL, not saved by
            // the WebView.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }
    
    public void setErrorView() {
    	errorView.setVisibility(View.VISIBLE);
    	webView.setVisibility(View.GONE);
    }
	
    /**
     * Replaces WebView's private zoom controller field with a fresh ZoomButtonsController whose
     * controls are hidden. Any reflection failure is only printed, and the default controls
     * remain.
     */
    private void disableZoomControls(View v) {
        try {
            Field field = WebView.class.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(v);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(v, mZoomButtonsController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	AnalyticsEvents.onResume(this);
    	try {
    		if(article != null) {
    			// The video area ll_main is kept only when the article has a video with a
    			// non-empty URL and the SDK is above 13. In every other case, including an
    			// exception while building the player, it is hidden.
    			if(article.isHasVideo() && (android.os.Build.VERSION.SDK_INT > 13)) {
    				if(article.getVideo() != null && !article.getVideo().getUrl().isEmpty())
    					videoPlayer = new VideoPlayer(article.getVideo(), this);
    				else {
    					findViewById(R.id.ll_main).setVisibility(View.GONE);
    				}
    			}
    			else {
    				findViewById(R.id.ll_main).setVisibility(View.GONE);
    			}
    		}
		} catch (Exception e) {
			videoPlayer = null;
			findViewById(R.id.ll_main).setVisibility(View.GONE);
		}
    }
    
    @Override
    protected void onStop() {
    	// Stops the player and drops the reference so that the next onResume builds a new one.
    	super.onStop();
    	if(videoPlayer != null) {
    		videoPlayer.stop();
    		videoPlayer = null;
    	}
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	AnalyticsEvents.onPause(this);
    }
}
