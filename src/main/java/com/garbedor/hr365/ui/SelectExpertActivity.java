/*
 * Shows a screen where the user browses experts and sees their own questions or the experts they
 * have consulted. Everything scrolls in one pull-to-refresh list whose header holds the expert
 * strip, a tab switch and a rotating line of recent expert replies. onCreate builds the header
 * first, because that step creates the expert adapter that the page-level expert strip reuses. It
 * then starts four independent requests whose callbacks fill the adapters. switchHandler and the
 * slide-out listener work together in a loop that swaps two pairs of text views every few seconds,
 * and onDestroy stops that loop.
 */
package com.garbedor.hr365.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.AskedExpertAdapter;
import com.garbedor.hr365.adapter.ExpertAdapter;
import com.garbedor.hr365.adapter.QuestionDelegate;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Expert;
import com.garbedor.hr365.entity.ExpertDynamic;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.entity.Question;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.util.DisplayUtil;
import com.garbedor.widget.HorizontalListView;
import com.garbedor.widget.ptr.PtrListView;

import java.util.List;

/**
 * Both expert strips share expertAdapter. questionListView swaps between questionAdapter and
 * myExpertAdapter according to the checked tab.
 */
public class SelectExpertActivity extends BaseRequestActivity {
    ImageView noDataTipView;
    PtrListView questionListView;
    HorizontalListView expertList;
    HorizontalListView headerExpertList;
    ExpertAdapter expertAdapter;
    QuestionDelegate questionAdapter;
    AskedExpertAdapter myExpertAdapter;
    Page<Question> questionPage;

    TextView currentTextA;
    TextView currentTextB;
    TextView nextTextA;
    TextView nextTextB;
    TextView swapTemp;
    Animation slideOutAnimation;
    Animation slideInAnimation;

    RadioButton myExpertRadio;
    RadioButton myQuestionRadio;
    List<ExpertDynamic> dynamics;

