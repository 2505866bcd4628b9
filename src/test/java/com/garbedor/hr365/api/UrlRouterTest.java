package com.garbedor.hr365.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.garbedor.hr365.AppTestCase;
import com.garbedor.hr365.MApplication;
import com.garbedor.hr365.MainActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.ui.ArticleWebDetailActivity;
import com.garbedor.hr365.ui.AskQuestionActivity;
import com.garbedor.hr365.ui.BrowserActivity;
import com.garbedor.hr365.ui.CalculatorActivity;
import com.garbedor.hr365.ui.CompareActivity;
import com.garbedor.hr365.ui.CustomerServiceActivity;
import com.garbedor.hr365.ui.CustomersManageActivity;
import com.garbedor.hr365.ui.HospitalListActivity;
import com.garbedor.hr365.ui.LoginActivity;
import com.garbedor.hr365.ui.MyLuckMoneyActivity;
import com.garbedor.hr365.ui.MyQuestionListActivity;
import com.garbedor.hr365.ui.NoticesActivity;
import com.garbedor.hr365.ui.PensionCalculatorActivity;
import com.garbedor.hr365.ui.QAMsgActivity;
import com.garbedor.hr365.ui.QuerySocialSecurity;
import com.garbedor.hr365.ui.RegisterActivity;
import com.garbedor.hr365.ui.SelectExpertActivity;
import com.garbedor.hr365.ui.SetUserInfoActivity;
import com.garbedor.hr365.ui.SpeWebActivity;
import com.garbedor.hr365.ui.SsQueryStartActivity;
import com.garbedor.hr365.ui.StartTest;
import com.garbedor.hr365.ui.UserinfoActivity;
import com.garbedor.hr365.ui.buyss2.BuySSStartActivity;

import org.junit.Test;

/** UrlRouter's in-app links (hr365://…) and the screens they open. */
public class UrlRouterTest extends AppTestCase {

    /** The screen the link opens from this activity (goUrl: links in web pages, notices, chats, ads). */
    private static Intent go(Activity from, String url) {
        // Without draining, getNextStartedActivity could return a screen left over from an earlier
        // link.
        drain(from);
        UrlRouter.goUrl(from, url);
        // Idling runs anything goUrl posted before the started intent is read; a link that starts
        // nothing gives null.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(from).getNextStartedActivity();
    }

    /** The screen the link opens from the Home menu or a push (getPushIntent), started or returned. */
    private static Intent push(Activity from, String url) {
        drain(from);
        Intent intent = UrlRouter.getPushIntent(from, url);
        shadowOf(Looper.getMainLooper()).idle();
        // A returned intent is preferred; otherwise the one getPushIntent started, or null if it
        // did neither.
        return intent != null ? intent : shadowOf(from).getNextStartedActivity();
    }

