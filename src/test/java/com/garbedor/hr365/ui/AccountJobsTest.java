package com.garbedor.hr365.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.AppTestCase;
import com.garbedor.hr365.MApplication;
import com.garbedor.hr365.MainActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.util.CityConfigLoader;
import com.garbedor.server.ApiServer;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Account, city and start jobs: J2, J4, J5, J6, J7, J8, J39 of the jobs list. */
public class AccountJobsTest extends AppTestCase {

    private static final String AGENT = "13800000000";
    private static final String AGENT_PASSWORD = "123456";

    /** Main → My → red packets, a login-needed action: a device that never logged in gets the register screen. */
    static RegisterActivity registerFromMy(MainActivity main) {
        myTab(main).findViewById(R.id.rl_my_red_packet).performClick();
        return follow(main, RegisterActivity.class);
    }

    /** The register screen's "login" link leads to the login screen. */
    static NewLoginActivity loginFromRegister(MainActivity main) {
        RegisterActivity register = registerFromMy(main);
        click(register, R.id.btn_login);
        return follow(register, NewLoginActivity.class);
    }

    /** The login screen's second tab. */
    static NewLoginActivity passwordTab(NewLoginActivity login) {
        ((ViewGroup) ((ViewGroup) login.findViewById(R.id.v_tabs)).getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** The login screen closes, the login is kept, and the refreshed login info shows the agent rows on My. */
    static void loggedInAsAgent(NewLoginActivity login, View my) {
        waitUntil("login screen closed", login::isFinishing);
        assertTrue(AppConfig2.isLogin());
        assertEquals(AGENT, ConfigStore.getConfigValue("account_id"));
        // the server's avatar of the agent (none), not the agent's name
        assertEquals("", ConfigStore.getConfigValue("user_avatar"));
        waitUntil("agent rows", () -> my.findViewById(R.id.ll_proxy).getVisibility() == View.VISIBLE);
    }

    /** J2: after an update (the stored last version is older) Splash shows the three update pages, then Main. */
    @Test
    public void startAfterUpdateShowsUpdateGuideThenMain() {
        StartTest.firstStart();
        assertEquals("1.0.0", AppConfig2.getLastVersion());
        // the update: the installed app is now 1.1.0
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1.0";

        UpdateGuideActivity guide = follow(launch(SplashActivity.class), UpdateGuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        page(guide, 0).findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        page(guide, 1).findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        page(guide, 2).findViewById(R.id.btn_next).performClick();
        assertNotNull(follow(guide, MainActivity.class));
        assertTrue(guide.isFinishing());
        assertEquals("1.1.0", AppConfig2.getLastVersion());

        // the next start of the same version goes straight to Main
        assertNotNull(follow(launch(SplashActivity.class), MainActivity.class));
    }

    /** J4: the title city button opens the picker (hot cities, index, filter); the chosen city is the home city, its push topic, and is kept. */
    @Test
    public void chooseCityInPickerKeptForNextStart() {
        MainActivity main = StartTest.firstStartIn("上海");
        waitUntil("city config", () -> CityConfigLoader.getAllCity() != null);
        assertTrue(MiPushClient.getAllTopic(main).contains("dev_shanghai_2"));

        click(main, R.id.btn_city);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View v = popup.getContentView();
        GridView hot = (GridView) v.findViewById(R.id.gv_hot_city);
        assertEquals(6, hot.getAdapter().getCount());
        ListView list = (ListView) v.findViewById(R.id.lv_city);
        assertEquals(12 + 1, list.getAdapter().getCount());
        assertEquals("北京", ((City) list.getAdapter().getItem(1)).getName());
        // the hot-city header row itself picks nothing
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isShowing());

        type(v, R.id.filter_edit, "hz");
        assertEquals(1 + 1, list.getAdapter().getCount());
        list.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(popup.isShowing());
        assertEquals("杭州", text(main, R.id.tv_city));
        assertEquals("杭州", MApplication.currentCity.getName());
        assertTrue(MiPushClient.getAllTopic(main).contains("dev_hangzhou_5"));
        assertFalse(MiPushClient.getAllTopic(main).contains("dev_shanghai_2"));

        // the next start shows the chosen city (the device no longer reports a fix)
        LocationClient.setFix(null);
        MApplication.currentCity = null;
        MainActivity again = follow(launch(SplashActivity.class), MainActivity.class);
        assertEquals("杭州", text(again, R.id.tv_city));
        assertEquals("杭州", MApplication.currentCity.getName());
    }

    /** J4: a start located in another city than the home city asks "是否切换"; yes makes it the home city. */
    @Test
    public void locatedInOtherCityAsksToSwitch() {
        StartTest.firstStartIn("上海");

        StartTest.locateIn("北京");
        MApplication.currentCity = null;
        MainActivity main = follow(launch(SplashActivity.class), MainActivity.class);
        // this start also shows the device's pending action at once; the question comes with the location's answer
        waitUntil("switch question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "系统定位到您目前在北京，是否切换？".equals(latestDialogMessage()));
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(question.isShowing());
        assertEquals("上海", text(main, R.id.tv_city));
        confirm(question);
        assertEquals("北京", text(main, R.id.tv_city));
        assertEquals(1, JSON.parseObject(ConfigStore.getConfigValue("index_city"), City.class).getCityId());
    }

    /** J5: Main → My → red packets on a device that never registered → register with the SMS code and a password. */
    @Test
    public void registerWithSmsCode() {
        MainActivity main = StartTest.firstStart();
        RegisterActivity register = registerFromMy(main);
        View v = register.getWindow().getDecorView();
        String phone = "13911112222";
        type(v, R.id.et_phone_number, phone);
        click(register, R.id.btn_get_verify_code);
        waitUntil("countdown", () -> text(v, R.id.btn_get_verify_code).endsWith("s后重新获取"));
        type(v, R.id.et_verify_code, ApiServer.lastSmsCode(phone));
        type(v, R.id.et_pas, "pass1234");
        click(register, R.id.btn_register);

        // registered from the red-packets row: the app goes on to my red packets
        assertNotNull(follow(register, MyLuckMoneyActivity.class));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(register.isFinishing());
        assertTrue(ApiServer.isRegistered(phone));
        assertTrue(AppConfig2.isLogin());
        assertEquals(phone, ConfigStore.getConfigValue("account_id"));
    }

    /** Register refuses an empty phone with the app's message and a wrong code with the server's; nothing is stored. */
    @Test
    public void registerRefusesEmptyPhoneAndWrongCode() {
        RegisterActivity register = registerFromMy(StartTest.firstStart());
        View v = register.getWindow().getDecorView();
        click(register, R.id.btn_get_verify_code);
        assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());

        String phone = "13911113333";
        type(v, R.id.et_phone_number, phone);
        click(register, R.id.btn_get_verify_code);
        waitUntil("sms code", () -> ApiServer.lastSmsCode(phone) != null);
        type(v, R.id.et_verify_code, "000000".equals(ApiServer.lastSmsCode(phone)) ? "111111" : "000000");
        type(v, R.id.et_pas, "pass1234");
        click(register, R.id.btn_register);
        waitUntil("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ApiServer.isRegistered(phone));
        assertFalse(AppConfig2.isLogin());
        assertFalse(register.isFinishing());
    }

    /** J5, voice variant: when the SMS countdown has run out the voice-code link shows; the voice code registers the phone. */
    @Test
    public void registerWithVoiceCodeAfterCountdown() {
        RegisterActivity register = registerFromMy(StartTest.firstStart());
        View v = register.getWindow().getDecorView();
        String phone = "13911114444";
        type(v, R.id.et_phone_number, phone);
        click(register, R.id.btn_get_verify_code);
        waitUntil("countdown", () -> text(v, R.id.btn_get_verify_code).endsWith("s后重新获取"));
        String smsCode = ApiServer.lastSmsCode(phone);
        assertEquals(View.GONE, v.findViewById(R.id.btn_no_get_ver_code).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", text(v, R.id.btn_get_verify_code));
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_no_get_ver_code).getVisibility());
        click(register, R.id.btn_no_get_ver_code);
        assertEquals("您可以尝试语音验证码，点击确定我们将给您电话告知验证码", latestDialogMessage());
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        waitUntil("voice code", () -> !smsCode.equals(ApiServer.lastSmsCode(phone)));

        type(v, R.id.et_verify_code, ApiServer.lastSmsCode(phone));
        type(v, R.id.et_pas, "pass1234");
        click(register, R.id.btn_register);
        assertNotNull(follow(register, MyLuckMoneyActivity.class));
        assertTrue(ApiServer.isRegistered(phone));
    }

    /** J6: the register screen's login link → log in with an SMS code; the login is kept and the login info refreshed. */
    @Test
    public void logInWithSmsCode() {
        MainActivity main = StartTest.firstStart();
        View my = myTab(main);
        assertEquals(View.GONE, my.findViewById(R.id.ll_proxy).getVisibility());
        NewLoginActivity login = loginFromRegister(main);
        View p = page(login, 0);
        type(p, R.id.et_phone_number, AGENT);
        p.findViewById(R.id.btn_get_verify_code).performClick();
        waitUntil("sms code", () -> ApiServer.lastSmsCode(AGENT) != null);
        type(p, R.id.et_verify_code, ApiServer.lastSmsCode(AGENT));
        click(login, R.id.btn_login);
        loggedInAsAgent(login, my);
    }

    /** J7: the login screen's password tab: show/hide the password, then log in; the login info is refreshed. */
    @Test
    public void logInWithPassword() {
        MainActivity main = StartTest.firstStart();
        View my = myTab(main);
        NewLoginActivity login = passwordTab(loginFromRegister(main));
        View p = page(login, 1);
        type(p, R.id.et_phone_number, AGENT);
        type(p, R.id.et_pas, AGENT_PASSWORD);
        EditText password = (EditText) p.findViewById(R.id.et_pas);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        p.findViewById(R.id.btn_is_show_pas).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        p.findViewById(R.id.btn_is_show_pas).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.btn_login);
        loggedInAsAgent(login, my);
    }

    /** A wrong password is refused by the server and its message shown; the user stays logged out on the login screen. */
    @Test
    public void passwordLoginRefusesWrongPassword() {
        NewLoginActivity login = passwordTab(loginFromRegister(StartTest.firstStart()));
        View p = page(login, 1);
        type(p, R.id.et_phone_number, AGENT);
        type(p, R.id.et_pas, "wrong-" + AGENT_PASSWORD);
        click(login, R.id.btn_login);
        waitUntil("refusal", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppConfig2.isLogin());
        assertFalse(login.isFinishing());
    }

    /** J8: My → settings → 退出登录 and its confirm; the server drops the login, and a login-needed action asks to log in again. */
    @Test
    public void logOutFromSettings() {
        MainActivity main = StartTest.firstStart();
        logIn(AGENT);
        assertTrue(MiPushClient.getAllUserAccount(main).contains(AGENT));
        Setting2Activity settings = settings(main);
        click(settings, R.id.tv_login_out);
        assertEquals("是否退出登录？", latestDialogMessage());
        confirm(ShadowAlertDialog.getLatestAlertDialog());

        waitUntil("settings closed", settings::isFinishing);
        assertFalse(AppConfig2.isLogin());
        assertEquals("", ConfigStore.getConfigValue("account_id"));
        assertFalse(MiPushClient.getAllUserAccount(main).contains(AGENT));
        myTab(main).findViewById(R.id.rl_my_red_packet).performClick();
        assertNotNull(follow(main, NewLoginActivity.class));
    }

    /**
     * J39: in test mode My → settings → 切换服务器; a row logs out, activates the device on that server (the
     * replacement answers the row's host on port 443) and reloads the login info and configs from it.
     */
    @Test
    public void switchServerReactivatesAndReloadsConfigs() throws Exception {
        MainActivity main = StartTest.firstStart();
        logIn(AGENT);
        String oldKey = AppConfig2.getKey();
        Setting2Activity settings = settings(main);
        click(settings, R.id.ll_change_host);
        ChangeHostActivity change = follow(settings, ChangeHostActivity.class);
        View v = change.getWindow().getDecorView();
        assertEquals("当前服务器\n127.0.0.1:" + port, text(v, R.id.tv_current_host));
        assertTrue(text(v, R.id.tv_topics).contains("dev_login_user_yes"));

        startDefaultPort();
        click(change, R.id.ll_host_test);

        assertEquals("api-test.example", ConfigStore.getConfigValue("host"));
        assertTrue(change.isFinishing());
        assertFalse(AppConfig2.isLogin());
        waitUntil("activated again through the row's host",
                () -> !oldKey.equals(AppConfig2.getKey()) && ApiServer.isActivated(AppConfig2.getKey()));
        // the city list comes sealed with the new device key
        waitUntil("city config from the row's host", () -> CityConfigLoader.getAllCity() != null);
    }
}
