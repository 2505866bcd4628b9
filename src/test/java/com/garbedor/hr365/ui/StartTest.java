package com.garbedor.hr365.ui;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.garbedor.hr365.AppTestCase;
import com.garbedor.hr365.MApplication;
import com.garbedor.hr365.MainActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.util.CityConfigLoader;
import com.garbedor.server.ApiServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestCase {

    public static void locateIn(String city) {
        BDLocation fix = new BDLocation();
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setProvince(city);
        fix.setCity(city);
        fix.setAddrStr(city);
        LocationClient.setFix(fix);
    }

    /** Goes from the launcher through the first start (activation, guide) to the main screen. */
    public static MainActivity firstStart() {
        SplashActivity splash = launch(SplashActivity.class);
        GuideActivity guide = follow(splash, GuideActivity.class);
        click(guide, R.id.btn_first_go_home);
        return follow(guide, MainActivity.class);
    }

    /** The first start located in the city, until Main has made it the home city. */
    public static MainActivity firstStartIn(String city) {
        locateIn(city);
        MainActivity main = firstStart();
        waitUntil("home city", () -> MApplication.currentCity != null);
        return main;
    }

    /** J1: the first start activates the device, shows the guide, then the four tabs with the located city. */
    @Test
    public void firstStartActivatesShowsGuideThenMainWithServerCity() {
        locateIn("上海");
        MainActivity main = firstStart();
        assertFalse(AppConfig2.getKey().isEmpty());
        assertEquals(4, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        waitUntil("home city", () -> MApplication.currentCity != null);
        assertEquals("上海", MApplication.currentCity.getName());
        assertEquals("上海", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
    }

    /**
     * J3: with the stored key the next start logs in by key and goes straight to the main screen, which shows the
     * device's pending action (a message whose button opens its target).
     */
    @Test
    public void normalStartLogsInWithStoredKey() {
        firstStart();
        String key = AppConfig2.getKey();
        SplashActivity again = launch(SplashActivity.class);
        MainActivity main = follow(again, MainActivity.class);
        assertEquals(key, AppConfig2.getKey());
        AlertDialog action = shownAlert("the action dialog");
        assertEquals("社保计算器已上线，算一算每月要交多少社保公积金。", latestDialogMessage());
        confirm(action);
        assertNotNull(follow(main, CalculatorActivity.class));
    }

    /** J3's city list: a newer version counts as stored only once its cities have been downloaded. */
    @Test
    public void newerCityListCountsOnlyOnceDownloaded() {
        firstStart();
        long stored = AppConfig2.getCityConfigVer();
        new CityConfigLoader(stored + 1, RuntimeEnvironment.getApplication());
        assertEquals(stored, AppConfig2.getCityConfigVer());
        waitUntil("the newer version stored with the cities", () -> AppConfig2.getCityConfigVer() == stored + 1);
    }

    /** J1: a start whose activation gets no answer still goes on to the guide. */
    @Test
    public void firstStartGoesOnWithoutActivation() {
        ApiServer.stop();
        assertNotNull(follow(launch(SplashActivity.class), GuideActivity.class));
    }

    /** J43: the first back shows the hint, the second one finishes the main screen. */
    @Test
    public void backTwiceExits() {
        MainActivity main = firstStart();
        main.onBackPressed();
        assertEquals("再点一次返回退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
