/*
 * Screen offering a login button, handled by AskQuestionGuideLoginClickListener. While registered
 * on EventBus, from onStart until onDestroy, it listens for RefreshEvent; code 2 opens
 * MyQuestionListActivity and closes this screen, and every other code is ignored.
 */
package com.dravivex.hr.ui;

import android.os.Bundle;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.entity.msgevent.RefreshEvent;

import de.greenrobot.event.EventBus;

/**
 * The type Ask question guide.
 */
public class AskQuestionGuide extends BaseActivity {

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dravivex.hr.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_question_guide);
		getTitleBar().setTitle("社保问专家");
		findViewById(R.id.btn_login).setOnClickListener(
				new AskQuestionGuideLoginClickListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	public void onEvent(RefreshEvent event) {
		// finish runs after the new screen starts, so this guide leaves the back stack behind it.
		if (2 == event.getCode()) {
			// 链接 我的社保问
			startActivity(MyQuestionListActivity.class);
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
}
