/*
 * Robolectric tests that drive the app's content screens as a user would: the news list and its
 * search, the FAQ pages, the web detail pages with their JavaScript bridge, and the share popup.
 * The private helpers perform gestures (pull, scroll to the end, tap a share target) and read what
 * the screens produced: started intents, the last loaded URL or evaluated script, the clipboard,
 * and the share records kept by ApiServer, QQShare, Tencent and WXAPIFactory. Each test starts the
 * app through StartTest and moves between screens with follow or nextScreen. Results that arrive
 * later are expressed as waitUntil conditions rather than asserted at once.
 */
package com.garbedor.hr365.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garbedor.hr365.AppTestCase;
import com.garbedor.hr365.MainActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.ShareAdapter;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.Article;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Faq;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.entity.QATag;
import com.garbedor.hr365.entity.SearchKey;
import com.garbedor.hr365.ui.fragment.tab.ArticleFragment;
import com.garbedor.hr365.ui.fragment.tab.HomeFragment;
import com.garbedor.hr365.ui.fragment.tab.MyFragment;
import com.garbedor.hr365.ui.fragment.tab.QA3Fragment;
import com.garbedor.server.ApiServer;
import com.garbedor.widget.ptr.PtrListView;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** News, FAQ, web content and sharing: J26, J27, J28, J35, J40, J41. */
public class ContentJobsTest extends AppTestCase {

    /**
     * Runs every task queued on the main Looper, so posted work such as click handlers, adapter
     * updates and activity starts has happened before the caller asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Main → the news tab's list. */
    private static PtrListView newsPtr(MainActivity main) {
        // Tab index 1 holds the ArticleFragment; the pull-to-refresh list is looked up in that
        // fragment's root view.
        return tab(main, 1, ArticleFragment.class).getView().findViewById(R.id.lv_list);
    }

    private static ListView rows(PtrListView ptr) {
        // The pull-to-refresh frame wraps the real ListView as its content view; the cast depends
        // on that.
        return (ListView) ptr.getPtrFrame().getContentView();
    }

