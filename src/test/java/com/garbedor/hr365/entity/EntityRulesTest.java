package com.garbedor.hr365.entity;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.commons.support.db.config.ConfigStore;
import com.commons.support.json.JsonUtil;
import com.garbedor.hr365.AppTestCase;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.ResultCallback;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The entity rules the jobs rest on: the server envelope, paging, red dots, saved login data, saved settings. */
public class EntityRulesTest extends AppTestCase {

    /** The body parsed as ResultCallback (every ResultCallback caller) parses it. */
    private static Result parse(String body) {
        Result[] got = new Result[1];
        new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                got[0] = result;
            }
        }.onSuccess(200, null, body.getBytes(StandardCharsets.UTF_8));
        return got[0];
    }

    @Test
    public void resultReadsEnvelopeDataAndPage() {
        Result refused = parse("{\"result\":false,\"msg\":\"验证码错误\",\"errormsg\":\"验证码错误\",\"resultcode\":\"401\",\"data\":null}");
        assertFalse(refused.isResult());
        assertEquals("验证码错误", refused.getErrorMsg());
        assertEquals("401", refused.getResultCode());
        assertEquals("", refused.getDataStr("badges"));
        assertEquals(0, refused.getDataInt("count"));
        assertNull(refused.getPage(Article.class));

        Result ok = parse("{\"result\":true,\"msg\":\"\",\"resultcode\":\"200\",\"data\":"
                + "{\"count\":3,\"name\":\"上海\",\"badges\":[{\"target\":\"msgOrder\",\"count\":1}]}}");
        assertTrue(ok.isResult());
        assertEquals(3, JSON.parseObject(ok.getData()).getIntValue("count"));
        assertEquals(3, ok.getDataInt("count"));
        assertEquals(0, ok.getDataInt("missing"));
        assertEquals("上海", ok.getDataStr("name"));
        assertEquals("msgOrder", JSON.parseArray(ok.getDataStr("badges"), RedDot.class).get(0).getTarget());

        Page<Article> page = parse("{\"result\":true,\"data\":{\"list\":[{\"id\":7,\"title\":\"社保断缴怎么办\"},"
                + "{\"id\":8,\"title\":\"公积金提取\"}],\"p\":2,\"totalpage\":3,\"totalSize\":25,\"searchid\":4,"
                + "\"sincetime\":\"1700000000\"}}").getPage(Article.class);
        assertEquals(2, page.getList().size());
        assertEquals("公积金提取", page.getList().get(1).getTitle());
        assertEquals(7, page.getList().get(0).getId());
        assertEquals(2, page.getCurrentPage());
        assertEquals(3, page.getTotalPage());
        assertEquals(25, page.getTotalSize());
        assertEquals(4, page.getSid());
        assertEquals("1700000000", page.getSinceTime());

        Result garbage = parse("<html>502 Bad Gateway</html>");
        assertFalse(garbage.isResult());
        assertFalse(garbage.getMsg().isEmpty());
        assertTrue(garbage.isRequestEnd());
    }

    @Test
    public void pageRefreshNextAndLastPage() {
        Page<Article> page = new Page<>();
        assertTrue(page.isFirst());
        assertParams(page, "1", "");

        Page<Article> first = new Page<>(1, 3, 4, "t1", List.of(new Article()));
        page.initPage(first);
        assertTrue(page.isRefresh());
        assertTrue(page.hasMore());
        assertEquals(1, page.getList().size());
        assertParams(page, "2", "t1");

        page.initPage(new Page<>(3, 3, 4, "t3", List.of(new Article(), new Article())));
        assertFalse(page.isRefresh());
        assertFalse(page.hasMore());
        assertEquals("the copy holds only the new page's items", 2, page.getList().size());

        page.initPage(new Page<>(1, 1, 0, "t", List.of(new Article())));
        assertFalse("a single page has no more", page.hasMore());

        page.initPage();
        assertTrue(page.getList().isEmpty());
        assertParams(page, "1", "");
    }

    /** The request parameters the list screens send for the page's next request. */
    private static void assertParams(Page<?> page, String p, String sinceTime) {
        Map<String, String> params = new HashMap<>();
        for (String pair : page.getParams().toString().split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        assertEquals(p, params.get("p"));
        assertEquals(sinceTime, params.get("sincetime"));
    }

    /** Badges saved as SplashActivity saves them; reading one red dot clears only that one. */
    @Test
    public void redDotsSavedAndOneCleared() {
        String badges = "[{\"target\":\"msgOrder\",\"count\":2,\"value\":2},{\"target\":\"msgAnnouncement\",\"count\":1,\"value\":1}]";
        RedDot.saveRedDots(JSON.parseArray(badges, RedDot.class));
        assertTrue(RedDot.hasRedDot(RedDot.TARGET_TAB_ORDER));
        assertTrue(RedDot.hasRedDot(RedDot.TARGET_MSG_CENTER_NOTIFY, RuntimeEnvironment.getApplication()));
        assertFalse(RedDot.hasRedDot(RedDot.TARGET_TAB_MY_QUESTION));

        RedDot.setHasReadRedDot(RedDot.TARGET_TAB_ORDER);
        assertFalse(RedDot.hasRedDot(RedDot.TARGET_TAB_ORDER));
        assertTrue(RedDot.hasRedDot(RedDot.TARGET_MSG_CENTER_NOTIFY));
        RedDot.setHasReadRedDot(RedDot.TARGET_TAB_MY_QUESTION, RuntimeEnvironment.getApplication());
        assertTrue(RedDot.hasRedDot(RedDot.TARGET_MSG_CENTER_NOTIFY));
    }

    /** The login info as the server sends it, saved as SplashActivity saves it, read where the app reads it. */
    @Test
    public void loginInfoSavesWhatTheAppReads() {
        String data = "{\"has_expert_question\":false,\"is_sales_rep\":true,\"is_gray\":false,"
                + "\"disable_order_create\":false,\"disable_order_create_msg\":\"\","
                + "\"article_list\":[{\"id\":1,\"title\":\"新手指南\"}],"
                + "\"faq_list\":[{\"id\":3,\"title\":\"怎么补缴社保\"},{\"id\":4,\"title\":\"断缴影响\"}],"
                + "\"menu_item_list\":[{\"icon\":\"i\",\"title\":\"买社保\",\"url\":\"hr365://ui/socialsecurity/order\"}],"
                + "\"actions\":[],\"red_envelope_config\":{\"register_user_red_envelope_amount\":20,"
                + "\"register_user_red_envelope_desc\":\"注册即送20元红包\"},"
                + "\"config_version_list\":[{\"type\":1,\"version\":11},{\"type\":2,\"version\":12},"
                + "{\"type\":3,\"version\":13},{\"type\":4,\"version\":14}]}";
        LoginInfo info = JSON.parseObject(data, LoginInfo.class);
        info.saveData();
        ConfigStore.save("menu_item_list", info.getMenuItemListStr());

        // the versions SplashActivity compares with the saved ones
        assertEquals(11, info.getAppConfigVer());
        assertEquals(12, info.getCityConfigVer());
        assertEquals(13, info.getPayConfigVer());
        assertEquals(14, info.getOrderConfigVer());
        // HomeFragment's FAQ list and menu
        List<Faq> faqs = AppUtils.getListConfigData("faq_list", Faq.class);
        assertEquals(2, faqs.size());
        assertEquals("断缴影响", faqs.get(1).getTitle());
        List<MenuItem> menu = JsonUtil.parseArray(ConfigStore.getConfigValue("menu_item_list"), MenuItem.class);
        assertEquals("hr365://ui/socialsecurity/order", menu.get(0).getUrl());
        // MainActivity's register red packet, the proxy rows of MyFragment/MeFragment
        assertEquals(20, AppUtils.getIntConfigData("register_user_red_envelope_amount"));
        assertTrue(AppUtils.getBooleanConfigData("is_proxy"));
        assertEquals("新手指南", AppUtils.getListConfigData(LoginInfo.ARTICLE_LIST, Article.class).get(0).getTitle());
    }

    /** What a login stores is there again when the app starts in a new process. */
    @Test
    public void settingsKeptAcrossNewProcess() throws Exception {
        String uuid = AppUtils.getUUID(RuntimeEnvironment.getApplication());
        JSON.parseObject("{\"is_first\":false,\"token\":{\"keys\":\"k123\",\"device_token\":\"dt\",\"device_type\":1,"
                + "\"timestamp\":99},\"user\":{\"user_id\":\"13800000000\",\"user_name\":\"u\",\"account_type\":1},"
                + "\"push_token_list\":[{\"type\":2,\"topic\":\"device_dt\"}]}", ActivateAccount.class)
                .saveAccountInfo(RuntimeEnvironment.getApplication());
        AppConfig2.setCityConfigVer(12);

        endProcess();
        Field prefs = ConfigStore.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        RuntimeEnvironment.getApplication().onCreate();

        assertEquals("k123", AppConfig2.getKey());
        assertTrue(AppConfig2.isLogin());
        assertEquals(99, AppConfig2.getTimestamp());
        assertEquals(12, AppConfig2.getCityConfigVer());
        assertEquals(uuid, AppUtils.getUUID(RuntimeEnvironment.getApplication()));
    }
}
