// Replacement of the app's API server for tests and the start: insured persons (customers) of each account.
package com.garbedor.server;

import static com.garbedor.server.ApiServer.fail;
import static com.garbedor.server.ApiServer.ok;
import static com.garbedor.server.ApiServer.on;
import static com.garbedor.server.ApiServer.onAccount;

import com.alibaba.fastjson.JSONObject;
import com.garbedor.server.ApiServer.Req;
import com.garbedor.server.State.Account;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * insurance_participants/*: entity.Customer records per account. The stored record holds what the app
 * sent; the insurance state (city, status, may renew) is derived from the customer's paid orders.
 */
final class CustomerApi {

    private CustomerApi() {
    }

    static void register() {
        onAccount("POST", "insurance_participants/create", CustomerApi::create);
        onAccount("POST", "insurance_participants/primary/create_or_modify", CustomerApi::createOrModifyPrimary);
        onAccount("GET", "insurance_participants/primary/info", CustomerApi::primary);
        onAccount("GET", "insurance_participants/list/no_primary", CustomerApi::others);
        onAccount("GET", "insurance_participants/info/{uid}", CustomerApi::info);
        onAccount("POST", "insurance_participants/idcard_photo/create", CustomerApi::idCardPhotos);
        onAccount("POST", "insurance_participants/{uid}/modify", CustomerApi::modify);
        onAccount("POST", "insurance_participants/{uid}/remove", CustomerApi::remove);
    }

    /** The account's customer with this uid, or null. */
    static JSONObject find(State s, Account a, String uid) {
        for (JSONObject c : s.customers) {
            if (c.getString("uid").equals(uid) && c.getString("_owner").equals(a.phone)) {
                return c;
            }
        }
        return null;
    }

    static JSONObject primaryOf(State s, Account a) {
        for (JSONObject c : s.customers) {
            if (c.getString("_owner").equals(a.phone) && c.getBooleanValue("is_primary")) {
                return c;
            }
        }
        return null;
    }

    /** The customer as the app reads it, with the state its orders give it. */
    static JSONObject out(State s, JSONObject c) {
        JSONObject o = State.pub(c);
        JSONObject paid = OrderApi.lastPaid(s, c.getString("uid"));
        int count = 0;
        for (JSONObject order : s.orders) {
            count += c.getString("uid").equals(order.getString("_customer")) && !order.getBooleanValue("_removed") ? 1 : 0;
        }
        o.put("cnt_order", count);
        o.put("allow_continue", paid != null);
        o.put("allow_remove", paid == null);
        o.put("insurance_city_id", paid == null ? 0 : paid.getIntValue("_city_id"));
        o.put("insurance_city", paid == null ? "" : paid.getString("city"));
        o.put("insurance_status_desc", paid == null ? "未参保" : "正常缴纳");
        o.put("city_product_payment_type_desc", paid == null ? "" : paid.getString("_option_name"));
        boolean fund = paid != null && paid.getBooleanValue("_has_fund");
        o.put("housing_fund_status", fund ? 2 : 1);
        o.put("housing_fund_status_desc", fund ? "正常缴纳" : "未缴纳");
        return o;
    }

    /** Fills a record from the body Customer.getCreateCustomerJsonStr/getEditCustomerJsonStr builds. */
    private static String fill(State s, JSONObject c, JSONObject b) {
        String name = ApiServer.decode(b.getString("name")).trim();
        String idCard = b.getString("idcard") == null ? "" : b.getString("idcard").trim().toUpperCase();
        if (name.isEmpty()) {
            return "请填写姓名";
        }
        if (!idCard.matches("\\d{17}[\\dX]")) {
            return "身份证号码格式错误";
        }
        int rprCityId = b.getIntValue("rpr_city_id");
        c.put("name", name);
        c.put("idcard", idCard);
        c.put("sex", (idCard.charAt(16) - '0') % 2 == 1 ? "男" : "女");
        c.put("age", Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(idCard.substring(6, 10)));
        c.put("mobile_phone_no", b.getString("mobile_phone_no"));
        c.put("qq", b.getString("qq"));
        c.put("email", b.getString("email"));
        c.put("rpr_type", b.getIntValue("rpr_type"));
        c.put("rpr_city_id", rprCityId);
        c.put("rpr_city", s.cityName(rprCityId));
        if (b.containsKey("idcard_photo_front")) {
            c.put("idcard_photo_front", b.getString("idcard_photo_front"));
            c.put("idcard_photo_contrary", b.getString("idcard_photo_contrary"));
        }
        return null;
    }

