/*
 * Base Activity that other screens extend for shared helpers. In onCreate it stores itself in the
 * activity and context fields, inflates a hidden footer view and builds a loading dialog. It then
 * offers toasts, a title setter, navigation by class, EventBus posting and DES byte helpers. The
 * loading flag ties loadStart and loadEnd together, so a second loadStart does nothing until
 * loadEnd resets it. Helpers that read activity, footerView or loadingDialog need onCreate to have
 * run first.
 */
package com.garbedor.hr365;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.ui.NewLoginActivity;
import com.garbedor.hr365.ui.RegisterActivity;
import com.garbedor.widget.TitleBar;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {

	public Activity activity;
	public Activity context;
	public boolean loading = false;
	public View footerView;
	public Dialog loadingDialog;
	public Dialog progressDialog;
	public boolean isSubmitting = false;

	/**
	 * Decrypts with single DES in ECB mode. The key comes from the bytes of key in the platform
	 * default charset, of which DESKeySpec uses the first eight. Any failure is rethrown wrapped
	 * in a plain Exception.
	 */
	public byte[] decode(byte[] str, String key) throws Exception {
		try {
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			return cipher.doFinal(str);
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	/**
	 * Returns the DES/ECB ciphertext of src, or null when any step throws, because the exception
	 * is only printed.
	 */
	public byte[] encode(byte[] src) {
		byte[] cipherByte = null;
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS7Padding");
			DESKeySpec desKeySpec = new DESKeySpec("".getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			cipherByte = cipher.doFinal(src);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cipherByte;
	}

	protected void toast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public JSONObject getJsonObject(byte[] responseBody) throws JSONException {
		// Decodes the body with the platform default charset; new JSONObject throws JSONException
		// when the text is not a JSON object.
		String jsonStr = new String(responseBody);
		return new JSONObject(jsonStr);
	}

	/**
	 * Assumes the current content view holds a TitleBar with id v_title; findViewById returns null
	 * otherwise.
	 */
	public void setTitle(String title) {
		TitleBar titleBar = (TitleBar) findViewById(R.id.v_title);
		titleBar.setTitle(title);
	}

	public void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Guarded by the loading flag, so repeated calls while a load is in progress change nothing;
	 * with showFooter true the footer row becomes visible.
	 */
	public void loadStart(boolean showFooter) {
		if (!loading) {
			if (showFooter) {
				footerView.setVisibility(View.VISIBLE);
			} else {
				if (loadingDialog != null) {

				}
			}
			loading = true;
		}
	}

	/**
	 * Always resets the flag, so the next loadStart runs again, and it hides the footer even when
	 * loadStart did not show it.
	 */
	public void loadEnd() {
		loading = false;
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		footerView.setVisibility(View.GONE);
	}

	public void showMessage(String msg) {
		showToast(msg);
	}

	public TitleBar getTitleBar() {
		return (TitleBar) findViewById(R.id.v_title);
	}

	/**
	 * Builds the Intent from the activity field, which onCreate sets, so this must not be called
	 * before onCreate.
	 */
	public void startActivity(Class<?> cls) {
		Intent intent = new Intent(activity, cls);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		context = this;
		// Inflated with no parent, so it appears only where other code adds it to a list or
		// layout; it starts hidden.
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_view,
				null);
		footerView.setVisibility(View.GONE);
		loadingDialog = AppUtils.createLoadingDialog(activity, "");
	}

	public void sendEvent(Object event) {
		de.greenrobot.event.EventBus.getDefault().post(event);
	}

	public void printLog(String msg) {
	}

	/**
	 * 登录
	 */
	public void login() {
		// The HAS_REGISTER config flag sends the user to the login screen; without it the user
		// goes to registration.
		if (ConfigStore.getBooleanConfigValue("HAS_REGISTER")) {
			startActivity(NewLoginActivity.class);
		} else {
			startActivity(RegisterActivity.class);
		}
	}

}
