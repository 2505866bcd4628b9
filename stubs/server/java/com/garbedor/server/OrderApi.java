// Replacement of the app's API server for tests and the start: budgets and orders (create, renew, list, cancel, remove).
package com.garbedor.server;

import static com.garbedor.server.ApiServer.fail;
import static com.garbedor.server.ApiServer.ok;
import static com.garbedor.server.ApiServer.on;
import static com.garbedor.server.ApiServer.onAccount;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garbedor.server.ApiServer.Req;
import com.garbedor.server.State.Account;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * order/*: fees are computed here from the seed rates and bases (RateApi.budget), never taken from the
 * app. An order starts unpaid (status 1); only {@link #markPaid} (a test's call) makes it paid.
 */
final class OrderApi {

    static final int TYPE_PRODUCT = 1;
    static final int TYPE_NO_PRODUCT = 2;
    /** The month counts the renewal screen offers (rb1..rb6). */
    static final List<Integer> RENEWAL_MONTHS = Arrays.asList(1, 2, 3, 6, 9, 12);

    private OrderApi() {
    }

    static void register() {
        on("POST", "order/social_security/{customer}/budget", OrderApi::budget);
        onAccount("POST", "order/social_security/{customer}/create", OrderApi::create);
        onAccount("POST", "order/social_security/{customer}/continue/budget", OrderApi::renewalBudget);
        onAccount("POST", "order/social_security/{customer}/continue/create", OrderApi::renew);
        onAccount("POST", "order/create/no_product", OrderApi::createNoProduct);
        on("POST", "order/deduction", OrderApi::deduction);
        onAccount("GET", "order/list/primary", OrderApi::primaryOrders);
        onAccount("GET", "order/list/valid", OrderApi::validOrders);
        onAccount("GET", "order/list/{customer}", OrderApi::customerOrders);
        onAccount("POST", "order/{uid}/cancel", OrderApi::cancel);
        onAccount("POST", "order/{uid}/remove", OrderApi::remove);
    }

