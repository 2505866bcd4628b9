// Replacement of the app's API server for tests and the start: app, order and pay configuration.
package com.garbedor.server;

import static com.garbedor.server.ApiServer.ok;
import static com.garbedor.server.ApiServer.on;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garbedor.server.ApiServer.Req;

/** config/app_config (entity.AppConfig), order/config, pay/config (DES-sealed list of entity.PayConfig). */
final class ConfigApi {

    /** Share targets ShareUtils looks up by name. */
    private static final String[] TARGETS = {"weixin", "weixintimeline", "qq", "qzone", "email", "sms"};
    /** Share sources ShareUtils names. */
    private static final String[] SOURCES = {"article", "order", "price_relation", "ss_calculator",
            "annuity_calculator", "faq", "re_share_gift", "share_simple"};

    private ConfigApi() {
    }

    static void register() {
        on("GET", "config/app_config", ConfigApi::appConfig);
        on("GET", "order/config", ConfigApi::orderConfig);
        on("GET", "pay/config", ConfigApi::payConfig);
    }

    private static JSONObject appConfig(Req r) {
        JSONObject c = ApiServer.state.seed.getJSONObject("app_config");
        JSONObject d = new JSONObject(true);
        d.put("config_ver", ApiServer.state.seed.getJSONObject("versions").getLongValue("app"));
        d.put("customer_service_phone_no", c.getString("customer_service_phone_no"));
        d.put("recommendappshare_templates", templates(new String[]{"recommend"}, c.getJSONObject("recommend")));
        d.put("share_templates", templates(SOURCES, c.getJSONObject("share")));
        return ok(d);
    }

    /** entity.ShareConfig list: one {source, target, template} per source and target. */
    private static JSONArray templates(String[] sources, JSONObject t) {
        JSONArray list = new JSONArray();
        for (String source : sources) {
            for (String target : TARGETS) {
                JSONObject template = new JSONObject(true);
                template.put("subject", t.getString("subject"));
                template.put("body", t.getString("body"));
                template.put("sharelink", t.getString("sharelink"));
                template.put("includepic", !"sms".equals(target));
                JSONObject cfg = new JSONObject(true);
                cfg.put("source", source);
                cfg.put("target", target);
                cfg.put("template", template);
                list.add(cfg);
            }
        }
        return list;
    }

    private static JSONObject orderConfig(Req r) {
        JSONArray reasons = new JSONArray();
        for (Object reason : ApiServer.state.seed.getJSONArray("order_cancel_reasons")) {
            JSONObject o = new JSONObject(true);
            o.put("reason", reason);
            reasons.add(o);
        }
        JSONObject d = new JSONObject(true);
        d.put("order_cancel_reason_list", reasons);
        return ok(d);
    }

    private static String payConfig(Req r) throws Exception {
        return ApiServer.sealed(ok(ApiServer.state.seed.getJSONArray("pay_config")), r.keys());
    }
}
