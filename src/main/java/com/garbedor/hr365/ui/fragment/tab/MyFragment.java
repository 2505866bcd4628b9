/*
 * Shows the "my" tab profile area in one of three states: logged out (0), logged in without a
 * customer (1), or logged in with a primary customer (2), recorded in customerState. initView
 * binds the views, reads the cached primary customer from ConfigStore, restores red dots and then
 * calls refreshPrimaryCustomer. That method shows the cached customer at once, then asks DataApi
 * for the current one and saves and redraws only when it differs. onClick routes menu taps to
 * activities or pages, clearing red-dot flags on the way. The two onEvent handlers rerun the
 * refresh or re-show red dots, and the "primary_customer" config entry is kept in step with the
 * primaryCustomer field.
 */
package com.garbedor.hr365.ui.fragment.tab;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commons.support.db.config.ConfigStore;
import com.commons.support.image.ImageLoaderHelper;
import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.RedDot;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.PrimaryCustomerChangeEvent;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.BrowserActivity;
import com.garbedor.hr365.ui.CustomerServiceActivity;
import com.garbedor.hr365.ui.CustomersManageActivity;
import com.garbedor.hr365.ui.EditUserInfoActivity;
import com.garbedor.hr365.ui.MyLuckMoneyActivity;
import com.garbedor.hr365.ui.NewLoginActivity;
import com.garbedor.hr365.ui.NoticesActivity;
import com.garbedor.hr365.ui.OrderListActivity;
import com.garbedor.hr365.ui.ProxyAccountActivity;
import com.garbedor.hr365.ui.QuerySocialSecurity;
import com.garbedor.hr365.ui.RegisterActivity;
import com.garbedor.hr365.ui.Setting2Activity;
import com.garbedor.hr365.ui.UserinfoActivity;
import com.garbedor.hr365.ui.WebDetailActivity;
import com.garbedor.hr365.ui.base.BaseNoInitDataFragment;
import com.garbedor.hr365.ui.base.ContentLayout;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.ShareUtils;

/**
 * 我的
 */
@ContentLayout(R.layout.fragment_my)
public class MyFragment extends BaseNoInitDataFragment {

  TextView barText; // 状态条

  TextView loginText; // 登录文字
  
  LinearLayout loginTipLayout;

  ImageView avatar; // 头像

  TextView absenceText; // 缺席文字

  TextView nameText; // 姓名

  TextView nearTipText; // 在保提示

  TextView socialStateText; // 社保状态

  TextView fundStateText; // 公积金状态

  LinearLayout menuLayout; // 菜单布局
  
  TextView queryText;

  RelativeLayout stateLayout; // 状态布局

  /**
   * Written only by showLoggedOutState (0), showNoCustomerState (1) and showCustomerInfo (2);
   * onClick reads it to open customer management from tv_bar only in state 2.
   */
  private int customerState; // 客户状态，0未登录，1缺席，2在保

  View orderView; // 订单

  RelativeLayout myOnlineServiceLayout; // 在线服务

  TextView myOnlineServiceInfo; // 在线服务信息

  TextView myOnlineServiceHint; // 在线服务提示

  RelativeLayout myCallLayout; // 电话客服

  TextView myCallInfo; // 电话客服
  
  RelativeLayout myMsgLayout; // 我的消息
  
  RelativeLayout myRedPacketLayout; // 我的红包
  
  ImageView redDotLuckMoney;
  
  ImageView redDotCustomerService;
  
  ImageView redDotMsg;
  
  ImageView redDotMyOrderList;
  
  ImageView redDotBuyForOther;

  RelativeLayout myShareGift; // 分享有礼

  RelativeLayout myRecommend; // 推荐

  RelativeLayout mySetting; // 设置
  
  RelativeLayout buyForOtherLayout; // 帮买布局
  
  LinearLayout proxyLayout; // 代理相关布局
  
  RelativeLayout myProxyAccount; // 我的代理账户
  
  RelativeLayout myProxyInfo; // 代理需要资料
  
  private PopupWindow sharePopup;
  
  private Customer primaryCustomer; // 首要客户
  
  private Handler handler;
  
  /**
   * Set just before a customer request and cleared 200 ms after a successful response. While it is
   * true, refreshPrimaryCustomer still shows the cached customer but starts no new request.
   */
  boolean isRequesting; // 用于锁定，防止重复请求

  @Override
  protected String getPageName() {
    return "fragment_me";
  }

