/*
 * Carries messages between the page's JavaScript and native handlers as JSON. Native calls are
 * built in sendMessage, get an id "native_N" in callbacks when an answer is wanted, and run in the
 * page through executeJavascript. Page messages come back as jsbridge URLs in
 * shouldOverrideUrlLoading, and handleMessageFromJs sends each to a callback or a handler. The
 * page object only exists once onPageFinished has injected PAGE_SCRIPT, so native calls made
 * earlier cannot reach it.
 */
package com.garbedor.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garbedor.hr365.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * WebViewClient that carries messages between the page's JavaScript and native handlers.
 *
 * Protocol. Every message is one JSON object:
 * <ul>
 * <li>a call: {"handlerName": name, "data": any, "callbackId": id} - handlerName absent means the
 * default handler, callbackId absent means no answer is wanted;</li>
 * <li>an answer: {"responseId": id, "responseData": any}, id being the callbackId of the call.</li>
 * </ul>
 * Page to native: the page navigates (normally a hidden iframe) to
 * {@code jsbridge://message?<URL-encoded JSON>}; shouldOverrideUrlLoading takes the URL and hands
 * the JSON to {@link #handleMessageFromJs(String)}, which a test can call directly as well.
 * Native to page: {@code JsBridge.handleMessageFromNative(<JSON>)} is run in the page through
 * executeJavascript. onPageFinished injects the page side, a global {@code JsBridge} object with
 * init(defaultHandler), registerHandler(name, fn(data, reply)), send(data, fn), callHandler(name,
 * data, fn) and handleMessageFromNative(msg); it fires a "JsBridgeReady" event on document.
 * Data reaches a native handler as parsed JSON (String, Number, Boolean, fastjson JSONObject or
 * JSONArray); data given to a native callback or send is written out with fastjson, so a String
 * arrives in the page as a string.
 */
public class JsBridge extends WebViewClient {

    public interface BridgeHandler {
        void request(Object data, BridgeCallback cb);
    }

    public interface BridgeCallback {
        void callback(Object data);
    }

    public static final String SCHEME = "jsbridge";
    /**
     * The same prefix is built into PAGE_SCRIPT's post function and matched in
     * shouldOverrideUrlLoading, so both sides always agree on it. The script's window.JsBridge
     * check makes a second injection do nothing, and its own callback ids start with "js_", so
     * they never clash with native ids.
     */
    private static final String MESSAGE_URL = SCHEME + "://message?";

    /** The page side; installed once per page. */
    private static final String PAGE_SCRIPT = "(function(){if(window.JsBridge)return;"
            + "var handlers={},callbacks={},seq=0,defaultHandler=null;"
            + "function post(m){var f=document.createElement('iframe');f.style.display='none';"
            + "f.src='" + MESSAGE_URL + "'+encodeURIComponent(JSON.stringify(m));"
            + "document.documentElement.appendChild(f);"
            + "setTimeout(function(){f.parentNode.removeChild(f);},0);}"
            + "function out(name,data,cb){var m={data:data};if(name)m.handlerName=name;"
            + "if(cb){var id='js_'+(++seq);callbacks[id]=cb;m.callbackId=id;}post(m);}"
            + "window.JsBridge={init:function(h){defaultHandler=h;},"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "send:function(d,cb){out(null,d,cb);},"
            + "callHandler:function(n,d,cb){out(n,d,cb);},"
            + "handleMessageFromNative:function(m){"
            + "if(m.responseId){var c=callbacks[m.responseId];delete callbacks[m.responseId];"
            + "if(c)c(m.responseData);return;}"
            + "var h=m.handlerName?handlers[m.handlerName]:defaultHandler;"
            + "var reply=function(r){if(m.callbackId)post({responseId:m.callbackId,responseData:r});};"
            + "if(h)h(m.data,reply);}};"
            + "var e=document.createEvent('Events');e.initEvent('JsBridgeReady',false,false);"
            + "document.dispatchEvent(e);})();";

    private Context context;
    private Activity activity;
    private WebView webView;
    /**
     * May be null; then calls from the page without a handlerName are logged and dropped.
     */
    private final BridgeHandler defaultHandler;
    /**
     * One handler per name; registering a name again replaces the earlier handler.
     */
    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    /**
     * An entry stays until the page answers with its id; a call that is never answered keeps its
     * entry.
     */
    private final Map<String, BridgeCallback> callbacks = new HashMap<String, BridgeCallback>();
    /**
     * Pre-incremented, so the first id is "native_1".
     */
    private int callbackSeq;
    private boolean logging;

    /**
     * context may be null (the WebView's own context is used then); an Activity context is also
     * kept as the activity. The caller sets this client on the WebView.
     */
    public JsBridge(Context context, WebView webView, BridgeHandler handler) {
        // The two-argument constructor passes the WebView's context, so both paths keep the
        // activity when the context is an Activity.
        this.context = context != null ? context : webView.getContext();
        if (this.context instanceof Activity) {
            activity = (Activity) this.context;
        }
        this.webView = webView;
        this.defaultHandler = handler;
        // Both the injected page script and the messages run as JavaScript, so it must be enabled.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public JsBridge(WebView webView, BridgeHandler handler) {
        this(webView.getContext(), webView, handler);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Logs every message in both directions. */
    public void enableLogging() {
        logging = true;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** Sends data to the page's default handler (JsBridge.init). */
    public void send(Object data, BridgeCallback callback) {
        sendMessage(null, data, callback);
    }

    public void callHandler(String handlerName, Object data) {
        sendMessage(handlerName, data, null);
    }

    public void callHandler(String handlerName, Object data, BridgeCallback callback) {
        sendMessage(handlerName, data, callback);
    }

    private void sendMessage(String handlerName, Object data, BridgeCallback callback) {
        // true makes fastjson keep keys in insertion order, e.g.
        // {"handlerName":"x","data":1,"callbackId":"native_1"}.
        JSONObject message = new JSONObject(true);
        if (handlerName != null) {
            message.put("handlerName", handlerName);
        }
        // data is always put, even when null, as the page reads m.data for every call.
        message.put("data", data);
        if (callback != null) {
            String callbackId = "native_" + (++callbackSeq);
            callbacks.put(callbackId, callback);
            message.put("callbackId", callbackId);
        }
        dispatchToPage(message);
    }

    private void dispatchToPage(JSONObject message) {
        String json = message.toJSONString();
        log("native -> page: " + json);
        // A JSON object is also a valid JavaScript literal, so it is pasted in as the argument
        // with no extra quoting.
        executeJavascript("JsBridge.handleMessageFromNative(" + json + ");");
    }

    /**
     * Handles one message from the page (the JSON of the protocol above): a call goes to the
     * handler registered under its handlerName (the default handler without one), an answer to
     * the callback of the native call it answers. Unknown handlers and answers are logged and
     * dropped.
     */
    public void handleMessageFromJs(String json) {
        log("page -> native: " + json);
        JSONObject message = JSON.parseObject(json);
        // A null parse result ends handling with no handler called.
        if (message == null) {
            return;
        }
        // Answers are checked first, so a message that has a responseId is never handled as a
        // call.
        String responseId = message.getString("responseId");
        if (responseId != null) {
            // Removing the entry runs each callback at most once; a second answer with the same id
            // only logs.
            BridgeCallback callback = callbacks.remove(responseId);
            if (callback != null) {
                callback.callback(message.get("responseData"));
            } else {
                log("no callback for " + responseId);
            }
            return;
        }
        String handlerName = message.getString("handlerName");
        // A name that is not registered gives null and is logged below.
        BridgeHandler handler = handlerName == null ? defaultHandler : handlers.get(handlerName);
        if (handler == null) {
            log("no handler for " + handlerName);
            return;
        }
        // Captured for the reply; with no callbackId the page wanted no answer and the handler's
        // reply is dropped.
        final String callbackId = message.getString("callbackId");
        handler.request(message.get("data"), new BridgeCallback() {
            @Override
            public void callback(Object data) {
                if (callbackId != null) {
                    // The answer uses the page's own callbackId as responseId, so the page's
                    // handleMessageFromNative finds and removes its stored callback.
                    JSONObject answer = new JSONObject(true);
                    answer.put("responseId", callbackId);
                    answer.put("responseData", data);
                    dispatchToPage(answer);
                }
            }
        });
    }

    /** Runs script in the page, on the UI thread. */
    public void executeJavascript(final String script) {
        // evaluateJavascript must run on the UI thread; other threads go through the activity when
        // there is one, otherwise through the WebView's post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, null);
        } else if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            });
        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            });
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after every page load, since each new document needs its own JsBridge object.
        executeJavascript(PAGE_SCRIPT);
    }

    /** Takes bridge messages; every other URL is left to the WebView (false). */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(MESSAGE_URL)) {
            // Uri.decode undoes the page's encodeURIComponent; returning true stops the WebView
            // from loading the jsbridge URL.
            handleMessageFromJs(Uri.decode(url.substring(MESSAGE_URL.length())));
            return true;
        }
        return false;
    }

    private void log(String msg) {
        // Off by default; only enableLogging turns it on.
        if (logging) {
            Logger.log("JsBridge " + msg);
        }
    }
}
