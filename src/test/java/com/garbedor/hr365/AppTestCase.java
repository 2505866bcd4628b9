package com.garbedor.hr365;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.allinpay.appayassistex.APPayAssistEx;
import com.baidu.location.LocationClient;
import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Hospital;
import com.garbedor.hr365.entity.MenuItem;
import com.garbedor.hr365.entity.Option;
import com.garbedor.hr365.entity.Province;
import com.garbedor.hr365.ui.NewLoginActivity;
import com.garbedor.hr365.ui.Setting2Activity;
import com.garbedor.hr365.ui.TwoCityActivity;
import com.garbedor.hr365.ui.fragment.VerifyCodeLoginFragment;
import com.garbedor.push.PushReceiver;
import com.garbedor.server.ApiServer;
import com.garbedor.widget.JsBridge;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * Runs the app under Robolectric against the API server replacement (stubs/server), reached through the
 * app's own test-server setting: AppConfig2.testMode and the ConfigStore "host" that ChangeHostActivity writes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected int port;

    @Before
    public void startServer() throws Exception {
        port = ApiServer.start(null, null);
        AppConfig2.testMode = true;
        ConfigStore.save("host", "127.0.0.1:" + port);
    }

    /** Each test is a new process for the app: its statics start empty again. */
    @After
    public void endProcess() throws Exception {
        ApiServer.stop();
        MApplication.currentCity = null;
        // a new device and new outside services for the next test
        LocationClient.reset();
        MiPushClient.reset();
        WXAPIFactory.reset();
        APPayAssistEx.reset();
        QQShare.reset();
        Tencent.reset();
        setStatic(DataApi.class, "instance", null);
        setStatic(PushReceiver.class, "instance", null);
        // the photo provider's roots, which each test's storage dirs replace
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        Crouton.cancelAllCroutons();
        EventBus.clearCaches();
        setStatic(EventBus.class, "defaultInstance", null);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Lets the main looper and the app's HTTP threads run until the condition holds (15 s at most). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits until {@code from} starts an activity of the given class, then creates that activity from the intent. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        waitUntil(cls.getSimpleName() + " started from " + from.getClass().getSimpleName(), () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && cls.getName().equals(next.getComponent().getClassName());
        });
        return launch(cls, shadowOf(from).getNextStartedActivity());
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) {
            fail("no view " + a.getResources().getResourceEntryName(id));
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in with an SMS code through the login screen's first tab, as a login-needed action leads the user there. */
    public static void logIn(String phone) {
        NewLoginActivity login = launch(NewLoginActivity.class);
        View page = fragment(login, VerifyCodeLoginFragment.class).getView();
        type(page, R.id.et_phone_number, phone);
        page.findViewById(R.id.btn_get_verify_code).performClick();
        waitUntil("sms code for " + phone, () -> ApiServer.lastSmsCode(phone) != null);
        type(page, R.id.et_verify_code, ApiServer.lastSmsCode(phone));
        click(login, R.id.btn_login);
        waitUntil("login", AppConfig2::isLogin);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    /** The view of page {@code position} of the screen's pager (FragmentPagerAdapter's tag). */
    public static View page(FragmentActivity a, int position) {
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /** Main → My tab (the pager's last page). */
    public static View myTab(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        return page(main, 3);
    }

    /** Main → My → gear. */
    public static Setting2Activity settings(MainActivity main) {
        myTab(main).findViewById(R.id.rl_my_setting).performClick();
        return follow(main, Setting2Activity.class);
    }

    /** Taps a tab of the main screen's bottom bar and returns its page once the page's view exists. */
    public static <T extends Fragment> T tab(MainActivity main, int index, Class<T> cls) {
        ((GridView) main.findViewById(R.id.gv_bottom)).performItemClick(null, index, index);
        return fragment(main, cls);
    }

    /** The screen's fragment of this class, once its view exists. */
    public static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
        Object[] found = new Object[1];
        waitUntil(cls.getSimpleName() + " shown", () -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return cls.cast(found[0]);
    }

    /** The first ListView in {@code v} (a ListView, a PtrListView or a page holding one), or null. */
    public static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = listIn(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    /** Taps the row of the adapter view whose item is (or is named) {@code name}. */
    public static void choose(AdapterView<?> list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String label = item instanceof City ? ((City) item).getName()
                    : item instanceof Province ? ((Province) item).getName()
                    : item instanceof MenuItem ? ((MenuItem) item).getTitle()
                    : item instanceof Hospital ? ((Hospital) item).getName()
                    : item instanceof Option ? ((Option) item).getName() : String.valueOf(item);
            if (name.equals(label)) {
                list.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row " + name);
    }

    /** Picks a city on the two-level city screen, the province row then the city row; the screen closes. */
    public static void pickCity(TwoCityActivity cities, String province, String city) {
        ListView provinces = (ListView) cities.findViewById(R.id.lv_province);
        waitUntil("provinces", () -> provinces.getAdapter().getCount() > 0);
        choose(provinces, province);
        choose((ListView) cities.findViewById(R.id.lv_city), city);
        waitUntil("city picked", cities::isFinishing);
    }

    /** Waits until an alert dialog shows and returns it. */
    public static AlertDialog shownAlert(String what) {
        waitUntil(what, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps the dialog's positive button. */
    public static void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device has this app (e.g. WeChat, the map app) installed. */
    public static void installApp(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** The JsBridge that serves the WebView's page. */
    public static JsBridge bridge(WebView web) {
        return (JsBridge) shadowOf(web).getWebViewClient();
    }

    /** Starts the upload host (http://up.qiniu.com/ → 127.0.0.1:80); port 80 is shared by every run on this machine. */
    public static void startUploadHost() {
        waitUntil("port 80 for the upload host", () -> {
            try {
                ApiServer.startUpload(80);
                return true;
            } catch (IOException busy) {
                return false;
            }
        });
    }

    /** Serves the API on port 443 too, where the app calls a host without a port; 443 is shared by every run on this machine. */
    public static void startDefaultPort() {
        waitUntil("port 443 for the API", () -> {
            try {
                ApiServer.startDefaultPort(443);
                return true;
            } catch (IOException busy) {
                return false;
            }
        });
    }

    /** The file the upload host stores under a URL it handed out. */
    public static byte[] uploaded(String url) {
        assertTrue(url, url.startsWith("http://up.qiniu.com/"));
        return ApiServer.uploaded(url.substring("http://up.qiniu.com/".length()));
    }
}
