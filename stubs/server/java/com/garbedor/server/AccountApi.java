// Replacement of the app's API server for tests and the start: devices, accounts, SMS codes, login info.
package com.garbedor.server;

import static com.garbedor.server.ApiServer.fail;
import static com.garbedor.server.ApiServer.ok;
import static com.garbedor.server.ApiServer.on;
import static com.garbedor.server.ApiServer.onAccount;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garbedor.server.ApiServer.Req;
import com.garbedor.server.State.Account;
import com.garbedor.server.State.Device;

import java.util.List;
import java.util.Random;

/** account/*, sms/*: activation issues keys, register stores the account, logins check it. */
final class AccountApi {

    private static final Random random = new Random();

    private AccountApi() {
    }

    static void register() {
        on("POST", "account/android/activate", AccountApi::activate);
        on("POST", "account/android/login", AccountApi::loginByKeys);
        on("POST", "account/mobile/android/login", AccountApi::loginByPhone);
        on("POST", "account/mobile/android/register", AccountApi::registerPhone);
        on("GET", "account/mobile/android/logout", AccountApi::logout);
        on("POST", "account/login_info", AccountApi::loginInfo);
        on("POST", "sms/obtain", AccountApi::smsObtain);
        // Voice requests share smsObtain, so they too only log a six-digit code; no call is placed
        // and no SMS is sent.
        on("POST", "sms/obtain_byvoice", AccountApi::smsObtain);
        on("POST", "sms/verify", AccountApi::smsVerify);
        onAccount("GET", "user_info/me", AccountApi::me);
        onAccount("POST", "account/mobile/modify_rprcity", (r, a) -> modifyCity(r, a, true));
        onAccount("POST", "account/mobile/modify_city", (r, a) -> modifyCity(r, a, false));
        on("POST", "account/mobile/android/setpw", AccountApi::setPassword);
    }

    private static JSONObject activate(Req r) {
        State s = ApiServer.state;
        Device d = new Device();
        d.keys = State.uid() + State.uid();
        d.token = State.uid();
        d.timestamp = System.currentTimeMillis();
        // each new device gets the seed's actions in turn
        List<JSONObject> actions = s.seedList("actions");
        d.pendingAction = actions.get(s.devices.size() % actions.size());
        s.devices.put(d.keys, d);
        return ok(s.activation(d, false));
    }

    private static JSONObject loginByKeys(Req r) {
        State s = ApiServer.state;
        Device d = s.devices.get(r.json().getString("keys"));
        if (d == null) {
            return fail("401", "设备未激活");
        }
        d.timestamp = System.currentTimeMillis();
        d.starts++;
        return ok(s.activation(d, false));
    }

    /** type 2: password (as the app hashes it); type 1: the SMS code, which also signs up a new phone. */
    private static JSONObject loginByPhone(Req r) {
        State s = ApiServer.state;
        Device d = r.device();
        if (d == null) {
            return fail("401", "设备未激活，请重试");
        }
        JSONObject b = r.json();
        String phone = b.getString("phone_number");
        String password = b.getString("password");
        Account a = s.accounts.get(phone);
        boolean created = false;
        if (b.getIntValue("type") == 1) {
            String code = s.smsCodes.get(phone);
            if (code == null || !code.equals(password)) {
                return fail("验证码错误");
            }
            if (a == null) {
                a = newAccount(s, phone, "");
                created = true;
            }
        } else {
            if (a == null) {
                return fail("404", "该手机号尚未注册");
            }
            if (!a.password.equals(password)) {
                return fail("手机号或密码错误");
            }
        }
        d.phone = a.phone;
        return ok("登录成功", s.activation(d, created));
    }

    private static JSONObject registerPhone(Req r) {
        State s = ApiServer.state;
        JSONObject b = r.json();
        Device d = r.device();
        if (d == null) {
            d = s.devices.get(b.getString("keys"));
        }
        if (d == null) {
            return fail("401", "设备未激活，请重试");
        }
        String phone = b.getString("phone_number");
        if (s.accounts.containsKey(phone)) {
            return fail("300", "该手机号已注册，请直接登录");
        }
        if (!s.verifiedPhones.contains(phone)) {
            return fail("请先验证手机号");
        }
        String password = b.getString("password");
        if (password == null || password.isEmpty()) {
            return fail("请设置密码");
        }
        Account a = newAccount(s, phone, password);
        d.phone = a.phone;
        return ok("注册成功", s.activation(d, true));
    }

    private static Account newAccount(State s, String phone, String password) {
        Account a = new Account();
        a.phone = phone;
        a.password = password;
        a.name = "用户" + phone.substring(phone.length() - 4);
        s.accounts.put(phone, a);
        LuckMoneyApi.grantRegisterPacket(s, a);
        s.message(phone, "欢迎加入", "注册成功，注册红包已放入您的账户。", "hr365://ui/red_package");
        return a;
    }

    private static JSONObject logout(Req r) {
        State s = ApiServer.state;
        Device d = r.device();
        if (d == null) {
            return fail("401", "设备未激活");
        }
        d.phone = null;
        return ok("已退出登录", s.activation(d, false));
    }

