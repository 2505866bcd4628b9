/*
 * Drives the app from its first start through buying social insurance, paying and managing orders,
 * and checks the screens against the orders the server records. Each test starts in Beijing (or
 * with no location), logs in and waits for the main screen to settle, then walks the buy path with
 * the helpers below. Those helpers can be chained: startIn feeds orderFormInBeijing, which feeds
 * buyInBeijing. Results are read from both sides, the texts on the screens and ApiServer.orders().
 * Every test expects at most one order on the server, except the renewal test, which adds a
 * second.
 */
package com.garbedor.hr365.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.allinpay.appayassistex.APPayAssistEx;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.garbedor.hr365.AppTestCase;
import com.garbedor.hr365.MainActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.msgevent.GetUserInfo;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.buyss2.BuySSOrderActivity;
import com.garbedor.hr365.ui.buyss2.BuySSOrderContinueActivity;
import com.garbedor.hr365.ui.buyss2.BuySSOrderNoProductActivity;
import com.garbedor.hr365.ui.buyss2.BuySSStartActivity;
import com.garbedor.hr365.wxapi.WXPayEntryActivity;
import com.garbedor.server.ApiServer;
import com.garbedor.widget.rangebar.RangeBar;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J13–J17: buying social insurance (city with and without a product, renewal), paying and my orders, from the
 * program's start against the server replacement. Beijing (seed): rates per month on a base b are
 * 0.24b + (0.118b + 3) + 0.01b + 0.002b + 0.008b, base 6326..33891, fund 0.24 on 2420..33891, service charge
 * 60 a month; a new account holds a 20 yuan red packet that the first order takes off.
 */
public class BuyAndPayJobsTest extends AppTestCase {

    static final String PHONE = "13922223333";
    static final String ID_CARD = "110105199003071239";

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks a view the way a finger can: only once it is shown, enabled and clickable, and no dialog covers it. */
    static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        // The message names the view by its resource entry name, so a timeout says which control
        // never became usable. The dialog check stops a tap from landing on a screen that a
        // progress or choice dialog still covers.
        waitUntil(a.getResources().getResourceEntryName(id) + " usable", () -> v.isShown() && v.isEnabled() && v.isClickable()
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        click(a, id);
    }

    static void tapRow(View row, int id) {
        View v = row.findViewById(id);
        assertEquals(View.VISIBLE, v.getVisibility());
        // Clicks the row's button directly. Only its visibility is checked, because list rows are
        // not reached through an activity id lookup.
        v.performClick();
        // The condition already holds, so this only passes once through the wait helper after the
        // click, the same way dragMonths ends.
        waitUntil("click", () -> true);
    }

    /**
     * Sees the main screen take in the account after a login: the login asks it for the user's info (GetUserInfo),
     * and its refresh of the logged-in screens (RefreshEvent 2) comes when that info has arrived.
     */
    public static class LoginSettled {
        boolean asked;
        boolean done;

        /**
         * EventBus finds these handlers by the public method name onEvent, so the class and both
         * methods must stay public.
         */
        public void onEvent(GetUserInfo e) {
            asked = true;
        }

        public void onEvent(RefreshEvent e) {
            // The refresh only counts if a GetUserInfo has been seen first, and the or-assign
            // keeps done true once it is set. An earlier REFRESH_LOGIN_UI, or one with another
            // code, leaves it false.
            done |= asked && e.getCode() == RefreshEvent.REFRESH_LOGIN_UI;
        }
    }

    /** Logs in, then waits as a user does until the main screen has taken in the account. */
    static void logInAndSettle() {
        LoginSettled settled = new LoginSettled();
        // The listener is registered before logIn so that events posted during the login are not
        // missed. It is unregistered afterwards so later events on the shared default bus do not
        // reach it.
        EventBus.getDefault().register(settled);
        logIn(PHONE);
        waitUntil("main screen logged in", () -> settled.done);
        EventBus.getDefault().unregister(settled);
    }