  @Override
  protected void initView(View view) {
    // Tied to the main looper, so the delayed isRequesting reset runs on the UI thread that also
    // reads the flag.
    handler = new Handler(context.getMainLooper());
    barText = $(R.id.tv_bar);
    loginText = $(R.id.tv_login);
    loginTipLayout = $T(R.id.ll_login_tip);
    avatar = $(R.id.iv_avatar);
    absenceText = $T(R.id.tv_absence);
    nameText = $T(R.id.tv_name);
    nearTipText = $T(R.id.tv_near_tip);
    socialStateText = $T(R.id.tv_social_state);
    fundStateText = $T(R.id.tv_fund_state);
    menuLayout = $T(R.id.ll_menu);
    stateLayout = $T(R.id.rl_state);
    queryText = $(R.id.tv_query);
    orderView = $(R.id.tv_order);
    myOnlineServiceLayout = $(R.id.rl_my_online_service);
    myOnlineServiceInfo = $T(R.id.tv_my_online_service_info);
    myOnlineServiceHint = $T(R.id.tv_my_online_service_hint);
    myCallLayout = $(R.id.rl_my_call);
    myCallInfo = $T(R.id.tv_my_call_info);
    myMsgLayout = $(R.id.rl_my_msg);
    redDotMsg = $T(R.id.iv_red_dot_msg);
    redDotCustomerService = $T(R.id.iv_red_dot_customer_service);
    myRedPacketLayout = $(R.id.rl_my_red_packet);
    redDotLuckMoney = $T(R.id.iv_red_dot_luck_money);
    myShareGift = $(R.id.rl_my_share_gift);
    myRecommend = $(R.id.rl_my_recommend);
    mySetting = $(R.id.rl_my_setting);
    buyForOtherLayout = $(R.id.rl_buy_for_other);
    proxyLayout = $T(R.id.ll_proxy);
    myProxyAccount = $(R.id.rl_my_proxy_account);
    myProxyInfo = $(R.id.rl_my_proxy_info);
    redDotBuyForOther = $T(R.id.iv_red_dot_buy_for_other);
    redDotMyOrderList = $T(R.id.iv_red_dot_my_order_list);
    // Built once here and reused each time the recommend row is tapped.
    sharePopup = ShareUtils.doShare(context, null, "recommend");
    // The cached customer lets the profile appear before the network answers; it is null when
    // nothing has been stored.
    primaryCustomer = ConfigStore.getObjConfigData("primary_customer", Customer.class);
    // Each red dot starts hidden unless its stored flag is set; the same four keys are rechecked
    // when a RefreshEvent with code 4 arrives.
    if(RedDot.hasRedDot("msgCustomerService")) redDotCustomerService.setVisibility(View.VISIBLE);
    if(RedDot.hasRedDot("msgMyOrderList")) redDotMyOrderList.setVisibility(View.VISIBLE);
    if(RedDot.hasRedDot("msgOtherOrderList")) redDotBuyForOther.setVisibility(View.VISIBLE);
    if(RedDot.hasRedDot("msgRedPackage")) redDotLuckMoney.setVisibility(View.VISIBLE);
    // Proxy rows depend on both login state and the is_proxy config value, so they are recomputed
    // here and again on RefreshEvent codes 1, 2 and 5.
    updateProxyVisibility();
    refreshPrimaryCustomer();
  }

  private void updateProxyVisibility() {
    // The proxy layout is visible only when the user is logged in and is_proxy is true; both other
    // cases hide it.
    if(AppConfig2.isLogin()) {
      if(AppUtils.getBooleanConfigData("is_proxy")) {
        proxyLayout.setVisibility(View.VISIBLE);
      } else {
        proxyLayout.setVisibility(View.GONE);
      }
    } else {
      proxyLayout.setVisibility(View.GONE);
    }
  }
  
