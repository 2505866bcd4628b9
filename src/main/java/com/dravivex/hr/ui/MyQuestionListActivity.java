/*
 * Shows the user's questions in a list with pull-to-refresh and load-more, paged through
 * questionPage. loadQuestions uses the base class isLoading flag so that only one request is in
 * flight, and QuestionListCallback receives this activity. The activity subscribes to EventBus in
 * onStart and unsubscribes in onDestroy; a RefreshEvent resets paging and reloads. The title's
 * right button, item clicks, refresh and load-more each go to a listener holding this activity.
 */
package com.dravivex.hr.ui;

import android.os.Bundle;
import android.view.View;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.adapter.QuestionAdapter;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.hr.entity.Page;
import com.dravivex.hr.entity.Question;
import com.dravivex.hr.entity.msgevent.RefreshEvent;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.widget.TitleBar;
import com.dravivex.widget.ptr.PtrListView;

import de.greenrobot.event.EventBus;

/**
 * 我的问答
 */
public class MyQuestionListActivity extends BaseActivity {

    QuestionAdapter questionAdapter;
    PtrListView questionList;
    Page<Question> questionPage;
    View noDataView;

    /**
     * While isLoading is true the call is dropped rather than queued, so a refresh or load-more
     * during a pending request sends nothing; the flag is set before the request starts.
     */
    final void loadQuestions() {
        if (!isLoading) {
            isLoading = true;
            ApiClient.getInstance(context).getMyQuestions(questionPage, new QuestionListCallback(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_question_list);
        questionPage = new Page<>();
        TitleBar titleBar = (TitleBar) findViewById(R.id.v_title);
        titleBar.setTitle("我的社保问答");
        titleBar.setRightButton("问专家", new AskExpertClickListener(this));
        noDataView = findViewById(R.id.v_no_data_tip);

        questionPage = new Page<>();
        questionPage.initPage();

        questionList = (PtrListView) findViewById(R.id.lv_list);
        questionAdapter = new QuestionAdapter(context);
        questionList.setAdapter(questionAdapter);

        questionList.setOnItemClickListener(new QuestionItemClickListener(this));
        questionList.setNoDivider();
        questionList.setRefresh(new QuestionRefreshHandler(this));
        questionList.setLoadMore(new QuestionLoadMoreHandler(this));

        loadQuestions();
        // The dialog is shown after the request is started, on the first load only.
        loadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check keeps unregister matched to a registration made in onStart.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus calls this by its onEvent name. The page is reset before loadQuestions, so if a
     * load is still pending the reset stays but no new request is sent.
     */
    public void onEvent(RefreshEvent event) {
        questionPage.initPage();
        loadQuestions();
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

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so the check avoids registering twice;
        // since unregistering happens only in onDestroy, events are still received while the
        // activity is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
