/*
 * Drives the app end to end from a first start, through the calculator, compare and pension
 * screens, the account, fund and address look-ups, the scraped query and the hospital list. Each
 * test starts the app through startIn or startUnlocated, which wait until the city lists are
 * cached, because the city popups and look-ups read them. The test then moves from screen to
 * screen with click, choose and follow. It checks either the figures the calculators show or the
 * URL the next web screen loads. The URL checks depend on the city ids the app sends: 北京 is 1, 上海
 * is 2 and 深圳 is 4.
 */
package com.garbedor.hr365.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.garbedor.hr365.AppTestCase;
import com.garbedor.hr365.MApplication;
import com.garbedor.hr365.MainActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.Hospital;
import com.garbedor.hr365.ui.buyss2.BuySSStartActivity;
import com.garbedor.hr365.util.CityConfigLoader;
import com.garbedor.widget.HorizontalListView;
import com.garbedor.widget.MWebView;
import com.garbedor.widget.ptr.PtrListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J18–J25: calculators, look-ups, the scraped query and hospitals, from the program's start. */
public class CalculatorAndLookupJobsTest extends AppTestCase {

    /** The first start, located in the city, until the home city and the cached city lists are there. */
    static MainActivity startIn(String city) {
        // The first start sets the located city; the home city shown by the calculators in later
        // tests comes from this.
        MainActivity main = StartTest.firstStartIn(city);
        // Both lists must be non-null: the city popups read one and the province → city choice
        // reads the other, so a test that opened them earlier could find them empty.
        waitUntil("city lists", () -> CityConfigLoader.getAllCity() != null && CityConfigLoader.getProvinceCity() != null);
        return main;
    }

    /** The first start where the device reports no position, until the city lists are cached. */
    static MainActivity startUnlocated() {
        // A null fix must be set before the start, so the app finds no position and leaves
        // MApplication.currentCity null, as j21 asserts.
        LocationClient.setFix(null);
        MainActivity main = StartTest.firstStart();
        waitUntil("city lists", () -> CityConfigLoader.getAllCity() != null && CityConfigLoader.getProvinceCity() != null);
        return main;
    }

    /** Waits until the screen shows the base range the server's rates give. */
    static void waitForHint(EditText field, String hint) {
        // The hint is set only after the server's rates arrive, so a matching hint shows that the
        // range checks now have bounds. String.valueOf turns a missing hint into "null", which
        // never matches, so the wait goes on instead of throwing.
        waitUntil("hint " + hint, () -> hint.equals(String.valueOf(field.getHint())));
    }

    static void pickCity(PopupWindow cityPopup, String name) {
        // Asserting first makes a tap that did not open the popup fail here, rather than as a
        // missing row in choose.
        assertTrue(cityPopup.isShowing());
        choose((ListView) cityPopup.getContentView().findViewById(R.id.lv_city), name);
    }

    static void tapMenu(MainActivity main, String title) {
        choose((GridView) main.findViewById(R.id.gv_menu), title);
    }

    static ListView list(Activity a) {
        // PtrListView wraps the real ListView in its pull-to-refresh frame, so rows and adapters
        // are reached through getPtrFrame().getContentView().
        return (ListView) ((PtrListView) a.findViewById(R.id.lv_list)).getPtrFrame().getContentView();
    }

    static String loadedUrl(Activity a, int webViewId) {
        return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
    }