    /**
     * Reads the title of each adapter item in order, so the result can be compared with an
     * expected list. Every item must be an Article, or the cast throws.
     */
    private static List<String> articleTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Article) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** The user pulls the list down once it is at rest. */
    private static void pull(PtrListView ptr) {
        // The pull starts only from a settled list that is scrolled to its top, so the refresh
        // begun next is a new one. The assertion below then proves that the pull took effect.
        waitUntil("list at rest", () -> !ptr.getPtrFrame().isRefreshing() && ptr.getPtrFrame().getContentView().getTop() == 0);
        ptr.getPtrFrame().autoRefresh();
        assertTrue("the pull did not start a refresh", ptr.getPtrFrame().isRefreshing());
        // Lets the refresh's queued work run; its rows arrive later and are awaited by the caller.
        idle();
    }

    /** The user scrolls the list to its end. */
    private static void scrollToEnd(ListView list) {
        // Targets the last position, for example 9 when ten rows are loaded; the adapter must not
        // be empty. The idle call lets the scroll and any load-more it triggers run.
        list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
        idle();
    }

    /** The WebView (which Robolectric does not load) reports the page as loaded. */
    private static void pageLoaded(WebView web) {
        // Robolectric does not load pages, so the two callbacks the screen set on the WebView are
        // called by hand: progress 100, then page finished for the last loaded URL. Both clients
        // must have been set, or these calls throw.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Advances the main Looper clock by 100 ms, so tasks the callbacks posted with a short
        // delay also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static PopupWindow sharePopup() {
        // Takes the popup most recently created in the application. The isShowing check keeps an
        // earlier, already dismissed popup from passing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no share popup", popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    private static List<String> shareTargets(PopupWindow popup) {
        // The targets are the items of the ShareAdapter behind the gv_share grid, read in display
        // order. Tests compare that order with expected lists.
        ShareAdapter items = (ShareAdapter) ((GridView) popup.getContentView().findViewById(R.id.gv_share)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            names.add(items.getItem(i).getName());
        }
        return names;
    }

    /** Taps a target in the share popup. */
    private static void shareTo(PopupWindow popup, String target) {
        GridView grid = popup.getContentView().findViewById(R.id.gv_share);
        // An index of -1 means the target is not offered, which the assertion reports by name. The
        // grid click passes a null view with the position used as the id.
        int at = shareTargets(popup).indexOf(target);
        assertTrue("no target " + target, at >= 0);
        grid.performItemClick(null, at, at);
        idle();
    }

    /**
     * A share matches when its target_type and share_type equal the given ones, and its target_id
     * equals targetId. A null targetId accepts any target. For example, hasShare("5", "news",
     * "qq") finds the QQ share of article 5.
     */
    private static boolean hasShare(String targetId, String targetType, String shareType) {
        for (JSONObject s : ApiServer.shares()) {
            if ((targetId == null || targetId.equals(s.getString("target_id"))) && targetType.equals(s.getString("target_type"))
                    && shareType.equals(s.getString("share_type"))) {
                return true;
            }
        }
        return false;
    }

    /** The list rows of a list screen (R.id.lv_list). */
    private static ListView rows(Activity screen) {
        // Each list screen keeps its PtrListView under lv_list, so the same unwrapping as for the
        // news tab applies.
        return rows((PtrListView) screen.findViewById(R.id.lv_list));
    }

    private static Intent nextScreen(Activity from) {
        // Idling first lets a start that is posted rather than made at once be recorded.
        // getNextStartedActivity removes the intent it returns and gives null when none was
        // started; the empty-search check relies on that null.
        idle();
        return shadowOf(from).getNextStartedActivity();
    }

    /** The last message the app sent to the page through its bridge. */
    private static JSONObject lastToPage(WebView web) {
        // The bridge delivers messages by evaluating a call to JsBridge.handleMessageFromNative.
        // The argument is the text after the opening parenthesis, minus the last two characters
        // that close the call, and it is parsed as a JSON object.
        String js = shadowOf(web).getLastEvaluatedJavascript();
        String call = "JsBridge.handleMessageFromNative(";
        assertTrue(js, js.startsWith(call));
        return JSON.parseObject(js.substring(call.length(), js.length() - 2));
    }

    private static String sentWebpage(int scene) {
        // Returns the webpage URL of the first WeChat request sent to the given scene, or null
        // when none matches. Every sent request is cast to SendMessageToWX.Req.
        for (BaseReq r : WXAPIFactory.getSentRequests()) {
            SendMessageToWX.Req req = (SendMessageToWX.Req) r;
            if (req.scene == scene) {
                return ((WXWebpageObject) req.message.mediaObject).webpageUrl;
            }
        }
        return null;
    }

    private static String clipboardText() {
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; the clipboard must already hold a clip.
        return clip.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The bar lies over the foot of the page's frame, in the room the page's bottom margin leaves for it. */
    private static void assertAtFootOfPage(View web, View bar) {
        // The bar and the WebView must share one parent frame. In window coordinates their bottom
        // edges line up: for a frame at y 100 with height 1000 and a bar of height 120, the bar
        // sits at y 980.
        View frame = (View) web.getParent();
        assertSame(frame, bar.getParent());
        int[] frameAt = new int[2];
        int[] barAt = new int[2];
        frame.getLocationInWindow(frameAt);
        bar.getLocationInWindow(barAt);
        assertEquals(frameAt[1] + frame.getHeight(), barAt[1] + bar.getHeight());
        // The WebView's bottom margin equals the bar's height, so the bar covers no page content.
        assertEquals(bar.getHeight(), ((ViewGroup.MarginLayoutParams) web.getLayoutParams()).bottomMargin);
    }

    /** J26: the news tab lists the located city's articles; a row opens the article page, which shares to QQ. */
    @Test
    public void readTheCityNewsAndShareAnArticle() {
        // Starting in 上海 makes that the located city, so the list must hold its articles and not
        // another city's.
        MainActivity main = StartTest.firstStartIn("上海");
        ListView list = rows(newsPtr(main));
        // The 上海 title marks the city's first page as loaded; that page has ten rows, and row 0 is
        // article 5.
        waitUntil("news of 上海", () -> articleTitles(list).contains("上海医保报销比例"));
        List<String> titles = articleTitles(list);
        assertEquals(10, titles.size());
        assertEquals("自由职业者怎样缴纳社保", titles.get(0));
        assertFalse(titles.contains("北京社保缴费基数调整通知"));

        // Tapping row 0 opens the page of article 5.
        list.performItemClick(null, 0, 0);
        ArticleWebDetailActivity page = follow(main, ArticleWebDetailActivity.class);
        WebView web = page.findViewById(R.id.webview);
        assertEquals("http://m-test.hrportal.example/article/5", shadowOf(web).getLastLoadedUrl());
        // The page request carries a non-empty x-token header; a missing header makes the get
        // return null and the check throw.
        assertFalse(shadowOf(web).getLastAdditionalHttpHeaders().get("x-token").isEmpty());
        pageLoaded(web);
        assertEquals(View.VISIBLE, web.getVisibility());

        // This test installs no WeChat app, and only the two QQ targets are offered.
        click(page, R.id.btn_right);
        PopupWindow popup = sharePopup();
        assertEquals(List.of("QQ", "QQ空间"), shareTargets(popup));
        shareTo(popup, "QQ");
        waitUntil("QQ share", () -> !QQShare.getQQShares().isEmpty());
        assertEquals("http://m-test.hrportal.example/article/5", QQShare.getQQShares().get(0).getString(QQShare.SHARE_TO_QQ_TARGET_URL));
        // The share is also recorded on the server, with id 5, type news and share type qq.
        waitUntil("share counted", () -> hasShare("5", "news", "qq"));

        // A link in the article to another one opens that article by its id.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hr365://news/4"));
        ArticleWebDetailActivity linked = follow(page, ArticleWebDetailActivity.class);
        WebView linkedWeb = linked.findViewById(R.id.webview);
        waitUntil("linked article", () -> "http://m-test.hrportal.example/article/4".equals(shadowOf(linkedWeb).getLastLoadedUrl()));
    }

    /** The news list pages: scrolling to the end loads the next page, past the last one nothing; a pull starts over. */
    @Test
    public void newsListLoadsMoreAtTheEndAndRefreshesFromTheFirstPage() {
        MainActivity main = StartTest.firstStartIn("上海");
        PtrListView ptr = newsPtr(main);
        ListView list = rows(ptr);
        // The first page holds ten rows.
        waitUntil("first page", () -> articleTitles(list).contains("上海医保报销比例"));
        assertEquals(10, list.getAdapter().getCount());

        // Reaching the end loads the next page, which adds two rows. The twelve distinct titles
        // show that no row of the first page was loaded twice.
        scrollToEnd(list);
        waitUntil("second page", () -> list.getAdapter().getCount() == 12);
        List<String> titles = articleTitles(list);
        assertEquals("上海社保卡申领流程", titles.get(11));
        assertEquals(12, new HashSet<>(titles).size());
        // A second scroll to the end, past the last page, leaves the count at twelve.
        scrollToEnd(list);
        waitUntil("list at rest", () -> !ptr.getPtrFrame().isRefreshing());
        assertEquals(12, list.getAdapter().getCount());

        // The pull reloads only the first page, which replaces the list: the count falls back to
        // ten and the first title returns.
        pull(ptr);
        waitUntil("first page again", () -> list.getAdapter().getCount() == 10);
        assertEquals("自由职业者怎样缴纳社保", articleTitles(list).get(0));
    }

    /** J27: the news tab's search: hot keys from the server, an empty search refused, results open the article page, no hits shown as such. */
    @Test
    public void searchNewsByTypedAndHotKeys() {
        MainActivity main = StartTest.firstStartIn("上海");
        // The news tab must be current, since btn_right in the main screen then opens the article
        // search.
        tab(main, 1, ArticleFragment.class);
        click(main, R.id.btn_right);
        ArticleSearchActivity search = follow(main, ArticleSearchActivity.class);
        GridView hotKeys = search.findViewById(R.id.gv_list);
        // The grid holds the five hot keys sent by the server, in the server's order.
        waitUntil("hot keys", () -> hotKeys.getAdapter().getCount() == 5);
        assertEquals("社保断缴", ((SearchKey) hotKeys.getAdapter().getItem(0)).getTitle());

        // An empty key is refused with a toast, and no screen is started.
        click(search, R.id.btn_search);
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(search));

        ((EditText) search.findViewById(R.id.et_search_key)).setText("社保");
        click(search, R.id.btn_search);
        SearchResultListActivity results = follow(search, SearchResultListActivity.class);
        ListView list = rows(results);
        waitUntil("results", () -> list.getAdapter().getCount() > 0);
        // The five hits appear in the order the server sends them.
        assertEquals(List.of("自由职业者怎样缴纳社保", "上海外地户口如何办理社保", "社保断缴会有哪些影响？",
                "上海居住证积分与社保", "上海社保卡申领流程"), articleTitles(list));
        // Row 1 is article 4, and search results open it in WebDetailActivity, not in the article
        // page used by the news tab.
        list.performItemClick(null, 1, 1);
        WebDetailActivity page = follow(results, WebDetailActivity.class);
        assertEquals("http://m-test.hrportal.example/article/4", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // Tapping hot key 1 searches for that key without typing and opens its own result screen.
        hotKeys.performItemClick(null, 1, 1);
        SearchResultListActivity byHotKey = follow(search, SearchResultListActivity.class);
        ListView hotList = rows(byHotKey);
        waitUntil("hot key results", () -> hotList.getAdapter().getCount() > 0);
        assertEquals(List.of("公积金贷款额度怎么算", "上海公积金提取条件"), articleTitles(hotList));

        // a search without hits shows the no-result picture instead of the list
        ((EditText) search.findViewById(R.id.et_search_key)).setText("养老院");
        click(search, R.id.btn_search);
        SearchResultListActivity none = follow(search, SearchResultListActivity.class);
        waitUntil("no result", () -> none.findViewById(R.id.iv_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.lv_list).getVisibility());
    }

    /** J28: the home tab's hot FAQ, the Q&A tab's list, a hot-word tag and the search box lead to FAQ pages; a FAQ is shared. */
    @Test
    public void browseAndSearchQuestionsAndAnswers() {
        MainActivity main = StartTest.firstStartIn("上海");
        // The home tab shows three hot FAQ rows, built as child views of ll_qa rather than as list
        // rows.
        LinearLayout hotFaq = fragment(main, HomeFragment.class).getView().findViewById(R.id.ll_qa);
        assertEquals(3, hotFaq.getChildCount());
        assertEquals("社保可以补缴吗？", text(hotFaq.getChildAt(0), R.id.tv_qa_title));
        hotFaq.getChildAt(0).performClick();
        FaqWebDetailActivity homeFaq = follow(main, FaqWebDetailActivity.class);
        WebView homeWeb = homeFaq.findViewById(R.id.webview);
        assertEquals("http://m-test.hrportal.example/faq/1", shadowOf(homeWeb).getLastLoadedUrl());
        // Sharing a FAQ is recorded with type faq and the FAQ's id.
        click(homeFaq, R.id.btn_right);
        shareTo(sharePopup(), "QQ");
        waitUntil("QQ share", () -> !QQShare.getQQShares().isEmpty());
        assertEquals("http://m-test.hrportal.example/faq/1", QQShare.getQQShares().get(0).getString(QQShare.SHARE_TO_QQ_TARGET_URL));
        waitUntil("share counted", () -> hasShare("1", "faq", "qq"));

        // Tab index 2 holds the Q&A list. Its adapter wraps a header, and the count of 4 includes
        // that header.
        ListView qa = rows((PtrListView) tab(main, 2, QA3Fragment.class).getView().findViewById(R.id.lv_list));
        waitUntil("Q&A list", () -> qa.getAdapter().getCount() == 4);
        // Position 1 is the first data row, since position 0 is the header.
        qa.performItemClick(null, 1, 1);
        FaqWebDetailActivity chosen = follow(main, FaqWebDetailActivity.class);
        assertEquals("http://m-test.hrportal.example/qa/1", shadowOf((WebView) chosen.findViewById(R.id.webview)).getLastLoadedUrl());

        // For a HeaderViewListAdapter, position 0 returns the header view itself, which holds the
        // tag grid and the search box.
        View header = ((HeaderViewListAdapter) qa.getAdapter()).getView(0, null, qa);
        GridView tags = header.findViewById(R.id.gv_tag);
        waitUntil("hot words", () -> tags.getAdapter().getCount() == 5);
        assertEquals("补缴", ((QATag) tags.getAdapter().getItem(0)).getKeyword());
        // Tag 0 is 补缴; its search finds the one FAQ with that word, which opens faq/1 like the
        // home row does.
        tags.performItemClick(null, 0, 0);
        FaqSearchListActivity byTag = follow(main, FaqSearchListActivity.class);
        ListView found = rows(byTag);
        waitUntil("tag results", () -> found.getAdapter().getCount() == 1);
        assertEquals("社保可以补缴吗？", ((Faq) found.getAdapter().getItem(0)).getTitle());
        found.performItemClick(null, 0, 0);
        assertEquals("http://m-test.hrportal.example/faq/1",
                shadowOf((WebView) follow(byTag, FaqWebDetailActivity.class).findViewById(R.id.webview)).getLastLoadedUrl());

        EditText box = header.findViewById(R.id.et_search_key);
        box.setText("医保");
        // The keyboard's search action on the header box starts the search, so no button is
        // needed.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        FaqSearchListActivity byText = follow(main, FaqSearchListActivity.class);
        ListView typed = rows(byText);
        waitUntil("search results", () -> typed.getAdapter().getCount() == 1);
        assertEquals("上海医保卡怎么办理？", ((Faq) typed.getAdapter().getItem(0)).getTitle());
    }

    /** J35: My → recommend the app: each target of the popup goes to its host app or the system, and the server counts it. */
    @Test
    public void recommendTheAppToEachTarget() {
        // With WeChat installed, the popup offers the two WeChat targets ahead of QQ.
        installApp("com.tencent.mm");
        MainActivity main = StartTest.firstStart();
        View my = tab(main, 3, MyFragment.class).getView();
        String link = "http://m-test.hrportal.example/download";

        my.findViewById(R.id.rl_my_recommend).performClick();
        PopupWindow popup = sharePopup();
        assertEquals(List.of("微信", "微信朋友圈", "QQ", "QQ空间", "短信"), shareTargets(popup));
        // Picking a target dismisses the popup, so each later share opens the popup again.
        shareTo(popup, "微信");
        assertFalse(popup.isShowing());
        // A chat share goes to the session scene, and the moments share goes to the timeline
        // scene.
        assertEquals(link, sentWebpage(SendMessageToWX.Req.WXSceneSession));
        my.findViewById(R.id.rl_my_recommend).performClick();
        shareTo(sharePopup(), "微信朋友圈");
        assertEquals(link, sentWebpage(SendMessageToWX.Req.WXSceneTimeline));
        my.findViewById(R.id.rl_my_recommend).performClick();
        shareTo(sharePopup(), "QQ");
        my.findViewById(R.id.rl_my_recommend).performClick();
        shareTo(sharePopup(), "QQ空间");
        // The QQ share and the QZone share are recorded in separate lists, one item each.
        waitUntil("QQ and QZone shares", () -> QQShare.getQQShares().size() == 1 && Tencent.getQzoneShares().size() == 1);
        assertEquals(link, QQShare.getQQShares().get(0).getString(QQShare.SHARE_TO_QQ_TARGET_URL));
        assertEquals(link, Tencent.getQzoneShares().get(0).getString("targetUrl"));
        my.findViewById(R.id.rl_my_recommend).performClick();
        shareTo(sharePopup(), "短信");
        // The SMS target starts the system composer with an empty smsto address and a body that
        // ends with the download link.
        Intent sms = nextScreen(main);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").endsWith(link));

        // Each of the five targets is recorded as an apprecommend share under its own share type,
        // with any target id.
        for (String target : new String[]{"weixin", "weixintimeline", "qq", "qzone", "sms"}) {
            waitUntil("count of " + target, () -> hasShare(null, "apprecommend", target));
        }
    }

    /** J35: share-for-gift needs an account; its page offers copying the link and the QR code, and counts shares. */
    @Test
    public void shareForGiftCopiesTheLinkAndShowsTheQrCode() {
        installApp("com.tencent.mm");
        MainActivity main = StartTest.firstStart();
        View my = tab(main, 3, MyFragment.class).getView();
        // Logged out, this entry sends the user to registration instead of the gift page.
        my.findViewById(R.id.rl_my_share_gift).performClick();
        assertEquals(RegisterActivity.class.getName(), nextScreen(main).getComponent().getClassName());

        logIn("13900000021");
        my.findViewById(R.id.rl_my_share_gift).performClick();
        WebDetailActivity gift = follow(main, WebDetailActivity.class);
        assertEquals(Urls.sharePoliteUrl, shadowOf((WebView) gift.findViewById(R.id.webview)).getLastLoadedUrl());
        click(gift, R.id.btn_right);
        PopupWindow popup = sharePopup();
        // The gift page's popup adds the QR code and copy-link targets to the four app targets.
        assertEquals(List.of("微信", "微信朋友圈", "QQ", "QQ空间", "二维码", "复制链接"), shareTargets(popup));
        // Copying puts the download link, not the page URL, on the clipboard and confirms with a
        // toast.
        shareTo(popup, "复制链接");
        assertEquals("复制成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("http://m-test.hrportal.example/download", clipboardText());
        click(gift, R.id.btn_right);
        shareTo(sharePopup(), "二维码");
        // The QR code is shown by BrowserActivity, loading the qrcode endpoint with the gift link,
        // built from AppConfig2.getKey(), as its content.
        Intent qr = nextScreen(gift);
        assertEquals(BrowserActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("http://m-test.hrportal.example//qrcode?content=http://m-test.hrportal.example/" + AppConfig2.getKey()
                + "/redenvelope/share/recommendapp",
                qr.getDataString());
        click(gift, R.id.btn_right);
        shareTo(sharePopup(), "微信");
        assertEquals("http://m-test.hrportal.example/download", sentWebpage(SendMessageToWX.Req.WXSceneSession));
        // An empty id is passed, not null, so the recorded target_id is compared rather than
        // ignored.
        waitUntil("share counted", () -> hasShare("", "re_share_gift", "weixin"));
    }

    /** J40: Home's special-service banner opens the H5 page (logged in); its bridge gets base info, a city, the user and an order to pay. */
    @Test
    public void specialServicePageAnswersItsBridgeCalls() {
        MainActivity main = StartTest.firstStartIn("上海");
        logIn("13900000031");
        LinearLayout banners = fragment(main, HomeFragment.class).getView().findViewById(R.id.ll_banner2_container);
        // Home shows two banners, and the second opens the special-service page.
        waitUntil("banners", () -> banners.getChildCount() == 2);
        banners.getChildAt(1).findViewById(R.id.iv_banner2).performClick();
        SpeWebActivity spe = follow(main, SpeWebActivity.class);
        WebView web = spe.findViewById(R.id.webview);
        assertEquals("http://h5-test.hrportal.example/special/service", shadowOf(web).getLastLoadedUrl());
        assertFalse(shadowOf(web).getLastAdditionalHttpHeaders().get("x-token").isEmpty());
        pageLoaded(web);

        // A call with a callbackId is answered with a matching responseId. Its responseData is
        // itself a JSON string, so it is parsed a second time.
        bridge(web).handleMessageFromJs("{\"handlerName\":\"getBaseInfo\",\"callbackId\":\"js_1\"}");
        JSONObject answer = lastToPage(web);
        assertEquals("js_1", answer.getString("responseId"));
        JSONObject info = JSON.parseObject(answer.getString("responseData"));
        assertFalse(info.getJSONObject("header").getString("x-token").isEmpty());
        assertEquals("上海", info.getJSONObject("city").getString("city_name"));

        // getCityInfo has no callback. It opens the screen's city popup, and the pick is pushed to
        // the page as a setCityInfo message.
        bridge(web).handleMessageFromJs("{\"handlerName\":\"getCityInfo\"}");
        idle();
        assertTrue(spe.cityPopup.isShowing());
        ListView cities = spe.cityPopup.getContentView().findViewById(R.id.lv_city);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            names.add(((City) cities.getAdapter().getItem(i)).getName());
        }
        assertEquals(List.of("北京", "上海", "深圳"), names);
        // Picking position 2 (深圳) sends city_id 4, so the id comes from the city data, not from
        // the list position.
        cities.performItemClick(null, 2, 2);
        idle();
        assertFalse(spe.cityPopup.isShowing());
        JSONObject picked = lastToPage(web);
        assertEquals("setCityInfo", picked.getString("handlerName"));
        assertEquals("4", JSON.parseObject(picked.getString("data")).getString("city_id"));

        bridge(web).handleMessageFromJs("{\"handlerName\":\"getUserInfo\"}");
        // getUserInfo opens the customer form. Saving it sends setUserInfo to the page and stores
        // the customer on the server.
        EditUserInfoActivity form = follow(spe, EditUserInfoActivity.class);
        ((EditText) form.findViewById(R.id.et_username)).setText("张三");
        ((EditText) form.findViewById(R.id.et_id_card)).setText("11010519491231002X");
        click(form, R.id.btn_add_customer);
        waitUntil("user info to the page", () -> shadowOf(web).getLastEvaluatedJavascript().contains("setUserInfo"));
        assertEquals("张三", JSON.parseObject(lastToPage(web).getString("data")).getString("name"));
        waitUntil("customer stored", () -> ApiServer.customers().stream().anyMatch(c -> "张三".equals(c.getString("name"))));

        JSONObject order = new JSONObject();
        order.put("uid", "SP1001");
        order.put("title", "人事外包服务");
        order.put("url", "http://m-test.hrportal.example/order/SP1001");
        order.put("total_charge", 1280.5);
        order.put("allow_payment", true);
        JSONObject result = new JSONObject();
        result.put("result", true);
        result.put("data", order);
        // The page passes the order as Base64 of a JSON result. NO_WRAP keeps line breaks out of
        // the string that is embedded in the message JSON.
        String sent = Base64.encodeToString(result.toJSONString().getBytes(), Base64.NO_WRAP);
        bridge(web).handleMessageFromJs("{\"handlerName\":\"orderCallBack\",\"data\":\"" + sent + "\"}");
        // An order call closes the special-service page and opens the order URL, whose pay bar
        // shows the total.
        assertTrue(spe.isFinishing());
        BrowserActivity pay = follow(spe, BrowserActivity.class);
        assertEquals("http://m-test.hrportal.example/order/SP1001", shadowOf((WebView) pay.findViewById(R.id.webview)).getLastLoadedUrl());
        pageLoaded(pay.findViewById(R.id.webview));
        View bar = pay.findViewById(R.id.ll_pay);
        assertTrue(bar.isShown());
        // The total is shown as AppUtils.getShowDouble formats it.
        assertEquals(AppUtils.getShowDouble(1280.5), text(pay, R.id.tv_all_pay));
        assertAtFootOfPage(pay.findViewById(R.id.webview), bar);
        click(pay, R.id.btn_pay);
        Intent payScreen = nextScreen(pay);
        assertEquals(PayOrderActivity.class.getName(), payScreen.getComponent().getClassName());
        // The pay screen receives the order as a serializable extra with the same uid.
        assertEquals("SP1001", ((Order) payScreen.getSerializableExtra("order")).getUid());
    }

    /** J41: My → settings → help opens the web page; its links, bridge and load failure are handled. */
    @Test
    public void helpPageShowsItsContentAndFollowsItsLinks() {
        MainActivity main = StartTest.firstStartIn("上海");
        // The help page is reached from settings; its request carries the token header.
        Setting2Activity settings = settings(main);
        click(settings, R.id.rl_help);
        BrowserActivity help = follow(settings, BrowserActivity.class);
        WebView web = help.findViewById(R.id.webview);
        assertEquals(Urls.helpUrl, shadowOf(web).getLastLoadedUrl());
        assertFalse(shadowOf(web).getLastAdditionalHttpHeaders().get("x-token").isEmpty());
        pageLoaded(web);
        // The title that the page reports replaces the screen title, and the loading view hides
        // once the page finishes.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "新手帮助");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.v_loading).getVisibility());
        assertEquals("新手帮助", text(help, R.id.tv_title));

        // The app handles the contact-us link itself and starts a screen on Urls.contactUsUrl.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hr365://ui/content/contact_us"));
        assertEquals(Urls.contactUsUrl, nextScreen(help).getDataString());
        // A tel link becomes an ACTION_VIEW intent with the same URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008003650"));
        Intent dial = nextScreen(help);
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:4008003650", dial.getDataString());

        bridge(web).handleMessageFromJs("{\"handlerName\":\"getBaseInfo\",\"callbackId\":\"js_7\"}");
        JSONObject info = JSON.parseObject(lastToPage(web).getString("responseData"));
        assertEquals("上海", info.getJSONObject("city").getString("city_name"));
        // a link to another site opens in the same view; that page gets no answer from the bridge
        String elsewhere = "https://www.other.example/page";
        // A false result leaves a link to another site to the WebView.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, elsewhere));
        web.loadUrl(elsewhere);
        // While that site is loaded, the bridge call gets no answer, so the last message is still
        // the answer to js_7.
        bridge(web).handleMessageFromJs("{\"handlerName\":\"getBaseInfo\",\"callbackId\":\"js_8\"}");
        assertEquals("js_7", lastToPage(web).getString("responseId"));
        // The help URL is loaded again, so the error below concerns the help page.
        web.loadUrl(Urls.helpUrl);

        // Code -2 is WebViewClient.ERROR_HOST_LOOKUP. The error view replaces the page and the
        // title changes to 加载失败.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", Urls.helpUrl);
        assertEquals(View.VISIBLE, help.findViewById(R.id.error_view).getVisibility());
        assertEquals("加载失败", text(help, R.id.tv_title));
        // Reload hides the error view, shows the loading view again and reloads the help URL.
        click(help, R.id.btn_reload);
        assertEquals(View.GONE, help.findViewById(R.id.error_view).getVisibility());
        assertEquals(View.VISIBLE, help.findViewById(R.id.v_loading).getVisibility());
        assertEquals(Urls.helpUrl, shadowOf(web).getLastLoadedUrl());
    }

    /** The order screen's help (logged out) opens the service page with a login button at its foot. */
    @Test
    public void servicePageForLoggedOutUsersShowsTheLoginButton() {
        // No logIn call follows the start, so the user stays logged out.
        StartTest.firstStart();
        // OrderActivity is launched directly, without going through the main screen.
        OrderActivity orders = launch(OrderActivity.class);
        click(orders, R.id.btn_help);
        BrowserActivity page = follow(orders, BrowserActivity.class);
        assertEquals(Urls.otherServiceUrl, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        View login = page.findViewById(R.id.btn_do_login);
        View web = page.findViewById(R.id.webview);
        pageLoaded((WebView) web);
        // Once the page has loaded, the login button is shown at the foot of the page frame, and
        // tapping it leads to registration.
        assertTrue(login.isShown());
        assertAtFootOfPage(web, login);
        click(page, R.id.btn_do_login);
        assertEquals(RegisterActivity.class.getName(), nextScreen(page).getComponent().getClassName());
    }
}