    /** entity.LoginInfo (with the device's pending action, once) plus data.badges (entity.RedDot) from what the caller has not read yet. */
    private static JSONObject loginInfo(Req r) {
        State s = ApiServer.state;
        Account a = r.account();
        String viewer = State.viewer(r);
        JSONObject vers = s.seed.getJSONObject("versions");
        JSONArray verList = new JSONArray();
        String[] names = {"app", "city", "pay", "order"};
        for (int i = 0; i < names.length; i++) {
            JSONObject v = new JSONObject(true);
            v.put("type", i + 1);
            v.put("version", vers.getLongValue(names[i]));
            verList.add(v);
        }
        JSONObject d = new JSONObject(true);
        d.put("has_expert_question", a != null && !ExpertApi.questionsOf(s, a.phone).isEmpty());
        d.put("register_first_login_red_envelope_open", true);
        d.put("is_sales_rep", a != null && a.agent);
        d.put("is_gray", false);
        d.put("disable_order_create", false);
        d.put("disable_order_create_msg", "");
        d.put("article_list", first(ContentApi.articles(s, 0), 3));
        d.put("faq_list", first(ContentApi.faqs(s, 0), 3));
        d.put("menu_item_list", s.seed.getJSONArray("menu_items"));
        JSONArray actions = new JSONArray();
        Device device = r.device();
        // the first start after activation logs in by key once; the pending action goes out at the next start
        if (device != null && device.starts > 1 && device.pendingAction != null) {
            actions.add(device.pendingAction);
            device.pendingAction = null;
        }
        d.put("actions", actions);
        d.put("red_envelope_config", s.seed.getJSONObject("red_envelope_config"));
        d.put("config_version_list", verList);
        JSONArray badges = new JSONArray();
        Integer seen = s.noticesSeen.get(viewer);
        badge(badges, "msgAnnouncement", s.seedList("notices").size() - (seen == null ? 0 : seen));
        badge(badges, "msgCustomerService", ExpertApi.unreadCs(s, viewer));
        if (a != null) {
            badge(badges, "msgMessage", unread(s.userMessages.get(a.phone)));
            badge(badges, "msgRedPackage", unread(LuckMoneyApi.of(s, a.phone)));
            int newAnswers = 0;
            for (JSONObject q : ExpertApi.questionsOf(s, a.phone)) {
                newAnswers += q.getBooleanValue("is_new") ? 1 : 0;
            }
            badge(badges, "msgMyQuestion", newAnswers);
            int unpaid = 0;
            for (JSONObject o : OrderApi.ordersOf(s, a.phone)) {
                unpaid += o.getBooleanValue("allow_payment") ? 1 : 0;
            }
            badge(badges, "msgOrder", unpaid);
        }
        d.put("badges", badges);
        return ok(d);
    }

    private static List<JSONObject> first(List<JSONObject> list, int n) {
        return list.subList(0, Math.min(n, list.size()));
    }

    private static int unread(List<JSONObject> list) {
        int n = 0;
        if (list != null) {
            for (JSONObject o : list) {
                n += o.getBooleanValue("_unread") ? 1 : 0;
            }
        }
        return n;
    }

    private static void badge(JSONArray badges, String target, int count) {
        if (count > 0) {
            JSONObject b = new JSONObject(true);
            b.put("target", target);
            b.put("count", count);
            b.put("value", count);
            badges.add(b);
        }
    }

    /** data.user: entity.User plus the account's two cities (city, userCity: entity.City keys). */
    private static JSONObject me(Req r, Account a) {
        JSONObject u = State.user(a);
        u.put("city", cityOrNone(a.city));
        u.put("userCity", cityOrNone(a.userCity));
        JSONObject d = new JSONObject(true);
        d.put("user", u);
        return ok(d);
    }

    private static JSONObject cityOrNone(int cityId) {
        JSONObject c = ApiServer.state.city(cityId);
        if (c == null) {
            c = new JSONObject(true);
            c.put("city_id", 0);
            c.put("name", "");
        }
        return c;
    }

    /** modify_rprcity sets the social-insurance city, modify_city the city the user lives in. */
    private static JSONObject modifyCity(Req r, Account a, boolean insuranceCity) {
        int cityId = r.json().getIntValue("city_id");
        if (ApiServer.state.city(cityId) == null) {
            return fail("城市不存在");
        }
        if (insuranceCity) {
            a.city = cityId;
        } else {
            a.userCity = cityId;
        }
        return ok("修改成功", null);
    }

    /** Sets the logged-in account's password (as the app hashes it). */
    private static JSONObject setPassword(Req r) {
        Account a = r.account();
        JSONObject b = r.json();
        if (a == null || !a.phone.equals(b.getString("phone_number"))) {
            return ApiServer.needLogin();
        }
        a.password = b.getString("password");
        return ok("密码设置成功", null);
    }

    /** Makes a code, prints it to the log and keeps it for lastSmsCode; verify_type 2 (sign-up) refuses a known phone. */
    private static JSONObject smsObtain(Req r) {
        State s = ApiServer.state;
        JSONObject b = r.json();
        String phone = b.getString("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail("手机号码格式错误");
        }
        if (b.getIntValue("verify_type") == 2 && s.accounts.containsKey(phone)) {
            return fail("300", "该手机号已注册，请直接登录");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        s.smsCodes.put(phone, code);
        System.out.println("[server] sms code for " + phone + ": " + code);
        return ok("验证码已发送", null);
    }

    private static JSONObject smsVerify(Req r) {
        State s = ApiServer.state;
        JSONObject b = r.json();
        String phone = b.getString("phone");
        String code = s.smsCodes.get(phone);
        if (code == null || !code.equals(b.getString("code"))) {
            return fail("验证码错误");
        }
        s.verifiedPhones.add(phone);
        return ok("验证成功", null);
    }
}