    static String base64(String s) {
        // NO_WRAP keeps the encoded text free of line breaks, so it can be put straight inside a
        // JSON string in a bridge message.
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    /** J18: home tile → calculator of the home city; type popup, bases → amounts from the server's rates; buy → buy start. */
    @Test
    public void j18SocialSecurityCalculator() {
        MainActivity main = startIn("上海");
        click(main, R.id.tv_social_calculate);
        CalculatorActivity calc = follow(main, CalculatorActivity.class);
        // The fund hint is the last field filled from the rates, so waiting for it means the
        // social base hint checked below is already set too.
        waitForHint(calc.fundBaseEdit, "2690-36549");
        assertEquals("上海", text(calc, R.id.tv_city_title));
        assertEquals("本市户口", text(calc, R.id.tv_payment_type));
        assertEquals("7310-36549", calc.countEdit.getHint().toString());

        click(calc, R.id.ll_payment_type_select);
        // The payment type is chosen from the popup's own list, so the label on the screen must
        // change to the chosen type.
        choose((ListView) calc.paymentTypePopup.getContentView().findViewById(R.id.lv_payment_type), "外省市户口");
        assertEquals("外省市户口", text(calc, R.id.tv_payment_type));

        // Base 10000 gives the figures below. Pension is 800.00 for the person (8%) and 1600.00
        // for the company (16%). The fund base of 5000 gives 700.00, which is 14% in all. The
        // total is 3766.00 + 700.00 = 4466.00.
        type(calc, R.id.et_count, "10000");
        type(calc, R.id.et_fund_base, "5000");
        click(calc, R.id.btn_calculate);
        // "/" is the placeholder before a result, so any other text means the answer from the
        // server has been shown.
        waitUntil("result", () -> !"/".equals(text(calc, R.id.tv_total_cnt)));
        assertEquals("3766.00", text(calc, R.id.tv_ss_cnt));
        assertEquals("700.00", text(calc, R.id.tv_fund_cnt));
        assertEquals("4466.00", text(calc, R.id.tv_total_cnt));
        ListView items = calc.findViewById(R.id.lv_rates);
        // getView with a null convertView builds the row for position 0 on its own, so the row can
        // be read without laying out the list.
        View pension = items.getAdapter().getView(0, null, items);
        assertEquals("养老保险", text(pension, R.id.tv_rate_title));
        assertEquals("800.00", text(pension, R.id.tv_person_cnt));
        assertEquals("1600.00", text(pension, R.id.tv_company_cnt));

        // The rate popup lists the percentages behind the amounts; row 1 is medical insurance.
        click(calc, R.id.btn_rate);
        assertTrue(calc.resultPopup.isShowing());
        ListView rates = calc.resultPopup.getContentView().findViewById(R.id.lv_calculator_result);
        View medical = rates.getAdapter().getView(1, null, rates);
        assertEquals("医疗保险", text(medical, R.id.tv_rate_title));
        assertEquals("2.00%", text(medical, R.id.tv_person_rate));
        assertEquals("9.50%", text(medical, R.id.tv_company_rate));

        // The buy button carries the calculator's city into the buy-start screen, which fills the
        // city field after loading.
        click(calc, R.id.btn_do_self_service);
        BuySSStartActivity buy = follow(calc, BuySSStartActivity.class);
        waitUntil("buy start city", () -> "上海".equals(text(buy, R.id.tv_deal_city)));
    }

    /** J19: home tile → compare two cities (popup), base in both ranges, age → the result page's URL. */
    @Test
    public void j19PriceCompare() {
        MainActivity main = startIn("上海");
        click(main, R.id.tv_social_compare);
        CompareActivity compare = follow(main, CompareActivity.class);
        click(compare, R.id.tv_city1);
        // City 1 comes from the popup; fromBase is set only once that city's base range has
        // arrived.
        pickCity(compare.cityPopup, "北京");
        waitUntil("base of 北京", () -> compare.fromBase != null);
        click(compare, R.id.tv_city2);
        pickCity(compare.cityPopup, "上海");
        // The hint shows a range that both cities' bases allow. Its lower bound comes from 上海 and
        // its upper bound from 北京's 33891, so 10000 lies within both.
        waitForHint(compare.baseInput, "7310~33891");
        type(compare, R.id.et_base, "10000");
        type(compare, R.id.et_age, "30");
        click(compare, R.id.btn_compare);
        WebDetailActivity result = follow(compare, WebDetailActivity.class);
        // With no sex chosen the URL carries retirement age 60. The payment type and city ids
        // follow the from (北京, 1) and to (上海, 2) order of the two picks.
        assertEquals(Urls.mobileBaseUrl + "social_security_parity/result?RetirementAge=60&FromPaymentTypeId=11"
                + "&ToPaymentTypeId=21&FromCityId=1&ToCityId=2&InCome=10000&Age=30", loadedUrl(result, R.id.webview));
    }

    /** J20: home tile → pension calculator of the home city; age, years, base → the result page's URL. */
    @Test
    public void j20PensionCalculator() {
        MainActivity main = startIn("上海");
        click(main, R.id.tv_old_calculate);
        PensionCalculatorActivity pension = follow(main, PensionCalculatorActivity.class);
        assertEquals("上海", text(pension, R.id.tv_select_city));
        waitForHint(pension.findViewById(R.id.et_base), "7310~36549");
        // Choosing woman is what changes RetirementAge in the URL to 50.
        click(pension, R.id.rb_woman);
        type(pension, R.id.et_age, "30");
        type(pension, R.id.et_has_charge_year, "5");
        type(pension, R.id.et_base, "10000");
        click(pension, R.id.btn_calculate);
        WebDetailActivity result = follow(pension, WebDetailActivity.class);
        // The pension page's city is 上海 (CityId 2), and the years paid go out as PaidAge.
        assertEquals(Urls.mobileBaseUrl + "pension_calculator/result?RetirementAge=50&PensionTotalRate=0.24"
                + "&CityId=2&PaidAge=5&InCome=10000&Age=30", loadedUrl(result, R.id.webview));
    }

    /** J21: with no located city the home look-up asks for one (province → city), then opens its account page. */
    @Test
    public void j21AccountLookupWithoutCityGoesThroughCityChoice() {
        MainActivity main = startUnlocated();
        // Guards the setup: without a located city the look-up must send the user through the city
        // choice.
        assertNull(MApplication.currentCity);
        click(main, R.id.rl_query_social);
        QuerySocialSecurity query = follow(main, QuerySocialSecurity.class);
        assertEquals("社保查询", text(query, R.id.tv_title));
        click(query, R.id.btn_select_city);
        // Two-step choice: first the province, then the city in it; 深圳 then leads to city id 4.
        pickCity(follow(query, TwoCityActivity.class), "广东省", "深圳");
        BrowserActivity browser = follow(query, BrowserActivity.class);
        // The account-check page is reached without returning to the home screen; the look-up
        // screen opens the browser itself.
        assertEquals(Urls.mobileBaseUrl + "city_content/4/account_check", loadedUrl(browser, R.id.webview));
    }

    /** J22: the server's menu item for the housing fund opens the home city's fund page. */
    @Test
    public void j22FundLookupOfTheHomeCity() {
        MainActivity main = startIn("上海");
        // The tile is found by the title the server's menu sends, so this depends on the menu data
        // served to the test.
        tapMenu(main, "公积金查询");
        BrowserActivity browser = follow(main, BrowserActivity.class);
        assertEquals(Urls.mobileBaseUrl + "city_content/2/fund_check", loadedUrl(browser, R.id.webview));
    }

    /** J23: the menu's service agencies without a located city: a hot city → its address book. */
    @Test
    public void j23ServiceAgenciesOfAChosenCity() {
        MainActivity main = startUnlocated();
        tapMenu(main, "服务机构");
        QuerySocialSecurity query = follow(main, QuerySocialSecurity.class);
        assertEquals("服务机构", text(query, R.id.tv_title));
        // Hot cities are shown as a grid on the look-up screen; picking one skips the province
        // step.
        choose((GridView) query.findViewById(R.id.gv_list), "北京");
        BrowserActivity browser = follow(query, BrowserActivity.class);
        assertEquals(Urls.mobileBaseUrl + "city_content/1/address_book", loadedUrl(browser, R.id.webview));
    }

    /** The address-book menu item asks for a city and lists its look-ups (SelectQueryItemActivity). */
    @Test
    public void addressBookMenuListsTheLookupsOfAChosenCity() {
        MainActivity main = startIn("上海");
        tapMenu(main, "社保通讯录");
        QuerySocialSecurity query = follow(main, QuerySocialSecurity.class);
        // 深圳 leads to the item screen, whose three buttons all use city id 4.
        choose((GridView) query.findViewById(R.id.gv_list), "深圳");
        SelectQueryItemActivity items = follow(query, SelectQueryItemActivity.class);
        assertEquals("深圳", text(items, R.id.tv_title));
        String[] pages = {"account_check", "fund_check", "address_book"};
        int[] buttons = {R.id.btn_query, R.id.btn_fund_query, R.id.btn_contacts};
        // Each button opens a new browser from the same item screen; pages[i] pairs with
        // buttons[i] by position.
        for (int i = 0; i < buttons.length; i++) {
            click(items, buttons[i]);
            BrowserActivity browser = follow(items, BrowserActivity.class);
            assertEquals(Urls.mobileBaseUrl + "city_content/4/" + pages[i], loadedUrl(browser, R.id.webview));
        }
    }

    /** J24: the account page links to the scraped query; its bridge drives the hidden page and opens the result. */
    @Test
    public void j24ScrapedQuery() {
        MainActivity main = startIn("上海");
        click(main, R.id.rl_query_social);
        BrowserActivity browser = follow(main, BrowserActivity.class);
        WebView page = browser.findViewById(R.id.webview);
        // The scraped query page's address, which must come back unchanged after encoding and
        // decoding.
        String queryPage = "http://api-dev.query.service.example/page/query?cityId=2";
        // shouldOverrideUrlLoading returning true means the app handled the hr365 link itself and
        // did not load it in the web view.
        assertTrue(bridge(page).shouldOverrideUrlLoading(page, "hr365://hr_check/" + DataApi.encode(queryPage)));
        SsQueryStartActivity start = follow(browser, SsQueryStartActivity.class);
        WebView shown = ((MWebView) start.findViewById(R.id.web)).getWebView();
        WebView hidden = start.findViewById(R.id.web_gone);
        // The shown web view loads the decoded address, which shows that DataApi.encode and the
        // app's decoding agree.
        assertEquals(queryPage, shadowOf(shown).getLastLoadedUrl());

        // The answer carries the page's callbackId as responseId, so the page's JavaScript can
        // pair it with its call, and it carries the token header.
        bridge(shown).handleMessageFromJs("{\"handlerName\":\"getBaseInfo\",\"callbackId\":\"js_1\"}");
        assertTrue(shadowOf(shown).getLastEvaluatedJavascript().contains("\"responseId\":\"js_1\""));
        assertTrue(shadowOf(shown).getLastEvaluatedJavascript().contains("x-token"));

        String login = "http://api-dev.query.service.example/login";
        // The data of these handlers is Base64 of a JSON object. startLoadHideWeb loads its url in
        // the hidden web view, not in the shown one.
        bridge(shown).handleMessageFromJs("{\"handlerName\":\"startLoadHideWeb\",\"data\":\"" + base64("{\"url\":\"" + login + "\"}") + "\"}");
        assertEquals(login, shadowOf(hidden).getLastLoadedUrl());
        // doJsAction runs the given script in the hidden view exactly as sent.
        bridge(shown).handleMessageFromJs("{\"handlerName\":\"doJsAction\",\"data\":\"" + base64("{\"script\":\"submit();\"}") + "\"}");
        assertEquals("submit();", shadowOf(hidden).getLastEvaluatedJavascript());
        // jsToNative relays data between the two views. From the shown view it reaches the hidden
        // one as nativeToJs, and from the hidden view it reaches the shown one the same way.
        bridge(shown).handleMessageFromJs("{\"handlerName\":\"jsToNative\",\"data\":\"captcha\"}");
        assertTrue(shadowOf(hidden).getLastEvaluatedJavascript().contains("\"handlerName\":\"nativeToJs\",\"data\":\"captcha\""));
        bridge(hidden).handleMessageFromJs("{\"handlerName\":\"jsToNative\",\"data\":\"logged in\"}");
        assertTrue(shadowOf(shown).getLastEvaluatedJavascript().contains("\"handlerName\":\"nativeToJs\",\"data\":\"logged in\""));

        String resultPage = "http://api-dev.query.service.example/page/result";
        // The inner data is itself a JSON string, so its quotes are escaped twice: once for the
        // JSON and once for Java.
        String found = "{\"url\":\"" + resultPage + "\",\"data\":\"{\\\"account\\\":\\\"310000\\\",\\\"base\\\":8000}\"}";
        bridge(shown).handleMessageFromJs("{\"handlerName\":\"searchResult\",\"data\":\"" + base64(found) + "\"}");
        // searchResult opens the detail screen from the start screen and loads the url given in
        // the result.
        SsQueryResultDetailActivity detail = follow(start, SsQueryResultDetailActivity.class);
        WebView result = ((MWebView) detail.findViewById(R.id.web)).getWebView();
        assertEquals(resultPage, shadowOf(result).getLastLoadedUrl());
        // The detail page's base info carries the data from the search result, so the account
        // number from the scraped page reaches the result page.
        bridge(result).handleMessageFromJs("{\"handlerName\":\"getBaseInfo\",\"callbackId\":\"js_1\"}");
        assertTrue(shadowOf(result).getLastEvaluatedJavascript().contains("310000"));
    }

    /** J25: menu → hospitals of the home city → search → results → detail with map, call and navigation. */
    @Test
    public void j25DesignatedHospitals() {
        MainActivity main = startIn("上海");
        tapMenu(main, "定点医院");
        HospitalListActivity hospitals = follow(main, HospitalListActivity.class);
        // The list fills in after the server's answer arrives; the test data holds two hospitals
        // for 上海.
        waitUntil("hospitals of 上海", () -> list(hospitals).getAdapter().getCount() == 2);

        click(hospitals, R.id.btn_right);
        HospitalSearchActivity search = follow(hospitals, HospitalSearchActivity.class);
        type(search, R.id.et_search_key, "瑞金");
        click(search, R.id.btn_search);
        HospitalSearchResultListActivity found = follow(search, HospitalSearchResultListActivity.class);
        waitUntil("search results", () -> list(found).getAdapter().getCount() == 1);
        // The search for 瑞金 returns one hospital, which is then picked by its name.
        choose(list(found), "上海交通大学医学院附属瑞金医院");

        HospitalDetailActivity detail = follow(found, HospitalDetailActivity.class);
        assertEquals("上海交通大学医学院附属瑞金医院", text(detail, R.id.tv_name));
        assertEquals("黄浦区瑞金二路197号", text(detail, R.id.tv_address));
        assertEquals("三级甲等，综合医院", text(detail, R.id.tv_desc));
        MapView map = detail.findViewById(R.id.bmapView);
        assertEquals(View.VISIBLE, map.getVisibility());
        // The map is centred on the hospital's own latitude.
        assertEquals(31.2118, map.getMap().getMapStatus().target.latitude, 1e-9);

        click(detail, R.id.tv_tel);
        // Tapping the phone number starts a dial intent, not a direct call, with a tel: URI.
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:021-64370045", call.getDataString());

        // The map app must be installed for the navigation dialog to offer its button.
        installApp("com.baidu.BaiduMap");
        click(detail, R.id.ll_address);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_baidu_map).performClick();
        assertEquals("上海交通大学医学院附属瑞金医院", BaiduMapNavigation.getLastRequest().endName);
        // The start latitude differs from the hospital's, so the request's start point is not the
        // destination.
        assertEquals(31.23, BaiduMapNavigation.getLastRequest().startPoint.latitude, 1e-9);
    }

