/*
 * Combines a WebView, a loading view and a tappable error text in one frame and shows only one of
 * the three at a time. Every constructor goes through initView, which inflates the layout and then
 * configures the settings and both the chrome and web clients. A load starts in showLoading, and
 * progress reaching 100 switches to the content. A received error sets loadFailed and switches to
 * the error text, and the progress handler checks that flag before showing content. The JsBridge
 * subclass carries JavaScript calls, handler registration and outgoing data, an optional listener
 * gets page-finish events and hr365 links, and an optional title bar mirrors the page title.
 */
package com.garbedor.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.util.Logger;
import com.garbedor.hr365.util.NetworkUtil;

import java.lang.reflect.Field;
import java.util.Map;

public class MWebView extends FrameLayout {
	WebView webView;
	LoadingView loadingView;
	TextView errorTextView;
	Context context;
	/**
	 * Still null while initWebSettings runs inside the constructor, so the bridge client starts
	 * without an activity and setActivity must be called later to supply one.
	 */
	Activity activity;
	WebStatusListener statusListener;
	TitleBar titleBar;
	BridgeWebClient webClient;
	
	/**
	 * When set, this listener replaces the bridge's own page-finished handling and receives every
	 * link starting with hr365.
	 */
	public static interface WebStatusListener {
		public void onPageFinished(WebView view, String url);

		public void shouldOverrideUrlLoading(WebView view, String url);
	}

	@TargetApi(21)
	public MWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	public MWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public MWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MWebView(Context context) {
		super(context);
		initView(context);
	}

