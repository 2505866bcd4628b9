/*
 * Client for the app's backend HTTP API. Each public request method builds a URL from apiHost plus
 * a path, or takes an absolute URL in a few cases, and puts its arguments into a JSON body or
 * query parameters. It then hands the request to one of the private send helpers. Those helpers
 * get a freshly configured AsyncHttpClient from getClient, which adds version, network, channel
 * and encrypted-token headers. Request methods return nothing; responses reach the caller only
 * through the handler passed in. getInstance must run first: it creates the shared instance and
 * the static DesCrypto that getXToken needs, and on every call it recomputes apiHost.
 */
package com.garbedor.hr365.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.Article;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.Faq;
import com.garbedor.hr365.entity.Income;
import com.garbedor.hr365.entity.IncomeDetail;
import com.garbedor.hr365.entity.Message;
import com.garbedor.hr365.entity.Notify;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.entity.Province;
import com.garbedor.hr365.entity.QA3;
import com.garbedor.hr365.entity.Question;
import com.garbedor.hr365.entity.WithDraw;
import com.garbedor.hr365.util.CityConfigLoader;
import com.garbedor.hr365.util.DesCrypto;
import com.garbedor.hr365.util.DeviceInfo;
import com.garbedor.hr365.util.NetworkUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.nio.charset.UnsupportedCharsetException;