    /** The district strip filters the city's hospitals; "全部区域" lifts the filter. */
    @Test
    public void hospitalDistrictFilter() {
        MainActivity main = startIn("北京");
        tapMenu(main, "定点医院");
        HospitalListActivity hospitals = follow(main, HospitalListActivity.class);
        HorizontalListView districts = hospitals.findViewById(R.id.lv_area);
        waitUntil("hospitals of 北京", () -> list(hospitals).getAdapter().getCount() == 4);
        // The districts load on their own, so the test waits for them separately before choosing
        // one.
        waitUntil("districts of 北京", () -> districts.getAdapter().getCount() > 0);
        choose(districts, "海淀区");
        waitUntil("hospitals of 海淀区", () -> list(hospitals).getAdapter().getCount() == 1);
        assertEquals("北京大学第三医院", ((Hospital) list(hospitals).getAdapter().getItem(0)).getName());
        // 全部区域 removes the district filter, so all four hospitals of 北京 come back.
        choose(districts, "全部区域");
        waitUntil("all hospitals again", () -> list(hospitals).getAdapter().getCount() == 4);
    }

    /**
     * Another city from the calculator's city popup: the calculator refuses an empty or out-of-range base (bounds
     * included) and sends no fund for an empty fund base.
     */
    @Test
    public void calculatorBaseLimitsAndSums() {
        MainActivity main = startIn("上海");
        click(main, R.id.tv_social_calculate);
        CalculatorActivity calc = follow(main, CalculatorActivity.class);
        waitForHint(calc.fundBaseEdit, "2690-36549");
        // Choosing another city from the calculator's own popup reloads the rates; the new fund
        // hint shows they have arrived.
        click(calc, R.id.ll_city_select);
        pickCity(calc.cityPopup, "北京");
        waitForHint(calc.fundBaseEdit, "2420-33891");
        assertEquals("北京", text(calc, R.id.tv_city_title));
        // With both fields empty the social base is checked first, and the fund base is not
        // checked yet.
        click(calc, R.id.btn_calculate);
        assertEquals("请输入社保基数！", ShadowToast.getTextOfLatestToast());
        // Far above the upper bound; the entry is refused with the range toast, not with an error.
        type(calc, R.id.et_count, "99999999999");
        click(calc, R.id.btn_calculate);
        assertEquals("输入的社保基数不在范围内！", ShadowToast.getTextOfLatestToast());
        // 6325 is one below the social base's lower bound, so it is refused. The next value, 6326,
        // is accepted, which shows the bound itself is allowed.
        type(calc, R.id.et_count, "6325");
        click(calc, R.id.btn_calculate);
        assertEquals("输入的社保基数不在范围内！", ShadowToast.getTextOfLatestToast());
        type(calc, R.id.et_count, "6326");
        // 2419 is one below the fund's lower bound of 2420 shown in the hint, so the fund check
        // fails even though the social base is valid.
        type(calc, R.id.et_fund_base, "2419");
        click(calc, R.id.btn_calculate);
        assertEquals("输入的公基金基数不在范围内！", ShadowToast.getTextOfLatestToast());
        // A refused entry leaves the earlier placeholder in place, so no partial result is shown.
        assertEquals("/", text(calc, R.id.tv_total_cnt));

        // An empty fund base is allowed: no fund is calculated, and the total is the social amount
        // alone.
        type(calc, R.id.et_fund_base, "");
        click(calc, R.id.btn_calculate);
        waitUntil("result", () -> !"/".equals(text(calc, R.id.tv_total_cnt)));
        // per item, rounded to cents: 6326 × (16+8 + 9.8+2 + 0.5+0.5 + 0.2 + 0.8)% + 3 (fixed medical); no fund
        assertEquals("2394.23", text(calc, R.id.tv_ss_cnt));
        // With no fund the fund amount keeps the placeholder, and the total equals the social
        // amount.
        assertEquals("/", text(calc, R.id.tv_fund_cnt));
        assertEquals("2394.23", text(calc, R.id.tv_total_cnt));
    }