	private void initWebSettings() {
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setDomStorageEnabled(true);
		ws.setAllowFileAccess(true);
		// setDisplayZoomControls exists from Honeycomb on; on older versions the controls are
		// hidden through reflection instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.getSettings().setDisplayZoomControls(false);
		} else {
			setZoomControlGone(webView);
		}
		webView.setEnabled(true);
		webView.requestFocus();
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (titleBar != null) {
					// A title also arrives for a failed page, so loadFailed keeps the failure
					// title in place of it.
					if (loadFailed) {
						titleBar.setTitle("加载失败");
					} else {
						titleBar.setTitle(title);
					}
				}
				Logger.log("onReceivedTitle");
			}
			
			@Override
			public void onProgressChanged(final WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// A failed load that still reaches 100 leaves the error view visible instead of
				// replacing it with the page.
				if (newProgress == 100 && !loadFailed) {
					showContentView();
				}
			}
		});
		
		webClient = new BridgeWebClient(activity, webView) {
			@Override
            public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
            	Logger.log("onReceivedError:" +  errorCode + " description:" + description);
            	// loadFailed stays true until showLoading or a retry tap on the error text clears
            	// it.
            	loadFailed = true;
            	setErrorView();
            }
            
			@Override
			public void onPageFinished(WebView view, String url) {
				// A set listener takes over completely; the JsBridge onPageFinished then does not
				// run.
				if (statusListener != null) {
					statusListener.onPageFinished(view, url);
				} else {
					super.onPageFinished(view, url);
				}
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of proceeding.
				handler.cancel();
			}
			
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isOverride = true;	//是否覆盖方式加载一个URL，默认true，当为true时，不管webview能否处理,都不会往webview加载;当为false时，如果webview能处理，就会往webview加载url
            	if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")) {	//页面中有tel:拨打电话之类的连接，用这种方式打开
            		//处理平板的tel:事件
            		if (((url.startsWith("tel") || url.startsWith("sms")) && AppUtils.isTablet(context))) {
            			return isOverride;//平板直接返回，不会弹系统提示框
            		}
                   // Reached for mailto links on tablets and for all three schemes on other
                   // devices; the system picks an app for the VIEW intent, and startActivity
                   // throws if none can handle it.
                   Intent intent = new Intent();
                   intent.setAction(Intent.ACTION_VIEW);
                   intent.setData(Uri.parse(url));
                   context.startActivity(intent);
            	} else if (url.startsWith("hr365")) {
            		// hr365 links are consumed because isOverride stays true, even when no
            		// listener is set, so the WebView never tries to load them.
            		if (statusListener != null) {
            			statusListener.shouldOverrideUrlLoading(view, url);
				}
                } else {
                	// All other URLs defer to the JsBridge, whose return value decides whether the
                	// WebView loads them itself.
                	isOverride = super.shouldOverrideUrlLoading(view, url);
                }
                return isOverride;
            }
		};
		
		if (activity != null) {
			webClient.setActivity(activity);
		}
		webView.setWebViewClient(webClient);
		
		// With no connection at construction the error view shows at once; a later loadUrl still
		// switches back to the loading view through showLoading.
		if (!NetworkUtil.isConnected(context)) {
			setErrorView();
		}
	}

	private void initView(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.web_view, this);
		loadingView = (LoadingView) view.findViewById(R.id.v_loading);
		webView = (WebView) view.findViewById(R.id.web_view);
		errorTextView = (TextView) view.findViewById(R.id.tv_error);
		errorTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry path: clearing loadFailed before reload lets progress 100 show the content
				// again.
				hideAllViews();
				loadingView.setVisibility(View.VISIBLE);
				loadFailed = false;
				reload();
			}
		});
		// Must run last, because the settings and clients use webView and the child views found
		// above.
		initWebSettings();
	}
	
	public boolean canGoBack() {
		return webView.canGoBack();
	}
	
	public void executeJavascript(String js) {
    	webClient.executeJavascript(js);
	}
	
	public WebView getWebView() {
		return webView;
	}
	
	public void goBack() {
		webView.goBack();
	}
	
	private void hideAllViews() {
		loadingView.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		errorTextView.setVisibility(View.GONE);
	}
	
	public void loadUrl(String url) {
		showLoading();
		webView.loadUrl(url);
	}
	
	public void loadUrl(String url, Map<String, String> extraHeaders) {
		showLoading();
		webView.loadUrl(url, extraHeaders);
	}

	/**
	 * Registration and sending both go through the single BridgeWebClient built in
	 * initWebSettings, so they work once the constructor has returned.
	 */
	public void registerMethod(String js, JsBridge.BridgeHandler handler) {
		webClient.registerHandler(js, handler);
	}
	
	public void reload() {
		webView.reload();
	}
	
	public void sendData(String event, Object data) {
		webClient.callHandler(event, data);
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
		webClient.setActivity(activity);
	}

	/**
	 * Shared by the chrome client, the web client, the retry handler and showLoading.
	 */
	boolean loadFailed;

	/**
	 * Unlike onReceivedError this leaves loadFailed untouched, so a later progress of 100 can
	 * still switch to the content.
	 */
	public void setErrorView() {
		showErrorView();
		if (titleBar != null) {
			titleBar.setTitle("加载失败");
		}
	}
	
	public void setTitleBar(TitleBar titleBar) {
		this.titleBar = titleBar;
	}
	
	public void setWebStatusHandler(WebStatusListener web) {
		statusListener = web;
	}
	
	private void showContentView() {
		Logger.log("loadSuccessView");
		hideAllViews();
		webView.setVisibility(View.VISIBLE);
	}
	
	private void showErrorView() {
		hideAllViews();
		errorTextView.setVisibility(View.VISIBLE);
	}

	private void showLoading() {
		loadFailed = false;
		hideAllViews();
		loadingView.setVisibility(View.VISIBLE);
	}
	
	// Hides the built-in zoom controls on old WebView versions via reflection
	private static void setZoomControlGone(View webView) {
		// The field is looked up on WebView itself; any failure is only printed, and the zoom
		// controls then stay as they were.
		Class<?> classType;
		Field field;
		try {
			classType = WebView.class;
			field = classType.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			// A new controller with its zoom controls hidden is written into the WebView's field
			// in place of its own one.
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
	 * Passes a default handler with an empty body and turns on logging; the anonymous subclass in
	 * initWebSettings layers the error, page, SSL and URL callbacks on top of it.
	 */
	class BridgeWebClient extends JsBridge {
		public BridgeWebClient(Activity activity, WebView webView) {
			super(activity, webView, new JsBridge.BridgeHandler() {
				@Override
				public void request(Object data, JsBridge.BridgeCallback callback) {
					
				}
			});
			enableLogging();
		}
	}
}
