/*
 * Walks the message centre, red packets, agent account, settings and feedback screens against the
 * in-process ApiServer, asserting both the rendered rows and the server's stored state. The rows
 * and row helpers unwrap a HeaderViewListAdapter so that counts and positions refer to data rows,
 * not headers. Each test logs in with its own number, so its badges, packets and feedback are the
 * server's for that account alone. Red-dot state is kept in ConfigStore under RedDot.KEY, which
 * one test deletes so the next start must load it from the server again.
 */
package com.garbedor.hr365.ui;

import static com.garbedor.hr365.ui.StartTest.firstStart;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.AppTestCase;
import com.garbedor.hr365.MainActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.RedDot;
import com.garbedor.push.PushJobsTest;
import com.garbedor.server.ApiServer;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Message centre, red packets, agent account, settings and feedback: J33, J34, J36, J37, J38 of the jobs list. */
public class NoticeAndSettingJobsTest extends AppTestCase {

    /**
     * The account for which the My tab's agent rows appear, as the agent test waits for.
     */
    private static final String AGENT = "13800000000";

    /** The rows of the list in {@code v}, without its header views. */
    static ListAdapter rows(View v) {
        ListAdapter a = listIn(v).getAdapter();
        // A list with header views hands out a wrapping adapter; unwrapping it leaves the data
        // rows. For the packets list with one header and one packet, the wrapper counts 2 with the
        // header at 0, while rows counts 1.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static View row(View v, int position) {
        // Builds a fresh row view from the adapter (no convertView) instead of reading an
        // on-screen child; clicks on it run the listeners that getView binds.
        return rows(v).getView(position, null, listIn(v));
    }

    /** J33: Main's bell opens the message centre: the server's notices and the account's messages; a row's link opens its screen. */
    @Test
    public void messageCentreListsNoticesAndMessagesAndOpensRowLinks() {
        MainActivity main = firstStart();
        logIn("13900000001");
        click(main, R.id.btn_right);
        NoticesActivity notices = follow(main, NoticesActivity.class);
        // Page 0 holds the notices and page 1 the account's messages.
        View noticePage = page(notices, 0);
        View messagePage = page(notices, 1);
        waitUntil("notices", () -> rows(noticePage).getCount() == 2);
        assertEquals("新用户注册送红包", text(row(noticePage, 0), R.id.tv_title));
        View spring = row(noticePage, 1);
        assertEquals("春节期间服务安排", text(spring, R.id.tv_title));
        assertEquals("查看详情", text(spring, R.id.tv_action));
        waitUntil("messages", () -> rows(messagePage).getCount() == 1);
        View welcome = row(messagePage, 0);
        assertEquals("欢迎加入", text(welcome, R.id.tv_title));
        assertEquals("注册成功，注册红包已放入您的账户。", text(welcome, R.id.tv_content));

        // A notice's action link opens BrowserActivity on the help URL; the message row below
        // opens the red-packets screen.
        spring.findViewById(R.id.ll_action).performClick();
        Intent help = shadowOf(notices).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(Urls.helpUrl, help.getDataString());
        welcome.findViewById(R.id.ll_all_content).performClick();
        assertNotNull(follow(notices, MyLuckMoneyActivity.class));
    }

    /**
     * The message centre's red dots: the server's badges show them, selecting a tab clears its dot, and
     * once listed the server no longer counts those notices and messages as unread.
     */
    @Test
    public void redDotsClearedWhenReadAndServerKeepsItRead() {
        firstStart();
        logIn("13900000002");
        // Waits until the badges fetched after login are stored, then starts Splash to Main afresh
        // so Main reads the dots as it starts.
        waitUntil("badges of the new account", () -> RedDot.hasRedDot("msgMessage"));
        MainActivity main = follow(launch(SplashActivity.class), MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_red_dot).getVisibility());

