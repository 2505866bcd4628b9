/*
 * Collects feedback text and contact details and posts them through ApiClient. A click listener on
 * the post button calls submitFeedback, and FeedbackCallback receives the result; analytics pause
 * and resume follow the lifecycle.
 */
package com.dravivex.hr.ui;

import android.os.Bundle;
import android.widget.EditText;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.hr.util.AppUtils;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    EditText contactEdit;
    EditText feedbackEdit;

    /**
     * Hides the soft keyboard before the request starts; the content and contact strings are sent
     * as given, with no checks for empty text here.
     */
    final void submitFeedback(String content, String contact) {
        AppUtils.hideKb(context);
        ApiClient.getInstance(context).feedback(content, contact, new FeedbackCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle("意见反馈");

        feedbackEdit = (EditText) findViewById(R.id.et_feedback);
        contactEdit = (EditText) findViewById(R.id.et_contact);
        findViewById(R.id.btn_post_feedback).setOnClickListener(new PostFeedbackClickListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onResume(this);
    }
}