    static MainActivity startAndLogIn() {
        // The location fix is set before the first start, so the app locates itself in Beijing and
        // the buy screen opens on that city.
        StartTest.locateIn("北京");
        MainActivity main = StartTest.firstStart();
        logInAndSettle();
        return main;
    }

    /** Home → menu "买社保" (the first item of the server's menu). */
    static BuySSStartActivity openBuy(MainActivity main) {
        GridView menu = (GridView) main.findViewById(R.id.gv_menu);
        // The menu items come from the server, so the click waits until the adapter has any item;
        // clicking position 0 on an empty grid would fail.
        waitUntil("menu", () -> menu.getAdapter().getCount() > 0);
        menu.performItemClick(null, 0, 0);
        return follow(main, BuySSStartActivity.class);
    }

    /** Drags the right pin of the month bar to tick {@code index} of {@code ticks}. */
    static void dragMonths(RangeBar bar, int index, int ticks) {
        // The end ticks sit 10 density-scaled pixels in from the padding on each side, and the
        // ticks are spaced evenly between them. For example, width 500, no padding and density 1
        // give left 10 and right 490; index 5 of 13 ticks then gives x = 10 + 5 × 480 / 12 = 210.
        float r = 10 * bar.getResources().getDisplayMetrics().density;
        float left = bar.getPaddingLeft() + r;
        float right = bar.getWidth() - bar.getPaddingRight() - r;
        float x = left + index * (right - left) / (ticks - 1);
        long t = SystemClock.uptimeMillis();
        // The press lands at the right end of the track, and the move and the lift go to the
        // target tick, all stamped with one time. Tick index i shows i + 1 months: index 5 gives 6
        // and index 0 gives 1.
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, 5, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 5, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
        waitUntil("months", () -> true);
    }

    /** The own insured person, made through the app's EditUserInfo screen (no ID photos), then back. */
    static void fillPerson(EditUserInfoActivity edit) {
        ((EditText) edit.findViewById(R.id.et_username)).setText("张三");
        ((EditText) edit.findViewById(R.id.et_id_card)).setText(ID_CARD);
        tap(edit, R.id.btn_add_customer);
        // The edit screen finishes itself once the person is saved, and only then has the order
        // form been handed the person.
        waitUntil("person saved", edit::isFinishing);
    }

    static EditText baseEdit(Activity order, int include) {
        // The base input lives inside an included layout, so the included view is looked up first.
        // The same id et_basenumber serves both the social insurance and the fund includes.
        return (EditText) order.findViewById(include).findViewById(R.id.et_basenumber);
    }

    /** Buy start, once it shows the located Beijing with its fees; then the deal city picked on TwoCity. */
    static BuySSStartActivity startIn(MainActivity main, String province, String city) {
        BuySSStartActivity start = openBuy(main);
        // Waiting for the fee block makes sure the located city's product has loaded before the
        // deal city is changed on TwoCity.
        waitUntil("located city loaded", () -> start.findViewById(R.id.ll_fee).isShown());
        tap(start, R.id.ll_deal_city);
        pickCity(follow(start, TwoCityActivity.class), province, city);
        return start;
    }

    /** J13 up to the order form in Beijing with household city Beijing and the own person made on the way. */
    static BuySSOrderActivity orderFormInBeijing(MainActivity main) {
        BuySSStartActivity start = startIn(main, "北京市", "北京");
        tap(start, R.id.tv_buyss_now);
        BuySSOrderActivity order = follow(start, BuySSOrderActivity.class);
        tap(order, R.id.include_registered_city);
        pickCity(follow(order, TwoCityActivity.class), "北京市", "北京");
        tap(order, R.id.ll_my_info);
        fillPerson(follow(order, EditUserInfoActivity.class));
        // The name on the order form is the sign that the person made on EditUserInfo came back to
        // the form.
        waitUntil("person shown", () -> text(order, R.id.tv_name).equals("张三"));
        return order;
    }

