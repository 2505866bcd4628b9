/*
 * Signs a user in either with an SMS verification code or with a phone number and password,
 * switching between the two by changing which input layout is visible. The login button reads the
 * mode from that visibility and sends the matching DataApi request. On success it saves the
 * returned ActivateAccount, posts refresh and user-info events, and finishes the activity.
 * Requesting a code starts a countdown through the inherited countdownHandler. A 401 or 410 from
 * password login starts an activation request through activateCallback. phoneEdit, getCodeButton,
 * isRequesting and loadingDialog are inherited.
 */
package com.garbedor.hr365.ui.fragment;

import android.app.Dialog;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.ActivateAccount;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.GetUserInfo;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.BrowserActivity;
import com.garbedor.hr365.ui.base.BaseAuthFragment;
import com.garbedor.hr365.util.AnalyticsEvents;

import de.greenrobot.event.EventBus;

public class LoginFragment extends BaseAuthFragment {
	/**
	 * True while the password layout is showing. init sets it to false, so the fragment always
	 * opens in verify-code mode.
	 */
	private boolean isPasswordLogin;
	private int activateFailCount;

	View verifyTypeLayout;
	View passwordTypeLayout;
	TextView changeLoginTypeButton;

	/**
	 * Each call flips the mode and swaps the two layouts. The get-code button is visible only in
	 * verify-code mode.
	 */
	private void toggleLoginType() {
		if (isPasswordLogin) {
			verifyTypeLayout.setVisibility(View.VISIBLE);
			passwordTypeLayout.setVisibility(View.GONE);
			changeLoginTypeButton
					.setBackgroundResource(R.drawable.ic_use_pas_login);
			getCodeButton.setVisibility(View.VISIBLE);
			isPasswordLogin = false;
		} else {
			verifyTypeLayout.setVisibility(View.GONE);
			passwordTypeLayout.setVisibility(View.VISIBLE);
			getCodeButton.setVisibility(View.GONE);
			changeLoginTypeButton
					.setBackgroundResource(R.drawable.ic_use_ver_login);
			isPasswordLogin = true;
		}
	}

	private void loginByPassword() {
		String phone = phoneEdit.getText().toString();
		String password = passwordEdit.getText().toString();

		// The checks run in this order: empty phone, then empty password, then phone format. Only
		// the first failure is shown as a toast.
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号");
		} else if (TextUtils.isEmpty(password)) {
			showToast("请输入密码");
		} else if (!AppUtils.checkMobile(phone)) {
			showToast("手机号码格式错误");
		} else {
			// A tap while a request is in flight does nothing. The flag is cleared through
			// requestEnd once the result marks the request as ended.
			if (!isRequesting) {
				loadingDialog.show();
				isRequesting = true;
				DataApi.getInstance(context).phoneNumberLogin(phone, password,
						new ResultCallback() {
							@Override
							public void onSuccess(Result result) {
								if (result.isResult()) {
									ActivateAccount activateAccount = JSON
											.parseObject(result.getData(),
													ActivateAccount.class);
									activateAccount
											.saveAccountInfo(context);
									AnalyticsEvents.onLogin(context);
									EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_LOGIN_UI));
									EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_ORDER_LIST));
									EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_QUESTION));
									EventBus.getDefault().post(new GetUserInfo());