    /** The compare screen refuses missing cities, the same city twice, and an empty or out-of-range base or age. */
    @Test
    public void compareRefusesMissingOrOutOfRangeInputs() {
        MainActivity main = startIn("上海");
        click(main, R.id.tv_social_compare);
        CompareActivity compare = follow(main, CompareActivity.class);
        // Neither city is chosen yet, so the compare is refused before any base or age check.
        click(compare, R.id.btn_compare);
        assertEquals("请选择城市进行对比", ShadowToast.getTextOfLatestToast());
        click(compare, R.id.tv_city1);
        pickCity(compare.cityPopup, "深圳");
        waitUntil("base of 深圳", () -> compare.fromBase != null);
        click(compare, R.id.tv_city2);
        // The same city on both sides is refused only when the compare button is pressed, not when
        // the city is picked.
        pickCity(compare.cityPopup, "深圳");
        waitForHint(compare.baseInput, "2360~26421");
        click(compare, R.id.btn_compare);
        assertEquals("请选择不同的城市进行对比", ShadowToast.getTextOfLatestToast());

        click(compare, R.id.tv_city2);
        pickCity(compare.cityPopup, "广州");
        waitForHint(compare.baseInput, "5284~26421");
        click(compare, R.id.btn_compare);
        assertEquals("请输入缴费基数", ShadowToast.getTextOfLatestToast());
        // 26422 is one above the upper bound shared by 深圳 and 广州; the toast quotes the combined
        // range.
        type(compare, R.id.et_base, "26422");
        click(compare, R.id.btn_compare);
        assertEquals("缴费基数需要在 5284~26421 范围内", ShadowToast.getTextOfLatestToast());
        // 26421 is the upper bound itself and passes; the age check comes next.
        type(compare, R.id.et_base, "26421");
        click(compare, R.id.btn_compare);
        assertEquals("请输入当前年龄", ShadowToast.getTextOfLatestToast());
        click(compare, R.id.rb_woman);
        // For a woman the age range is 0~50, so 51 is refused.
        type(compare, R.id.et_age, "51");
        click(compare, R.id.btn_compare);
        assertEquals("当前年龄需要在0~50范围内", ShadowToast.getTextOfLatestToast());
        // None of the refusals opened a screen.
        assertNull(shadowOf(compare).getNextStartedActivity());
    }