    /** J13 to the pay screen: base 10000, 6 months. */
    static PayOrderActivity buyInBeijing(MainActivity main) {
        BuySSOrderActivity order = orderFormInBeijing(main);
        baseEdit(order, R.id.include_basenumber_ss).setText("10000");
        // Index 5 of 13 ticks is 6 months. With base 10000 this gives 6 × 3783 + 6 × 60 − 20 =
        // 23038, and the order is sent only once that total is shown.
        dragMonths((RangeBar) order.findViewById(R.id.rangebar), 5, 13);
        waitUntil("fees", () -> text(order, R.id.tv_real_fee).equals("23038.00元"));
        tap(order, R.id.tv_send_order);
        return follow(order, PayOrderActivity.class);
    }

    static OrderListActivity openOrders(MainActivity main) {
        myTab(main);
        // Uses a plain click rather than tap, so it does not wait for the my tab's order entry to
        // become usable or for dialogs to close.
        click(main, R.id.tv_order);
        return follow(main, OrderListActivity.class);
    }

    static JSONObject onlyOrder() {
        List<JSONObject> orders = ApiServer.orders();
        // Fails unless the server holds exactly one order, so a helper or test that creates a
        // second order breaks every later call.
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    /** J13: Home → 买社保 → city 北京 → household city, own person, base, 6 months → order → pay screen. */
    @Test
    public void buyForCityWithProductCreatesOrderAndOpensPay() {
        MainActivity main = startAndLogIn();
        BuySSStartActivity start = startIn(main, "北京市", "北京");
        assertEquals("买社保", text(start, R.id.tv_title));
        assertEquals("北京", text(start, R.id.tv_deal_city));
        waitUntil("product fees", () -> start.findViewById(R.id.ll_fee).isShown());
        // The lowest monthly fee is the Beijing rates on the minimum base 6326, the same 2394.23
        // that the fee test below traces.
        assertEquals("2394.23", text(start, R.id.tv_month_min_fee));
        assertEquals("60.00", text(start, R.id.tv_service_fee));
        tap(start, R.id.tv_buyss_now);
        BuySSOrderActivity order = follow(start, BuySSOrderActivity.class);
        assertEquals("下新单", text(order, R.id.tv_title));
        tap(order, R.id.include_registered_city);
        pickCity(follow(order, TwoCityActivity.class), "北京市", "北京");
        tap(order, R.id.ll_my_info);
        fillPerson(follow(order, EditUserInfoActivity.class));
        waitUntil("person shown", () -> text(order, R.id.tv_name).equals("张三"));
        assertEquals("身份证：" + ID_CARD, text(order, R.id.tv_id_card));

        baseEdit(order, R.id.include_basenumber_ss).setText("10000");
        dragMonths((RangeBar) order.findViewById(R.id.rangebar), 5, 13);
        assertEquals("6", text(order, R.id.tv_rangebar_num));
        // 10000 × 0.378 + 3 = 3783 a month; 6 months + 6 × 60 service − 20 red packet
        waitUntil("fees", () -> text(order, R.id.tv_real_fee).equals("23038.00元"));
        assertEquals("¥ 3783.00", text(order, R.id.tv_month_fee_ss));
        assertEquals("22698.00元", text(order.findViewById(R.id.include_fee_ss), R.id.tv_fee));
        assertEquals("360.00元", text(order.findViewById(R.id.include_fee_manage), R.id.tv_fee));
        assertEquals("-20.00元", text(order.findViewById(R.id.include_fee_gift), R.id.tv_fee));
        tap(order, R.id.tv_send_order);

        PayOrderActivity pay = follow(order, PayOrderActivity.class);
        assertEquals("支付订单", text(pay, R.id.tv_title));
        // The pay screen prints the total with one decimal, not the order form's two decimals and
        // 元 suffix.
        assertEquals("23038.0", text(pay, R.id.tv_total_cnt));
        assertEquals("确认支付 ￥23038.0", text(pay, R.id.btn_pay));
        // Opening the pay screen closes both the order form and the buy start screen, so Back does
        // not return to the form.
        assertTrue(order.isFinishing());
        assertTrue(start.isFinishing());
        JSONObject o = onlyOrder();
        assertEquals("张三", o.getString("name"));
        assertEquals(6, o.getIntValue("cnt_month"));
        assertEquals(10000, o.getIntValue("_income"));
        assertEquals(23038.0, o.getDoubleValue("total_charge"), 0.001);
        assertEquals("待支付", o.getString("status_desc"));
        assertTrue(o.getBooleanValue("allow_payment"));
    }

    /** J14: Home → 买社保 → 南京 (served, no set product) → months, own person, remark → order → its notice page. */
    @Test
    public void buyForCityWithoutProductCreatesOrderAndShowsNotice() {
        MainActivity main = startAndLogIn();
        BuySSStartActivity start = startIn(main, "江苏省", "南京");
        assertEquals("南京", text(start, R.id.tv_deal_city));
        // Here the buy button becoming clickable is the sign that the city has loaded, since a
        // city without a product shows no fee block to wait on.
        waitUntil("city loaded", () -> start.findViewById(R.id.tv_buyss_now).isClickable());
        assertFalse(start.findViewById(R.id.ll_fee).isShown());
        tap(start, R.id.tv_buyss_now);
        BuySSOrderNoProductActivity order = follow(start, BuySSOrderNoProductActivity.class);
        assertEquals("下新单", text(order, R.id.tv_title));
        // The no-product form starts at 3 months, and this test keeps that value.
        assertEquals("3", text(order, R.id.tv_rangebar_num));
        tap(order, R.id.ll_my_info);
        fillPerson(follow(order, EditUserInfoActivity.class));
        waitUntil("person shown", () -> text(order, R.id.tv_name).equals("张三"));
        ((EditText) order.findViewById(R.id.et_notes)).setText("请尽快办理");
        tap(order, R.id.tv_send_order);

        WebDetailActivity notice = follow(order, WebDetailActivity.class);
        JSONObject o = onlyOrder();
        String url = notice.getIntent().getData().toString();
        // The order's uid is read from the server and must appear in the notice page's address
        // together with the charge the server recorded.
        assertTrue(url, url.contains("payCompleted.html?t=2&uid=" + o.getString("uid") + "&payCharge=240.0&orderType=2"));
        assertTrue(start.isFinishing());
        assertEquals("南京", o.getString("city"));
        assertEquals(3, o.getIntValue("cnt_month"));
        assertEquals(240.0, o.getDoubleValue("total_charge"), 0.001);
        assertEquals("请尽快办理", o.getString("comment"));
        // An order made without a product is recorded as not payable, which is why the flow shows
        // a notice page instead of the pay screen.
        assertFalse(o.getBooleanValue("allow_payment"));
    }

    /** J15: after a paid order, Home → 买社保 offers 我要续保 → renewal months and fees → order → pay screen. */
    @Test
    public void renewForPersonWithPaidOrder() {
        MainActivity main = startAndLogIn();
        PayOrderActivity pay = buyInBeijing(main);
        JSONObject first = onlyOrder();
        // markPaid returning true shows that the server found the order by its uid. The pay screen
        // is closed by hand so the home screen is on top again.
        assertTrue(ApiServer.markPaid(first.getString("uid")));
        pay.finish();

        BuySSStartActivity start = openBuy(main);
        waitUntil("renewal offered", () -> text(start, R.id.tv_buyss_now).equals("我要续保"));
        assertEquals("续保", text(start, R.id.tv_title));
        assertEquals("北京", text(start, R.id.tv_deal_city));
        // In renewal the deal city is locked to the paid order's city, so the city row cannot be
        // clicked.
        assertFalse(start.findViewById(R.id.ll_deal_city).isClickable());
        waitUntil("product loaded", () -> start.findViewById(R.id.ll_fee).isShown());
        tap(start, R.id.tv_buyss_now);

        BuySSOrderContinueActivity renew = follow(start, BuySSOrderContinueActivity.class);
        assertEquals("参保地：北京", text(renew, R.id.tv_address));
        assertTrue(((RadioButton) renew.findViewById(R.id.rb3)).isChecked());
        // 3783 a month on the paid order's base, 60 service a month; the red packet went with the first order
        waitUntil("renewal fees", () -> text(renew, R.id.tv_all_pay).equals("11529.00元"));
        assertEquals("3个月", text(renew, R.id.tv_renewal_month));
        // rb4 picks 6 months: 6 × 3783 + 6 × 60 = 23058. Unlike the first order, no 20 is taken
        // off.
        tap(renew, R.id.rb4);
        assertEquals("6个月", text(renew, R.id.tv_renewal_month));
        assertEquals("23058.00元", text(renew, R.id.tv_all_pay));
        assertFalse(((RadioButton) renew.findViewById(R.id.rb3)).isChecked());
        tap(renew, R.id.btn_create_order);

        PayOrderActivity pay2 = follow(renew, PayOrderActivity.class);
        assertEquals("23058.0", text(pay2, R.id.tv_total_cnt));
        // Index 0 is taken as the renewal, and the next line checks that its uid differs from the
        // paid order's.
        JSONObject o = ApiServer.orders().get(0);
        assertNotEquals(first.getString("uid"), o.getString("uid"));
        assertEquals(6, o.getIntValue("cnt_month"));
        // the paid order covered 6 months from the first month on the bar; the renewal starts after it
        assertEquals(first.getIntValue("_start_year") * 12 + first.getIntValue("_start_month") + 6,
                o.getIntValue("_start_year") * 12 + o.getIntValue("_start_month"));
        assertTrue(o.getBooleanValue("allow_payment"));
    }

    /** J16: each pay way the pay screen offers reaches its stand-in, which leaves the order unpaid; then 稍后支付. */
    @Test
    public void eachPayWayReachesItsProviderAndOrderStaysPayable() {
        MainActivity main = startAndLogIn();
        PayOrderActivity pay = buyInBeijing(main);
        String uid = onlyOrder().getString("uid");
        // the server's pay config opens Alipay, WeChat and the debit card; the credit card is closed
        assertTrue(pay.findViewById(R.id.ll_ali).isShown());
        assertTrue(pay.findViewById(R.id.ll_alin_1).isShown());
        assertFalse(pay.findViewById(R.id.ll_alin_2).isShown());

        tap(pay, R.id.ll_ali);
        tap(pay, R.id.btn_pay);
        // The Alipay path answers with a failure toast, and the app then files a pay report with
        // the server, which arrives asynchronously.
        waitUntil("alipay answer", () -> "支付失败!".equals(toast()));
        waitUntil("alipay report", () -> onlyOrder().getJSONArray("_pay_reports") != null);
        assertFalse(onlyOrder().getJSONArray("_pay_reports").getJSONObject(0).getBooleanValue("is_pay"));

        tap(pay, R.id.ll_alin_1);
        // The pay ways are exclusive: choosing the debit card row clears the Alipay radio button.
        assertFalse(((RadioButton) pay.findViewById(R.id.rb_alipay)).isChecked());
        tap(pay, R.id.btn_pay);
        waitUntil("allinpay request", () -> APPayAssistEx.getRequests().size() == 1);
        JSONObject allin = JSONObject.parseObject(APPayAssistEx.getRequests().get(0));
        assertEquals(uid, allin.getString("ext1"));
        // The amount goes to the card provider in fen, so 23038.00 yuan × 100 = 2303800. The order
        // is matched by uid in ext1.
        assertEquals("2303800", allin.getString("orderAmount"));

        tap(pay, R.id.ll_wechat);
        tap(pay, R.id.btn_pay);
        // Without the WeChat app installed, the app refuses at once with a toast and sends no
        // request. After installApp, the same tap sends one.
        assertEquals("该功能只支持微信用户使用", toast());
        installApp("com.tencent.mm");
        tap(pay, R.id.btn_pay);
        waitUntil("wechat request", () -> WXAPIFactory.getSentRequests().size() == 1);
        // A non-empty prepayId shows that the request was built from a prepay answer obtained for
        // this order.
        assertFalse(((PayReq) WXAPIFactory.getSentRequests().get(0)).prepayId.isEmpty());
        PayResp cancelled = new PayResp();
        // errCode −2 is WeChat's user-cancel code. The response is queued before
        // WXPayEntryActivity is launched so that the entry screen hands it on as soon as it
        // starts.
        cancelled.errCode = -2;
        WXAPIFactory.queueResponse(cancelled);
        WXPayEntryActivity entry = launch(WXPayEntryActivity.class);
        assertTrue(entry.isFinishing());
        waitUntil("wechat answer reported", () -> "支付结果确认中".equals(toast()));
        // A cancel leaves the pay screen open so the user can try again.
        assertFalse(pay.isFinishing());

        JSONObject o = onlyOrder();
        // Two reports were filed, one from the Alipay answer and one from the WeChat answer. The
        // card path has added none, since it only sent a request.
        assertEquals(2, o.getJSONArray("_pay_reports").size());
        assertEquals("待支付", o.getString("status_desc"));
        assertTrue(o.getBooleanValue("allow_payment"));

        // The title bar's right button is 稍后支付. It asks for confirmation before leaving, and the
        // screen finishes only after the dialog is confirmed.
        click(pay, R.id.btn_text_right);
        assertEquals("您可以到【我的订单】或者【为他人买社保】完成支付", latestDialogMessage());
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        waitUntil("pay screen left", pay::isFinishing);
    }

    /** J17: My → 订单 lists the server's order; pay opens the pay screen; cancel with a reason, then remove. */
    @Test
    public void myOrdersListPayCancelWithReasonAndRemove() {
        MainActivity main = startAndLogIn();
        buyInBeijing(main).finish();
        OrderListActivity list = openOrders(main);
        assertEquals("订单", text(list, R.id.tv_title));
        ListView lv = listIn(list.findViewById(R.id.lv_list));
        waitUntil("orders", () -> lv.getChildCount() == 1);
        View row = lv.getChildAt(0);
        assertEquals("北京社保代缴 6个月", text(row, R.id.tv_title));
        assertEquals("待支付", text(row, R.id.tv_order_status));
        assertEquals("23038.00", text(row, R.id.tv_all_pay));
        assertEquals("参保人：张三 参保城市：北京 缴纳月份：" + onlyOrder().getString("start_dt") + "起6个月", text(row, R.id.tv_form));
        // Remove is hidden while the order is still payable, and only appears after a cancel.
        assertEquals(View.GONE, row.findViewById(R.id.btn_remove).getVisibility());

        tapRow(row, R.id.btn_pay);
        PayOrderActivity pay = follow(list, PayOrderActivity.class);
        assertEquals("23038.0", text(pay, R.id.tv_total_cnt));
        pay.finish();

        tapRow(row, R.id.btn_cancel);
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择取消原因", shadowOf(reasons).getTitle().toString());
        // The reason list's second item is 不想买了, which the server then stores as the cancel
        // reason.
        shadowOf(reasons).clickOnItem(1);
        waitUntil("list shows the cancel", () -> text(lv.getChildAt(0), R.id.tv_order_status).equals("已取消"));
        assertEquals("订单已取消", toast());
        JSONObject o = onlyOrder();
        assertEquals("不想买了", o.getString("_cancel_reason"));
        // The row is fetched again, because the list rebuilds its rows after the cancel and the
        // old row view may be stale.
        View cancelled = lv.getChildAt(0);
        assertEquals(View.GONE, cancelled.findViewById(R.id.btn_pay).getVisibility());
        assertEquals(View.GONE, cancelled.findViewById(R.id.btn_cancel).getVisibility());

        tapRow(cancelled, R.id.btn_remove);
        assertEquals("删除之后将无法恢复", latestDialogMessage());
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        waitUntil("empty list", () -> list.findViewById(R.id.ll_no_order).isShown());
        assertEquals("删除成功", toast());
        assertTrue(onlyOrder().getBooleanValue("_removed"));
        // On the server the removed order is only flagged and still counts, while the app's list
        // adapter is empty.
        assertTrue(ApiServer.orders().size() == 1 && lv.getAdapter().getCount() == 0);
    }

    /** Fees follow the minimum-base box, the fund base and the months, and the created order holds what was shown. */
    @Test
    public void feesFollowMinimumBaseFundAndMonthsAndMatchTheOrder() {
        MainActivity main = startAndLogIn();
        BuySSOrderActivity order = orderFormInBeijing(main);
        CheckBox min = (CheckBox) order.findViewById(R.id.include_basenumber_ss).findViewById(R.id.cb_basenumber_select);
        // The hint shows the server's base range as min-max, and the checks below wait for it
        // before using the minimum-base box.
        waitUntil("bases", () -> "6326-33891".equals(String.valueOf(baseEdit(order, R.id.include_basenumber_ss).getHint())));
        min.performClick();
        assertEquals("6326", baseEdit(order, R.id.include_basenumber_ss).getText().toString());
        // Ticking the minimum box writes 6326 into the base and hides the input.
        assertFalse(baseEdit(order, R.id.include_basenumber_ss).isShown());
        // min base 6326: 1518.24 + 749.47 + 63.26 + 12.65 + 50.61 a month
        waitUntil("min fees", () -> text(order, R.id.tv_month_fee_ss).equals("¥ 2394.23"));
        // 3 months at the minimum base: 3 × 2394.23 + 3 × 60 − 20 = 7342.69.
        waitUntil("3 months", () -> text(order, R.id.tv_real_fee).equals("7342.69元"));
        baseEdit(order, R.id.include_basenumber_fund).setText("5000");
        // fund 5000 × 0.24 = 1200 a month
        waitUntil("fund fees", () -> text(order, R.id.tv_month_fee_fund).equals("¥ 1200.00"));
        // The fund adds 3 × 1200 = 3600, so the total becomes 7342.69 + 3600 = 10942.69.
        waitUntil("total with fund", () -> text(order, R.id.tv_real_fee).equals("10942.69元"));
        assertEquals("3600.00元", text(order.findViewById(R.id.include_fee_fund), R.id.tv_fee));
        dragMonths((RangeBar) order.findViewById(R.id.rangebar), 0, 13);
        assertEquals("1", text(order, R.id.tv_rangebar_num));
        // 1 month: 2394.23 + 1200 + 60 − 20 = 3634.23. The red packet is taken off even for a
        // single month.
        assertEquals("3634.23元", text(order, R.id.tv_real_fee));
        tap(order, R.id.tv_send_order);

        follow(order, PayOrderActivity.class);
        JSONObject o = onlyOrder();
        assertEquals(1, o.getIntValue("cnt_month"));
        // The server holds the same minimum base and fund that the form showed, so the shown total
        // and the order's total_charge agree.
        assertEquals(6326, o.getIntValue("_income"));
        assertEquals(5000, o.getIntValue("_fund"));
        assertEquals(3634.23, o.getDoubleValue("total_charge"), 0.001);
    }

    /** A missing city, household city, base or person is refused with the app's message, and nothing is ordered. */
    @Test
    public void missingCityBaseOrPersonIsRefused() {
        // A null fix leaves the app without a located city, so the buy screen asks for a deal city
        // instead of loading fees.
        LocationClient.setFix(null);
        MainActivity main = StartTest.firstStart();
        logInAndSettle();
        BuySSStartActivity start = openBuy(main);
        waitUntil("city asked", () -> start.findViewById(R.id.tv_deal_city_tip).isShown());
        tap(start, R.id.tv_buyss_now);
        assertEquals("请选择办理城市", toast());
        tap(start, R.id.ll_deal_city);
        pickCity(follow(start, TwoCityActivity.class), "天津市", "天津");
        // Picking a city that is not served closes the loading dialog and leaves the deal city
        // unusable, with the toast below.
        waitUntil("options refused", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("该城市暂未开通服务", toast());

        tap(start, R.id.ll_deal_city);
        pickCity(follow(start, TwoCityActivity.class), "北京市", "北京");
        tap(start, R.id.tv_buyss_now);
        BuySSOrderActivity order = follow(start, BuySSOrderActivity.class);
        tap(order, R.id.tv_send_order);
        assertEquals("请选择户口城市", toast());
        tap(order, R.id.include_registered_city);
        pickCity(follow(order, TwoCityActivity.class), "北京市", "北京");
        waitUntil("bases", () -> "6326-33891".equals(String.valueOf(baseEdit(order, R.id.include_basenumber_ss).getHint())));
        tap(order, R.id.tv_send_order);
        assertEquals("请填写社保基数", toast());
        // 100 is below the Beijing social insurance minimum of 6326. Below, 100 is also below the
        // fund minimum of 2420.
        baseEdit(order, R.id.include_basenumber_ss).setText("100");
        tap(order, R.id.tv_send_order);
        assertEquals("社保基数不在范围内", toast());
        baseEdit(order, R.id.include_basenumber_ss).setText("10000");
        baseEdit(order, R.id.include_basenumber_fund).setText("100");
        tap(order, R.id.tv_send_order);
        assertEquals("公积金基数不在范围内", toast());
        // An empty fund base is accepted, so the next refusal is about the missing person, not the
        // fund.
        baseEdit(order, R.id.include_basenumber_fund).setText("");
        tap(order, R.id.tv_send_order);
        assertEquals("请完善个人信息", toast());
        assertFalse(order.isFinishing());
        assertTrue(ApiServer.orders().isEmpty());
    }

    /**
     * WeChat's "paid" (after the test's own markPaid) reaches the pay screen through WXPayEntryActivity and EventBus;
     * the paid order is then listed as being handled, without pay or cancel.
     */
    @Test
    public void weChatPaidAnswerEndsPayAndPaidOrderCannotBeCancelled() {
        MainActivity main = startAndLogIn();
        PayOrderActivity pay = buyInBeijing(main);
        installApp("com.tencent.mm");
        tap(pay, R.id.ll_wechat);
        tap(pay, R.id.btn_pay);
        waitUntil("wechat request", () -> WXAPIFactory.getSentRequests().size() == 1);
        String uid = onlyOrder().getString("uid");
        // The order is marked paid before WeChat's answer is delivered, so any server check the
        // app makes after that answer finds it paid.
        assertTrue(ApiServer.markPaid(uid));
        // A new PayResp has errCode 0, which WeChat uses for success.
        WXAPIFactory.queueResponse(new PayResp());
        launch(WXPayEntryActivity.class);

        // The paid answer makes the pay screen open the browser with the t=1 completion page and
        // then finish.
        Intent done = shadowOf(pay).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(done.getDataString().contains("payCompleted.html?t=1&uid=" + uid));
        assertEquals("支付成功！", toast());
        assertTrue(pay.isFinishing());
        waitUntil("wechat report", () -> onlyOrder().getJSONArray("_pay_reports") != null);
        assertTrue(onlyOrder().getJSONArray("_pay_reports").getJSONObject(0).getBooleanValue("is_pay"));

        OrderListActivity list = openOrders(main);
        ListView lv = listIn(list.findViewById(R.id.lv_list));
        waitUntil("orders", () -> lv.getChildCount() == 1);
        View row = lv.getChildAt(0);
        assertEquals("已支付，办理中", text(row, R.id.tv_order_status));
        assertEquals(View.GONE, row.findViewById(R.id.btn_pay).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_remove).getVisibility());
        // A paid order offers only the progress view: pay, cancel and remove are all hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_view_progress).getVisibility());
    }
}
