/*
 * On a login button tap, opens NewLoginActivity when the HAS_REGISTER config is true and
 * RegisterActivity otherwise. A RefreshEvent with code 2 replaces this screen with
 * MyQuestionListActivity.
 */
package com.garbedor.hr365.ui;

import android.view.View;

import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.base.BaseRequestActivity;

public class AskQuestionGuideActivity extends BaseRequestActivity {

    @Override
    public int getViewRes() {
        return R.layout.activity_ask_question_guide;
    }

    @Override

    protected void initView() {
        getTitleBar().setTitle("社保问专家");
        $(R.id.btn_login);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                if (ConfigStore.getBooleanConfigValue("HAS_REGISTER")) {
                    startActivity(NewLoginActivity.class);
                } else {
                    startActivity(RegisterActivity.class);
                }
                break;
        }
    }
    public void onEvent(RefreshEvent event) {
        // Any other event code is ignored.
        if (2 == event.getCode()) {
            startActivity(MyQuestionListActivity.class);
            finish();
        }
    }
}
