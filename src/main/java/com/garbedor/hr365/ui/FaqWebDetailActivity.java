/*
 * Shows a web page in a WebView, with a share button, a loading view and an error view, and talks
 * to the page through a JsBridge. startBrowser packs the URL as intent data, plus a source tag and
 * an optional serializable object. initView reads these back to build the share popup, sets up the
 * WebView, loads the URL with extra headers and installs the bridge client that routes links and
 * answers page requests. The chrome client sends message 0 to uiHandler when progress reaches 100
 * so the loading view gives way to the page. hasError, set by setErrorView and cleared on reload,
 * keeps the page hidden after a failure, and the lifecycle callbacks pass pause, resume, state and
 * destroy on to the WebView.
 */
package com.garbedor.hr365.ui;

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
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.UrlRouter;
import com.garbedor.hr365.entity.Article;
import com.garbedor.hr365.entity.Faq;
import com.garbedor.hr365.entity.GetBaseInfo;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.Logger;
import com.garbedor.hr365.util.NetworkUtil;
import com.garbedor.hr365.util.ShareUtils;
import com.garbedor.widget.JsBridge;
import com.garbedor.widget.JsBridge.BridgeCallback;
import com.garbedor.widget.JsBridge.BridgeHandler;
import com.garbedor.widget.TitleBar;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FaqWebDetailActivity extends BaseRequestActivity {
	/**
	 * Does nothing when url is empty. source must be non-null because equals is called on it. For
	 * "order", "article" and "faq" the object is cast to the matching entity, so passing any other
	 * non-null type throws ClassCastException. Other sources put no data_obj in the intent.
	 */
	public static void startBrowser(String url, String source, Object object, Context context) {
		if(!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(context, FaqWebDetailActivity.class);
			intent.putExtra("source", source);
			
			if (source.equals("order")) {
				intent.putExtra("data_obj", (Order)object);
			}else if(source.equals("article")){
				intent.putExtra("data_obj", (Article) object);
			}else if(source.equals("faq")){
				intent.putExtra("data_obj", (Faq) object);
			}
			
			// The URL travels as intent data, and initView reads it back with
			// getData().toString().
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		}
	}
	
    private WebView webView;
    /**
     * Built in initView and rebuilt whenever the page supplies a new share link, so it always
     * reflects the latest link.
     */
    PopupWindow sharePopup;
    /**
     * Decides which data the share popup is built from, and whether the share button first asks
     * the page for a link.
     */
    String source;
    
    private String url;
    private JsBridge jsBridge;
    
    @Override
    public int getViewRes() {
        return R.layout.activity_browser;
    }

    private View loadingView;
    TitleBar titleBar;
    private View reloadButton;
    private View errorView;
    /**
     * Kept as a field so the reload button can send the same headers again.
     */
    HashMap<String, String> headers;
    @Override
    protected void initView() {
        Intent intent = getIntent();
        loadingView = findViewById(R.id.v_loading);
        titleBar = (TitleBar) $(R.id.v_title);
        if (intent.hasExtra("title")) {
            titleBar.setTitle(intent.getStringExtra("title"));
        } else {
            titleBar.setTitle("");
        }
        
        source = getIntent().getStringExtra("source");
        
        // For the three known sources the serialized data object goes to ShareUtils. Any other
        // source gets a popup built without data.
        if(source.equals("order")){
        	Serializable order = getIntent().getSerializableExtra("data_obj");
        	sharePopup = ShareUtils.doShare(context, order, source);
        }else if(source.equals("article")){
        	Serializable article = getIntent().getSerializableExtra("data_obj");
        	sharePopup = ShareUtils.doShare(context, article, source);
        }else if(source.equals("faq")){
        	Serializable faq = getIntent().getSerializableExtra("data_obj");
        	sharePopup = ShareUtils.doShare(context, faq, source);
        }else{
        	sharePopup = ShareUtils.doShare(context, null, source);
        }
        

        
        // has_bottom defaults to false, so the bottom bar only appears when the caller asks for
        // it.
        if (getIntent().getBooleanExtra("has_bottom", false)) {
            findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_bottom).setVisibility(View.GONE);
        }
        
        titleBar.setRightButton(R.drawable.ic_title_share, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For these two sources the page provides the link: the bridge is asked for
				// "sharelink", and the callback rebuilds the popup from the JSON it returns. The
				// popup is shown below for every source, including these two.
				if(source.equals("price_relation") || source.equals("annuity_calculator")){
					jsBridge.send("sharelink", new BridgeCallback() {
						@Override
						public void callback(Object data) {
							try {
								JSONObject json = new JSONObject(data.toString());
								ShareUtils.setShareLink(json.getString("sharelink"));
								sharePopup = ShareUtils.doShare(context, null, source);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					});
					
				}

				// jsBridge is assigned later in initView, but clicks only arrive after initView
				// returns, so it is set by then.
				sharePopup.showAtLocation(
						context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			
			}
		});

        url = intent.getData().toString();
        webView = (WebView) $(R.id.webview);
        // Stays invisible until uiHandler message 0 reveals it, and only if hasError is false.
        webView.setVisibility(View.INVISIBLE);
        errorView = findViewById(R.id.error_view);
        reloadButton = $(R.id.btn_reload);
        final WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        
        s.setPluginState(WebSettings.PluginState.ON);
        s.setLoadWithOverviewMode(true);
        s.setSupportMultipleWindows(true);
        s.setBuiltInZoomControls(true);
        s.setSupportZoom(true);
        // On API 11 and later pinch zoom is kept and only the on-screen buttons are hidden. Older
        // versions go through reflection in hideZoomControls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            s.setDisplayZoomControls(false);
        } else {
            hideZoomControls(webView);
        }
        webView.setEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        
        // "ver" joins version name and code with a comma, e.g. name 2.1 and code 21 give "2.1,21".
        // The token comes from DataApi.
        headers = new HashMap<String, String>();
        headers.put("os", "1");
        headers.put("ver", AppUtils.getAppVersionName(context) +","+ AppUtils.getAppVersionCode(context));
        headers.put("x-type", "1");
        headers.put("x-token", DataApi.getInstance(context).getXToken());
        
        // When offline the load is never started, and the error view stays up until the reload
        // button succeeds.
        if(!NetworkUtil.isConnected(this)){
        	setErrorView();
        }else{
        	webView.loadUrl(url, headers);
        }

        // The same object serves as the bridge and, from setWebViewClient below, as the
        // WebViewClient.
        jsBridge = new BridgeWebClient(webView) {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.log("onReceivedError:" + errorCode + " description:" + description);
                // Sets hasError, so a later progress of 100 will not reveal the page.
                setErrorView();
            }

            @Override
            public void onReceivedSslError(WebView view,
                    SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load rather than proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log("url is FaqWebDetailActivity.shouldOverrideUrlLoading:" + url);
                if(url.startsWith("file:///android_asset/")) {
                    return  true;
                } else if(url.startsWith("hr365")) {
                    if(url.equals("hr365://web/share/recommendapp")){
            			
            			sharePopup.showAtLocation(
            					FaqWebDetailActivity.this.context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            		
            		}else{
            			UrlRouter.goUrl(FaqWebDetailActivity.this.context, url);
            		}
                    return true;
                } else if(url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")) {
                    // tablets without telephony skip tel/sms links
                    if(!(url.startsWith("tel") || url.startsWith("sms")) || !AppUtils.isTablet(FaqWebDetailActivity.this.context)) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                    return true;
                }
                Logger.log("load url:" + url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        jsBridge.enableLogging();
        // The page sends JSON with a sharelink key, and the popup is rebuilt and shown at once.
        // Malformed JSON or a missing key only prints the stack trace.
        jsBridge.registerHandler("getsharelink", new BridgeHandler() {
			@Override
			public void request(Object data, BridgeCallback responder) {
				try {
					JSONObject json = new JSONObject(data.toString());
					ShareUtils.setShareLink(json.getString("sharelink"));
					sharePopup = ShareUtils.doShare(context, null, source);
					sharePopup.showAtLocation(
							context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
        jsBridge.registerHandler("getBaseInfo", new BridgeHandler() {
            @Override
            public void request(Object data, BridgeCallback responder) {
            	// Answers the page with GetBaseInfo.allInfo for this context.
            	responder.callback(
                        GetBaseInfo.allInfo(context));

            }
        });
        webView.setWebViewClient(jsBridge);
        
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only completion is acted on; intermediate progress values are ignored.
                if (newProgress == 100) { 
                    uiHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A page carrying this exact title is treated as failed. The title shown is
                // replaced with the same text setErrorView uses, the error view replaces the page,
                // and message 1 hides the share button 100 ms later. Any other title hides the
                // error view.
                if ("\u627e\u4e0d\u5230\u7f51\u9875".equals(title)) {
                    title = "\u52a0\u8f7d\u5931\u8d25";
                    errorView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    uiHandler.sendEmptyMessageDelayed(1, 100);
                } else {
                    errorView.setVisibility(View.GONE);
                }
                titleBar.setTitle(title);
                super.onReceivedTitle(view, title);
            }
        });
        
        // Downloads are handed to an external ACTION_VIEW intent instead of being fetched inside
        // the WebView.
        webView.setDownloadListener(new DownloadListener() {  
            public void onDownloadStart(String url, String userAgent,  String contentDisposition, String mimetype, long contentLength) {  
                Uri uri = Uri.parse(url);  
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
                startActivity(intent);  
            }  
        }); 
        
        

    }

    /**
     * Set by setErrorView and reset by a reload click when online. Read by message 0 to keep a
     * failed page hidden.
     */
    boolean hasError = false;
    
    /**
     * Message 0 means the load completed and message 1 hides the share button. The handler is
     * built while the activity is constructed, so it uses that thread's looper.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
            case 0:
                Logger.log("set web visible!");
                loadingView.setVisibility(View.GONE);
                // After an error only the loading view is removed. The page and the share button
                // stay hidden.
                if (!hasError) {
                    webView.setVisibility(View.VISIBLE);
                    titleBar.showRightButton(true);
                }
                break;
            case 1:
                titleBar.showRightButton(false);
                break;
                default:
                    break;
                
            }
            return true;
        }
    });
    
    /**
     * Fallback for versions below API 11: puts a controller with hidden zoom controls into the
     * WebView's private mZoomButtonsController field. If any reflection step fails, the stack
     * trace is printed and the zoom controls stay as they were.
     */
    private void hideZoomControls(WebView webView) {
        try {
            Field field = WebView.class.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(webView);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(webView, mZoomButtonsController);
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
     * JsBridge subclass whose constructor handler shows the incoming data in a toast and replies
     * with a fixed string. Its two overrides only delegate to JsBridge.
     */
    class BridgeWebClient extends JsBridge {
        public BridgeWebClient(WebView webView) {
            super(FaqWebDetailActivity.this.context, webView, new BridgeHandler() {
                @Override
                public void request(Object data, BridgeCallback responder) {
                    Toast.makeText(FaqWebDetailActivity.this.context, "ObjC Received message from JS:" + data, Toast.LENGTH_LONG).show();
                    responder.callback("Response for message from ObjC!");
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_go_back:
            // Back and forward only move when the WebView history allows it; otherwise the tap is
            // ignored.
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
        case R.id.btn_reload:
        	// When offline the tap does nothing and the error view stays. When online the loading
        	// state is restored, the URL is sent again with the same headers, and hasError is
        	// cleared so completion can reveal the page.
        	if (NetworkUtil.isConnected(context)) {
        		errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
                webView.loadUrl(url, headers);
                hasError = false;
			}
            break;
        default:
            break;
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }
    
    public void onEvent(RefreshEvent event) {
		if (2 == event.getCode()) {
			// A RefreshEvent with code 2 goes through the reload button's click handling, so it
			// also reloads only when connected. Other codes are ignored.
			reloadButton.performClick();
		}
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
            finish();
            return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
    
    @Override
    public void onPause() {
        super.onPause();
        AnalyticsEvents.onPause(this);
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEvents.onResume(this);
        webView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the WebView's back/forward list into the same bundle as the activity state.
        webView.saveState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any load still running once the screen is no longer visible.
        webView.stopLoading();
    }
    
    /**
     * Used when the device is offline at start and from onReceivedError. It replaces the page and
     * loading view with the error view, hides sharing and sets hasError.
     */
    public void setErrorView(){
    	errorView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        titleBar.showRightButton(false);
        titleBar.setTitle("\u52a0\u8f7d\u5931\u8d25");
        hasError = true;
    }
}