        click(main, R.id.btn_right);
        // The bell hides Main's dot as soon as it is clicked, before the message centre is
        // followed.
        assertEquals(View.GONE, main.findViewById(R.id.iv_red_dot).getVisibility());
        NoticesActivity notices = follow(main, NoticesActivity.class);
        View noticeDot = notices.findViewById(R.id.iv_red_dot_1);
        View messageDot = notices.findViewById(R.id.iv_red_dot_2);
        assertEquals(View.VISIBLE, noticeDot.getVisibility());
        assertEquals(View.VISIBLE, messageDot.getVisibility());
        waitUntil("both lists", () -> rows(page(notices, 0)).getCount() == 2 && rows(page(notices, 1)).getCount() == 1);
        ViewPager pager = (ViewPager) notices.findViewById(R.id.pager);
        // The looper is idled so the page-change handling runs; selecting the messages page clears
        // only its own tab dot and stored flag, while the notices dot stays until page 0 is
        // selected.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, messageDot.getVisibility());
        assertFalse(RedDot.hasRedDot("msgMessage"));
        assertEquals(View.VISIBLE, noticeDot.getVisibility());
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, noticeDot.getVisibility());
        assertFalse(RedDot.hasRedDot("msgAnnouncement"));

        // the next start takes the dots from the server alone: what was listed is read, the red packet is not
        ConfigStore.delete(RedDot.KEY);
        SplashActivity splash = launch(SplashActivity.class);
        // The key exists again only once Splash has stored the server's badges, so the checks
        // below read server state alone.
        waitUntil("badges from the server", () -> ConfigStore.exist(RedDot.KEY));
        assertFalse(RedDot.hasRedDot("msgAnnouncement"));
        assertFalse(RedDot.hasRedDot("msgMessage"));
        // The red packet stays unread, since only notices and messages were listed and the packets
        // screen was never opened.
        assertTrue(RedDot.hasRedDot("msgRedPackage"));
        MainActivity again = follow(splash, MainActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.iv_red_dot).getVisibility());
        assertEquals(View.VISIBLE, myTab(again).findViewById(R.id.iv_red_dot_luck_money).getVisibility());
    }

    /**
     * J34: My → red packets lists the account's packets and their usable amount; the dot is cleared.
     * J36: an account the server does not mark as agent gets no agent rows.
     */
    @Test
    public void myRedPacketsListTheAccountsPackets() {
        MainActivity main = firstStart();
        logIn("13900000003");
        waitUntil("badges of the new account", () -> RedDot.hasRedDot("msgRedPackage"));
        // The server does not mark this account as agent, so is_proxy is false and the agent rows
        // stay hidden.
        assertFalse(AppUtils.getBooleanConfigData("is_proxy"));
        View my = myTab(main);
        assertEquals(View.GONE, my.findViewById(R.id.ll_proxy).getVisibility());
        // Clicking the row clears the dot and the stored flag at once, before the packets screen
        // is followed.
        my.findViewById(R.id.rl_my_red_packet).performClick();
        assertEquals(View.GONE, my.findViewById(R.id.iv_red_dot_luck_money).getVisibility());
        assertFalse(RedDot.hasRedDot("msgRedPackage"));
        MyLuckMoneyActivity packets = follow(main, MyLuckMoneyActivity.class);
        View list = packets.findViewById(R.id.lv_list);
        waitUntil("packets", () -> rows(list).getCount() == 1);
        View packet = row(list, 0);
        assertEquals("新用户注册红包", text(packet, R.id.tv_luck_money_title));
        assertEquals("+20", text(packet, R.id.tv_cnt));
        assertEquals("注册红包", text(packet, R.id.tv_luck_money_from));
        // Position 0 of the raw adapter is the header view that holds the usable amount.
        View header = listIn(list).getAdapter().getView(0, null, listIn(list));
        // The amount is loaded separately from the rows, so it is waited for.
        waitUntil("amount", () -> text(header, R.id.tv_amount).equals("￥20"));
        assertEquals("您有1个红包可用，下单时自动抵扣", text(header, R.id.tv_desc));

        header.findViewById(R.id.btn_how_to_use).performClick();
        assertEquals(Urls.redEnvelopeDescriptionUrl, shadowOf(packets).getNextStartedActivity().getDataString());
    }

    /** J36: an agent's My tab leads to the balance, the monthly incomes, and each month's incomes and withdrawals. */
    @Test
    public void agentAccountShowsBalanceIncomesAndWithdrawals() {
        MainActivity main = firstStart();
        logIn(AGENT);
        View my = myTab(main);
        waitUntil("agent rows", () -> my.findViewById(R.id.ll_proxy).getVisibility() == View.VISIBLE);
        my.findViewById(R.id.rl_my_proxy_account).performClick();
        ProxyAccountActivity account = follow(main, ProxyAccountActivity.class);
        // Balance and monthly incomes arrive asynchronously and are each waited for.
        waitUntil("balance", () -> text(account, R.id.tv_amount).equals("￥1280.50"));
        waitUntil("incomes", () -> text(account, R.id.tv_month1).equals("2024年3月"));
        assertEquals("收入总金额:￥520.00", text(account, R.id.tv_month_amount1));
        assertEquals("2024年1月", text(account, R.id.tv_month3));
        assertTrue(account.findViewById(R.id.btn_withdraw).isEnabled());
        click(account, R.id.btn_withdraw);
        // Withdraw opens a browser page on the withdraw-cash URL rather than a native screen.
        assertEquals(Urls.withdrawCashUrl, shadowOf(account).getNextStartedActivity().getDataString());

        click(account, R.id.btn_text_right);
        ProxyAccountDetailActivity detail = follow(account, ProxyAccountDetailActivity.class);
        View months = detail.findViewById(R.id.lv_list);
        waitUntil("months", () -> rows(months).getCount() == 3);
        // Row 1 is the middle one of the three months.
        View february = row(months, 1);
        assertEquals("2024年2月", text(february, R.id.tv_month));
        assertEquals("+460.50元", text(february, R.id.tv_income));
        assertEquals("-200.00元", text(february, R.id.tv_get));

        // The month's income total opens that month's incomes; the single income of 460.50 equals
        // the month's +460.50.
        february.findViewById(R.id.ll_amount_total).performClick();
        ProxyIncomeDetailActivity incomes = follow(detail, ProxyIncomeDetailActivity.class);
        View incomeList = incomes.findViewById(R.id.lv_list);
        waitUntil("february's incomes", () -> rows(incomeList).getCount() == 1);
        assertEquals("推荐用户下单分成", text(row(incomeList, 0), R.id.tv_desc));
        assertEquals("+460.50", text(row(incomeList, 0), R.id.tv_income));

        // The withdrawal total opens that month's withdrawals; the single 200.00 matches the
        // month's -200.00.
        february.findViewById(R.id.ll_get_total).performClick();
        ProxyWithDrawDetailActivity withdrawals = follow(detail, ProxyWithDrawDetailActivity.class);
        View withdrawList = withdrawals.findViewById(R.id.lv_list);
        waitUntil("february's withdrawals", () -> rows(withdrawList).getCount() == 1);
        assertEquals("提现到银行卡", text(row(withdrawList, 0), R.id.tv_desc));
        assertEquals("-200.00", text(row(withdrawList, 0), R.id.tv_amount));
    }

    /** J37: settings clear the cache, open help and about, and tell that the installed version is the newest. */
    @Test
    public void settingsClearCacheOpenHelpAndAboutCheckUpdate() throws Exception {
        Setting2Activity settings = settings(firstStart());
        // A file written into the cache dir lets the clearing be checked by its absence.
        File cached = new File(settings.getCacheDir(), "page.html");
        Files.write(cached.toPath(), "<html/>".getBytes(StandardCharsets.UTF_8));
        click(settings, R.id.tv_clear_cache);
        // Clearing asks first; confirm presses the positive button, and the toast then marks that
        // the clearing finished.
        assertEquals("您需要清理缓存吗？", latestDialogMessage());
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        waitUntil("cache cleared", () -> "清理完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());

        click(settings, R.id.rl_help);
        assertEquals(Urls.helpUrl, shadowOf(settings).getNextStartedActivity().getDataString());
        click(settings, R.id.rl_about);
        assertEquals(Urls.aboutUrl, shadowOf(settings).getNextStartedActivity().getDataString());

        // versionName is left unchanged here, and the server answers that no newer version exists.
        click(settings, R.id.ll_checkupdate);
        waitUntil("update answer", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * J37: with an older version installed, check for update offers the server's version; the package is
     * downloaded from the server into the storage dir while the progress dialog shows, then installed.
     */
    @Test
    public void checkForUpdateDownloadsThePackageFromTheServer() throws Exception {
        MainActivity main = firstStart();
        Context app = RuntimeEnvironment.getApplication();
        // The installed version is set to 0.9.0 so the server's version counts as newer and the
        // check offers an update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        PushJobsTest.mainIsRunning();
        Setting2Activity settings = settings(main);

        click(settings, R.id.ll_checkupdate);
        AlertDialog offer = shownAlert("update offer");
        assertEquals("修复已知问题，提升稳定性", latestDialogMessage());
        confirm(offer);
        // After confirming the offer, the latest dialog is the progress dialog that holds
        // pb_downloading.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ProgressBar bar = (ProgressBar) progress.findViewById(R.id.pb_downloading);
        // The download ends by starting the install intent, so its appearance is waited for rather
        // than the progress.
        waitUntil("download", () -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is saved under external storage, and its bytes equal the text the server
        // serves.
        File apk = new File(install.getData().getPath());
        assertTrue(apk.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
        assertEquals("stand-in update package of version 1.0.0", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        // Once downloaded, the bar stands at 100 and the progress dialog is gone.
        assertEquals(100, bar.getProgress());
        assertFalse(progress.isShowing());
    }

    /** J38: an empty feedback is refused with the app's message; a text (no contact, confirmed) is stored by the server. */
    @Test
    public void feedbackRefusesEmptyTextAndServerStoresText() {
        Setting2Activity settings = settings(firstStart());
        click(settings, R.id.rl_suggestion);
        FeedbackActivity feedback = follow(settings, FeedbackActivity.class);
        // An empty text is refused by the app with a toast.
        click(feedback, R.id.btn_post_feedback);
        assertEquals("\u60a8\u8fd8\u6709\u6ca1\u8f93\u5165\u4efb\u4f55\u53cd\u9988\u54e6~", ShadowToast.getTextOfLatestToast());

        type(feedback, R.id.et_feedback, "希望增加公积金到账提醒");
        click(feedback, R.id.btn_post_feedback);
        // Without a contact the app asks for confirmation; the text is posted only after
        // confirming.
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        waitUntil("feedback stored", () -> ApiServer.feedback().size() == 1);
        assertEquals("希望增加公积金到账提醒", ApiServer.feedback().get(0).getString("content"));
        waitUntil("thanks", () -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        // The text field is cleared after the thanks.
        assertEquals("", text(feedback, R.id.et_feedback));
    }

    /** J38: a logged-in user's feedback is stored with the account, then the customer-service chat opens. */
    @Test
    public void feedbackOfLoggedInUserLeadsToCustomerServiceChat() {
        MainActivity main = firstStart();
        logIn("13900000005");
        Setting2Activity settings = settings(main);
        click(settings, R.id.rl_suggestion);
        FeedbackActivity feedback = follow(settings, FeedbackActivity.class);
        type(feedback, R.id.et_feedback, "客服回复很快");
        type(feedback, R.id.et_contact, "13900000005");
        // With a contact given no confirmation is asked for; the post goes straight on to the
        // customer-service chat.
        click(feedback, R.id.btn_post_feedback);
        assertNotNull(follow(feedback, CustomerServiceActivity.class));
        List<JSONObject> stored = ApiServer.feedback();
        assertEquals(1, stored.size());
        assertEquals("客服回复很快", stored.get(0).getString("content"));
        // viewer holds 13900000005, which is both the logged-in account and the contact typed
        // here.
        assertEquals("13900000005", stored.get(0).getString("viewer"));
        // The feedback screen finishes once the chat is opened.
        assertTrue(feedback.isFinishing());
    }
}
