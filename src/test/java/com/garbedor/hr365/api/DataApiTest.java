package com.garbedor.hr365.api;

import static org.junit.Assert.*;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.AppTestCase;
import com.garbedor.hr365.entity.ActivateAccount;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Faq;
import com.garbedor.hr365.entity.LoginInfo;
import com.garbedor.hr365.entity.Province;
import com.garbedor.hr365.entity.RedDot;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.util.CityConfigLoader;
import com.garbedor.server.ApiServer;

import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** DataApi calls against the server replacement, handled by the app's own ResultCallback and entities. */
public class DataApiTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs one call and waits for the Result its ResultCallback delivers. */
    private static Result call(Consumer<ResultCallback> request) {
        Result[] got = new Result[1];
        request.accept(new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                got[0] = result;
            }
        });
        waitUntil("the answer", () -> got[0] != null);
        assertTrue(got[0].isRequestEnd());
        return got[0];
    }

    private DataApi api() {
        return DataApi.getInstance(context);
    }

    /** Activation as SplashActivity does it on a first start. */
    private String activate() {
        Result activated = call(api()::activate);
        assertTrue(activated.getMsg(), activated.isResult());
        JSON.parseObject(activated.getData(), ActivateAccount.class).saveAccountInfo(context);
        return AppConfig2.getKey();
    }

    @Test
    public void activateLoginByKeyAndLoginInfoSaved() {
        String keys = activate();
        assertFalse(keys.isEmpty());
        assertFalse(AppConfig2.isLogin());

        Result login = call(api()::login);
        assertTrue(login.getMsg(), login.isResult());
        JSON.parseObject(login.getData(), ActivateAccount.class).saveAccountInfo(context);
        assertEquals("the server knows the stored keys", keys, AppConfig2.getKey());

        Result infoResult = call(api()::getLoginInfo);
        assertTrue(infoResult.getMsg(), infoResult.isResult());
        LoginInfo info = JSON.parseObject(infoResult.getData(), LoginInfo.class);
        info.saveData();
        RedDot.saveRedDots(JSON.parseArray(infoResult.getDataStr("badges"), RedDot.class));
        assertTrue(info.getCityConfigVer() > 0);
        List<Faq> faqs = AppUtils.getListConfigData("faq_list", Faq.class);
        assertFalse(faqs.isEmpty());
        assertNotNull(faqs.get(0).getTitle());
        assertTrue(AppUtils.getIntConfigData("register_user_red_envelope_amount") > 0);
        assertTrue("unread notices show a red dot", RedDot.hasRedDot(RedDot.TARGET_MSG_CENTER_NOTIFY));
    }

    /** The city lists come DES-sealed with the device's keys, are kept re-sealed and read back. */
    @Test
    public void cityConfigFetchedDecryptedCachedAndRead() {
        activate();
        // as SplashActivity does with the login info's city config version
        new CityConfigLoader(7, context);
        waitUntil("city lists cached", () -> !AppUtils.getConfigData("all_city").isEmpty()
                && !AppUtils.getConfigData("province_city").isEmpty());
        assertEquals(7, AppConfig2.getCityConfigVer());

        List<City> all = CityConfigLoader.getAllCity();
        assertEquals(12, all.size());
        assertEquals("上海", CityConfigLoader.getCity(2).getName());
        List<City> hot = CityConfigLoader.getHotCity();
        assertEquals(6, hot.size());
        for (City c : hot) {
            assertTrue(c.getName(), c.isHot());
        }
        List<Province> provinces = CityConfigLoader.getProvinceCity();
        assertEquals(10, provinces.size());
        assertEquals("广东省", CityConfigLoader.getCityProvince(4).getName());
        assertEquals(2, CityConfigLoader.getCityProvince(4).getCities().size());
    }

    /** A refused call and a call to a stopped server both reach onSuccess(Result) as not ok, with a message. */
    @Test
    public void refusedAndFailedCallsReachOnSuccessNotOk() {
        AppConfig2.setKey("no-such-device");
        Result refused = call(api()::login);
        assertFalse(refused.isResult());
        assertEquals("401", refused.getResultCode());
        assertEquals("设备未激活", refused.getMsg());

        ApiServer.stop();
        Result failed = call(api()::getLoginInfo);
        assertFalse(failed.isResult());
        assertFalse(failed.getMsg().isEmpty());
    }
}
