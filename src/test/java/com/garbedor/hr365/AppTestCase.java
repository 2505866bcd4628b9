package com.garbedor.hr365;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allinpay.appayassistex.APPayAssistEx;
import com.baidu.location.LocationClient;
import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.ui.NewLoginActivity;
import com.garbedor.hr365.ui.fragment.VerifyCodeLoginFragment;
import com.garbedor.push.PushReceiver;
import com.garbedor.server.ApiServer;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        View page = null;
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof VerifyCodeLoginFragment) {
                page = f.getView();
            }
        }
        ((EditText) page.findViewById(R.id.et_phone_number)).setText(phone);
        page.findViewById(R.id.btn_get_verify_code).performClick();
        waitUntil("sms code for " + phone, () -> ApiServer.lastSmsCode(phone) != null);
        ((EditText) page.findViewById(R.id.et_verify_code)).setText(ApiServer.lastSmsCode(phone));
        click(login, R.id.btn_login);
        waitUntil("login", AppConfig2::isLogin);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
