/*
 * FragmentActivity counterpart of the base activity with a smaller set of helpers. In onCreate it
 * stores itself in activity and builds a loading dialog, and its toast, title and navigation
 * helpers work as in the plain base class. showToast and startActivity read the activity field, so
 * they need onCreate to have run.
 */
package com.garbedor.hr365;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.ui.LoginActivity;
import com.garbedor.widget.TitleBar;

public class BaseFragment2 extends FragmentActivity {

	public Activity activity;
	public boolean loading = false;
	public Dialog loadingDialog;

	public void setTitle(String title) {
		TitleBar titleBar = (TitleBar) findViewById(R.id.v_title);
		titleBar.setTitle(title);
	}

	public void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}
	}

	protected void toast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public TitleBar getTitleBar() {
		return (TitleBar) findViewById(R.id.v_title);
	}

	public void startActivity(Class<?> cls) {
		Intent intent = new Intent(activity, cls);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		loadingDialog = AppUtils.createLoadingDialog(activity, "");
	}

	/**
	 * 登录
	 */
	public void login() {
		// Unlike the plain base activity, this goes straight to LoginActivity with no registration
		// check.
		startActivity(LoginActivity.class);
	}

}