    /**
     * Index of the next dynamic to show. It starts at 1 because items 0 and 1 are already written
     * into the text views before the first animation.
     */
    int dynamicIndex = 1;
    /**
     * Message what 1 marks the first switch, whose texts are already in place; what 0 loads a new
     * text first. An empty or missing list re-posts the same message after 3 seconds instead of
     * animating.
     */
    Handler switchHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (dynamics == null || dynamics.size() == 0) {
                switchHandler.sendEmptyMessageDelayed(msg.what, 3000);
                return true;
            }
            //当 msg.what 为 1，说明是第一次， 则直接执行动画
            //当 msg.what 为 0, 则需要刷新文字 为某一条动态
            if (msg.what == 1) {
                currentTextA.startAnimation(slideOutAnimation);
                nextTextA.startAnimation(slideOutAnimation);
            } else {
                //首先读取需要的新的文字
                if (dynamicIndex >= dynamics.size()) {
                    dynamicIndex = 0;
                }
                // B is the hidden view at this point, because the previous onAnimationEnd swapped
                // it with the visible one. It receives the upcoming text before A slides out.
                currentTextB.setText(dynamics.get(dynamicIndex).getContent());
                currentTextA.startAnimation(slideOutAnimation);
                nextTextB.setText(dynamics.get(dynamicIndex).getContent());
                nextTextA.startAnimation(slideOutAnimation);
            }
            return true;
        }
    });

    /**
     * Returns 0 because onCreate sets the layout itself with setContentView.
     */
    @Override
    public int getViewRes() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_expert);
        setTitle("社保问专家");

        // Must run before expertList is wired below, because it creates expertAdapter and the text
        // views and radio buttons used by the listeners.
        View headerView = createHeaderView();

        questionPage = new Page<>();
        noDataTipView = (ImageView) findViewById(R.id.v_no_data_tip);

        questionListView = (PtrListView) findViewById(R.id.lv_list);
        questionListView.setNoDivider();
        questionListView.addHeaderView(headerView);

        questionAdapter = new QuestionDelegate(context);
        questionListView.setAdapter(questionAdapter);
        questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the header view, so adapter items are offset by one.
                if (i == 0) return;
                // The checked tab decides which adapter currently backs the list, and so what type
                // getItem returns.
                if (myExpertRadio.isChecked()) {
                    Intent intent = new Intent(context, AskQuestionActivity.class);
                    intent.putExtra("id", ((Expert) myExpertAdapter.getItem(i - 1)).getId());
                    startActivity(intent);
                } else {
                    Question question = questionAdapter.getItem(i - 1);
                    int id = question.getId();
                    // Records the item as clicked before opening the chat screen.
                    questionAdapter.setHasClicked(i - 1);
                    Intent intent = new Intent(context, QAMsgActivity.class);
                    intent.putExtra("chat_id", id);
                    startActivity(intent);
                }
            }
        });
        questionListView.setRefresh(new PtrListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging so the next response replaces the list instead of appending to it.
                questionPage.initPage();
                loadMyQuestions();
                loadMyExperts();
            }
        });
        questionListView.setLoadMore(new PtrListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Only the question tab pages. In the expert tab, or when no page is left, the
                // footer is simply closed.
                if (!myExpertRadio.isChecked()) {
                    if (questionPage.hasMore()) {
                        loadMyQuestions();
                    } else {
                        questionListView.loadDataComplete();
                    }
                } else {
                    questionListView.loadDataComplete();
                }
            }
        });

        expertList = (HorizontalListView) findViewById(R.id.lv_expert);
        // Passing false allows the parent to intercept touches again.
        expertList.getParent().requestDisallowInterceptTouchEvent(false);
        expertList.setAdapter(expertAdapter);
        expertList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flow depends on login state. A logged-in user opens the ask screen for that
                // expert. Otherwise the HAS_REGISTER flag chooses between the login and the
                // registration screen.
                if (AppConfig2.isLogin()) {
                    Intent intent = new Intent(context, AskQuestionActivity.class);
                    intent.putExtra("id", expertAdapter.getItem(position).getId());
                    startActivity(intent);
                } else if (ConfigStore.getBooleanConfigValue("HAS_REGISTER")) {
                    startActivity(NewLoginActivity.class);
                } else {
                    startActivity(RegisterActivity.class);
                }
            }
        });

        myExpertAdapter = new AskedExpertAdapter(context);
        loadExperts();
        loadMyExperts();
        loadExpertDynamics();
        // The question list needs a logged-in user. Logged-out users see only the expert strip,
        // the empty-state image and the tips panel.
        if (AppConfig2.isLogin()) {
            loadMyQuestions();
            loadingDialog.show();
            findViewById(R.id.ll_tips).setVisibility(View.GONE);
        } else {
            questionListView.setVisibility(View.GONE);
            expertList.setVisibility(View.VISIBLE);
            noDataTipView.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_tips).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView() {

    }

    private View createHeaderView() {
        // The header comes from a separate layout, so its views are looked up on this view, not on
        // the activity.
        View view = LayoutInflater.from(context).inflate(R.layout.expert_header, null);
        headerExpertList = (HorizontalListView) view.findViewById(R.id.lv_expert);
        headerExpertList.getParent().requestDisallowInterceptTouchEvent(false);

        expertAdapter = new ExpertAdapter(context);
        headerExpertList.setAdapter(expertAdapter);
        headerExpertList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AppConfig2.isLogin()) {
                    Intent intent = new Intent(context, AskQuestionActivity.class);
                    intent.putExtra("id", expertAdapter.getItem(position).getId());
                    startActivity(intent);
                } else if (ConfigStore.getBooleanConfigValue("HAS_REGISTER")) {
                    startActivity(NewLoginActivity.class);
                } else {
                    startActivity(RegisterActivity.class);
                }
            }
        });

        currentTextA = (TextView) view.findViewById(R.id.tv_question1);
        currentTextB = (TextView) view.findViewById(R.id.tv_question2);
        // These two are looked up in the activity layout, not the header. They form a second pair
        // that runs the same rotation in step with the header pair.
        nextTextA = (TextView) findViewById(R.id.tv_question1);
        nextTextB = (TextView) findViewById(R.id.tv_question2);
        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.tv_slide_out_to_top);
        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.tv_slide_down_in);
        // The end of the slide-out drives the loop. It hides the old view, slides in the other
        // one, swaps the two references so that A is always the visible one, advances dynamicIndex
        // and schedules the next switch 3 seconds later.
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                currentTextA.setVisibility(View.GONE);
                slideInAnimation.setStartOffset(-300);
                //头部第一组文字：下一条入场，并交换两个文字控件
                currentTextB.startAnimation(slideInAnimation);
                currentTextB.setVisibility(View.VISIBLE);
                // After the swap, currentTextA is the view now on screen and currentTextB is the
                // hidden one that the handler fills next.
                swapTemp = currentTextB;
                currentTextB = currentTextA;
                currentTextA = swapTemp;
                //第二组文字：下一条入场，并交换两个文字控件
                nextTextA.setVisibility(View.GONE);
                nextTextB.startAnimation(slideInAnimation);
                nextTextB.setVisibility(View.VISIBLE);
                swapTemp = nextTextB;
                nextTextB = nextTextA;
                nextTextA = swapTemp;
                dynamicIndex++;
                switchHandler.sendEmptyMessageDelayed(0, 3000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_expert);
        myExpertRadio = (RadioButton) view.findViewById(R.id.rb_my_expert);
        myQuestionRadio = (RadioButton) view.findViewById(R.id.rb_my_question);
        // Each tab change swaps the list's adapter and highlights the checked tab in the main
        // colour, greying the other.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (myExpertRadio.isChecked()) {
                    myExpertRadio.setTextColor(getResources().getColor(R.color.main_color));
                    myQuestionRadio.setTextColor(getResources().getColor(R.color.gray));
                    questionListView.setAdapter(myExpertAdapter);
                } else {
                    myExpertRadio.setTextColor(getResources().getColor(R.color.gray));
                    myQuestionRadio.setTextColor(getResources().getColor(R.color.main_color));
                    questionListView.setAdapter(questionAdapter);
                }
            }
        });

        return view;
    }

    /**
     * 加载最近回复的问题
     */
    private void loadExpertDynamics() {
        DataApi.getInstance(context).getDynamiCaskans(new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (isResultOk(result)) {
                    // The list is kept in a field so the handler can read further entries later.
                    dynamics = JSON.parseArray(result.getData(), ExpertDynamic.class);
                    if (DisplayUtil.listIsOk(dynamics)) {
                        // Reads items 0 and 1, or item 0 twice when there is only one dynamic.
                        currentTextA.setText(dynamics.get(0).getContent());
                        // Reads items 0 and 1, or item 0 twice when there is only one dynamic.
                        currentTextB.setText(dynamics.get(dynamics.size() > 1 ? 1 : 0).getContent());
                        nextTextA.setText(dynamics.get(0).getContent());
                        nextTextB.setText(dynamics.get(dynamics.size() > 1 ? 1 : 0).getContent());
                        // Starts the loop with what 1 after 4 seconds. Later switches are
                        // scheduled from onAnimationEnd.
                        switchHandler.sendEmptyMessageDelayed(1, 4000);
                    }
                }
            }
        });
    }

    /**
     * 加载专家列表
     */
    private void loadExperts() {
        DataApi.getInstance(context).getExperts(new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (isResultOk(result)) {
                    List<Expert> experts = JSON.parseArray(result.getData(), Expert.class);
                    // Fills the shared adapter, so both expert strips update together.
                    expertAdapter.refresh(experts);
                }
            }
        });
    }

    /**
     * 加载我咨询过的专家列表
     */
    private void loadMyExperts() {
        DataApi.getInstance(context).getMyExperts(new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (isResultOk(result)) {
                    List<Expert> experts = JSON.parseArray(result.getData(), Expert.class);
                    myExpertAdapter.refresh(experts);
                }
            }
        });
    }

    /**
     * 加载我的提问列表
     */
    private void loadMyQuestions() {
        // Skips the call while a question request is in flight. The flag is cleared in the success
        // callback.
        if (isRequesting) return;
        isRequesting = true;
        DataApi.getInstance(context).getMyQuestionList(questionPage, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                // The refresh footer and loading dialog are closed before the result is checked,
                // so they also close when the result is not OK.
                questionListView.loadDataComplete();
                loadingDialog.dismiss();
                isRequesting = false;
                if (isResultOk(result)) {
                    Page<Question> page = result.getPage(Question.class);
                    // Merges the server page into the local paging state. isRefresh then decides
                    // whether its list replaces the adapter contents or is appended to them.
                    questionPage.initPage(page);
                    if (questionPage.isRefresh()) {
                        questionAdapter.refresh(questionPage.getList());
                    } else {
                        questionAdapter.loadMore(questionPage.getList());
                    }

                    // With no questions, the list is replaced by the empty-state image and the
                    // expert strip so the user can start asking.
                    if (questionAdapter.getCount() == 0) {
                        noDataTipView.setVisibility(View.VISIBLE);
                        noDataTipView.setImageResource(R.drawable.ic_expert_no_question_tip);
                        questionListView.setVisibility(View.GONE);
                        expertList.setVisibility(View.VISIBLE);
                    } else {
                        noDataTipView.setVisibility(View.GONE);
                        questionListView.setVisibility(View.VISIBLE);
                        expertList.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onDestroy() {
        // Detaching the listener and clearing queued messages stops the rotation loop from
        // touching views after the activity is gone.
        slideOutAnimation.setAnimationListener(null);
        switchHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Event code 0 hides the tips panel and reloads questions from the first page, along with the
     * consulted experts.
     */
    public void onEvent(RefreshEvent event) {
        if (event.getCode() == 0) {
            findViewById(R.id.ll_tips).setVisibility(View.GONE);
            loadingDialog.show();
            questionPage.initPage();
            loadMyQuestions();
            loadMyExperts();
        }
    }

}
