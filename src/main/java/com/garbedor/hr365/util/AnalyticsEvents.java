/*
 * Forwards app usage, account and order events to the TalkingData analytics agent (TCAgent), and
 * for registration, login, order placement and payment also to its conversion tracker
 * (TalkingDataAppCpa). When AppConfig2.testMode is true, every method skips all reporting, and at
 * most writes a log line. Each method uses a fixed event id and passes the caller's string as the
 * label. Account and order events use AppConfig2.getKey() as the account id or label. Page and
 * activity calls come in start/end and resume/pause pairs.
 */
package com.garbedor.hr365.util;

import android.app.Activity;
import android.content.Context;

import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.entity.Order;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * <p>
 * 统计类
 * </p>
 *
 */
public class AnalyticsEvents {


    /**
     * Unlike the other cnt methods, the event id itself comes from the caller and no label is
     * sent.
     */
    public static void cntEvent(Context context, String event) {
        if (!AppConfig2.testMode) {
            Logger.log("event Url" + event);
            TCAgent.onEvent(context, event);
        }
    }


    /**
     * From here on, each cnt method sends one fixed event id with the argument as label; for
     * example, cntMenu(ctx, "home") sends click_menu_event labelled "home".
     */
    public static void cntCall(Context context, String call) {
        if (!AppConfig2.testMode) {
            Logger.log("cntCall");
            TCAgent.onEvent(context, "call_phone_event", call);
        }
    }

    public static void cntPush(Context context, String push) {
        if (!AppConfig2.testMode) {
            TCAgent.onEvent(context, "push_event", push);
        }
    }

    public static void cntMenu(Context context, String menu) {
        if (!AppConfig2.testMode) {
            Logger.log("cntMenu" + menu);
            TCAgent.onEvent(context, "click_menu_event", menu);
        }
    }

    public static void cntAd(Context context, String ad) {
        if (!AppConfig2.testMode) {
            Logger.log("cntAd");
            TCAgent.onEvent(context, "ad_event", ad);
        }
    }

    /**
     * No label is sent, so only the number of calculator uses is recorded.
     */
    public static void cntCalculator(Context context) {
        if (!AppConfig2.testMode) {
            Logger.log("cntCalculator");

            TCAgent.onEvent(context, "calculator_event");

        }
    }


    public static void cntSearchKey(Context context, String keyword) {
        if (!AppConfig2.testMode) {
            Logger.log("cntClick" + keyword);
            TCAgent.onEvent(context, "click_search_key", keyword);
        }
    }

    //注册
    public static void onRegister(Context context) {

        if (!AppConfig2.testMode) {
            // The same key serves as the account id for the conversion tracker and as the label of
            // the TCAgent event.
            TalkingDataAppCpa.onRegister(AppConfig2.getKey());
            TCAgent.onEvent(context, "register_event", AppConfig2.getKey());
        }
    }

    //登录
    public static void onLogin(Context context) {

        if (!AppConfig2.testMode) {
            TalkingDataAppCpa.onLogin(AppConfig2.getKey());
            TCAgent.onEvent(context, "login_event", AppConfig2.getKey());
        }
    }

    /**
     * Logout goes only to TCAgent; the conversion tracker gets no call.
     */
    public static void onLogout(Context context) {

        if (!AppConfig2.testMode) {
            TCAgent.onEvent(context, "logout_event", AppConfig2.getKey());
        }
    }


    // 统计创建订单事件

    public static void createOrder(Context context, Order o) {
        // The conversion tracker takes the amount as an int in cents, and the cast truncates: 19.5
        // becomes 1950, and 19.999 becomes 1999.
        if (!AppConfig2.testMode) {

            // 金额以分为单位
            com.tendcloud.appcpa.Order order = com.tendcloud.appcpa.Order
                    .createOrder(o.getUid(), (int) (o.getTotalCharge() * 100.0), "");
            // 标识订单的创建
            TalkingDataAppCpa.onPlaceOrder(AppConfig2.getKey(), order);

            // These parameters repeat the order fields, with the total in its unscaled units.
            Map<String, Object> params = new HashMap<>();
            params.put("uid", o.getUid());
            params.put("total", o.getTotalCharge());
            params.put("title", o.getTitle());
            params.put("desc", o.getItemDesc());
            TCAgent.onEvent(context, "create_order_event", AppConfig2.getKey(), params);
        }
    }

    /**
     * Identical to createOrder except for the event id, so fund orders are counted apart in
     * TCAgent while both kinds go to onPlaceOrder.
     */
    public static void createFundOrder(Context context, Order o) {
        if (!AppConfig2.testMode) {

            // 金额以分为单位
            com.tendcloud.appcpa.Order order = com.tendcloud.appcpa.Order.createOrder(o.getUid(),
                    (int) (o.getTotalCharge() * 100.0), "");
            // 标识订单的创建
            TalkingDataAppCpa.onPlaceOrder(AppConfig2.getKey(), order);

            Map<String, Object> params = new HashMap<>();
            params.put("uid", o.getUid());
            params.put("total", o.getTotalCharge());
            params.put("title", o.getTitle());
            params.put("desc", o.getItemDesc());
            TCAgent.onEvent(context, "create_fund_order_event", AppConfig2.getKey(), params);
        }
    }

    public static void payOrderSuccess(Context context, Order o, String channelId) {
        if (!AppConfig2.testMode) {
            // Takes the order id, the amount in cents and the payment channel; channelId is also
            // sent as payType in the parameters.
            TalkingDataAppCpa.onOrderPaySucc(AppConfig2.getKey(), o.getUid(),
                    (int) (o.getTotalCharge() * 100.0), "", channelId);

            Map<String, Object> params = new HashMap<>();
            params.put("uid", o.getUid());
            params.put("total", o.getTotalCharge());
            params.put("title", o.getTitle());
            params.put("desc", o.getItemDesc());
            params.put("payType", channelId);

            TCAgent.onEvent(context, "pay_order_success_event", AppConfig2.getKey(), params);
        }
    }

	/*
     * 页面统计
	 */
    public static void onPageStart(Context context, String pageName) {
        // This log runs even in test mode, unlike every other call in this class.
        Logger.log("count page name is :" + pageName);
        if (!AppConfig2.testMode) {
            TCAgent.onPageStart(context, pageName);
        }
    }

    public static void onPageEnd(Context context, String pageName) {
        if (!AppConfig2.testMode) {
            TCAgent.onPageEnd(context, pageName);
        }
    }


    /**
     * Call this from each Activity's onResume and onPause from its onPause, so TCAgent receives
     * matched pairs.
     */
    public static void onResume(Activity context) {
        if (!AppConfig2.testMode) {
            TCAgent.onResume(context);
        }
    }

    public static void onPause(Activity context) {
        if (!AppConfig2.testMode) {
            TCAgent.onPause(context);
        }
    }
}
