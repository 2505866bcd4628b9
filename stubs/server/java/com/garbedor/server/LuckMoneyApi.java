// Replacement of the app's API server for tests and the start: red packets (luck money) of each account.
package com.garbedor.server;

import static com.garbedor.server.ApiServer.ok;
import static com.garbedor.server.ApiServer.on;
import static com.garbedor.server.ApiServer.onAccount;

import com.alibaba.fastjson.JSONObject;
import com.garbedor.server.ApiServer.Req;
import com.garbedor.server.State.Account;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * red_envelope/*: entity.LuckMoney records. Sign-up grants the register packet of the seed; an order
 * locks the best valid packet as its deduction, paying uses it up, cancelling frees it again.
 */
final class LuckMoneyApi {

    private static final long DAY = 24L * 3600 * 1000;

    private LuckMoneyApi() {
    }

    static void register() {
        onAccount("GET", "red_envelope/list", LuckMoneyApi::list);
        onAccount("GET", "red_envelope/effective_amount", LuckMoneyApi::amount);
        on("GET", "red_envelope/unregister/list", LuckMoneyApi::unregisteredList);
        on("GET", "red_envelope/unregister/effective_amount", LuckMoneyApi::unregisteredAmount);
    }

    static List<JSONObject> of(State s, String phone) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : s.luckMoney) {
            if (p.getString("_owner").equals(phone)) {
                list.add(p);
            }
        }
        return list;
    }

    /** The register packet as the seed describes it, for an account (or, unowned, as a preview). */
    private static JSONObject registerPacket(State s, Account a) {
        JSONObject cfg = s.seed.getJSONObject("red_envelope_config");
        long now = System.currentTimeMillis();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        JSONObject p = new JSONObject(true);
        p.put("uid", (long) s.id());
        p.put("title", "新用户注册红包");
        p.put("amount", cfg.getDoubleValue("register_user_red_envelope_amount"));
        p.put("denomination", cfg.getDoubleValue("register_user_red_envelope_amount"));
        p.put("type", 1);
        p.put("type_desc", "注册红包");
        p.put("bussiness_type", 1);
        p.put("cost_type", 1);
        p.put("code", State.uid());
        p.put("status", 1);
        p.put("is_use", false);
        p.put("is_valid", true);
        p.put("is_lock", false);
        p.put("is_del", false);
        p.put("is_grant", a != null);
        p.put("create_dt", now);
        p.put("start_dt", now);
        p.put("end_dt", now + 90 * DAY);
        p.put("valid_period", day.format(new Date(now)) + "至" + day.format(new Date(now + 90 * DAY)));
        p.put("user_id", a == null ? "" : a.phone);
        p.put("phone_no", a == null ? "" : a.phone);
        return p;
    }

    static void grantRegisterPacket(State s, Account a) {
        JSONObject p = registerPacket(s, a);
        p.put("_owner", a.phone);
        p.put("_unread", true);
        s.luckMoney.add(p);
    }

    private static boolean usable(JSONObject p) {
        return p.getBooleanValue("is_valid") && !p.getBooleanValue("is_use") && !p.getBooleanValue("is_lock")
                && p.getLongValue("end_dt") > System.currentTimeMillis();
    }

    /** The account's largest usable packet, or null. */
    static JSONObject best(State s, String phone) {
        JSONObject best = null;
        for (JSONObject p : of(s, phone)) {
            if (usable(p) && (best == null || p.getDoubleValue("amount") > best.getDoubleValue("amount"))) {
                best = p;
            }
        }
        return best;
    }

    static void use(State s, long uid) {
        for (JSONObject p : s.luckMoney) {
            if (p.getLongValue("uid") == uid) {
                p.put("is_lock", false);
                p.put("is_use", true);
                p.put("status", 2);
            }
        }
    }

    static void unlock(State s, long uid) {
        for (JSONObject p : s.luckMoney) {
            if (p.getLongValue("uid") == uid) {
                p.put("is_lock", false);
            }
        }
    }

    private static JSONObject list(Req r, Account a) {
        List<JSONObject> list = of(ApiServer.state, a.phone);
        for (JSONObject p : list) {
            p.remove("_unread");
        }
        return ok(State.pub(list));
    }

    private static JSONObject amount(Req r, Account a) {
        double sum = 0;
        int n = 0;
        for (JSONObject p : of(ApiServer.state, a.phone)) {
            if (usable(p)) {
                sum += p.getDoubleValue("amount");
                n++;
            }
        }
        return ok(amountData(sum, n > 0 ? "您有" + n + "个红包可用，下单时自动抵扣" : "暂无可用红包"));
    }

    private static JSONObject unregisteredList(Req r) {
        return ApiServer.list(Collections.singletonList(State.pub(registerPacket(ApiServer.state, null))));
    }

    private static JSONObject unregisteredAmount(Req r) {
        JSONObject cfg = ApiServer.state.seed.getJSONObject("red_envelope_config");
        return ok(amountData(cfg.getDoubleValue("register_user_red_envelope_amount"), cfg.getString("register_user_red_envelope_desc")));
    }

    /** LuckMoneyAmount: {amount, desc}. */
    private static JSONObject amountData(double amount, String desc) {
        JSONObject d = new JSONObject(true);
        d.put("amount", amount);
        d.put("desc", desc);
        return d;
    }
}
