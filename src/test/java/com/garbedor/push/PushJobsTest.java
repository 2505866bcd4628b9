package com.garbedor.push;

import static com.garbedor.hr365.ui.StartTest.firstStart;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garbedor.hr365.AppTestCase;
import com.garbedor.hr365.MainActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.RedDot;
import com.garbedor.hr365.ui.NoticesActivity;
import com.garbedor.hr365.ui.SplashActivity;
import com.garbedor.server.ApiServer;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J42 of the jobs list: pass-through pushes the Xiaomi push service delivers, while Main runs and in the background. */
public class PushJobsTest extends AppTestCase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The push service delivers a pass-through message to the app's receivers; returns how many got it. */
    public static int push(String id, String content) {
        MiPushMessage m = new MiPushMessage();
        m.setMessageId(id);
        m.setContent(content);
        int receivers = MiPushClient.deliverPassThroughMessage(app(), m);
        shadowOf(Looper.getMainLooper()).idle();
        return receivers;
    }

    /** The system reports Main as a running task (as it does while the user is in the app). */
    public static void mainIsRunning() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app(), MainActivity.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** The text of the in-app notice (Crouton) Main shows in its message area, or "" without one. */
    public static String notice(MainActivity main) {
        View area = main.findViewById(R.id.ll_msg_viewgroup);
        View shown = area == null ? null : area.findViewById(R.id.tv_msg);
        return shown == null ? "" : ((TextView) shown).getText().toString();
    }

    /** Taps the notice's button. */
    public static void openNotice(MainActivity main) {
        main.findViewById(R.id.ll_msg_viewgroup).findViewById(R.id.btn_go).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J42: while Main runs, a pushed link shows as Main's toast; its button opens the linked screen. */
    @Test
    public void pushWhileRunningShowsToastThatOpensTheLink() throws Exception {
        MainActivity main = firstStart();
        mainIsRunning();
        // the same action from another app, which lacks the app's permission, shows nothing
        String link = "{\"url\":\"hr365://ui/announcement\",\"desc\":\"春节服务安排已发布\"}";
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app().getPackageManager()).installPackage(other);
        app().createPackageContext(other.packageName, 0)
                .sendBroadcast(new Intent("SHOW_MSG_INFO").putExtra("push_msg", PushMessage.getPushMessage(link)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", notice(main));
        assertEquals(1, push("m1", link));
        assertEquals("春节服务安排已发布", notice(main));
        assertTrue(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        openNotice(main);
        assertNotNull(follow(main, NoticesActivity.class));
        assertTrue(MiPushClient.getClickedMessageIds().contains("m1"));
    }

    /** J42: in the background a push becomes a notification; tapping it starts Splash, then Main, then the linked screen. */
    @Test
    public void pushInBackgroundPostsNotificationLeadingToTheLinkedScreen() {
        firstStart();
        // no running task of the app: it is in the background
        push("m2", "{\"url\":\"hr365://ui/announcement\",\"desc\":\"春节服务安排已发布\"}");
        List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("春节服务安排已发布", shadowOf(n).getContentText().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        MainActivity main = follow(launch(SplashActivity.class, tap), MainActivity.class);
        assertNotNull(follow(main, NoticesActivity.class));
        assertTrue(MiPushClient.getClickedMessageIds().contains("m2"));
    }

    /** J42: a login-info push makes Main reload the login info: a customer-service reply's red dot shows on the My tab. */
    @Test
    public void loginInfoPushReloadsTheBadges() {
        MainActivity main = firstStart();
        logIn("13900000006");
        waitUntil("login info after the login", () -> RedDot.hasRedDot("msgRedPackage"));
        myTab(main);
        View csDot = main.findViewById(R.id.iv_red_dot_customer_service);
        assertEquals(View.GONE, csDot.getVisibility());
        ApiServer.replyCustomerService("13900000006", "您好，您的订单已受理");
        push("m3", "{\"url\":\"hr365://login_info/update\"}");
        waitUntil("customer-service dot", () -> csDot.getVisibility() == View.VISIBLE);
    }

    /** UrlRouter's push tab positions: a pushed tab link switches Main to news (1), order (2) or my (3). */
    @Test
    public void pushedTabLinksSwitchMainsTab() {
        MainActivity main = firstStart();
        mainIsRunning();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        String[] tabs = {"hr365://tab/news", "hr365://tab/order", "hr365://tab/my"};
        for (int i = 0; i < tabs.length; i++) {
            push("t" + i, "{\"url\":\"" + tabs[i] + "\",\"desc\":\"看看新内容\"}");
            openNotice(main);
            assertEquals(tabs[i], i + 1, pager.getCurrentItem());
        }
    }
}