  private void showCustomerInfo(Customer customer) {
    // Acts only when objectIsNull returns false; otherwise every view keeps its previous state.
    if(!objectIsNull(customer)) {
      stateLayout.setVisibility(View.VISIBLE);
      menuLayout.setVisibility(View.VISIBLE);
      loginText.setVisibility(View.GONE);
      loginTipLayout.setVisibility(View.GONE);
      avatar.setVisibility(View.VISIBLE);
      absenceText.setVisibility(View.GONE);
      // State 2 is the only state in which tapping tv_bar opens customer management.
      customerState = 2;
      barText.setText("");
      // 加载头像
      ImageLoaderHelper.loadImage(customer.getAvatarUrl(), avatar);
      // 姓名
      nameText.setText(customer.getName());
      // 在保提示
      nearTipText.setText(customer.getStatusDesc());
      // 社保和公积金
      socialStateText.setText("社保状态：" + customer.getInsuranceStatusDesc());
      fundStateText.setText("公积金状态：" + customer.getHousingDundStatusDesc());
      buyForOtherLayout.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * When logged in, the cached customer is drawn first, then the server copy replaces it if it
   * differs. When logged out, the cache is cleared and the login prompt is shown.
   */
  private void refreshPrimaryCustomer() {
    if (AppConfig2.isLogin()) {
      if (primaryCustomer != null) showCustomerInfo(primaryCustomer);
      if(!isRequesting) {
        isRequesting = true;
        DataApi.getInstance(context).getPrimaryCustomer(
            new ResultCallback() {
              @Override
              public void onSuccess(Result result) {
                // The reset is scheduled before the result is examined, so it runs whatever the
                // result holds. The 200 ms delay keeps repeated triggers from starting a second
                // request straight away.
                handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    isRequesting = false;
                  }
                }, 200);
                // A false result shows the no-customer layout but leaves primaryCustomer and its
                // stored copy in place.
                if (result.isResult()) {
                  Customer customer = JsonUtils.parseObject(result.getData(), Customer.class);
                  if (customer != null) {
                    // Relies on Customer.equals, so an unchanged customer causes no store write or
                    // redraw.
                    if(!customer.equals(primaryCustomer)) {
                      primaryCustomer = customer;
                      ConfigStore.saveObjConfigData("primary_customer", customer);
                      showCustomerInfo(customer);
                    }
                  } else {
                    // The cached primaryCustomer and its stored copy are cleared as the views
                    // switch to the no-customer layout.
                    primaryCustomer = null;
                    ConfigStore.delete("primary_customer");
                    showNoCustomerState();
                  }
                } else {
                  showNoCustomerState();
                }
              }
            });
      }
    } else {
      // Besides switching the views, this also removes the cached customer.
      showLoggedOutState();
    }
  }
  
  /**
   * 未登录
   */
  private void showLoggedOutState() {
    // Clearing both copies means a later initView will not show a customer from a logged-out
    // session.
    primaryCustomer = null;
    ConfigStore.delete("primary_customer");
    loginText.setVisibility(View.VISIBLE);
    loginTipLayout.setVisibility(View.VISIBLE);
    avatar.setVisibility(View.GONE);
    absenceText.setVisibility(View.GONE);
    stateLayout.setVisibility(View.GONE);
    menuLayout.setVisibility(View.GONE);
    customerState = 0;
    barText.setText("");
    buyForOtherLayout.setVisibility(View.GONE); // 未登录不能帮别人买
  }
  
  /**
   * 已经登录，但没有客户
   */
  private void showNoCustomerState() {
    loginText.setVisibility(View.GONE);
    loginTipLayout.setVisibility(View.GONE);
    avatar.setVisibility(View.VISIBLE);
    absenceText.setVisibility(View.VISIBLE);
    stateLayout.setVisibility(View.GONE);
    menuLayout.setVisibility(View.VISIBLE);
    customerState = 1;
    barText.setText("");
    // The default image replaces any avatar loaded earlier by showCustomerInfo.
    avatar.setImageResource(R.drawable.my_default);
    buyForOtherLayout.setVisibility(View.VISIBLE); // 登录但没有客户，可以帮别人买
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
    // With a primary customer, the user-info page opens for that customer's uid. Otherwise the
    // profile editor opens only when isLogin() returns true.
    case R.id.iv_avatar:
      if(primaryCustomer!=null){
        UserinfoActivity.start(context, true, primaryCustomer.getUid());
      } else {
        if(isLogin()) {
          startActivity(EditUserInfoActivity.class);
        }
      }
      break;
    case R.id.tv_bar:
      // Only state 2, a customer being shown, passes this check.
      if (customerState != 0
          && customerState != 1) {
        if(isLogin()) {
          startActivity(CustomersManageActivity.class);
        }
      }
      break;
    case R.id.tv_login:
      isLogin();
      break;
    case R.id.tv_query:
      AnalyticsEvents.cntEvent(context, "hr365://ui/content/socialsecurity_addressbook"); 
      // The insurance city of the customer comes first, then the located city, then the query page
      // with type 1. For example, city id 12 gives mobileBaseUrl +
      // "city_content/12/account_check".
      if(primaryCustomer!=null && primaryCustomer.getInsuranceCityId() > 0) {
        String url = Urls.mobileBaseUrl + "city_content/" + primaryCustomer.getInsuranceCityId() + "/account_check";
        BrowserActivity.startBrowserFullWindow(url, context);
      } else {
        City city = getLocationCity();
        if(objectNotNull(city)) {
          String url = Urls.mobileBaseUrl + "city_content/" + city.getCityId() + "/account_check";
          BrowserActivity.startBrowserFullWindow(url, context);
        } else {
          QuerySocialSecurity.startQuerySocialSecurityByType(context, 1);
        }
      }
      break;
    case R.id.tv_order:
    	// The dot is hidden and marked read before the login check, so it goes away even when the
    	// order list does not open.
    	redDotMyOrderList.setVisibility(View.GONE);
		RedDot.setHasReadRedDot("msgMyOrderList");
        if(isLogin()) {
          startActivity(OrderListActivity.class);
        }
      break;
    case R.id.rl_my_online_service:
    	redDotCustomerService.setVisibility(View.GONE);
		RedDot.setHasReadRedDot("msgCustomerService");
        if(isLogin()) {
          startActivity(CustomerServiceActivity.class);
        }
      break;

    case R.id.rl_my_call:
      // The dialer is skipped on tablets, so the tap does nothing there.
      if(!AppUtils.isTablet(context)) {
        Uri uri = Uri.parse("tel:" + AppConfig2.getCustomerServicePhoneNo());
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        context.startActivity(intent);
      }
      break;
    case R.id.rl_my_msg:
    	// The read flag is set before the notices screen opens, and no login check applies here.
    	RedDot.setHasReadRedDot("msgMessage");
    	redDotMsg.setVisibility(View.GONE);
        startActivity(NoticesActivity.class);
        break;
    case R.id.rl_my_proxy_account:
      startActivity(ProxyAccountActivity.class);
      break;
    case R.id.rl_my_proxy_info:
      BrowserActivity.startBrowser(Urls.agentInfoUrl, context);
      break;
    case R.id.rl_my_red_packet:
    	RedDot.setHasReadRedDot("msgRedPackage");
		redDotLuckMoney.setVisibility(View.GONE);
    	// A logged-out user is sent to login if HAS_REGISTER is set, or to registration if not,
    	// with request code 1001.
    	if(AppConfig2.isLogin()) {
    		startActivity(MyLuckMoneyActivity.class);
    	} else {
    		if(ConfigStore.getBooleanConfigValue("HAS_REGISTER")) {
    			NewLoginActivity.start(context, 1001);
    		} else {
    			RegisterActivity.start(context, 1001);
    		}
    	}
      break;
    case R.id.rl_my_share_gift:
    	// Follows the same login-or-register choice as the red-packet row, but with request code
    	// 1002 to tell the two flows apart.
    	if(AppConfig2.isLogin()) {
    		WebDetailActivity.startBrowser(
    				Urls.sharePoliteUrl, "re_share_gift", null,
    				context);
    	} else {
    		if(ConfigStore.getBooleanConfigValue("HAS_REGISTER")) {
    			NewLoginActivity.start(context, 1002);
    		} else {
    			RegisterActivity.start(context, 1002);
    		}
    	}
      break;
    case R.id.rl_buy_for_other:
		// No login check is made here; the row is visible only in states 1 and 2.
		redDotBuyForOther.setVisibility(View.GONE);
		RedDot.setHasReadRedDot("msgOtherOrderList");
      startActivity(CustomersManageActivity.class);
      break;
    case R.id.rl_my_recommend:
      // The shared popup is anchored to the bottom of the host window's decor view.
      sharePopup.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
      break;
    case R.id.rl_my_setting:
      context.startActivity(new Intent(context, Setting2Activity.class));
      break;
      default: break;
    }
  }
  
  /**
   * The customer from the event replaces the field before the refresh, so the refresh draws it at
   * once when logged in. The save then runs after the refresh.
   */
  public void onEvent(PrimaryCustomerChangeEvent event) {
    primaryCustomer = event.getCustomer();
    refreshPrimaryCustomer();
    ConfigStore.saveObjConfigData("primary_customer", primaryCustomer);
  }

  public void onEvent(RefreshEvent event) {
    // Codes 1, 2 and 5 recompute proxy visibility and reload the customer. Code 4 only re-shows
    // red dots whose flags are set, and any other code is ignored.
    if(event.getCode()==2
        || event.getCode()==1
         || event.getCode()==5) {
      updateProxyVisibility();
      refreshPrimaryCustomer();
    }
    if(event.getCode()==4) {
    	if(RedDot.hasRedDot("msgCustomerService")){
    		redDotCustomerService.setVisibility(View.VISIBLE);
    	}
    	if(RedDot.hasRedDot("msgMyOrderList")){
    		redDotMyOrderList.setVisibility(View.VISIBLE);
    	}
    	if(RedDot.hasRedDot("msgOtherOrderList")){
    		redDotBuyForOther.setVisibility(View.VISIBLE);
    	}
    	if(RedDot.hasRedDot("msgRedPackage")){
    		redDotLuckMoney.setVisibility(View.VISIBLE);
    	}
    }
  }

}