    /** The pension calculator refuses an age outside 22~60 (men), more years paid than the age, and a base out of range. */
    @Test
    public void pensionRefusesOutOfRangeInputs() {
        MainActivity main = startIn("上海");
        click(main, R.id.tv_old_calculate);
        PensionCalculatorActivity pension = follow(main, PensionCalculatorActivity.class);
        waitForHint(pension.findViewById(R.id.et_base), "7310~36549");
        click(pension, R.id.btn_calculate);
        assertEquals("请输入当前年龄", ShadowToast.getTextOfLatestToast());
        // 21 is one below the lower bound for men.
        type(pension, R.id.et_age, "21");
        click(pension, R.id.btn_calculate);
        assertEquals("当前年龄需要在22~60范围内", ShadowToast.getTextOfLatestToast());
        type(pension, R.id.et_age, "30");
        click(pension, R.id.btn_calculate);
        assertEquals("请输入已缴费年限", ShadowToast.getTextOfLatestToast());
        // With age 30 the years paid may range from 0 to 30, so 31 is refused and 30 passes.
        type(pension, R.id.et_has_charge_year, "31");
        click(pension, R.id.btn_calculate);
        assertEquals("已缴费年限需要在0~30范围内", ShadowToast.getTextOfLatestToast());
        type(pension, R.id.et_has_charge_year, "30");
        click(pension, R.id.btn_calculate);
        assertEquals("请输入缴纳基数", ShadowToast.getTextOfLatestToast());
        // 7309 is one below the base hint's lower bound of 7310.
        type(pension, R.id.et_base, "7309");
        click(pension, R.id.btn_calculate);
        assertEquals("缴纳基数需要在 7310~36549 范围内", ShadowToast.getTextOfLatestToast());
        // Each refusal stopped before the result page opened.
        assertNull(shadowOf(pension).getNextStartedActivity());
    }
}
