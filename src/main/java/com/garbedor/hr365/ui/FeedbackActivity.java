/*
 * Collects feedback text and an optional contact, checks them and submits them through
 * DataApi.feedback. onClick picks the path: empty content shows a toast, a logged-out user with no
 * contact must confirm a dialog first, and everyone else submits directly. On success both fields
 * are cleared, and a logged-in user is moved on to CustomerServiceActivity after a short delay.
 */
package com.garbedor.hr365.ui;

import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.ui.base.BaseRequestActivity;

/**
 * 意见反馈和咨询
 * 
 */
public class FeedbackActivity extends BaseRequestActivity {
	EditText contentInput,contactInput;
    
	public int getViewRes() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void initView() {
		setTitle("\u610f\u89c1\u53cd\u9988");
		contentInput = (EditText) findViewById(R.id.et_feedback);
		contactInput = (EditText) findViewById(R.id.et_contact);

		$(R.id.btn_post_feedback);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_post_feedback:
			final String content = contentInput.getText().toString();
			final String contact = contactInput.getText().toString();
			// TextUtils.isEmpty only rejects null or zero length, so whitespace-only feedback
			// still passes.
			if (TextUtils.isEmpty(content)) {
				showToast("\u60a8\u8fd8\u6709\u6ca1\u8f93\u5165\u4efb\u4f55\u53cd\u9988\u54e6~");
			} else if(!AppConfig2.isLogin()){
				//未登录且没有联系方式时，先确认是否不填写
				if(!TextUtils.isEmpty(contact)){
					submitFeedback(content, contact);
				}else{
					AppUtils.createDialog(context, "\u8f93\u5165\u8054\u7cfb\u65b9\u5f0f\u65b9\u4fbf\u544a\u77e5\u60a8\u53cd\u9988\u7684\u7ed3\u679c\uff0c\u786e\u5b9a\u4e0d\u8f93\u5165\u5417?",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Confirming submits with the empty contact as typed.
									submitFeedback(content, contact);
									dialog.dismiss();
								}
							}).show();
				}
			} else {
				submitFeedback(content, contact);
			}

			break;
		}
	}

	/**
	 * Hides the keyboard, then posts. A true isResult shows the server's message and clears both
	 * fields; otherwise the server's error message is shown and the input is kept.
	 */
	private void submitFeedback(String content, String contact) {
		AppUtils.hideKb(context);
		DataApi.getInstance(context).feedback(content, contact,
				new ResultCallback() {
					@Override
					public void onSuccess(Result result) {
						if (result.isResult()) {
							showToast(result.getMsg());
							contactInput.setText("");
							contentInput.setText("");
							
							if(AppConfig2.isLogin()){
								// After 350 ms on the main looper a logged-in user is taken to
								// CustomerServiceActivity and this screen closes. A logged-out
								// user stays here.
								new Handler(getMainLooper()).postDelayed(new Runnable() {
									@Override
									public void run() {
										startActivity(CustomerServiceActivity.class);
										finish();
									}
								}, 350);
								
							}
						} else {
							showToast(result.getErrorMsg());
						}
					}
				});

	}

}
