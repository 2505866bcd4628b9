/*
 * Gives the older fragments a host-activity reference, a loading dialog, toast helpers and
 * navigation helpers. All of these are filled in onAttach, so they are null until the fragment
 * attaches. Every message helper ends in the same single toast call, and login picks the login or
 * register screen from a stored flag.
 */
package com.garbedor.hr365;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.ViewUtils;
import com.garbedor.hr365.entity.BaseJsonObj;
import com.garbedor.hr365.ui.NewLoginActivity;
import com.garbedor.hr365.ui.RegisterActivity;

/**
 * Base of the older fragments (ui/fragment/*): the host activity under two names and a ready
 * loading dialog, set when the fragment is attached.
 */
public class BaseFragment extends Fragment {

	public Activity activity;
	public Activity context;
	public Dialog loadingDialog;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Both fields point to the same host activity, so either name can be used interchangeably.
		activity = getActivity();
		this.context = activity;
		// The dialog is created here but not shown; callers show and dismiss it themselves.
		loadingDialog = AppUtils.createLoadingDialog(activity, "");
	}

	public void showToast(String msg) {
		ViewUtils.showToast(activity, msg);
	}

	public void showMessage(String msg) {
		showToast(msg);
	}

	public void showError(String msg) {
		showToast(msg);
	}

	/** The old envelope carries no message, so a general one is shown. */
	public void showResponseError(BaseJsonObj<?> response) {
		showToast("请求失败，请稍后重试");
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(activity, cls));
	}

	/**
	 * 登录
	 */
	public void login() {
		// A stored HAS_REGISTER flag sends the user to the login screen; otherwise registration is
		// shown first.
		if (ConfigStore.getBooleanConfigValue("HAS_REGISTER")) {
			startActivity(NewLoginActivity.class);
		} else {
			startActivity(RegisterActivity.class);
		}
	}
}
