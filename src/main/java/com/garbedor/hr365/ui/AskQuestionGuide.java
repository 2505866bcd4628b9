/*
 * Prompts an anonymous user to log in before asking experts, by opening LoginActivity. It listens
 * on the default EventBus, and a RefreshEvent with code 2 replaces this screen with
 * MyQuestionListActivity.
 */
package com.garbedor.hr365.ui;

import android.os.Bundle;
import android.view.View;

import com.garbedor.hr365.R;
import com.garbedor.hr365.BaseActivity;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.util.AnalyticsEvents;

import de.greenrobot.event.EventBus;

public class AskQuestionGuide extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_question_guide);
		getTitleBar().setTitle("社保问专家");
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(LoginActivity.class);
			}
		});
	}
	
	public void onEvent(RefreshEvent event) {
		// Only code 2 acts. Any other RefreshEvent code is ignored.
		if(2 == event.getCode()) {
			startActivity(MyQuestionListActivity.class);
			finish();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The guard prevents double registration when the screen is restarted after the login
		// screen closes.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsEvents.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsEvents.onPause(this);
	}
}
