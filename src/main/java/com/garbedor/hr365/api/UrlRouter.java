/*
 * Turns the app's internal hr365 links into navigation: a tab index for push messages, an Intent
 * for push notifications, or a screen launched at once from an Activity. Links are matched by
 * exact string or by prefix in a fixed if-else order, so the first matching branch wins and
 * narrower checks must come before broader prefixes. Several branches read shared state at call
 * time: the login flag from AppConfig2, the HAS_REGISTER config value and
 * MApplication.currentCity. Web targets are built from the addresses in Urls. Targets carried
 * after certain prefixes go through DataApi.decode before being parsed as a Uri.
 */
package com.garbedor.hr365.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.MApplication;
import com.garbedor.hr365.MainActivity;
import com.garbedor.hr365.entity.msgevent.GoToTabMe;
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
import com.garbedor.hr365.ui.NewLoginActivity;
import com.garbedor.hr365.ui.NoticesActivity;
import com.garbedor.hr365.ui.PensionCalculatorActivity;
import com.garbedor.hr365.ui.QAMsgActivity;
import com.garbedor.hr365.ui.QuerySocialSecurity;
import com.garbedor.hr365.ui.RegisterActivity;
import com.garbedor.hr365.ui.SelectExpertActivity;
import com.garbedor.hr365.ui.SetUserInfoActivity;
import com.garbedor.hr365.ui.SpeWebActivity;
import com.garbedor.hr365.ui.SsQueryStartActivity;
import com.garbedor.hr365.ui.UserinfoActivity;
import com.garbedor.hr365.ui.buyss2.BuySSStartActivity;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.Logger;
import com.garbedor.push.PushMessage;

import de.greenrobot.event.EventBus;

/**
 * Has only static methods and keeps no state of its own, so every condition is read fresh on each
 * call.
 */
public class UrlRouter {