    /** Forgets the screens started before. */
    private static void drain(Activity from) {
        // The loop body is empty on purpose: each call takes one queued intent, and the loop ends
        // once the queue is empty.
        while (shadowOf(from).getNextStartedActivity() != null) {
        }
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        assertNotNull("nothing opened for " + screen.getSimpleName(), intent);
        // Compares component class names, so an intent without a component, such as a dial intent,
        // must be checked another way.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static void assertPage(String url, Intent intent) {
        assertScreen(BrowserActivity.class, intent);
        // Web pages open in BrowserActivity, with the page's URL as the intent data.
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void webLinksOpenTheirScreens() {
        // The home city has to be known before the tests run, because some links build their
        // target from it.
        StartTest.locateIn("上海");
        MainActivity main = StartTest.firstStart();
        waitUntil("home city", () -> MApplication.currentCity != null);

        // A numeric last segment becomes the int extra "id"; the default of 0 would show if the
        // extra were missing.
        assertEquals(7, go(main, "hr365://news/7").getIntExtra("id", 0));
        assertEquals(3, go(main, "hr365://question_answer/3").getIntExtra("id", 0));
        assertScreen(CalculatorActivity.class, go(main, "hr365://ui/calculator/socialsecurity"));
        assertScreen(CompareActivity.class, go(main, "hr365://ui/calculator/pricematch"));
        assertScreen(PensionCalculatorActivity.class, go(main, "hr365://ui/calculator/retirement"));
        assertPage(Urls.otherServiceUrl, go(main, "hr365://ui/socialsecurity/order_service"));
        assertScreen(BuySSStartActivity.class, go(main, "hr365://ui/socialsecurity/order"));
        assertScreen(QuerySocialSecurity.class, go(main, "hr365://ui/content/socialsecurity_addressbook"));
        assertScreen(MyQuestionListActivity.class, go(main, "hr365://ui/me/questions"));
        assertScreen(MyLuckMoneyActivity.class, go(main, "hr365://ui/red_package"));
        assertPage(Urls.helpUrl, go(main, "hr365://ui/content/help_newbie"));
        assertPage(Urls.contactUsUrl, go(main, "hr365://ui/content/contact_us"));
        assertPage(Urls.aboutUrl, go(main, "hr365://ui/content/abount_us"));
        Intent chat = go(main, "hr365://ui/socialsecurity/expert_chat/5");
        assertScreen(QAMsgActivity.class, chat);
        assertEquals(5, chat.getIntExtra("chat_id", 0));
        assertScreen(CustomersManageActivity.class, go(main, "hr365://ui/customer/manager"));
        Intent customer = go(main, "hr365://ui/customer/c42");
        assertScreen(UserinfoActivity.class, customer);
        assertEquals("c42", customer.getStringExtra("id"));
        // The target is encoded into a single path segment, so its query "?b=1" survives routing,
        // and the browser receives the original URL.
        assertPage("http://m-test.hrportal.example/page/a?b=1", go(main, "hr365://go/" + DataApi.encode("http://m-test.hrportal.example/page/a?b=1")));
        assertPage("http://m-test.hrportal.example/c", go(main, "hr365://search/city/hr_check/" + DataApi.encode("http://m-test.hrportal.example/c")));
        Intent query = go(main, "hr365://hr_check/" + DataApi.encode("http://m-test.hrportal.example/q"));
        assertScreen(SsQueryStartActivity.class, query);
        assertEquals("http://m-test.hrportal.example/q", query.getDataString());
        // A tel link gives an ACTION_DIAL intent with a tel: URI and no component, so assertScreen
        // is not used for it.
        Intent dial = go(main, "hr365://tel/4008003650");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008003650", dial.getDataString());
        Intent question = go(main, "hr365://question/9");
        assertScreen(QAMsgActivity.class, question);
        assertEquals(9, question.getIntExtra("chat_id", 0));
        assertScreen(SelectExpertActivity.class, go(main, "hr365://ui/socialsecurity/expert"));
        assertScreen(HospitalListActivity.class, go(main, "hr365://ui/socialsecurity/hospital"));
        // The tab link starts nothing; it moves the main screen's pager to page 3 instead.
        assertNull(go(main, "hr365://tab/my"));
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

        // Logged out: the login-only links lead to signing up or in, customer service to its web page.
        assertScreen(RegisterActivity.class, go(main, "hr365://special/" + DataApi.encode("http://h5-test.hrportal.example/s")));
        // Logged out, the id in this link is never checked, because the register screen opens in
        // its place.
        assertScreen(RegisterActivity.class, go(main, "hr365://ui/socialsecurity/ask_question/2"));
        assertScreen(LoginActivity.class, go(main, "hr365://ui/me/info"));
        assertPage(Urls.customerServiceUrl, go(main, "hr365://ui/customer_service"));

        // Login state is read each time a link is handled, so the same links now route to the
        // logged-in screens.
        logIn("13900000011");
        // A target with "?x=1" shows that the screen's data is the link's own target and not a
        // fixed page.
        Intent special = go(main, "hr365://special/" + DataApi.encode("http://h5-test.hrportal.example/s?x=1"));
        assertScreen(SpeWebActivity.class, special);
        assertEquals("http://h5-test.hrportal.example/s?x=1", special.getDataString());
        Intent ask = go(main, "hr365://ui/socialsecurity/ask_question/2");
        assertScreen(AskQuestionActivity.class, ask);
        assertEquals(2, ask.getIntExtra("id", 0));
        assertScreen(SetUserInfoActivity.class, go(main, "hr365://ui/me/info"));
        assertScreen(CustomerServiceActivity.class, go(main, "hr365://ui/customer_service"));
    }

    @Test
    public void menuAndPushLinksOpenTheirScreens() {
        StartTest.locateIn("上海");
        MainActivity main = StartTest.firstStart();
        waitUntil("home city", () -> MApplication.currentCity != null);
        // Kept so the look-up page URLs can be built; for a city id of 2 the first one expected is
        // mobileBaseUrl + "city_content/2/account_check".
        int city = MApplication.currentCity.getCityId();

        assertScreen(CalculatorActivity.class, push(main, "hr365://ui/calculator/socialsecurity"));
        assertScreen(CompareActivity.class, push(main, "hr365://ui/calculator/pricematch"));
        assertScreen(PensionCalculatorActivity.class, push(main, "hr365://ui/calculator/retirement"));
        assertPage(Urls.otherServiceUrl, push(main, "hr365://ui/socialsecurity/order_service"));
        assertScreen(CustomersManageActivity.class, push(main, "hr365://ui/customer/manager"));
        // The customer id stays a string extra, prefix included.
        assertEquals("c7", push(main, "hr365://ui/customer/c7").getStringExtra("id"));
        assertScreen(BuySSStartActivity.class, push(main, "hr365://ui/socialsecurity/order"));
        assertScreen(QuerySocialSecurity.class, push(main, "hr365://ui/content/socialsecurity_addressbook"));
        assertPage(Urls.helpUrl, push(main, "hr365://ui/content/help_newbie"));
        assertPage(Urls.contactUsUrl, push(main, "hr365://ui/content/contact_us"));
        assertPage(Urls.aboutUrl, push(main, "hr365://ui/content/abount_us"));
        assertPage("http://m-test.hrportal.example/x", push(main, "hr365://go/" + DataApi.encode("http://m-test.hrportal.example/x")));
        // Question links carry their number as the "chat_id" extra, not "id".
        assertEquals(4, push(main, "hr365://question/4").getIntExtra("chat_id", 0));
        assertScreen(SelectExpertActivity.class, push(main, "hr365://ui/socialsecurity/expert"));
        assertScreen(HospitalListActivity.class, push(main, "hr365://ui/socialsecurity/hospital"));
        assertScreen(NoticesActivity.class, push(main, "hr365://ui/announcement"));
        assertEquals(6, push(main, "hr365://news/6").getIntExtra("id", 0));
        // The located city's own look-up pages.
        assertPage(Urls.mobileBaseUrl + "city_content/" + city + "/account_check", push(main, "hr365://ui/socialsecurity/hr_check"));
        assertPage(Urls.mobileBaseUrl + "city_content/" + city + "/fund_check", push(main, "hr365://ui/socialsecurity/fund_check"));
        assertPage(Urls.mobileBaseUrl + "city_content/" + city + "/address_book", push(main, "hr365://ui/socialsecurity/service_agency"));
        assertNull(push(main, "hr365://tab/my"));
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

        // Logged out: login-only screens open nothing (ask: sign up first), customer service is its web page.
        assertNull(push(main, "hr365://ui/me/info"));
        assertNull(push(main, "hr365://ui/me/questions"));
        assertNull(push(main, "hr365://ui/red_package"));
        // An empty id segment still routes; logged out, it leads to the register screen.
        assertScreen(RegisterActivity.class, push(main, "hr365://ui/socialsecurity/ask_question/"));
        assertPage(Urls.customerServiceUrl, push(main, "hr365://ui/customer_service"));

        logIn("13900000012");
        assertScreen(SetUserInfoActivity.class, push(main, "hr365://ui/me/info"));
        assertScreen(MyQuestionListActivity.class, push(main, "hr365://ui/me/questions"));
        assertScreen(MyLuckMoneyActivity.class, push(main, "hr365://ui/red_package"));
        // After login the same link with an empty id opens the ask screen.
        assertScreen(AskQuestionActivity.class, push(main, "hr365://ui/socialsecurity/ask_question/"));
        assertScreen(CustomerServiceActivity.class, push(main, "hr365://ui/customer_service"));
    }
}