									// Drops any pending countdown tick (message 0) before the
									// activity finishes.
									countdownHandler.removeMessages(0);
									getActivity().finish();
								} else {
									// On result code 401 or 410 an activation request is also
									// started. The server's message is still shown as a toast, and
									// any exception thrown while starting activation is only
									// printed.
									if (result.getResultCode().equals("401")
											|| result.getResultCode().equals(
													"410")) {
										try {
											DataApi.getInstance(context)
													.activate(activateCallback);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									showToast(result.getMsg());
								}
								if (result.isRequestEnd()) {
									requestEnd();
								}
							}
						});
			}
		}
	}

	private void loginByVerifyCode() {
		// checkPhoneAndCode, which is inherited, must pass before the dialog opens and
		// isRequesting is set. requestEnd in the callback undoes both.
		if (checkPhoneAndCode()) {
			loadingDialog.show();
			isRequesting = true;
			DataApi.getInstance(context).verifyCodeLogin(
					phoneEdit.getText().toString(),
					verifyCodeEdit.getText().toString(), new ResultCallback() {
						@Override
						public void onSuccess(Result result) {
							if (result.isResult()) {
								ActivateAccount activateAccount = JSON
										.parseObject(result.getData(),
												ActivateAccount.class);
								activateAccount.saveAccountInfo(context);
								AnalyticsEvents.onLogin(context);
								EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_LOGIN_UI));
								EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_ORDER_LIST));
								EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_QUESTION));
								EventBus.getDefault().post(new GetUserInfo());
								getActivity().finish();
							} else {
								showToast(result.getMsg());
							}
							if (result.isRequestEnd()) {
								requestEnd();
							}
						}
					});
		}
	}

	// Re-activates the account after an auth failure, giving up after three failed attempts
	private com.loopj.android.http.AsyncHttpResponseHandler activateCallback = new ResultCallback() {

		@Override
		public void onSuccess(Result result) {

			if (result.isResult()) {
				ActivateAccount activateAccount = JSON.parseObject(
						result.getData(), ActivateAccount.class);
				activateAccount.saveAccountInfo(context);
			} else {
				// Every failure sets the stored key to "none" before retrying. Failures 1 and 2
				// start another attempt and failure 3 stops. init resets the count, so the cap of
				// three applies per initialization.
				activateFailCount += 1;
				AppConfig2.setKey("none");
				if (activateFailCount < 3)
					DataApi.getInstance(context).activate(activateCallback);
			}
		}
	};

	@Override
	public void setPhoneNo(String phoneNo) {
		super.setPhoneNo(phoneNo);
		// Once a phone number is filled in, focus moves to the code field, the next one the user
		// needs.
		if (!TextUtils.isEmpty(phoneNo)) {
			verifyCodeEdit.requestFocus();
		}
	}

	@Override
	protected String getPageName() {
		return "fragment_login";
	}

	@Override
	public int getViewRes() {
		return R.layout.fragment_login;
	}

	@Override
	protected void init() {
		// Each initialization starts in verify-code mode with no activation failures counted.
		isPasswordLogin = false;
		activateFailCount = 0;
		super.init();
	}

	@Override
	protected void initView(View view) {
		loadingDialog = AppUtils.createLoadingDialog(context, "登录中..");
		verifyTypeLayout = $(R.id.ll_verify_type);
		passwordTypeLayout = $(R.id.ll_pas_type);

		// The password layout is hidden at start so the view matches isPasswordLogin being false.
		passwordTypeLayout.setVisibility(View.GONE);
		changeLoginTypeButton = (TextView) $(R.id.btn_change_login_type);

		super.initView(view);

		getCodeButton.setVisibility(View.VISIBLE);
		changeLoginTypeButton.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		submitButton = (TextView) $(R.id.btn_login);
		$(R.id.btn_customer_service);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_login:
			// The mode comes from layout visibility rather than isPasswordLogin. The two agree
			// because after setup only toggleLoginType changes either one.
			if (verifyTypeLayout.getVisibility() == View.VISIBLE)
				loginByVerifyCode();
			else
				loginByPassword();
			break;

		case R.id.btn_customer_service:
			BrowserActivity.startBrowser(Urls.serviceUrl, context);
			break;

		case R.id.btn_change_login_type:
			toggleLoginType();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onSendCodeClick() {
		// On success the button shows secondsLeft, is disabled and turns gray, the phone field is
		// locked, and message 0 is posted after 1000 ms to drive the countdown. On failure the
		// button is re-enabled. The dialog is dismissed only when the result marks the request as
		// ended.
		if (checkPhoneNo()) {
			final Dialog dialog = AppUtils.createLoadingDialog(context, "获取中..");
			dialog.show();
			DataApi.getInstance(context).smsObtain(0,
					phoneEdit.getText().toString(), new ResultCallback() {
						@Override
						public void onSuccess(Result result) {
							if (result.isResult()) {
								getCodeButton.setText(secondsLeft + "秒后重新获取");
								getCodeButton.setEnabled(false);
								getCodeButton.setTextColor(getResources()
										.getColor(R.color.gray_white));
								phoneEdit.setEnabled(false);
								countdownHandler.sendEmptyMessageDelayed(0,
										1000);
							} else {
								getCodeButton.setEnabled(true);
								showToast(result.getMsg());
							}
							if (result.isRequestEnd()) {
								dialog.dismiss();
							}
						}
					});
		}
	}

	@Override
	protected void onVoiceCodeConfirmed() {
		// For a voice code only errors are shown, and the get-code button is re-enabled once the
		// request ends.
		if (checkPhoneNo()) {
			DataApi.getInstance(context).smsObtainByVoice(0,
					phoneEdit.getText().toString(), new ResultCallback() {
						@Override
						public void onSuccess(Result result) {
							if (!result.isResult()) {
								showToast(result.getMsg());
							}
							if (result.isRequestEnd()) {
								getCodeButton.setEnabled(true);
							}
						}
					});
		}
	}
}