    /**
     * Maps a push message's link to a tab index by exact comparison: the my tab gives 3, order
     * gives 2 and news gives 1. Every other link, including links that are not tabs, falls back to
     * 0.
     */
    public static int getPushTabPosition(PushMessage message) {
        if (message.getUrl().equals("hr365://tab/my")) {
            return 3;
        } else if (message.getUrl().equals("hr365://tab/order")) {
            return 2;
        } else if (message.getUrl().equals("hr365://tab/news")) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Builds the Intent to launch for a push link. It returns null when the link is unknown, when
     * a login-gated screen is asked for without login, or when the branch starts its screen
     * itself, so callers must check for null. For example, the customer/ prefix followed by 42
     * returns an Intent for UserinfoActivity with the id extra set to the String "42" and isMine
     * set to true.
     */
    public static Intent getPushIntent(Context context, String url) {
        Intent intent = null;

        Logger.log("url is getPushIntent:" + url);
        if (url.equals("hr365://ui/calculator/socialsecurity")) {
            intent = new Intent(context, CalculatorActivity.class);
        } else if (url.equals("hr365://ui/calculator/pricematch")) {
            intent = new Intent(context, CompareActivity.class);
        } else if (url.equals("hr365://ui/calculator/retirement")) {
            intent = new Intent(context, PensionCalculatorActivity.class);
        } else if (url.equals("hr365://ui/socialsecurity/order_service")) {
            intent = new Intent(context, BrowserActivity.class);
            intent.setData(Uri.parse(Urls.otherServiceUrl));
        } else if (url.equals("hr365://ui/customer/manager")) {
            // Starts the manager screen here and leaves intent null, so for this link the method
            // returns null after the screen has already been started.
            Intent managerIntent = new Intent(context, CustomersManageActivity.class);
            if (!(context instanceof Activity)) {
                managerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(managerIntent);
        } else if (url.startsWith("hr365://ui/customer/")) {
            intent = new Intent(context, UserinfoActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("isMine", true);
            intent.putExtra("id", url.substring("hr365://ui/customer/".length()));
            Logger.log("get detail customer");
        } else if (url.equals("hr365://ui/customer_service")) {
            // Logged-in users get the native service screen; everyone else gets the web service
            // page from Urls.
            if (AppConfig2.isLogin()) {
                intent = new Intent(context, CustomerServiceActivity.class);
            } else {
                intent = new Intent(context, BrowserActivity.class);
                intent.setData(Uri.parse(Urls.customerServiceUrl));
            }
        } else if (url.equals("hr365://ui/socialsecurity/order")) {
            AnalyticsEvents.cntEvent(context, url);
            AnalyticsEvents.cntMenu(context, url);
            intent = new Intent(context, BuySSStartActivity.class);
        } else if (url.equals("hr365://ui/content/socialsecurity_addressbook")) {
            intent = new Intent(context, QuerySocialSecurity.class);
        } else if (url.equals("hr365://ui/me/info")) {
            // These three screens have no fallback: without login the method returns null and
            // nothing opens.
            if (AppConfig2.isLogin()) {
                intent = new Intent(context, SetUserInfoActivity.class);
            }
        } else if (url.equals("hr365://ui/me/questions")) {
            if (AppConfig2.isLogin()) {
                intent = new Intent(context, MyQuestionListActivity.class);
            }
        }else if(url.equals("hr365://ui/red_package")){
            if (AppConfig2.isLogin()){
                intent = new Intent(context, MyLuckMoneyActivity.class);
            }
        } else if (url.equals("hr365://ui/content/help_newbie")) {
            intent = new Intent(context, BrowserActivity.class);
            intent.setData(Uri.parse(Urls.helpUrl));
        } else if (url.equals("hr365://ui/content/contact_us")) {
            intent = new Intent(context, BrowserActivity.class);
            intent.setData(Uri.parse(Urls.contactUsUrl));
        } else if (url.equals("hr365://ui/content/abount_us")) {
            intent = new Intent(context, BrowserActivity.class);
            intent.setData(Uri.parse(Urls.aboutUrl));
        } else if (url.equals("hr365://tab/my")) {
            // Posts an event so listeners can switch to the me tab; no Intent is built, so the
            // method returns null.
            EventBus.getDefault().post(new GoToTabMe());
        } else if (url.equals("hr365://ui/socialsecurity/ask_question/")) {
            if (AppConfig2.isLogin()) {
                intent = new Intent(context, AskQuestionActivity.class);
            } else {
                // The config flag picks the login screen for devices that have registered before
                // and the registration screen otherwise.
                if (ConfigStore.getBooleanConfigValue("HAS_REGISTER")){//是否注册过
                    intent = new Intent(context, NewLoginActivity.class);
                }else {
                    intent = new Intent(context, RegisterActivity.class);
                }
            }

        } else if (url.startsWith("hr365://go/")) {
            intent = new Intent(context, BrowserActivity.class);
            // The part after the prefix is decoded first, so the browser gets the decoded address,
            // not the raw suffix.
            String realUrl = DataApi.decode(url.substring("hr365://go/".length()));
            intent.setData(Uri.parse(realUrl));
        } else if (url.startsWith("hr365://question/")) {
            intent = new Intent(context, QAMsgActivity.class);
            // The suffix must be a decimal integer; anything else makes Integer.valueOf throw
            // NumberFormatException out of this method.
            intent.putExtra("chat_id", Integer.valueOf(url.substring("hr365://question/".length())).intValue());
        } else if (url.equals("hr365://ui/socialsecurity/expert")) {
            // The count is recorded under the ask_question key, not under the expert link itself.
            AnalyticsEvents.cntEvent(context, "hr365://ui/socialsecurity/ask_question/");
            AnalyticsEvents.cntMenu(context, "hr365://ui/socialsecurity/ask_question/");

            intent = new Intent(context, SelectExpertActivity.class);
        } else if (url.equals("hr365://ui/socialsecurity/hospital")) {
            intent = new Intent(context, HospitalListActivity.class);
        } else if (url.equals("hr365://ui/socialsecurity/hr_check")) {
            // With a known city, the browser opens a city page built from mobileBaseUrl,
            // city_content/, the city id and a page name. Without one, the query screen opens with
            // type 1, 2 or 3 for the three variants. Both paths start the screen directly and
            // return null.
            if (MApplication.currentCity != null) {
                BrowserActivity.startBrowserFullWindow(Urls.mobileBaseUrl + "city_content/" + MApplication.currentCity.getCityId() +
                        "/account_check", context);
            } else {
                QuerySocialSecurity.startQuerySocialSecurityByType(context, 1);
            }
        } else if (url.equals("hr365://ui/socialsecurity/fund_check")) {
            if (MApplication.currentCity != null) {
                BrowserActivity.startBrowserFullWindow(Urls.mobileBaseUrl + "city_content/" + MApplication.currentCity.getCityId() +
                        "/fund_check", context);
            } else {
                QuerySocialSecurity.startQuerySocialSecurityByType(context, 2);
            }
        } else if (url.equals("hr365://ui/socialsecurity/service_agency")) {
            if (MApplication.currentCity != null) {
                BrowserActivity.startBrowserFullWindow(Urls.mobileBaseUrl + "city_content/" + MApplication.currentCity.getCityId() +
                        "/address_book", context);
            } else {
                QuerySocialSecurity.startQuerySocialSecurityByType(context, 3);
            }
        } else if(url.equals("hr365://ui/announcement")){
            intent = new Intent(context, NoticesActivity.class);
        }else if(url.startsWith("hr365://news/")){
            // Opens the article by its numeric id directly and returns null.
            ArticleWebDetailActivity.startBrowser(context,Integer.valueOf(url.substring("hr365://news/".length())).intValue());
        }


        // A context that is not an Activity has no task to join, so a new task is requested. The
        // null check skips the branches that built no Intent.
        if (!(context instanceof Activity) && null != intent) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }


    /**
     * Starts the screen for a link right away from the given Activity, and silently ignores links
     * it does not match. It covers more link types than getPushIntent and handles login
     * differently in places. For example, the info link opens LoginActivity when logged out, and
     * the questions and red package links have no login check here.
     */
    public static void goUrl(Activity activity, String url) {
        Logger.log("url is goUrl:" + url);
        // The branches that call setClass share this one empty Intent; the other branches build
        // their own.
        Intent intent = new Intent();
        if (url.startsWith("hr365://news/")){
            ArticleWebDetailActivity.startBrowser(activity,Integer.valueOf(url.substring("hr365://news/".length())).intValue());
        }else if (url.startsWith("hr365://question_answer/")){
            AskQuestionActivity.start(activity,Integer.valueOf(url.substring("hr365://question_answer/".length())).intValue());
        } else if (url.equals("hr365://ui/calculator/socialsecurity")) {
            activity.startActivity(new Intent(activity, CalculatorActivity.class));
        } else if (url.equals("hr365://ui/calculator/pricematch")) {
            AnalyticsEvents.cntMenu(activity, "hr365://ui/calculator/pricematch");
            activity.startActivity(new Intent(activity, CompareActivity.class));
        } else if (url.equals("hr365://ui/calculator/retirement")) {
            AnalyticsEvents.cntMenu(activity, "hr365://ui/calculator/retirement");
            activity.startActivity(new Intent(activity, PensionCalculatorActivity.class));
        } else if (url.equals("hr365://ui/socialsecurity/order_service")) {
            BrowserActivity.startBrowser(Urls.otherServiceUrl, activity);
        } else if (url.equals("hr365://ui/customer_service")) {
            if (AppConfig2.isLogin()) {
                intent.setClass(activity, CustomerServiceActivity.class);
                activity.startActivity(intent);
            } else {
                BrowserActivity.startBrowser(Urls.customerServiceUrl, activity);
            }
        } else if (url.equals("hr365://ui/socialsecurity/order")) {
            intent.setClass(activity, BuySSStartActivity.class);
            activity.startActivity(intent);
            // The calling screen is closed after the order flow starts, unless it is MainActivity,
            // which stays open.
            if (!(activity instanceof MainActivity)) {
                activity.finish();
            }
        } else if (url.equals("hr365://ui/content/socialsecurity_addressbook")) {
            activity.startActivity(new Intent(activity, QuerySocialSecurity.class));
        } else if (url.equals("hr365://ui/me/info")) {
            if (AppConfig2.isLogin()) {
                activity.startActivity(new Intent(activity, SetUserInfoActivity.class));
            } else {
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        } else if (url.equals("hr365://ui/me/questions")) {
            activity.startActivity(new Intent(activity, MyQuestionListActivity.class));
        }else if(url.equals("hr365://ui/red_package")){
            activity.startActivity(new Intent(activity, MyLuckMoneyActivity.class));
        } else if (url.equals("hr365://ui/content/help_newbie")) {
            BrowserActivity.startBrowser(Urls.helpUrl, activity);
        } else if (url.equals("hr365://ui/content/contact_us")) {
            BrowserActivity.startBrowser(Urls.contactUsUrl, activity);
        } else if (url.equals("hr365://ui/content/abount_us")) {
            BrowserActivity.startBrowser(Urls.aboutUrl, activity);
        } else if (url.equals("hr365://tab/my")) {
            EventBus.getDefault().post(new GoToTabMe());
        }
        else if(url.startsWith("hr365://ui/socialsecurity/expert_chat/")){
            QAMsgActivity.start(activity, Integer.valueOf(url.substring("hr365://ui/socialsecurity/expert_chat/".length())).intValue());
        }else if (url.startsWith("hr365://ui/socialsecurity/ask_question/")) {
            if (AppConfig2.isLogin()) {
                String askId = url.substring("hr365://ui/socialsecurity/ask_question/".length());
                if (askId.isEmpty()) {
                    activity.startActivity(new Intent(activity, AskQuestionActivity.class));
                } else {
                    AskQuestionActivity.start(activity, Integer.valueOf(askId).intValue());
                }
            } else {
                if (ConfigStore.getBooleanConfigValue("HAS_REGISTER")){//是否注册过
                    activity.startActivity(new Intent(activity, NewLoginActivity.class));
                }else {
                    activity.startActivity(new Intent(activity, RegisterActivity.class));
                }
            }
        } else if (url.equals("hr365://ui/customer/manager")) {
            activity.startActivity(new Intent(activity, CustomersManageActivity.class));
        } else if (url.startsWith("hr365://ui/customer/")) {
            Intent i = new Intent(activity, UserinfoActivity.class);
            if (!(activity instanceof Activity)) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            i.putExtra("isMine", true);
            i.putExtra("id", url.substring("hr365://ui/customer/".length()));
            activity.startActivity(i);
        }
        else if (url.startsWith("hr365://go/")) {
            intent.setClass(activity, BrowserActivity.class);
            String realUrl = DataApi.decode(url.substring("hr365://go/".length()));
            Logger.log(realUrl);
            intent.setData(Uri.parse(realUrl));
            activity.startActivity(intent);
        } else if (url.startsWith("hr365://search/city/hr_check/")) {
            intent.setClass(activity, BrowserActivity.class);
            String realUrl = DataApi.decode(url.substring("hr365://search/city/hr_check/".length()));
            intent.setData(Uri.parse(realUrl));
            activity.startActivity(intent);
        } else if (url.startsWith("hr365://hr_check/")) {
            intent.setClass(activity, SsQueryStartActivity.class);
            String realUrl = DataApi.decode(url.substring("hr365://hr_check/".length()));
            intent.setData(Uri.parse(realUrl));
            activity.startActivity(intent);
        } else if (url.startsWith("hr365://special/")) {
            // Special pages need login; logged-out users are sent to login or registration by the
            // same HAS_REGISTER rule used for asking a question.
            if (AppConfig2.isLogin()) {
                intent.setClass(activity, SpeWebActivity.class);
                String realUrl = DataApi.decode(url.substring("hr365://special/".length()));
                intent.setData(Uri.parse(realUrl));
                activity.startActivity(intent);
            } else {//当前无登录状态，则显示登录界面
                if (ConfigStore.getBooleanConfigValue("HAS_REGISTER")){//是否注册过
                    activity.startActivity(new Intent(activity, NewLoginActivity.class));
                }else {
                    activity.startActivity(new Intent(activity, RegisterActivity.class));
                }
            }
        } else if (url.startsWith("hr365://tel/")) {
            // Tablets skip this branch entirely. On phones ACTION_DIAL only fills the dialer with
            // the number, and the call is counted for analytics after the dialer is launched.
            if (!AppUtils.isTablet(activity)) {
                String tel = url.substring("hr365://tel/".length());
                Uri uri = Uri.parse("tel:" + tel);
                Intent in = new Intent(Intent.ACTION_DIAL, uri);
                activity.startActivity(in);
                AnalyticsEvents.cntCall(activity, tel);
            }
        } else if (url.startsWith("hr365://question/")) {
            // Opens the same chat screen as the expert_chat prefix, but sets chat_id on the Intent
            // directly.
            Intent i = new Intent(activity, QAMsgActivity.class);
            i.putExtra("chat_id", Integer.valueOf(url.substring("hr365://question/".length())).intValue());
            activity.startActivity(i);
        } else if (url.equals("hr365://ui/socialsecurity/expert")) {
            AnalyticsEvents.cntEvent(activity, "hr365://ui/socialsecurity/ask_question/");
            activity.startActivity(new Intent(activity, SelectExpertActivity.class));
        } else if (url.equals("hr365://ui/socialsecurity/hospital")) {
            activity.startActivity(new Intent(activity, HospitalListActivity.class));
        }

    }


}
