/*
 * Checks two widgets apart from any screen: the pull-to-refresh list's hand-off between refresh
 * and load-more, and the JsBridge that routes messages between a WebView page and native handlers.
 * Each test builds a bare Activity with Robolectric. Listener calls are counted or collected in
 * one-element arrays and lists, since lambdas can only change effectively final holders. The list
 * test calls the ListView's scroll listener by hand. The bridge test reads what was sent to the
 * page from the WebView shadow's last evaluated JavaScript.
 */
package com.garbedor.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.garbedor.hr365.AppTestCase;
import com.garbedor.hr365.adapter.ArticleListAdapter;
import com.garbedor.hr365.entity.Article;
import com.garbedor.widget.ptr.PtrListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The list and web-page widgets' rules: refresh/load-more hand-off, the JS bridge. */
public class WidgetRulesTest extends AppTestCase {

    /**
     * Builds one article per title, in order, with just the title and the current date set.
     */
    private static List<Article> articles(String... titles) {
        List<Article> list = new ArrayList<>();
        for (String t : titles) {
            Article a = new Article();
            a.setTitle(t);
            a.setAddDt(new Date());
            list.add(a);
        }
        return list;
    }

    @Test
    public void ptrListRefreshAndLoadMoreHandOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PtrListView ptr = new PtrListView(activity);
        activity.setContentView(ptr, new FrameLayout.LayoutParams(-1, -1));
        ArticleListAdapter adapter = new ArticleListAdapter(activity);
        ptr.setAdapter(adapter);
        int[] refreshes = {0};
        int[] loads = {0};
        ptr.setRefresh(() -> refreshes[0]++);
        ptr.setLoadMore(() -> loads[0]++);
        // Three rows make the last visible position 2, the end of the list, which is where an idle
        // scroll state asks for more.
        adapter.refresh(articles("a", "b", "c"));
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) ptr.getPtrFrame().getContentView();
        // PtrListView installed this listener on its ListView; calling it directly stands for a
        // scroll coming to rest.
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        assertEquals(2, list.getLastVisiblePosition());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("the list end loads more", 1, loads[0]);
        // The first load is not completed yet, so a second idle at the end is ignored.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("no second load while one runs", 1, loads[0]);
        // Completing the load allows the next one, so the count reaches 2.
        ptr.loadDataComplete();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, loads[0]);
        // The second load is ended so that the refresh part starts with no load running.
        ptr.loadDataComplete();

        // The refresh listener runs only later, hence the wait below.
        ptr.getPtrFrame().autoRefresh(true);
        waitUntil("the refresh listener", () -> refreshes[0] == 1);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("no load-more during a refresh", 2, loads[0]);
        // Only after refreshComplete may the list end load again, which gives 3.
        ptr.refreshComplete();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(3, loads[0]);
    }

    @Test
    public void jsBridgeRoutesPageCallsAndAnswers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        List<Object> toDefault = new ArrayList<>();
        // The third argument is the default handler, which receives messages that name no handler.
        JsBridge bridge = new JsBridge(activity, webView, (data, cb) -> toDefault.add(data));
        webView.setWebViewClient(bridge);
        List<Object> toBaseInfo = new ArrayList<>();
        bridge.registerHandler("getBaseInfo", (data, cb) -> {
            toBaseInfo.add(data);
            // fastjson's ordered JSONObject keeps insertion order, so the answer's text is
            // predictable.
            JSONObject info = new JSONObject(true);
            info.put("city_id", 2);
            cb.callback(info);
        });

        // handlerName picks the handler, data arrives as a JSONObject, and callbackId is the id
        // under which the answer returns.
        bridge.handleMessageFromJs("{\"handlerName\":\"getBaseInfo\",\"data\":{\"from\":\"page\"},\"callbackId\":\"js_1\"}");
        assertEquals("page", ((JSONObject) toBaseInfo.get(0)).getString("from"));
        // The handler's callback becomes a call to JsBridge.handleMessageFromNative, with
        // responseId set to the page's callbackId.
        assertEquals("JsBridge.handleMessageFromNative({\"responseId\":\"js_1\",\"responseData\":{\"city_id\":2}});",
                shadowOf(webView).getLastEvaluatedJavascript());

        // an unknown handler name goes nowhere: not to the default handler, no answer to the page
        bridge.handleMessageFromJs("{\"handlerName\":\"noSuchHandler\",\"data\":1,\"callbackId\":\"js_2\"}");
        assertTrue(toDefault.isEmpty());
        // If nothing was sent, the last evaluated script is still the js_1 answer.
        assertFalse(shadowOf(webView).getLastEvaluatedJavascript().contains("js_2"));
        // without a handler name the default handler takes it
        bridge.handleMessageFromJs("{\"data\":\"hello\"}");
        assertEquals("hello", toDefault.get(0));

        // native to page and the page's answer back to the native callback
        List<Object> answers = new ArrayList<>();
        // The bridge numbers its own callbacks, the first being native_1, and keeps answers::add
        // under that id.
        bridge.callHandler("shareInfo", "x", answers::add);
        String sent = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(sent, sent.contains("\"handlerName\":\"shareInfo\"") && sent.contains("\"callbackId\":\"native_1\""));
        // A message with a responseId instead of a handlerName is an answer and goes to the
        // callback stored for native_1.
        bridge.handleMessageFromJs("{\"responseId\":\"native_1\",\"responseData\":\"ok\"}");
        assertEquals("ok", answers.get(0));
    }
}