    /** The account's orders that are not removed, newest first. */
    static List<JSONObject> ordersOf(State s, String phone) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : s.orders) {
            if (o.getString("_owner").equals(phone) && !o.getBooleanValue("_removed")) {
                list.add(o);
            }
        }
        return list;
    }

    static JSONObject find(State s, Account a, String uid) {
        for (JSONObject o : ordersOf(s, a.phone)) {
            if (o.getString("uid").equals(uid)) {
                return o;
            }
        }
        return null;
    }

    /** The customer's latest paid product order, or null. */
    static JSONObject lastPaid(State s, String customerUid) {
        for (JSONObject o : s.orders) {
            if (customerUid.equals(o.getString("_customer")) && o.getBooleanValue("_paid") && o.getIntValue("type") == TYPE_PRODUCT) {
                return o;
            }
        }
        return null;
    }

    /** Red-packet amount the account can take off an order now. */
    private static double packet(State s, Account a) {
        JSONObject p = a == null ? null : LuckMoneyApi.best(s, a.phone);
        return p == null ? 0 : p.getDoubleValue("amount");
    }

    /** Social-security base from the body: the minimum when use_base_type_social_security is 1. */
    private static int ssBase(JSONObject product, JSONObject b) {
        return b.getIntValue("use_base_type_social_security") == 1 ? RateApi.base(product, 1)[0] : b.getIntValue("income");
    }

    /** The rated product of the body's city with the body's option, or null. */
    private static JSONObject product(State s, JSONObject b) {
        JSONObject p = s.product(b.getIntValue("city_id"));
        return p == null || !p.containsKey("rates") || RateApi.option(p, b.getIntValue("city_product_payment_type_id")) == null ? null : p;
    }

    private static JSONObject budget(Req r) {
        State s = ApiServer.state;
        JSONObject b = r.json();
        JSONObject p = product(s, b);
        if (p == null) {
            return fail("该城市暂无此产品");
        }
        return ok(RateApi.budget(s, p, ssBase(p, b), b.getBooleanValue("is_housing_fund_amount"),
                b.getIntValue("housing_fund_amount"), packet(s, r.account())));
    }

    private static JSONObject create(Req r, Account a) {
        State s = ApiServer.state;
        JSONObject b = r.json();
        JSONObject c = CustomerApi.find(s, a, r.arg(1));
        if (c == null) {
            return fail("请完善参保人信息");
        }
        if (c.getIntValue("status") == 5) {
            return fail("当前参保人未通过审核，请修改后再提交");
        }
        JSONObject p = product(s, b);
        if (p == null) {
            return fail("该城市暂无此产品");
        }
        int months = RateApi.months(p, b.getIntValue("service_charge_id"));
        if (months == 0) {
            return fail("请选择缴纳月数");
        }
        int ss = ssBase(p, b);
        int[] ssRange = RateApi.base(p, 1);
        if (ss < ssRange[0] || ss > ssRange[1]) {
            return fail("社保基数不在范围内");
        }
        boolean hasFund = b.getBooleanValue("is_housing_fund_amount") || p.getBooleanValue("force_buy_housing_fund");
        int fund = b.getIntValue("housing_fund_amount");
        int[] fundRange = RateApi.base(p, RateApi.FUND);
        if (hasFund && (fund < fundRange[0] || fund > fundRange[1])) {
            return fail("公积金基数不在范围内");
        }
        JSONObject o = newOrder(s, a, c, p, RateApi.option(p, b.getIntValue("city_product_payment_type_id")),
                b.getIntValue("start_year"), b.getIntValue("start_month"), months, ss, hasFund, fund,
                ApiServer.decode(b.getString("remark")));
        return ok("下单成功", State.pub(o));
    }

    private static JSONObject renewalBudget(Req r, Account a) {
        State s = ApiServer.state;
        JSONObject c = CustomerApi.find(s, a, r.arg(1));
        JSONObject last = c == null ? null : lastPaid(s, c.getString("uid"));
        if (last == null) {
            return fail("暂无可续保的订单");
        }
        JSONObject p = s.product(last.getIntValue("_city_id"));
        JSONObject d = RateApi.budget(s, p, last.getIntValue("_income"), last.getBooleanValue("_has_fund"),
                last.getIntValue("_fund"), packet(s, a));
        // The renewal screen offers 1, 2, 3, 6, 9 and 12 months and reads their rows by position.
        d.getJSONArray("order_amount_list").removeIf(i -> !RENEWAL_MONTHS.contains(((JSONObject) i).getIntValue("cnt_month")));
        return ok(d);
    }

    /** Renewal: the last paid order's city, option and bases, from the month after it ends. */
    private static JSONObject renew(Req r, Account a) {
        State s = ApiServer.state;
        JSONObject b = r.json();
        JSONObject c = CustomerApi.find(s, a, r.arg(1));
        JSONObject last = c == null ? null : lastPaid(s, c.getString("uid"));
        if (last == null) {
            return fail("暂无可续保的订单");
        }
        int months = b.getIntValue("cnt_month");
        if (!RENEWAL_MONTHS.contains(months)) {
            return fail("请选择续保月数");
        }
        JSONObject p = s.product(last.getIntValue("_city_id"));
        int next = last.getIntValue("_start_year") * 12 + last.getIntValue("_start_month") - 1 + last.getIntValue("cnt_month");
        JSONObject o = newOrder(s, a, c, p, RateApi.option(p, last.getIntValue("_option")), next / 12, next % 12 + 1,
                months, last.getIntValue("_income"), last.getBooleanValue("_has_fund"), last.getIntValue("_fund"),
                ApiServer.decode(b.getString("remark")));
        return ok("下单成功", State.pub(o));
    }

    /** A city without a set product: the service charge only; customer service takes it up (no online pay). */
    private static JSONObject createNoProduct(Req r, Account a) {
        State s = ApiServer.state;
        JSONObject b = r.json();
        JSONObject c = CustomerApi.find(s, a, b.getString("insurance_participants_uid"));
        if (c == null) {
            return fail("请完善参保人信息");
        }
        int cityId = b.getIntValue("city_id");
        JSONObject p = s.product(cityId);
        if (p == null) {
            return fail("该城市暂未开通服务");
        }
        int months = RateApi.months(p, b.getIntValue("service_charge_id"));
        if (months == 0) {
            return fail("请选择缴纳月数");
        }
        double service = RateApi.round2(p.getDoubleValue("service_charge") * months);
        JSONObject o = record(s, a, c, cityId, TYPE_NO_PRODUCT, b.getIntValue("start_year"), b.getIntValue("start_month"), months);
        o.put("title", s.cityName(cityId) + "社保代办 " + months + "个月");
        o.put("service_charge", service);
        o.put("insurance_charge", 0);
        o.put("total_charge", service);
        o.put("remain_charge", service);
        o.put("deduction", 0);
        o.put("comment", ApiServer.decode(b.getString("remark")));
        o.put("pay_info_list", payInfo(0, 0, service, 0));
        status(o, 1, "待客服确认", 1, false, true, false);
        s.orders.add(0, o);
        s.message(a.phone, "订单已提交", o.getString("title") + "，客服将尽快与您联系。", "");
        return ok("下单成功", State.pub(o));
    }

    /** entity.LuckMoney the account can take off this order (amount 0 when none). */
    private static JSONObject deduction(Req r) {
        State s = ApiServer.state;
        Account a = r.account();
        JSONObject p = a == null ? null : LuckMoneyApi.best(s, a.phone);
        if (p == null) {
            JSONObject none = new JSONObject(true);
            none.put("amount", 0);
            return ok(none);
        }
        return ok(State.pub(p));
    }

    private static JSONObject newOrder(State s, Account a, JSONObject c, JSONObject p, JSONObject option, int startYear,
                                       int startMonth, int months, int ss, boolean hasFund, int fund, String remark) {
        JSONObject packet = LuckMoneyApi.best(s, a.phone);
        JSONObject budget = RateApi.budget(s, p, ss, hasFund, fund, packet == null ? 0 : packet.getDoubleValue("amount"));
        JSONObject info = budget.getJSONArray("order_amount_list").getJSONObject(months - 1);
        int cityId = p.getIntValue("city_id");
        JSONObject o = record(s, a, c, cityId, TYPE_PRODUCT, startYear, startMonth, months);
        o.put("title", s.cityName(cityId) + "社保代缴 " + months + "个月");
        o.put("service_charge", info.getDoubleValue("service_charge"));
        o.put("insurance_charge", RateApi.round2(info.getDoubleValue("insurance_charge") + info.getDoubleValue("housing_fund_charge")));
        o.put("deduction", info.getDoubleValue("deduction"));
        o.put("total_charge", info.getDoubleValue("pay_charge"));
        o.put("remain_charge", info.getDoubleValue("pay_charge"));
        o.put("comment", remark);
        o.put("pay_info_list", payInfo(info.getDoubleValue("insurance_charge"), info.getDoubleValue("housing_fund_charge"),
                info.getDoubleValue("service_charge"), info.getDoubleValue("deduction")));
        o.put("_option", option.getIntValue("id"));
        o.put("_option_name", option.getString("name"));
        o.put("_income", ss);
        o.put("_has_fund", hasFund);
        o.put("_fund", fund);
        if (packet != null && info.getDoubleValue("deduction") > 0) {
            packet.put("is_lock", true);
            o.put("_packet", packet.getLongValue("uid"));
        }
        status(o, 1, "待支付", 3, true, true, false);
        s.orders.add(0, o);
        s.message(a.phone, "订单已创建", o.getString("title") + "，请尽快完成支付。", "hr365://tab/order");
        return o;
    }

    /** The parts every order has (entity.Order keys, Order.Item rows). */
    private static JSONObject record(State s, Account a, JSONObject c, int cityId, int type, int startYear, int startMonth, int months) {
        int id = s.id();
        String start = startYear + "年" + startMonth + "月";
        JSONObject o = new JSONObject(true);
        o.put("uid", State.uid());
        o.put("order_no", new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()) + String.format(Locale.ROOT, "%06d", id));
        o.put("type", type);
        o.put("name", c.getString("name"));
        o.put("city", s.cityName(cityId));
        o.put("cnt_month", months);
        o.put("start_dt", start);
        o.put("create_dt", System.currentTimeMillis());
        o.put("item_desc", start + "起，共" + months + "个月");
        o.put("customer_uid", c.getString("uid"));
        o.put("service_desc", "订单帮助");
        o.put("service_url", s.seed.getJSONObject("app_config").getString("help_url"));
        o.put("url", "");
        o.put("sharelink", "");
        o.put("payment_title", "");
        o.put("need_modify_customer", false);
        o.put("allow_warning", false);
        JSONArray items = new JSONArray();
        items.add(item(1, "参保人：", c.getString("name")));
        items.add(item(4, " 参保城市：", s.cityName(cityId)));
        items.add(item(4, " 缴纳月份：", start + "起" + months + "个月"));
        o.put("standard_info_list", items);
        o.put("_owner", a.phone);
        o.put("_customer", c.getString("uid"));
        o.put("_city_id", cityId);
        o.put("_start_year", startYear);
        o.put("_start_month", startMonth);
        return o;
    }

    private static JSONObject item(int color, String title, String value) {
        JSONObject i = new JSONObject(true);
        i.put("color", color);
        i.put("title", title);
        i.put("value", value);
        return i;
    }

    /** entity PayInfo rows {key, value} shown on the pay screen. */
    private static JSONArray payInfo(double ss, double fund, double service, double deduction) {
        JSONArray list = new JSONArray();
        String[] keys = {"社保费", "公积金", "服务费", "红包抵扣"};
        double[] values = {ss, fund, service, -deduction};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != 0 || i == 2) {
                JSONObject row = new JSONObject(true);
                row.put("key", keys[i]);
                row.put("value", String.format(Locale.ROOT, "%.2f元", values[i]));
                list.add(row);
            }
        }
        return list;
    }

    static void status(JSONObject o, int status, String desc, int color, boolean pay, boolean cancel, boolean remove) {
        o.put("status", status);
        o.put("status_desc", desc);
        o.put("status_color", color);
        o.put("allow_payment", pay);
        o.put("allow_cancel", cancel);
        o.put("allow_remove", remove);
        o.put("allow_view_progress", status == 2);
    }

    /** The payment provider's "paid" for an unpaid order (test hook). */
    static boolean markPaid(State s, String uid) {
        for (JSONObject o : s.orders) {
            if (o.getString("uid").equals(uid) && o.getBooleanValue("allow_payment")) {
                status(o, 2, "已支付，办理中", 2, false, false, false);
                o.put("_paid", true);
                o.put("remain_charge", 0);
                o.put("payment_dt", System.currentTimeMillis());
                LuckMoneyApi.use(s, o.getLongValue("_packet"));
                s.message(o.getString("_owner"), "支付成功", o.getString("title") + " 已支付，我们将尽快为您办理。", "hr365://tab/order");
                return true;
            }
        }
        return false;
    }

    private static JSONObject cancel(Req r, Account a) {
        State s = ApiServer.state;
        JSONObject o = find(s, a, r.arg(1));
        if (o == null) {
            return fail("订单不存在");
        }
        if (!o.getBooleanValue("allow_cancel")) {
            return fail("该订单不能取消");
        }
        status(o, 3, "已取消", 1, false, false, true);
        o.put("_cancel_reason", ApiServer.decode(r.json().getString("reason")));
        LuckMoneyApi.unlock(s, o.getLongValue("_packet"));
        s.message(a.phone, "订单已取消", o.getString("title") + " 已取消。", "");
        return ok("订单已取消", State.pub(o));
    }

    private static JSONObject remove(Req r, Account a) {
        State s = ApiServer.state;
        JSONObject o = find(s, a, r.arg(1));
        if (o == null) {
            return fail("订单不存在");
        }
        if (!o.getBooleanValue("allow_remove")) {
            return fail("该订单不能删除");
        }
        o.put("_removed", true);
        return ok("删除成功", null);
    }

    /** Orders of the account's own (primary) insured person. */
    private static JSONObject primaryOrders(Req r, Account a) {
        State s = ApiServer.state;
        JSONObject c = CustomerApi.primaryOf(s, a);
        return ApiServer.page(State.pub(ordersOfCustomer(s, a, c == null ? "" : c.getString("uid"))), r);
    }

    private static JSONObject customerOrders(Req r, Account a) {
        State s = ApiServer.state;
        return ApiServer.page(State.pub(ordersOfCustomer(s, a, r.arg(1))), r);
    }

    /** Paid orders of the account. */
    private static JSONObject validOrders(Req r, Account a) {
        State s = ApiServer.state;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : ordersOf(s, a.phone)) {
            if (o.getBooleanValue("_paid")) {
                list.add(State.pub(o));
            }
        }
        return ApiServer.page(list, r);
    }

    private static List<JSONObject> ordersOfCustomer(State s, Account a, String customerUid) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : ordersOf(s, a.phone)) {
            if (customerUid.equals(o.getString("_customer"))) {
                list.add(o);
            }
        }
        return list;
    }
}
