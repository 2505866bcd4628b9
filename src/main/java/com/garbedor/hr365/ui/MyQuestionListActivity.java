/*
 * Shows the user's own social-insurance questions in a paged list, with a title-bar button and an
 * empty-state tip that both open AskQuestionActivity. loadData fetches one page through
 * getMyQuestionList and hands the result to the base class's requestSuccess, then swaps the list
 * for the tip when the adapter is empty. Any RefreshEvent resets the page and reloads. Tapping a
 * question marks it as clicked in QuestionDelegate and opens its chat.
 */
package com.garbedor.hr365.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.BaseListAdapter;
import com.garbedor.hr365.adapter.QuestionDelegate;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Question;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.base.BaseListActivity;
import com.garbedor.widget.TitleBar;

public class MyQuestionListActivity extends BaseListActivity {
    View noDataTip;

    @Override
    protected void loadData() {
        // A call made while a fetch is pending is dropped rather than queued.
        if (!isRequesting) {
            isRequesting = true;
            DataApi.getInstance(context).getMyQuestionList(page, new ResultCallback() {
                @Override
                public void onSuccess(Result result) {
                    requestSuccess(result, Question.class);
                    // The empty check runs after requestSuccess, so it sees the adapter's updated
                    // contents. With zero items the list view is hidden and the tip is shown in
                    // its place.
                    if (adapter.getCount() == 0) {
                        noDataTip.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        noDataTip.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new QuestionDelegate(this);
    }

    @Override
    public int getViewRes() {
        return R.layout.activity_my_question_list;
    }

    @Override
    public void initView() {
        super.initView();
        TitleBar titleBar = getTitleBar();
        titleBar.setTitle("我的社保问答");
        titleBar.setRightButton("问专家", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AskQuestionActivity.class);
            }
        });
        noDataTip = $(R.id.v_no_data_tip);
        listView.setNoDivider();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_no_data_tip:
                startActivity(AskQuestionActivity.class);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int questionId = ((Question) adapter.getItem(position)).getId();
        ((QuestionDelegate) adapter).setHasClicked(position);
        Intent intent = new Intent(context, QAMsgActivity.class);
        intent.putExtra("chat_id", questionId);
        startActivity(intent);
    }

    /**
     * The event's type is not checked, so the login and order-list refreshes posted by
     * LoginActivity also reload this list from a reset page.
     */
    public void onEvent(RefreshEvent event) {
        page.initPage();
        loadData();
    }
}