import javax.crypto.NoSuchPaddingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DataApi {
    // 测试主机
    public static String testHost = "api-test.service.example";

    // 自定义主机
    public static String host = ConfigStore.getConfigValue("host").trim();

    // api主机
    public static String apiHost = "api.service.example";

    /**
     * Records the host picked in test mode. It is written only inside the test-mode branch of
     * getInstance.
     */
    private static String currentHost = "";

    /**
     * Passed both to the entity and to the post call in postJson, so the Content-Type header and
     * the entity agree.
     */
    private static final String jsonContentType = "application/json;charset=UTF-8";

    /**
     * Lazily created shared instance. The Context given to the first getInstance call is kept for
     * the life of the process; Contexts passed to later calls are ignored.
     */
    private static DataApi instance;

    /**
     * Built from the Context in the constructor. It supplies the device fields for activate,
     * register and login, and the OS release shown in the User-Agent.
     */
    private DeviceInfo deviceInfo;

    private Context context;

    /**
     * Time in milliseconds of the last offline toast. Because it starts at 0, the first offline
     * request always shows the toast, since any current time minus 0 is above 10000.
     */
    private long lastToastTime = 0;

    /**
     * Static and assigned only in getInstance. If the class is built through the public
     * constructor without getInstance, or DesCrypto construction fails, it stays null. getXToken
     * then catches the resulting exception and every request carries an empty x-token header.
     */
    private static DesCrypto securityUtil;

    /**
     * Sets up only context and deviceInfo. It does not touch securityUtil or apiHost, which
     * getInstance handles.
     */
    public DataApi(Context context) {
        this.context = context;
        this.deviceInfo = new DeviceInfo(context);
    }

    /**
     * Reads the CHANNEL entry from the application's manifest meta-data. It returns "" when the
     * package lookup fails or when there is no meta-data bundle, because the NullPointerException
     * is caught. If the bundle exists but has no CHANNEL key, Bundle.getString returns null, so
     * callers may receive null rather than "".
     */
    private String getChannel() {
        String channel = "";

        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channel = info.metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("DataApi", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e("DataApi", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        return channel;
    }

    /**
     * GET with query parameters. No connectivity check is done here, so an offline failure goes to
     * the handler instead of the no-network toast.
     */
    private void getWithParams(String url, RequestParams params, AsyncHttpResponseHandler rspHandler) {
        getClient().get(url, params, rspHandler);
    }

    /**
     * GET with no extra parameters. Like getWithParams it skips the connectivity check, and the
     * URL is used exactly as given.
     */
    private void getUrl(String url, AsyncHttpResponseHandler rspHandler) {
        getClient().get(url, rspHandler);
    }

    /**
     * When offline, nothing is sent and the handler is never called; the only feedback is the
     * rate-limited toast. Callers that wait on onSuccess or onFailure will therefore get neither.
     */
    private void postJson(String url, StringEntity entity, AsyncHttpResponseHandler rspHandler) {
        if (NetworkUtil.isConnected(context)) {
            entity.setContentType(jsonContentType);
            getClient().post(context, url, entity, jsonContentType, rspHandler);
        } else {
            showNoNetworkToast();
        }
    }

    /**
     * Returns the manifest versionName, or "" when it is null or empty. On any exception,
     * versionName still holds the "" it started with unless the assignment already ran, so the
     * fallback is "" in practice.
     */
    private String getVersionName() {
        String versionName = "";

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;

            if (versionName != null && versionName.length() > 0) {
                return versionName;
            } else {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
            return versionName;
        }
    }

    /**
     * Form or multipart POST with a Context, used for the file upload. Like postJson, it shows the
     * rate-limited toast and skips the handler when offline.
     */
    private void postWithParams(String url, RequestParams params, AsyncHttpResponseHandler rspHandler) {
        if (NetworkUtil.isConnected(context)) {
            getClient().post(context, url, params, rspHandler);
        } else {
            showNoNetworkToast();
        }
    }

    /**
     * POST with no body. When offline, the request is dropped with neither a toast nor a handler
     * callback.
     */
    private void postUrl(String url, AsyncHttpResponseHandler rspHandler) {
        if (NetworkUtil.isConnected(context)) {
            getClient().post(url, rspHandler);
        }
    }

    /**
     * Falls back to 1 when the package lookup throws, so the server always receives a number for
     * vercode.
     */
    private int getVersionCode() {
        int versionCode = 1;

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        return versionCode;
    }

    /**
     * Rate-limits the offline toast to at most one per ten seconds. For example, with a toast
     * shown at t=0, a request at t=5000 ms is silent and one at t=10001 ms shows it again. Exactly
     * 10000 ms does not qualify, because the test is strictly greater.
     */
    private void showNoNetworkToast() {
        long now = System.currentTimeMillis();

        if ((now - lastToastTime) > 10 * 1000) {
            lastToastTime = now;
            Toast.makeText(context, context.getString(R.string.no_network_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decodes percent escapes and '+' as UTF-8. Null becomes "" instead of throwing. The checked
     * encoding exception is rethrown unchecked, which cannot happen for UTF-8.
     */
    public static String decode(String value) {
        try {
            return value == null ? "" : URLDecoder.decode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * URLEncoder produces form encoding, so the chained replacements switch it to percent style.
     * For example, "a b*~" encodes to "a+b*%7E" and then becomes "a%20b%2A~". Null becomes "".
     * Callers use this both for query values and for JSON fields, so those fields reach the server
     * as ASCII percent escapes.
     */
    public static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~").replace("#", "%23");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Creates the instance and the DesCrypto only on the first call; if DesCrypto throws, the
     * stack trace is printed and securityUtil stays null. The host is resolved again on every
     * call, not only the first, so the value of apiHost seen by requests follows the latest call
     * and the current test-mode flag.
     */
    public static DataApi getInstance(Context context) {
        if (instance == null) {
            instance = new DataApi(context);

            try {
                securityUtil = new DesCrypto();
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                e.printStackTrace();
            }
        }

        // In test mode, the configured host wins, then testHost if that is empty, and the result
        // is stored in currentHost before resolution. Outside test mode, the fixed production host
        // is resolved on every call.
        if (AppConfig2.isTestMode()) {
            host = ConfigStore.getConfigValue("host").trim();

            if (TextUtils.isEmpty(host)) {
                host = testHost;
            }

            currentHost = host;
            apiHost = HostResolver.getHostUrl(currentHost);
        } else {
            apiHost = HostResolver.getHostUrl("api.service.example");
        }

        return instance;
    }

    /**
     * 激活设备
     *
     * @param responseHandler
     */
    public void activate(AsyncHttpResponseHandler responseHandler) {
        // Sends a device profile as JSON. Any exception while building it is printed and
        // swallowed, so no request goes out and the handler is not called.
        try {
            JSONObject json = new JSONObject();
            json.put("conn", NetworkUtil.getConnectionMode(context));
            json.put("dpi", context.getResources().getDisplayMetrics().density);
            json.put("imsi", deviceInfo.getSubscriberId());
            json.put("mfg", getChannel());
            json.put("deviceid", deviceInfo.getAndroidId());
            json.put("uuid", AppUtils.getUUID(context));
            json.put("ver", getVersionName());
            json.put("vercode", getVersionCode());
            json.put("imei", deviceInfo.getDeviceId());
            json.put("model", deviceInfo.getModel());
            json.put("std", com.garbedor.hr365.api.AppVersion.VERSION);
            json.put("macaddress", deviceInfo.getLocalMacAddress());
            json.put("osver", deviceInfo.getReleaseVersion());
            json.put("brand", deviceInfo.getManufacturer());
            json.put("telco", deviceInfo.getNetworkOperatorName());
            // Height comes first, then width. For example, a display reporting 1920 high and 1080
            // wide sends "1920x1080".
            json.put("screensize", "" + deviceInfo.getDisplayHeight() + "x" + deviceInfo.getDisplayWidth());

            StringEntity strEntity = new StringEntity(json.toString());
            postJson(apiHost + "account/android/activate", strEntity, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始支付宝支付
     *
     * @param orderUid     订单id
     * @param responseHandler
     */
    public void aliPayStart(String orderUid, AsyncHttpResponseHandler responseHandler) {
        // Payment flows go in two steps: a GET "start" call per order, then a POST "stop" call
        // whose body the caller builds. The order uid is placed into the path as it is.
        getUrl(this.apiHost + "pay/alipay/" + orderUid + "/app/start", responseHandler);
    }

    /**
     * 结束支付宝支付
     *
     * @param orderUid     订单id
     * @param body         请求体
     * @param responseHandler
     */
    public void aliPayStop(String orderUid, String body, AsyncHttpResponseHandler responseHandler) {
        try {
            // The two-argument StringEntity encodes the caller's body as UTF-8, so non-ASCII
            // content in a ready-made JSON string is preserved. The single-argument form used by
            // other methods defaults to ISO-8859-1.
            StringEntity strEntity = new StringEntity(body, "UTF-8");
            postJson(this.apiHost + "pay/alipay/" + orderUid + "/app/stop", strEntity, responseHandler);
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same start and stop pattern as the other payment routes, but payUserId is appended as the
     * final path segment. For example, order "A1" and user 7 give
     * ".../pay/allinpay/A1/app/start/7".
     */
    public void allinPayStart(String orderUid, int payUserId, AsyncHttpResponseHandler responseHandler) {
        getUrl(this.apiHost + "pay/allinpay/" + orderUid + "/app/start/" + payUserId, responseHandler);
    }

    public void allinPayStop(String orderUid, String body, AsyncHttpResponseHandler responseHandler) {
        try {
            StringEntity strEntity = new StringEntity(body, "UTF-8");
            postJson(this.apiHost + "pay/allinpay/" + orderUid + "/app/stop", strEntity, responseHandler);
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提问
     *
     * @param content        问题内容
     * @param city           城市
     * @param expertId       专家id
     * @param responseHandler
     */
    public void askQuestion(String content, City city, int expertId, int isVoice, AsyncHttpResponseHandler responseHandler) {
        // Free text (content and city name) goes through encode, while numeric ids go in raw. A
        // null city causes a NullPointerException, which the catch swallows, so nothing is sent.
        // isVoice is sent as the integer field "type".
        try {
            JSONObject json = new JSONObject();
            json.put("content", encode(content));
            json.put("city", encode(city.getName()));
            json.put("city_id", city.getCityId());
            json.put("expert_id", expertId);
            json.put("type", isVoice);
            StringEntity strEntity = new StringEntity(json.toString());
            postJson(this.apiHost + "expert/question", strEntity, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始银联支付
     *
     * @param orderUid     订单id
     * @param responseHandler
     */
    public void bankPayStart(String orderUid, AsyncHttpResponseHandler responseHandler) {
        // Unlike the other start routes, this path ends with a trailing slash.
        getUrl(this.apiHost + "pay/bankpay/" + orderUid + "/app/start/", responseHandler);
    }

    /**
     * 取消请求
     */
    public void cancelAllRequests() {
        getClient().cancelAllRequests(true);
    }

    /**
     * 公积金取消订单
     *
     * @param orderUid     订单id
     * @param cancelReason 取消理由
     * @param responseHandler
     */
    public void cancelFundOrder(String orderUid, String cancelReason, AsyncHttpResponseHandler responseHandler) {
        // The order uid appears both in the path and in the body. The cancel reason is
        // percent-encoded so the body stays ASCII.
        try {
            JSONObject json = new JSONObject();
            json.put("order_uid", orderUid);
            json.put("reason", encode(cancelReason));
            StringEntity strEntity = new StringEntity(json.toString());
            postJson(this.apiHost + "housing_fund/order/" + orderUid + "/cancel", strEntity, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 五险取消订单
     *
     * @param orderUid     订单id
     * @param cancelReason 取消理由
     * @param responseHandler
     */
    public void cancelOrder(String orderUid, String cancelReason, AsyncHttpResponseHandler responseHandler) {
        // Same body shape as cancelFundOrder, but posted under the "order/" path instead of
        // "housing_fund/order/".
        try {
            JSONObject json = new JSONObject();
            json.put("order_uid", orderUid);
            json.put("reason", encode(cancelReason));
            StringEntity strEntity = new StringEntity(json.toString());
            postJson(this.apiHost + "order/" + orderUid + "/cancel", strEntity, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新用户的社保城市
     *
     * @param cityId 城市id
     * @param responseHandler
     */
    public void changeUserCity(int cityId, AsyncHttpResponseHandler responseHandler) {
        // Posts to modify_rprcity, while changeUserLocalCity below posts the same body to
        // modify_city. Only the path tells the two city settings apart.
        try {
            JSONObject json = new JSONObject();
            json.put("city_id", cityId);
            StringEntity strEntity = new StringEntity(json.toString());
            postJson(this.apiHost + "account/mobile/modify_rprcity", strEntity, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新用户的本地城市
     *
     * @param cityId 城市id
     * @param responseHandler
     */
    public void changeUserLocalCity(int cityId, AsyncHttpResponseHandler responseHandler) {
        try {
            JSONObject json = new JSONObject();
            json.put("city_id", cityId);
            StringEntity strEntity = new StringEntity(json.toString());
            postJson(this.apiHost + "account/mobile/modify_city", strEntity, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查app角标
     *
     * @param responseHandler
     */
    public void checkAppBadge(AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "config/app_badge", responseHandler);
    }

    /**
     * 版本更新检查
     *
     * @param responseHandler
     */
    public void checkUpdate(AsyncHttpResponseHandler responseHandler) {
        // The fixed "os" value 1 matches the "os" header that getClient adds to every request.
        try {
            JSONObject json = new JSONObject();
            json.put("os", 1);
            StringEntity strEntity = new StringEntity(json.toString());
            this.postJson(this.apiHost + "release/checkupdate", strEntity, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 公积金续保订单
     *
     * @param body         请求体
     * @param orderUid     订单id
     * @param responseHandler
     */
    public void copyFundOrder(String body, String orderUid, AsyncHttpResponseHandler responseHandler) {
        // The argument order is body first, then orderUid, which is the reverse of
        // cancelFundOrder.
        try {
            StringEntity strEntity = new StringEntity(body, "UTF-8");
            postJson(this.apiHost + "housing_fund/order/" + orderUid + "/copy", strEntity, responseHandler);
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 五险续保订单
     *
     * @param cntMonth     月份
     * @param remarks      备注
     * @param customerId   用户id
     * @param responseHandler
     */
    public void copyOrder(int cntMonth, String remarks, String customerId,
                          AsyncHttpResponseHandler responseHandler) {
        // The participant uid is sent twice, once in the path and once as
        // insurance_participants_uid in the body. Remarks are percent-encoded and cntMonth is sent
        // as a number.
        JSONObject json = new JSONObject();

        try {
            json.put("cnt_month", cntMonth);
            json.put("remark", encode(remarks));
            json.put("insurance_participants_uid", customerId);

            StringEntity strEntity = new StringEntity(json.toString());
            postJson(this.apiHost + "order/social_security/" + customerId + "/continue/create", strEntity, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建用户
     *
     * @param body         请求体
     * @param responseHandler
     */
    public void createCustomer(String body, AsyncHttpResponseHandler responseHandler) {
        try {
            StringEntity strEntity = new StringEntity(body, "UTF-8");
            postJson(this.apiHost + "insurance_participants/create", strEntity, responseHandler);
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建公积金订单
     *
     * @param body         请求体
     * @param responseHandler
     */
    public void createFundOrder(String body, AsyncHttpResponseHandler responseHandler) {
        try {
            StringEntity strEntity = new StringEntity(body, "UTF-8");
            postJson(this.apiHost + "housing_fund/order/create", strEntity, responseHandler);
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建或修改用户信息
     *
     * @param body         请求体
     * @param responseHandler
     */
    public void createOrUpdateUserInfo(String body, AsyncHttpResponseHandler responseHandler) {
        try {
            StringEntity strEntity = new StringEntity(body, "UTF-8");
            this.postJson(this.apiHost + "insurance_participants/primary/create_or_modify", strEntity, responseHandler);
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建五险订单
     *
     * @param customerId   用户id
     * @param body         请求体
     * @param responseHandler
     */
    public void createOrder(String body, String customerId, AsyncHttpResponseHandler responseHandler) {
        // The participant id is placed in the path; the body is the caller's JSON, encoded as
        // UTF-8.
        try {
            StringEntity strEntity = new StringEntity(body, "UTF-8");
            postJson(this.apiHost + "order/social_security/" + customerId + "/create", strEntity, responseHandler);
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建直投无产品的订单
     *
     * @param body         请求体
     * @param responseHandler
     */
    public void createOrderNoProduct(String body, AsyncHttpResponseHandler responseHandler) {
        try {
            StringEntity strEntity = new StringEntity(body, "UTF-8");
            postJson(this.apiHost + "order/create/no_product", strEntity, responseHandler);
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 社保计算
     *
     * @param incomeAmount  工作收入
     * @param rprAmount     公积金基数
     * @param insuranceType 保险类型
     * @param rprCityId     社保城市id
     * @param responseHandler
     */
    public void doCalculate(int incomeAmount, int rprAmount, int insuranceType, int rprCityId,
                            AsyncHttpResponseHandler responseHandler) {
        // Income and fund base travel as query parameters, while city and insurance type are path
        // segments. For example, city 1 and type 2 give
        // ".../ic/1/2/calc?income=...&housing_fund_amount=...".
        RequestParams params = new RequestParams();

        params.put("income", incomeAmount);
        params.put("housing_fund_amount", rprAmount);
        this.getWithParams(this.apiHost + "ic/" + rprCityId + "/" + insuranceType + "/calc", params, responseHandler);
    }

    /**
     * 下载安装包
     *
     * @param url  文件存放位置
     * @param responseHandler
     */
    public void downloadApk(String url, AsyncHttpResponseHandler responseHandler) {
        // The URL is absolute and not prefixed with apiHost. Because getClient is still used, the
        // download also carries the version headers and the x-token.
        this.getUrl(url, responseHandler);
    }

    /**
     * 获取语音文件
     *
     * @param fileURL 文件存放位置
     * @param responseHandler
     */
    public void downloadVoice(String fileURL, AsyncHttpResponseHandler responseHandler) {
        // Like downloadApk, this fetches an absolute URL with the standard headers attached.
        this.getUrl(fileURL, responseHandler);
    }

    /**
     * 反馈
     *
     * @param content        反馈内容
     * @param contact        联系方式
     * @param responseHandler
     */
    public void feedback(String content, String contact, AsyncHttpResponseHandler responseHandler) {
        // user_id is the stored account_id sent as it is, and user_name is always sent empty. The
        // content and contact text are percent-encoded.
        JSONObject json = new JSONObject();

        try {
            json.put("content", encode(content));
            json.put("contact", encode(contact));
            json.put("user_id", ConfigStore.getConfigValue("account_id"));
            json.put("user_name", "");
            this.postJson(this.apiHost + "feedback/send", new StringEntity(json.toString()), responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取账户收益
     *
     * @param page            页码
     * @param responseHandler
     */
    public void getAccountInfoList(Page<Income> page, AsyncHttpResponseHandler responseHandler) {
        // The query parameters come entirely from the Page object. Other paged methods follow the
        // same pattern, and some add their own keys to the returned params before sending.
        RequestParams params = page.getParams();
        this.getWithParams(this.apiHost + "salesrep/account_info", params, responseHandler);
    }

    /**
     * 获取全部城市信息
     *
     * @param responseHandler
     */
    public void getAllCitys(AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "citylist/all", responseHandler);
    }

    /**
     * 获取全部专家信息
     *
     * @param responseHandler
     */
    public void getAllExpert(AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "insurance/expert/expertlist/all", responseHandler);
    }

    /**
     * 获取应用配置
     *
     * @param responseHandler
     */
    public void getAppConfig(AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "config/app_config", responseHandler);
    }

    /**
     * 地址列表
     *
     * @param cityId          城市id
     * @param responseHandler
     */
    public void getAreas(int cityId, AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "hospital/" + cityId + "/district_list", responseHandler);
    }

    /**
     * 获取文章信息
     *
     * @param articleId
     * @param responseHandler
     */
    public void getArticleInfo(int articleId, AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "article/" + articleId + "/info", responseHandler);
    }

    /**
     * 搜索文章关键字
     *
     * @param responseHandler
     */
    public void getArticleSearchKey(AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "article/buzzwords", responseHandler);
    }

    /**
     * 查询热门关键词
     *
     * @param responseHandler
     */
    public void getBuzzwordsList(AsyncHttpResponseHandler responseHandler) {
        this.getUrl(apiHost + "faq/buzzwords", responseHandler);
    }

    /**
     * 获取某地五险计算规则
     *
     * @param insuranceType   保险类型
     * @param cityId          城市id
     * @param responseHandler
     */
    public void getCalculateRate(int insuranceType, int cityId, AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "ic/" + cityId + "/" + insuranceType + "/rate_and_base_amount", responseHandler);
    }

    /**
     * 获取城市基本信息
     *
     * @param cityId          城市id
     * @param responseHandler
     */
    public void getCityInfo(int cityId, AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "insurance/city/" + cityId + "/info", responseHandler);
    }

    /**
     * A new client is built for every request, so nothing is shared between calls. The 20-second
     * timeout and all headers are set fresh each time. Because getXToken stamps the current time,
     * each request carries a different x-token value.
     */
    public AsyncHttpClient getClient() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(20000);
        // The User-Agent string starts with the percent-encoded app label, followed by
        // "versionName,versionCode" and the Android release. The "ver" header repeats the same
        // name and code pair.
        client.setUserAgent(encode("示例应用") + " " + AppUtils.getAppVersionName(context) + "," + AppUtils.getAppVersionCode(context) + " (Android; Android " + deviceInfo.getReleaseVersion() + "; zh_CN) SampleMobileAgent_Android");
        client.addHeader("ver", "" + AppUtils.getAppVersionName(context) + "," + AppUtils.getAppVersionCode(context));
        client.addHeader("conn", NetworkUtil.getConnectionMode(context));
        client.addHeader("mfg", this.getChannel());
        client.addHeader("os", "1");
        client.addHeader("x-type", "1");
        client.addHeader("x-token", this.getXToken());
        client.setLoggingEnabled(false);
        return client;
    }

    /**
     * 获取预算信息
     *
     * @param body         请求体
     * @param customerId   用户id
     * @param responseHandler
     */
    public void getCreateOrderInfo(String body, String customerId, ResultCallback responseHandler) {
        // ResultCallback is passed where postJson expects an AsyncHttpResponseHandler, so it must
        // be a subtype of that class.
        try {
            StringEntity strEntity = new StringEntity(body, "UTF-8");
            this.postJson(this.apiHost + "order/social_security/" + customerId + "/budget", strEntity, responseHandler);
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取聊天记录
     *
     * @param page            页码
     * @param responseHandler
     */
    public void getCsChatMsg(Page<Message> page, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = page.getParams();

        // Customer-service chat uses the fixed conversation id 0, both in the path and in the
        // query.
        params.put("conversation_id", 0);
        this.getWithParams(this.apiHost + "cs/0/chatlist/default", params, responseHandler);
    }

    /**
     * 获取用户信息
     *
     * @param customerId      用户id
     * @param responseHandler
     */
    public void getCustomerInfo(String customerId, AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "insurance_participants/info/" + customerId, responseHandler);
    }

    /**
     * 获取用户列表
     *
     * @param page            页码
     * @param responseHandler
     */
    public void getCustomerList(Page<Customer> page, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = page.getParams();
        this.getWithParams(this.apiHost + "insurance_participants/list/no_primary", params, responseHandler);
    }

    /**
     * 获取用户的保险订单列表
     *
     * @param page
     * @param customerId
     * @param responseHandler
     */
    public void getCustomerOrderList(Page<Order> page, String customerId, AsyncHttpResponseHandler responseHandler) {
        // The participant id goes in the path; paging comes from the Page params.
        this.getWithParams(this.apiHost + "order/list/" + customerId, page.getParams(), responseHandler);
    }

    /**
     * 获取动态问答
     *
     * @param responseHandler
     */
    public void getDynamiCaskans(AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "insurance/expert/dynamicaskans", responseHandler);
    }

    /**
     * 获取精华问答
     *
     * @param page            页码
     * @param responseHandler
     */
    public void getEssenceList(Page<QA3> page, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = page.getParams();
        this.getWithParams(this.apiHost + "faq/list/essence/default", params, responseHandler);
    }

    /**
     * 获取专家聊天信息
     *
     * @param page            页码
     * @param expertId        专家id
     * @param responseHandler
     */
    public void getExpertChatMsg(Page<Message> page, int expertId, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = page.getParams();

        // The expert id is used twice: as conversation_id in the query and as a path segment.
        params.put("conversation_id", expertId);
        this.getWithParams(this.apiHost + "expert/question/" + expertId + "/chatlist", params, responseHandler);
    }

    /**
     * 获取推荐专家列表
     *
     * @param responseHandler
     */
    public void getExperts(AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "insurance/expert/expertlist/default", responseHandler);
    }

    /**
     * 获取公积金订单
     *
     * @param page            页码
     * @param responseHandler
     */
    public void getFundOrderList(Page<Order> page, AsyncHttpResponseHandler responseHandler) {
        this.getWithParams(this.apiHost + "housing_fund/order/list/all", page.getParams(), responseHandler);
    }

    /**
     * 获取公积金订单红包金额
     *
     * @param body            请求体
     * @param responseHandler
     */
    public void getFundOrderLuckMoneyAmount(String body, AsyncHttpResponseHandler responseHandler) {
        try {
            StringEntity strEntity = new StringEntity(body, "UTF-8");
            this.postJson(this.apiHost + "housing_fund/order/deduction", strEntity, responseHandler);
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取公积金查询地址
     *
     * @param city            城市
     * @param responseHandler
     */
    public void getFundUrl(City city, AsyncHttpResponseHandler responseHandler) {
        // Only the city id is taken from the City object, so a null city throws before any request
        // is made.
        this.getUrl(this.apiHost + "city_content/" + city.getCityId() + "/fund_check", responseHandler);
    }

    /**
     * 获取有效公积金订单
     *
     * @param page            页码
     * @param responseHandler
     */
    public void getFundValidOrders(Page<Order> page, AsyncHttpResponseHandler responseHandler) {
        this.getWithParams(this.apiHost + "housing_fund/order/list/valid", page.getParams(), responseHandler);
    }

    /**
     * 主页广告
     *
     * @param responseHandler
     */
    public void getHomePageAd(AsyncHttpResponseHandler responseHandler) {
        // The ad position segments "0" and "1" are fixed in the path and take no parameters.
        this.getUrl(this.apiHost + "ad/0/banner/1", responseHandler);
    }

    /**
     * 获取某地医院列表
     *
     * @param page            页码
     * @param rprCityId       社保城市id
     * @param rprDistrict     区/县
     * @param responseHandler
     */
    public void getHospitals(Page page, int rprCityId, String rprDistrict, AsyncHttpResponseHandler responseHandler) {
        // Uses the raw Page type. The district is added unencoded, and RequestParams URL-encodes
        // its values when it builds the query.
        RequestParams params = page.getParams();
        params.put("district", rprDistrict);
        this.getWithParams(this.apiHost + "hospital/" + rprCityId + "/list/default", params, responseHandler);
    }

    /**
     * 获取热点问题
     *
     * @param responseHandler
     */
    public void getHotQuestionList(AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "expert/questionlist/hotlite", responseHandler);
    }

    /**
     * 获取账户明细
     *
     * @param page            页码
     * @param userId          用户id
     * @param year            年份
     * @param responseHandler
     */
    public void getIncomeInfoList(Page<IncomeDetail> page, int userId, int year, AsyncHttpResponseHandler responseHandler) {
        // Both the user id and the year are path segments. For example, user 5 in 2020 gives
        // ".../salesrep/5/2020/income_list".
        this.getWithParams(this.apiHost + "salesrep/" + userId + "/" + year + "/income_list", page.getParams(), responseHandler);
    }

    /**
     * 获取账户明细
     *
     * @param responseHandler
     */
    public void getIncomeList(AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "salesrep/income_list", responseHandler);
    }

    /**
     * 列表问答
     *
     * @param page            页码
     * @param cityId          城市id
     * @param responseHandler
     */
    public void getIndexQAList(Page<Faq> page, int cityId, AsyncHttpResponseHandler responseHandler) {
        // The city id is sent both as a path segment and as the city_id query parameter.
        RequestParams params = page.getParams();
        params.put("city_id", cityId);
        this.getWithParams(this.apiHost + "faq/list/" + cityId, params, responseHandler);
    }

    /**
     * 上次聊天的专家
     *
     * @param responseHandler
     */
    public void getLastExpert(AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "insurance/expert/last/info", responseHandler);
    }

    /**
     * 获取定位城市
     *
     * @param location        经纬度
     * @param province        省
     * @param city            市
     * @param desc            地址信息
     * @param responseHandler
     */
    public void getLocationCity(String location, String province, String city, String desc,
                                AsyncHttpResponseHandler responseHandler) {
        // The coordinates string goes in as it is; the province, city and address text are
        // percent-encoded.
        try {
            JSONObject json = new JSONObject();
            json.put("location", location);
            json.put("province", encode(province));
            json.put("city", encode(city));
            json.put("desc", encode(desc));
            this.postJson(this.apiHost + "city/locate", new StringEntity(json.toString()), responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取登录信息
     *
     * @param responseHandler
     */
    public void getLoginInfo(AsyncHttpResponseHandler responseHandler) {
        // Uses postUrl, so this is a POST with no body. When offline it is dropped without a toast
        // or callback.
        this.postUrl(this.apiHost + "account/login_info", responseHandler);
    }

    /**
     * 获取登录用户的红包信息
     *
     * @param responseHandler
     */
    public void getLoginUserLuckMoney(AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "red_envelope/list", responseHandler);
    }

    /**
     * 获取登录用户红包金额
     *
     * @param responseHandler
     */
    public void getLoginUserLuckMoneyAmount(AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "red_envelope/effective_amount", responseHandler);
    }

    /**
     * 获取我的信息
     *
     * @param responseHandler
     */
    public void getMeInfo(AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "user_info/me", responseHandler);
    }

    /**
     * 获取我的专家
     *
     * @param responseHandler
     */
    public void getMyExperts(AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "insurance/expert/expertlist/my", responseHandler);
    }

    /**
     * 获取问题列表
     *
     * @param page            页码
     * @param responseHandler
     */
    public void getMyQuestionList(Page<Question> page, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = page.getParams();
        this.getWithParams(this.apiHost + "expert/questionlist/default", params, responseHandler);
    }

    /**
     * 获取新闻列表
     *
     * @param page            页码
     * @param categoryId      类别id
     * @param responseHandler
     */
    public void getNewsArticleList(Page<Article> page, int categoryId,
                                   AsyncHttpResponseHandler responseHandler) {
        RequestParams params = page.getParams();
        this.getWithParams(this.apiHost + "article/list/" + categoryId, params, responseHandler);
    }

    /**
     * 获取游客红包信息
     *
     * @param responseHandler
     */
    public void getNoLoginUserLuckMoney(AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "red_envelope/unregister/list", responseHandler);
    }

    /**
     * 获取游客登录用户红包金额
     *
     * @param responseHandler
     */
    public void getNoLoginUserLuckMoneyAmount(AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "red_envelope/unregister/effective_amount", responseHandler);
    }

    /**
     * 获取消息通知列表
     *
     * @param page            页码
     * @param responseHandler
     */
    public void getNoticeList(Page<Notify> page, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = page.getParams();
        this.getWithParams(this.apiHost + "noticelist/default", params, responseHandler);
    }

    /**
     * 获取可选项目
     *
     * @param cityId          城市id
     * @param responseHandler
     */
    public void getOptionList(int cityId, AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "ic/" + cityId + "/info/lite", responseHandler);
    }

    /**
     * 获取订单配置
     *
     * @param responseHandler
     */
    public void getOrderConfig(AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "order/config", responseHandler);
    }

    /**
     * 获取订单列表
     *
     * @param page            页码
     * @param responseHandler
     */
    public void getOrderList(Page<Order> page, AsyncHttpResponseHandler responseHandler) {
        this.getWithParams(this.apiHost + "order/list/primary", page.getParams(), responseHandler);
    }

    /**
     * 获取五险订单红包金额
     *
     * @param body            请求体
     * @param responseHandler
     */
    public void getOrderLuckMoneyAmount(String body, AsyncHttpResponseHandler responseHandler) {
        try {
            StringEntity strEntity = new StringEntity(body, "UTF-8");
            this.postJson(this.apiHost + "order/deduction", strEntity, responseHandler);
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取列表页
     *
     * @param url             请求url
     * @param page            页码
     * @param responseHandler
     * @param <T>
     */
    public <T> void getPage(String url, Page<T> page, AsyncHttpResponseHandler responseHandler) {
        // The caller supplies the complete URL, which is not prefixed with apiHost. Only the Page
        // params are added.
        RequestParams params = page.getParams();
        this.getWithParams(url, params, responseHandler);
    }

    /**
     * 获取支付配置
     *
     * @param responseHandler
     */
    public void getPayConfig(AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "pay/config", responseHandler);
    }

    /**
     * 获取主联系人
     *
     * @param responseHandler
     */
    public void getPrimaryCustomer(AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "insurance_participants/primary/info", responseHandler);
    }

    /**
     * 获取省份和城市
     *
     * @param responseHandler
     */
    public void getProvincesAndCitys(AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "citylist/province", responseHandler);
    }

    /**
     * 根据城市和类型获取问答
     *
     * @param page            页码
     * @param cityId          城市id
     * @param typeId          类型id
     * @param responseHandler
     */
    public void getQAList(Page<Faq> page, int cityId, int typeId,
                          AsyncHttpResponseHandler responseHandler) {
        RequestParams params = page.getParams();
        params.put("city_id", cityId);

        // The type id 99 is mapped to the "default" segment. For example, city 10 with type 99
        // requests "faq/list/10/default", while type 3 requests "faq/list/10/3".
        if (typeId == 99) {
            this.getWithParams(this.apiHost + "faq/list/" + cityId + "/default", params,
                    responseHandler);
        } else {
            this.getWithParams(this.apiHost + "faq/list/" + cityId + "/" + typeId, params,
                    responseHandler);
        }
    }

    /**
     * 获取精选问答
     *
     * @param page            页码
     * @param cityId          城市id
     * @param responseHandler
     */
    public void getQAList(Page<Faq> page,int cityId,
                          AsyncHttpResponseHandler responseHandler) {
        // This overload always requests the "default" list, the same URL as calling the
        // three-argument version with typeId 99.
        RequestParams params = page.getParams();
        params.put("city_id", cityId);

        this.getWithParams(this.apiHost + "faq/list/" + cityId + "/default", params, responseHandler);
    }


    /**
     * 根据关键词搜索问答
     *
     * @param page            页码
     * @param cityId          城市id
     * @param keyword         关键词
     * @param responseHandler
     */
    public void getQa3Search(Page<Faq> page,int cityId, String keyword,
                             AsyncHttpResponseHandler responseHandler) {
        RequestParams params = page.getParams();

        // The keyword is percent-encoded into the URL's own query string. The client then adds the
        // Page params to that existing query rather than starting a new one.
        this.getWithParams(this.apiHost + "faq/list/" + cityId + "/search?keyword=" + encode(keyword),
                params, responseHandler);
    }

    /**
     * 获取续保信息
     *
     * @param customerId   用户id
     *
     * @param responseHandler
     */
    public void getRenewalInfo(String customerId, ResultCallback responseHandler) {
        JSONObject json = new JSONObject();

        try {
            // The participant uid is both a path segment and the body's only field.
            json.put("insurance_participants_uid", customerId);
            StringEntity strEntity = new StringEntity(json.toString());
            this.postJson(this.apiHost + "order/social_security/" + customerId + "/continue/budget", strEntity, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据关键词搜索文章列表
     *
     * @param page            页码
     * @param categoryId      类别id
     * @param keyword         关键词
     * @param responseHandler
     */
    public void getSearchArticleList(Page<Article> page, int categoryId, String keyword,
                                     AsyncHttpResponseHandler responseHandler) {
        RequestParams params = page.getParams();
        params.put("keyword", encode(keyword));
        this.getWithParams(this.apiHost + "article/list/" + categoryId + "/search", params, responseHandler);
    }

    /**
     * 获取社保账号的详情信息
     *
     * @param account
     * @param cityId
     * @param responseHandler
     */
    public void getSsInfo(String account, int cityId, AsyncHttpResponseHandler responseHandler) {
        // Unlike most methods, the host here comes from AppConfig2.testMode directly, not from
        // apiHost. It picks one of two absolute query-service URLs with cityId and account in the
        // query.
        if (AppConfig2.testMode) {
            this.getUrl("https://api-dev.query.service.example/SocialInsurance/Info/get?cityId=" + cityId + "&account=" + account, responseHandler);
        } else {
            this.getUrl("https://api.query.service.example/SocialInsurance/info/get?cityId=" + cityId + "&account=" + account, responseHandler);
        }
    }

    /**
     * 获取上传凭证
     *
     * @param picName         图片名
     * @param contentType     上传类型
     * @param responseHandler
     */
    public void getUploadToken(String picName, int contentType, AsyncHttpResponseHandler responseHandler) {
        try {
            JSONObject json = new JSONObject();
            json.put("pic_name", picName);
            json.put("retry_count", "1");

            // Maps 0, 1 and 2 to fixed upload categories. Any other contentType leaves
            // content_type out of the body, and the request is still sent.
            if (contentType == 0) {
                json.put("content_type", "user_idcard_photo");
            } else if (contentType == 1) {
                json.put("content_type", "chat_video");
            } else if (contentType == 2) {
                json.put("content_type", "chat_picture");
            }
            StringEntity strEntity = new StringEntity(json.toString());
            this.postJson(this.apiHost + "upload/get_token", strEntity, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取多图上传凭证
     *
     * @param picNames        图片名
     * @param responseHandler
     */
    public void getUploadTokens(String picNames, AsyncHttpResponseHandler responseHandler) {
        // All picture names travel in one pic_names string. The std, retry_count and ticket_type
        // values are fixed.
        RequestParams params = new RequestParams();
        params.put("std", AppVersion.VERSION);
        params.put("pic_names", picNames);
        params.put("retry_count", "1");
        params.put("ticket_type", "threadpost");
        this.getWithParams(this.apiHost + "upload/token/morepicture", params, responseHandler);
    }

    /**
     * 获取用户金额
     *
     * @param responseHandler
     */
    public void getUserAmount(AsyncHttpResponseHandler responseHandler) {
        this.getUrl(this.apiHost + "salesrep/amount", responseHandler);
    }

    /**
     * 获取通知
     *
     * @param page            页码
     * @param responseHandler
     */
    public void getUserMessageList(Page<Notify> page, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = page.getParams();
        this.getWithParams(this.apiHost + "messagelist/default", params, responseHandler);
    }

    /**
     * 获取有效订单
     *
     * @param page            页码
     * @param responseHandler
     */
    public void getValidOrders(Page<Order> page, AsyncHttpResponseHandler responseHandler) {
        this.getWithParams(this.apiHost + "order/list/valid", page.getParams(), responseHandler);
    }

    /**
     * 获取提现明细
     *
     * @param page            页码
     * @param salesrepId      salesrepId
     * @param year            年份
     * @param responseHandler
     */
    public void getWithdrawCashList(Page<WithDraw> page, int salesrepId, int year,
                                    AsyncHttpResponseHandler responseHandler) {
        // Both salesrepId and year are path segments, with the same layout as getIncomeInfoList
        // but ending in withdraw_list.
        this.getWithParams(this.apiHost + "salesrep/" + salesrepId + "/" + year + "/withdraw_list", page.getParams(), responseHandler);
    }

    /**
     * 获取x_Token
     *
     * @return x_Token
     */
    public String getXToken() {
        // Builds a JSON payload from stored device values, AppConfig2's key and timestamp, and the
        // current milliseconds. It then encrypts that payload with securityUtil.Encrytor and
        // Base64-encodes the result without line breaks, so it fits on one header line.
        JSONObject json = new JSONObject();

        String xToken = "";

        try {
            json.put("device_token", ConfigStore.getConfigValue("device_token"));
            json.put("device_type", ConfigStore.getConfigValue("device_type"));
            json.put("keys", AppConfig2.getKey());
            json.put("timestamp", AppConfig2.getTimestamp());
            json.put("random_code", System.currentTimeMillis());
            // Any failure here, including a null securityUtil, is caught and leaves xToken as "".
            // The request still goes out, just with an empty x-token header.
            xToken = Base64.encodeToString(securityUtil.Encrytor(json.toString()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return xToken;
    }

    /**
     * 登录
     *
     * @param responseHandler
     */
    public void login(AsyncHttpResponseHandler responseHandler) {
        // Unlike most request methods, a failure while building the body is rethrown unchecked
        // rather than printed and dropped, so the caller sees the exception.
        try {
            JSONObject json = new JSONObject();
            json.put("keys", AppConfig2.getKey());
            json.put("mfg", this.getChannel());
            json.put("ver", this.getVersionName());
            json.put("vercode", this.getVersionCode());
            json.put("osver", deviceInfo.getReleaseVersion());
            json.put("telco", deviceInfo.getNetworkOperatorName());
            json.put("macaddress", deviceInfo.getLocalMacAddress());
            json.put("conn", NetworkUtil.getConnectionMode(context));
            // The vid, idfa and source fields are always sent as empty strings.
            json.put("vid", "");
            json.put("idfa", "");
            json.put("source", "");
            json.put("imsi", deviceInfo.getSubscriberId());
            json.put("imei", deviceInfo.getDeviceId());
            StringEntity strEntity = new StringEntity(json.toString());
            this.postJson(this.apiHost + "account/android/login", strEntity, responseHandler);
        } catch (Exception e) {
            // The throw keyword is only there for the compiler. sneakyThrow itself throws, so this
            // line never throws a RuntimeException of its own.
            throw sneakyThrow(e);
        }
    }

    /**
     * 退出账户
     *
     * @param responseHandler
     */
    public void logoutUser(AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // The stored account_id is sent as the phone_number query parameter.
        params.put("phone_number", ConfigStore.getConfigValue("account_id"));
        this.getWithParams(this.apiHost + "account/mobile/android/logout", params, responseHandler);
    }

    /**
     * 修改用户信息
     *
     * @param body            请求体
     * @param userId          用户id
     * @param responseHandler
     */
    public void modifyCustomer(String body, String userId, AsyncHttpResponseHandler responseHandler) {
        try {
            StringEntity strEntity = new StringEntity(body, "UTF-8");
            this.postJson(this.apiHost + "insurance_participants/" + userId + "/modify", strEntity, responseHandler);
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 手机号登录
     *
     * @param phone           手机号
     * @param password
     * @param responseHandler
     */
    public void phoneNumberLogin(String phone, String password, AsyncHttpResponseHandler responseHandler) {
        try {
            JSONObject json = new JSONObject();
            json.put("phone_number", phone);
            // The password is hashed with AppUtils.encryptSHA over its bytes in the platform
            // default charset, which is UTF-8 on Android, then Base64-encoded without wrapping. A
            // null password throws inside the try, and nothing is sent.
            json.put("password", Base64.encodeToString(AppUtils.encryptSHA(password.getBytes()), Base64.NO_WRAP));
            // Type 2 marks a password login. verifyCodeLogin posts to the same endpoint with type
            // 1 and puts the SMS code in the password field.
            json.put("type", 2);
            StringEntity strEntity = new StringEntity(json.toString());
            this.postJson(this.apiHost + "account/mobile/android/login", strEntity, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 手机号注册
     *
     * @param phone           手机号
     * @param countryCode     区号
     * @param password
     * @param responseHandler
     */
    public void phoneNumberRegister(String phone, String countryCode, String password,
                                    AsyncHttpResponseHandler responseHandler) {
        try {
            JSONObject json = new JSONObject();
            json.put("keys", AppConfig2.getKey());
            json.put("conn", NetworkUtil.getConnectionMode(context));
            json.put("ver", this.getVersionName());
            json.put("mfg", this.getChannel());
            json.put("phone_number", phone);
            json.put("country_code", countryCode);
            json.put("password", Base64.encodeToString(AppUtils.encryptSHA(password.getBytes()), Base64.NO_WRAP));
            StringEntity strEntity = new StringEntity(json.toString());
            this.postJson(this.apiHost + "account/mobile/android/register", strEntity, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传头像
     *
     * @param customerId      用户id
     * @param avatar          头像地址
     * @param responseHandler
     */
    public void postCustomerHeader(int customerId, String avatar, AsyncHttpResponseHandler responseHandler) {
        try {
            // This builds the body with fastjson's JSONObject and toJSONString instead of
            // org.json. The single-argument StringEntity means the body is sent in the ISO-8859-1
            // default.
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            jsonObject.put("id", customerId);
            jsonObject.put("photo", avatar);

            StringEntity strEntity = new StringEntity(jsonObject.toJSONString());
            this.postJson(this.apiHost + "insurance_participants/photo/create", strEntity, responseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传身份证照片
     *
     * @param customerId      用户id
     * @param facade          正面照片
     * @param oppositeSide    反面照片
     * @param responseHandler
     */
    public void postCustomerIdCard(String customerId, String facade, String oppositeSide,
                                   AsyncHttpResponseHandler responseHandler) {
        try {
            // The uid and the two photo references are sent as given; the method does not check
            // them.
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            jsonObject.put("uid", customerId);
            jsonObject.put("idcard_photo_front", facade);
            jsonObject.put("idcard_photo_contrary", oppositeSide);

            StringEntity strEntity = new StringEntity(jsonObject.toJSONString());
            this.postJson(this.apiHost + "insurance_participants/idcard_photo/create", strEntity, responseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送数据
     *
     * @param page            页码
     * @param responseHandler
     */
    public <T> void postData(Page<T> page, AsyncHttpResponseHandler responseHandler) {
        // Despite the name, this sends a GET to the bare apiHost with only the Page params
        // attached.
        RequestParams params = page.getParams();
        this.getWithParams(this.apiHost, params, responseHandler);
    }


    /**
     * 查询公积金订单是否成功
     *
     * @param orderUid        订单id
     * @param payNo           支付单号
     * @param responseHandler
     */
    public void queryFundOrderIsOk(String orderUid, String payNo, AsyncHttpResponseHandler responseHandler) {
        // pay_no is passed as a query parameter on a GET, and the order uid is a path segment.
        RequestParams params = new RequestParams();
        params.put("pay_no", payNo);
        this.getWithParams(this.apiHost + "housing_fund/order/" + orderUid + "/query", params, responseHandler);
    }

    /**
     * 查询五险订单是否成功
     *
     * @param orderUid        订单id
     * @param payNo           支付单号
     * @param responseHandler
     */
    public void queryOrderIsOk(String orderUid, String payNo, AsyncHttpResponseHandler responseHandler) {
        // Same as queryFundOrderIsOk, but under the "order/" path.
        RequestParams params = new RequestParams();
        params.put("pay_no", payNo);
        this.getWithParams(this.apiHost + "order/" + orderUid + "/query", params, responseHandler);
    }

    /**
     * 注册
     *
     * @param responseHandler
     */
    public void register(AsyncHttpResponseHandler responseHandler) {
        // Builds the same device fields as activate but posts to a different endpoint. Build
        // failures are rethrown unchecked through sneakyThrow.
        try {
            JSONObject json = new JSONObject();
            json.put("conn", NetworkUtil.getConnectionMode(context));
            json.put("dpi", context.getResources().getDisplayMetrics().density);
            json.put("imsi", deviceInfo.getSubscriberId());
            json.put("mfg", this.getChannel());
            json.put("deviceid", deviceInfo.getAndroidId());
            json.put("uuid", AppUtils.getUUID(context));
            json.put("ver", this.getVersionName());
            json.put("vercode", this.getVersionCode());
            json.put("imei", deviceInfo.getDeviceId());
            json.put("model", deviceInfo.getModel());
            json.put("std", AppVersion.VERSION);
            json.put("macaddress", deviceInfo.getLocalMacAddress());
            json.put("osver", deviceInfo.getReleaseVersion());
            json.put("brand", deviceInfo.getManufacturer());
            json.put("telco", deviceInfo.getNetworkOperatorName());
            json.put("screensize", "" + deviceInfo.getDisplayHeight() + "x" + deviceInfo.getDisplayWidth());

            StringEntity strEntity = new StringEntity(json.toString());
            this.postJson(this.apiHost + "account/registerandroid", strEntity, responseHandler);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 删除用户
     *
     * @param customerId      用户id
     * @param responseHandler
     */
    public void removeCustomer(String customerId, String reason,
                               AsyncHttpResponseHandler responseHandler) {
        try {
            JSONObject json = new JSONObject();
            json.put("insurance_participants_uid", customerId);
            json.put("reason", reason);
            // The reason is not percent-encoded, so this body uses the UTF-8 StringEntity to keep
            // non-ASCII text intact.
            this.postJson(this.apiHost + "insurance_participants/" + customerId + "/remove", new StringEntity(json.toString(), "UTF-8"), responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除公积金订单
     *
     * @param orderUid        订单id
     * @param responseHandler
     */
    public void removeFundOrder(String orderUid, AsyncHttpResponseHandler responseHandler) {
        try {
            JSONObject json = new JSONObject();
            json.put("order_uid", orderUid);
            // The order uid appears both in the path and in the body.
            this.postJson(this.apiHost + "housing_fund/order/" + orderUid + "/remove", new StringEntity(json.toString()), responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除五险订单
     *
     * @param orderUid        订单id
     * @param responseHandler
     */
    public void removeOrder(String orderUid, AsyncHttpResponseHandler responseHandler) {
        try {
            JSONObject json = new JSONObject();
            json.put("order_uid", orderUid);
            this.postJson(this.apiHost + "order/" + orderUid + "/remove", new StringEntity(json.toString()), responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 搜索医院
     *
     * @param page            页码
     * @param rprCityId       社保城市id
     * @param keyword         关键词
     * @param responseHandler
     */
    public void searchHospitals(Page page, int rprCityId, String keyword,
                                AsyncHttpResponseHandler responseHandler) {
        RequestParams params = page.getParams();
        // The keyword is added unencoded; RequestParams encodes it when it builds the query
        // string.
        params.put("keyword", keyword);
        this.getWithParams(this.apiHost + "hospital/" + rprCityId + "/list/search", params, responseHandler);
    }

    /**
     * 发送聊天内容
     *
     * @param body            请求体
     * @param responseHandler
     */
    public void sendCsMsg(String body, AsyncHttpResponseHandler responseHandler) {
        try {
            StringEntity strEntity = new StringEntity(body, "UTF-8");
            // The caller's JSON body is posted as UTF-8; the method does not inspect its content.
            postJson(this.apiHost + "cs/chat", strEntity, responseHandler);
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送聊天信息(语音、视频、图片)
     *
     * @param body            请求体
     * @param questionId      问题id
     * @param responseHandler
     */
    public void sendMsgToExpert(String body, int questionId, AsyncHttpResponseHandler responseHandler) {
        try {
            StringEntity strEntity = new StringEntity(body, "UTF-8");
            // The question id chooses the chat thread in the path.
            postJson(this.apiHost + "expert/question/" + questionId + "/chat", strEntity, responseHandler);
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置主要用户
     *
     * @param customerId      用户id
     * @param responseHandler
     */
    public void setPrimaryCustomer(String customerId, AsyncHttpResponseHandler responseHandler) {
        // Setting the primary participant is a GET, so it skips the connectivity check and the
        // toast.
        this.getUrl(this.apiHost + "insurance_participants/" + customerId + "/set_primary", responseHandler);
    }

    /**
     * 设置用户密码
     *
     * @param phone           手机号
     * @param password
     * @param responseHandler
     */
    public void setUserPassword(String phone, String password, AsyncHttpResponseHandler responseHandler) {
        try {
            JSONObject json = new JSONObject();
            json.put("phone_number", phone);
            // The password is hashed and encoded the same way as in phoneNumberLogin.
            json.put("password", Base64.encodeToString(AppUtils.encryptSHA(password.getBytes()), Base64.NO_WRAP));
            StringEntity strEntity = new StringEntity(json.toString());
            this.postJson(this.apiHost + "account/mobile/android/setpw", strEntity, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享记数
     *
     * @param targetId
     * @param targetType
     * @param shareType
     */
    public void shareCount(int targetId, String targetType, String shareType) {
        // Fire-and-forget: the inline handler ignores both outcomes. Because it goes through
        // postJson, being offline can still trigger the no-network toast.
        JSONObject json = new JSONObject();

        try {
            // The empty-string concatenation turns each argument into a string, so 42 becomes
            // "42". In the String overload below, a null argument becomes the text "null".
            json.put("target_id", "" + targetId);
            json.put("target_type", "" + targetType);
            json.put("share_type", "" + shareType);
            this.postJson(this.apiHost + "share/action", new StringEntity(json.toString()), new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 应用推荐分享计数
     * @param to  分享目标
     */

    public void shareCount(String to) {
        // The target is appended to the query string without encoding. The response is ignored.
        this.getUrl(this.apiHost + "share/apprecommend?to=" + to, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }
        });
    }

    /**
     * 分享记数
     *
     * @param targetId
     * @param targetType
     * @param shareType
     */
    public void shareCount(String targetId, String targetType, String shareType) {
        // Same request as the int overload; only the type of targetId differs.
        JSONObject json = new JSONObject();

        try {
            json.put("target_id", "" + targetId);
            json.put("target_type", "" + targetType);
            json.put("share_type", "" + shareType);
            this.postJson(this.apiHost + "share/action", new StringEntity(json.toString()), new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用推荐分享计数
     * @param to  分享目标
     */

    public void shareRecommendCount(String to) {
        // Sends exactly the same request as shareCount(String).
        this.getUrl(this.apiHost + "share/apprecommend?to=" + to, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }
        });
    }


    /**
     * 获取短信验证码
     *
     * @param verifyType      验证码类型
     * @param phone           手机号
     * @param responseHandler
     */
    public void smsObtain(int verifyType, String phone, AsyncHttpResponseHandler responseHandler) {
        try {
            JSONObject json = new JSONObject();

            // A negative verifyType leaves out verify_type. For example, -1 sends only {"phone":
            // ...}, while 0 sends both fields.
            if (verifyType >= 0) {
                json.put("verify_type", verifyType);
            }

            json.put("phone", phone);
            StringEntity strEntity = new StringEntity(json.toString());
            this.postJson(this.apiHost + "sms/obtain", strEntity, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取语音验证码
     *
     * @param verifyType      验证码类型
     * @param phone           手机号
     * @param responseHandler
     */
    public void smsObtainByVoice(int verifyType, String phone, AsyncHttpResponseHandler responseHandler) {
        try {
            JSONObject json = new JSONObject();

            // Same rule as smsObtain: negative types are left out of the body.
            if (verifyType >= 0) {
                json.put("verify_type", verifyType);
            }

            json.put("phone", phone);
            StringEntity strEntity = new StringEntity(json.toString());
            this.postJson(this.apiHost + "sms/obtain_byvoice", strEntity, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 校验短信验证码
     *
     * @param phone           手机号
     * @param verifyCode      验证码
     * @param responseHandler
     */
    public void smsVerify(String phone, String verifyCode, AsyncHttpResponseHandler responseHandler) {
        // Only JSONException and UnsupportedEncodingException are caught here. Any other runtime
        // exception, such as one thrown inside the HTTP client, reaches the caller.
        try {
            JSONObject json = new JSONObject();
            json.put("phone", phone);
            json.put("code", verifyCode);
            StringEntity strEntity = new StringEntity(json.toString());
            this.postJson(this.apiHost + "sms/verify", strEntity, responseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加社保账号
     *
     * @param account         帐号
     * @param password        密码
     * @param cityId          城市id
     * @param responseHandler
     */
    public void ssAcountAdd(String account, String password, int cityId,
                            AsyncHttpResponseHandler responseHandler) {
        JSONObject json = new JSONObject();

        try {
            json.put("account", account);
            json.put("password", password);
            json.put("city_id", cityId);
            json.put("is_default", true);
            // City and province names come from the local CityConfigLoader table. Each is added
            // only when the lookup returns an object, so an unknown cityId still sends the
            // account, city_id and is_default fields.
            City city = CityConfigLoader.getCity(cityId);

            if (city != null) {
                json.put("city", city.getName());
            }

            Province province = CityConfigLoader.getCityProvince(cityId);

            if (province != null) {
                // The province's id is read through getCityId and sent as province_id.
                json.put("province_id", province.getCityId());
                json.put("province", province.getName());
            }

            StringEntity strEntity = new StringEntity(json.toString(), "UTF-8");

            if (AppConfig2.testMode) {
                this.postJson("https://api-dev.query.service.example/SocialInsurance/Login/Add", strEntity, responseHandler);
            } else {
                this.postJson("https://api.query.service.example/SocialInsurance/Login/Add", strEntity, responseHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加社保详情信息
     *
     * @param source          json数据
     * @param account         帐号
     * @param cityId          城市id
     * @param responseHandler
     */
    public void ssInfoAdd(String source, String account, int cityId,
                          AsyncHttpResponseHandler responseHandler) {
        JSONObject json = null;

        try {
            // Parsing source checks that it is valid JSON. Malformed input throws a JSONException,
            // which is caught, and nothing is sent. The parsed object is then written back out as
            // UTF-8.
            json = new JSONObject(source);
            StringEntity strEntity = new StringEntity(json.toString(), "UTF-8");

            if (AppConfig2.testMode) {
                this.postJson("https://api-dev.query.service.example/SocialInsurance/Info/Add?cityId=" + cityId + "&account=" + account, strEntity, responseHandler);
            } else {
                this.postJson("https://api.query.service.example/SocialInsurance/Info/Add?cityId=" + cityId + "&account=" + account, strEntity, responseHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传图片
     *
     * @param key             文件key
     * @param token           图片token
     * @param file            图片
     * @param responseHandler
     */
    public void uploadPicture(String key, String token, File file,
                              AsyncHttpResponseHandler responseHandler) {
        try {
            // Multipart form upload of the file to a fixed absolute upload endpoint.
            // RequestParams.put with a File throws FileNotFoundException for a missing file; that
            // is caught, and no request is made.
            RequestParams params = new RequestParams();
            params.put("key", key);
            params.put("token", token);
            params.put("file", file);
            this.postWithParams("http://up.qiniu.com/", params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加socialinsurance的登录详情
     *
     * @param logins          json数据
     * @param responseHandler
     */
    public void uploadSsData(String logins, AsyncHttpResponseHandler responseHandler) {
        JSONObject json = new JSONObject();
        this.postUrl("SocialInsurance/Login/Add", responseHandler);
    }

    /**
     * 验证码登录
     *
     * @param phone           手机号
     * @param verifyCode      验证码
     * @param responseHandler
     */
    public void verifyCodeLogin(String phone, String verifyCode, AsyncHttpResponseHandler responseHandler) {
        try {
            JSONObject json = new JSONObject();
            json.put("phone_number", phone);
            json.put("password", verifyCode);
            json.put("type", 1);
            StringEntity strEntity = new StringEntity(json.toString());
            this.postJson(this.apiHost + "account/mobile/android/login", strEntity, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始微信代办支付（用于生成统一下单接口）
     *
     * @param orderUid        订单id
     * @param payFee          支付费用 微信支付为分
     * @param responseHandler
     */
    public void wxPayAgentStart(String orderUid, double payFee,
                                AsyncHttpResponseHandler responseHandler) {
        // Uses the app_agent variant of the start path. Only orderUid shapes the request.
        this.getUrl(this.apiHost + "pay/weixin/" + orderUid + "/app_agent/start", responseHandler);
    }

    /**
     * 微信代办支付 提交(用于 提交判断支付是/否完成)
     *
     * @param orderUid        订单id
     * @param payNo           微信支付号
     * @param isPay           是否支付
     * @param responseHandler
     */
    public void wxPayAgentStop(String orderUid, String payNo, boolean isPay,
                               AsyncHttpResponseHandler responseHandler) {
        try {
            JSONObject json = new JSONObject();
            // The stop body carries the paid flag, the order uid and the pay number, with the
            // order uid repeated in the path.
            json.put("is_pay", isPay);
            json.put("order_uid", orderUid);
            json.put("pay_no", payNo);
            this.postJson(this.apiHost + "pay/weixin/" + orderUid + "/app_agent/stop", new StringEntity(json.toString()), responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始微信支付（用于生成统一下单接口）
     *
     * @param orderUid        订单id
     * @param payFee          支付费用 微信支付为分
     * @param responseHandler
     */
    public void wxPayStart(String orderUid, double payFee, AsyncHttpResponseHandler responseHandler) {
        // Same as wxPayAgentStart, but on the app path.
        this.getUrl(this.apiHost + "pay/weixin/" + orderUid + "/app/start", responseHandler);
    }

    /**
     * 微信支付 提交(用于 提交判断支付是/否完成)
     *
     * @param orderUid        订单id
     * @param payNo           微信支付号
     * @param isPay           是否支付
     * @param responseHandler
     */
    public void wxPayStop(String orderUid, String payNo, boolean isPay,
                          AsyncHttpResponseHandler responseHandler) {
        try {
            JSONObject json = new JSONObject();
            // Same body as wxPayAgentStop, posted to the non-agent app/stop path.
            json.put("is_pay", isPay);
            json.put("order_uid", orderUid);
            json.put("pay_no", payNo);
            this.postJson(this.apiHost + "pay/weixin/" + orderUid + "/app/stop", new StringEntity(json.toString()), responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 将受检异常不经包装直接抛给调用方
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so no ClassCastException occurs. The
        // original Throwable is thrown unchanged, and because T is inferred as RuntimeException at
        // the call site, callers need no throws clause.
        throw (T) thrown;
    }
}
