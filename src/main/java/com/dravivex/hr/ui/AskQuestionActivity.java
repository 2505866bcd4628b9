/*
 * Lets the user write a question of up to 100 characters, pick a city and a question type, and
 * send it through ApiClient. onCreate builds a fixed list of seven types, whose ids run 0, 6, 1,
 * 2, 5, 3, 4 in list order, and prepares the type popup from it; selectedTypeId starts at 0,
 * matching the default label. The city comes from MApplication.currentCity and can be replaced by
 * GetCity events delivered over EventBus between onStart and onDestroy. Sending is guarded by the
 * inherited submitting flag so only one request runs at a time.
 */
package com.dravivex.hr.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.MApplication;
import com.dravivex.hr.adapter.QuestionListAdapter;
import com.dravivex.hr.adapter.QuestionTypeAdapter;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.hr.entity.City;
import com.dravivex.hr.entity.QuestionType;
import com.dravivex.hr.entity.msgevent.GetCity;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.hr.util.AppUtils;
import com.dravivex.widget.MEditText;
import com.dravivex.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The Class AskQuestionActivity.
 */
public class AskQuestionActivity extends BaseActivity {

	/** The city text view. */
	TextView cityTextView;

	/** The question type text view. */
	TextView questionTypeTextView;

	/** The question list view. */
	ListView questionListView;

	/** The question adapter. */
	QuestionListAdapter questionAdapter;

	/** The selected city. */
	City selectedCity;

	/** The selected type id. */
	int selectedTypeId = 0;

	/** The type adapter. */
	QuestionTypeAdapter typeAdapter;

	/** The type popup. */
	PopupWindow typePopup;

	/**
	 * Builds the type popup.
	 *
	 * @param questionTypeList
	 *            the question type list
	 */
	private void showTypePopup(List<QuestionType> questionTypeList) {
		// Builds the popup and fills its list without displaying it; each call replaces the
		// adapter and popup held in the fields.
		typeAdapter = new QuestionTypeAdapter(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.pop_question_type_select, null);
		typePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Outside-touch dismissal plus focus let the popup close on a tap outside it, and a
		// background drawable is set so those outside touches are delivered.
		typePopup.setOutsideTouchable(true);
		typePopup.setFocusable(true);
		typePopup.setAnimationStyle(R.style.AnimationFade);
		ColorDrawable cd = new ColorDrawable(0x0000000);

		typePopup.setBackgroundDrawable(cd);
		ListView listView = (ListView) view.findViewById(R.id.lv_type);
		listView.setAdapter(typeAdapter);
		listView.setOnItemClickListener(new QuestionTypeItemClickListener(this));
		// The adapter is attached to the list before refresh so the loaded types appear at once.
		typeAdapter.refresh(questionTypeList);
		((TextView) view.findViewById(R.id.btn_close)).setOnClickListener(
				new QuestionTypePopupCloseListener(this));
	}

	/**
	 * Submits the question.
	 *
	 * @param question
	 *            the question
	 */
	final void submitQuestion(String question) {
		// The dialog is shown and the flag set before the call, so a send while submitting is true
		// does nothing.
		if (!submitting) {
			loadingDialog.show();
			submitting = true;
			try {
				// The selected city, which may be null when no current city existed and no GetCity
				// event arrived, and the selected type id are sent with the text; the reply goes
				// to AskQuestionCallback.
				ApiClient.getInstance(context).askQuestion(question,
						selectedCity, selectedTypeId,
						new AskQuestionCallback(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dravivex.hr.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_question);
		// Created here because submitQuestion shows it without a null check.
		loadingDialog = AppUtils.createLoadingDialog(context, "发送中..");
		TitleBar titleBar = (TitleBar) findViewById(R.id.v_title);
		titleBar.setTitle("社保问专家");
		final MEditText input = (MEditText) findViewById(R.id.et_question);
		input.setTextHint("请描述您的问题");
		input.setCnt(100);
		// The send listener is given the input view so it reads the text at the moment of the tap.
		titleBar.setRightButton("发送", new AskQuestionSendClickListener(this, input));
		cityTextView = (TextView) findViewById(R.id.tv_city_title);
		questionTypeTextView = (TextView) findViewById(R.id.tv_question_type);
		questionListView = (ListView) findViewById(R.id.lv_list);
		questionAdapter = new QuestionListAdapter(context);
		questionListView.setAdapter(questionAdapter);

		if (MApplication.currentCity != null) {
			selectedCity = MApplication.currentCity;
			cityTextView.setText(selectedCity.getName());
		}

		// The default label names the type with id 0, the same as selectedTypeId's starting value.
		questionTypeTextView.setText("社保");
		questionListView.setOnItemClickListener(new QuestionListItemClickListener(this));
		findViewById(R.id.ll_question_type).setOnClickListener(new QuestionTypeClickListener(this));
		findViewById(R.id.ll_city_select).setOnClickListener(new AskQuestionCityClickListener(this));
		// Ids do not follow list order: position 1 holds id 6 and position 2 holds id 1, so a
		// choice must be taken from the item's id, not its position.
		List<QuestionType> questionTypeList = new ArrayList<QuestionType>();
		QuestionType t = new QuestionType();
		t.setId(0);
		t.setName("社保");
		questionTypeList.add(t);
		QuestionType t6 = new QuestionType();
		t6.setId(6);
		t6.setName("公积金");
		questionTypeList.add(t6);
		QuestionType tt = new QuestionType();
		tt.setId(1);
		tt.setName("养老保险");
		questionTypeList.add(tt);
		QuestionType t2 = new QuestionType();
		t2.setId(2);
		t2.setName("医疗保险");
		questionTypeList.add(t2);
		QuestionType t5 = new QuestionType();
		t5.setId(5);
		t5.setName("生育保险");
		questionTypeList.add(t5);

		QuestionType t3 = new QuestionType();
		t3.setId(3);
		t3.setName("失业保险");
		questionTypeList.add(t3);

		QuestionType t4 = new QuestionType();
		t4.setId(4);
		t4.setName("工伤保险");
		questionTypeList.add(t4);

		showTypePopup(questionTypeList);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Checked first so the activity does not try to unregister when it is not registered with
		// the bus.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Called when a message event happened.
	 *
	 * @param event
	 *            the event the event
	 */
	public void onEvent(GetCity event) {
		if (event != null) {
			// Updates both the label and the city that the next submitQuestion sends.
			cityTextView.setText(event.getCity().getName());
			selectedCity = event.getCity();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so analytics records each visible period of this screen.
		AnalyticsHelper.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Unregistering happens only in onDestroy, so the guard prevents a second register when
		// onStart runs again after onStop.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
}
