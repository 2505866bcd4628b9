/*
 * Holds the app's server addresses as constants, set once when the class is first loaded.
 * AppConfig2.testMode decides between the test and the production base addresses, and every page
 * address is mobileBaseUrl plus a path, so all of them follow the same mode. Because the fields
 * are static final, changing testMode after the class has loaded has no effect on them.
 */
package com.garbedor.hr365.api;

public class Urls {
    /**
     * Base for API calls; none of the page addresses below are built from it.
     */
    public static final String apiBaseUrl;
    public static final String mobileBaseUrl;
    public static final String h5BaseUrl;
    public static final String customerServiceUrl;
    public static final String serviceUrl;
    public static final String redEnvelopeDescriptionUrl;
    public static final String aboutUrl;
    public static final String contactUsUrl;
    public static final String helpUrl;
    public static final String agentInfoUrl;
    public static final String incomeDetailTipsUrl;
    public static final String incomeMoreUrl;
    public static final String withdrawCashUrl;
    public static final String otherServiceUrl;
    public static final String paymentSocialSecurityTipsUrl;
    public static final String paymentHousingFundTipsUrl;

    public static final String sharePoliteUrl;
    public static final String tipsUrl;
    public static final String SHARE_URL;

    static {

        // Both arms assign all three base fields, which the final fields need in order to be
        // definitely assigned.
        if (AppConfig2.testMode) { // test
            apiBaseUrl = "http://api-test.hrportal.example:8030/";
            mobileBaseUrl = "http://m-test.hrportal.example/";
            h5BaseUrl = "http://h5-test.hrportal.example/";
        } else { // production
            apiBaseUrl = "http://api.hrportal.example/";
            mobileBaseUrl = "http://m.hrportal.example/";
            h5BaseUrl = "http://h5.hrportal.example/";
        }
        // For example, aboutUrl is the mobile base plus page/about with an os=android query
        // parameter.
        customerServiceUrl = mobileBaseUrl + "page/customerservice?os=android";
        serviceUrl = mobileBaseUrl + "page/service";
        //发送红包说明
        redEnvelopeDescriptionUrl = mobileBaseUrl + "redenvelope/description";
        aboutUrl = mobileBaseUrl + "page/about?os=android";
        contactUsUrl = mobileBaseUrl + "page/contactus";
        helpUrl = mobileBaseUrl + "page/help";

        agentInfoUrl = mobileBaseUrl + "agent/info";
        //分成明细
        incomeDetailTipsUrl = mobileBaseUrl + "agent/income/details/tips";
        //获取更多分成
        incomeMoreUrl = mobileBaseUrl + "agent/income/getmore";
        //加盟提现说明
        withdrawCashUrl = mobileBaseUrl + "agent/withdrawcash";
        otherServiceUrl = mobileBaseUrl + "page/otherservice";
        paymentSocialSecurityTipsUrl = mobileBaseUrl + "page/paymentsocialsecuritytips";
        paymentHousingFundTipsUrl = mobileBaseUrl + "page/paymenthousingfundtips";
        sharePoliteUrl = mobileBaseUrl + "redenvelope/sharepolite";
        tipsUrl = mobileBaseUrl + "page/tips";
        // Share links use the mobile base with no path added.
        SHARE_URL = mobileBaseUrl;
    }
}