    private static JSONObject newRecord(Account a, boolean primary) {
        JSONObject c = new JSONObject(true);
        c.put("uid", State.uid());
        c.put("is_primary", primary);
        c.put("is_user_self", primary);
        c.put("status", 1);
        c.put("status_desc", "资料已提交");
        c.put("status_color", 2);
        c.put("is_abnormal", false);
        c.put("abnormal_msg", "");
        c.put("allow_modify", true);
        c.put("avatar_url", a.avatar);
        c.put("add_dt", System.currentTimeMillis());
        c.put("_owner", a.phone);
        return c;
    }

    /** A phone other than the account's own must have passed sms/verify. */
    private static String checkPhone(State s, Account a, JSONObject b) {
        String phone = b.getString("mobile_phone_no");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return "手机号码格式错误";
        }
        return phone.equals(a.phone) || s.verifiedPhones.contains(phone) ? null : "请先验证手机号";
    }

    private static JSONObject create(Req r, Account a) {
        State s = ApiServer.state;
        JSONObject b = r.json();
        String err = checkPhone(s, a, b);
        if (err != null) {
            return fail(err);
        }
        for (JSONObject c : s.customers) {
            if (c.getString("_owner").equals(a.phone) && c.getString("idcard").equalsIgnoreCase(String.valueOf(b.getString("idcard")).trim())) {
                return fail("该参保人已存在");
            }
        }
        JSONObject c = newRecord(a, false);
        err = fill(s, c, b);
        if (err != null) {
            return fail(err);
        }
        c.put("is_mobile_phone_verify", true);
        s.customers.add(c);
        return ok("添加成功", out(s, c));
    }

    private static JSONObject createOrModifyPrimary(Req r, Account a) {
        State s = ApiServer.state;
        JSONObject c = primaryOf(s, a);
        boolean created = c == null;
        if (created) {
            c = newRecord(a, true);
        }
        String err = fill(s, c, r.json());
        if (err != null) {
            return fail(err);
        }
        c.put("mobile_phone_no", a.phone);
        c.put("is_mobile_phone_verify", true);
        if (created) {
            s.customers.add(c);
        }
        return ok("保存成功", out(s, c));
    }

    /** The primary customer, or data null when the account has none yet. */
    private static JSONObject primary(Req r, Account a) {
        State s = ApiServer.state;
        JSONObject c = primaryOf(s, a);
        return ok(c == null ? null : out(s, c));
    }

    private static JSONObject others(Req r, Account a) {
        State s = ApiServer.state;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : s.customers) {
            if (c.getString("_owner").equals(a.phone) && !c.getBooleanValue("is_primary")) {
                list.add(out(s, c));
            }
        }
        return ApiServer.page(list, r);
    }

    private static JSONObject info(Req r, Account a) {
        State s = ApiServer.state;
        JSONObject c = find(s, a, r.arg(1));
        return c == null ? fail("参保人不存在") : ok(out(s, c));
    }

    private static JSONObject modify(Req r, Account a) {
        State s = ApiServer.state;
        JSONObject c = find(s, a, r.arg(1));
        if (c == null) {
            return fail("参保人不存在");
        }
        JSONObject b = r.json();
        if (!String.valueOf(b.getString("mobile_phone_no")).equals(c.getString("mobile_phone_no"))) {
            String err = checkPhone(s, a, b);
            if (err != null) {
                return fail(err);
            }
        }
        String err = fill(s, c, b);
        if (err != null) {
            return fail(err);
        }
        return ok("修改成功", out(s, c));
    }

    private static JSONObject remove(Req r, Account a) {
        State s = ApiServer.state;
        JSONObject c = find(s, a, r.arg(1));
        if (c == null) {
            return fail("参保人不存在");
        }
        if (OrderApi.lastPaid(s, c.getString("uid")) != null) {
            return fail("该参保人有正在缴纳的订单，不能删除");
        }
        s.customers.remove(c);
        return ok("删除成功", null);
    }

    private static JSONObject idCardPhotos(Req r, Account a) {
        State s = ApiServer.state;
        JSONObject b = r.json();
        JSONObject c = find(s, a, b.getString("uid"));
        if (c == null) {
            return fail("参保人不存在");
        }
        c.put("idcard_photo_front", b.getString("idcard_photo_front"));
        c.put("idcard_photo_contrary", b.getString("idcard_photo_contrary"));
        return ok("上传成功", out(s, c));
    }
}
