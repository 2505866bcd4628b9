/*
 * Screen that shows the current API host and the push topics returned by MiPushClient.getAllTopic,
 * and lets the user switch host. A host click saves the host, clears the login flag, starts
 * activation and closes the screen. On success, activate chains to login, and login chains to
 * loadLoginInfo. loadLoginInfo saves login data and badges, and it reloads app and pay
 * configuration when their versions differ from the stored ones.
 */
package com.garbedor.hr365.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.ActivateAccount;
import com.garbedor.hr365.entity.AppConfig;
import com.garbedor.hr365.entity.LoginInfo;
import com.garbedor.hr365.entity.PayConfig;
import com.garbedor.hr365.entity.RedDot;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.util.CityConfigLoader;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import org.apache.http.Header;

/**
 * 切换服务器页面
 *
 */
public class ChangeHostActivity extends BaseRequestActivity {

	/**
	 * Counts failed activate results; activateCallback retries only while the count is below 3.
	 */
	private int activateFailCount = 0;

	private int loginFailCount = 0;

	private LoginInfo loginInfo;
	
	/**
	 * A failed result sets the key to "none" before retrying. Failures one and two retry; the
	 * third leaves the count at 3 and the chain stops.
	 */
	private AsyncHttpResponseHandler activateCallback = new ResultCallback() {
		@Override
		public void onSuccess(Result result) {
			if (result.isResult()) {
				ActivateAccount activateAccount = JSON.parseObject(result.getData(), ActivateAccount.class);
				activateAccount.saveAccountInfo(context);
				login();
			} else {
				activateFailCount++;
				AppConfig2.setKey("none");
				if (activateFailCount < 3) {
					activate();
				}
			}
		}
	};
	
	/**
	 * Same retry rule as activateCallback but leaves the key alone; success saves the returned
	 * account and continues to loadLoginInfo.
	 */
	private AsyncHttpResponseHandler loginCallback = new ResultCallback() {
		@Override
		public void onSuccess(Result result) {
			if (result.isResult()) {
				ActivateAccount activateAccount = JSON.parseObject(result.getData(), ActivateAccount.class);
				activateAccount.saveAccountInfo(context);
				loadLoginInfo();
			} else {
				loginFailCount++;
				if (loginFailCount < 3) {
					login();
				}
			}
		}
	}; 
	
	private void activate(){
		try {
			DataApi.getInstance(context).activate(activateCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 保存支付配置 */
	private void savePayConfig(final long configVer) {
		DataApi.getInstance(context).getPayConfig(new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				PayConfig payConfig = new PayConfig();
				payConfig.saveData(arg2, configVer);
			}
		});
	}

	private void login(){
		try {
			DataApi.getInstance(context).login(loginCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadLoginInfo() {
		DataApi.getInstance(context).getLoginInfo(new ResultCallback() {

			@Override
			public void onSuccess(Result result) {
				if (result.isResult()) {
					loginInfo = JSON.parseObject(result.getData(), LoginInfo.class);
					loginInfo.saveData();
					List<RedDot> redDots = JSON.parseArray(result.getDataStr("badges"), RedDot.class);
					RedDot.saveRedDots(redDots);
					// 加载应用配置信息
					if (AppConfig2.getConfigVer() != loginInfo.getAppConfigVer()) {
						loadAppConfig();
					}
					// 加载城市配置信息
					new CityConfigLoader(loginInfo.getCityConfigVer(), context);
					// 加载支付配置信息
					if (AppConfig2.getPayConfigVer() != loginInfo.getPayConfigVer()) {
						savePayConfig(loginInfo.getPayConfigVer());
					}
				} else {
					showToast(result.getErrorMsg());
				}
			}
		});
	}
	
	private void loadAppConfig() {
		DataApi.getInstance(context).getAppConfig(new ResultCallback() {

			@Override
			public void onSuccess(Result result) {
				if (result.isResult()) {
					AppConfig appConfig = JSON.parseObject(result.getData(), AppConfig.class);
					appConfig.saveAppConfig();
				}
			}
		});
	}

	@Override
	public int getViewRes() {
		return R.layout.activity_change_host;
	}

	@Override
	protected void initView() {
		setTitle("切换访问服务器");
		TextView curHostText = (TextView)$(R.id.tv_current_host);
		String curHost = AppUtils.getConfigData("host");
		// An empty stored host is displayed as DataApi.testHost.
		curHostText.setText("当前服务器\n" + (TextUtils.isEmpty(curHost)?DataApi.testHost:curHost));
		
		$(R.id.ll_host_test);
		$(R.id.ll_host_dev1);
		$(R.id.ll_host_dev2);
		
		List<String> list = MiPushClient.getAllTopic(context);
		StringBuffer buffer = new StringBuffer();
		for (String item:list){
			buffer.append(item).append("\n");
		}
		
		TextView topicsText = (TextView)$(R.id.tv_topics);
		topicsText.setText(buffer.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_host_test:
			AppUtils.saveConfigData("host", "api-test.example");
			DataApi.host = "api-test.example";
			break;
		case R.id.ll_host_dev1:
			AppUtils.saveConfigData("host", "api-dev.example");
			DataApi.host = "api-dev.example";
			break;
		case R.id.ll_host_dev2:
			AppUtils.saveConfigData("host", "api-dev2.example");
			DataApi.host = "api-dev2.example";
			break;
		default:
			break;
		}
		
		// Login state is cleared before activate so the new host starts from activation; finish
		// runs right away while that request is still pending.
		if(AppConfig2.isLogin()){
			AppConfig2.setLogin(false);
		}
		activate();
		finish();
	}

}
