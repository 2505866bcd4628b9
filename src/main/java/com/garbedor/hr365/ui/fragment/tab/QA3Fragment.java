/*
 * Builds a question-and-answer tab: a scrolling list of featured answers topped by a header with a
 * search box, a rotating line of expert activity, an expert card and a grid of keyword tags. The
 * header is inflated once, lazily, by the first view lookup in bindViews, and must exist before
 * initView adds it to the list. Its pieces load independently from the api. The expert-activity
 * rotation is a loop between dynamicHandler and the slide-out animation listener, each scheduling
 * the other. Pull-to-refresh reloads every header section and resets paging before fetching the
 * list again.
 */
package com.garbedor.hr365.ui.fragment.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.commons.support.db.config.ConfigStore;
import com.commons.support.image.ImageLoaderHelper;
import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.MApplication;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.BaseListAdapter;
import com.garbedor.hr365.adapter.ExpertHeaderAdapter;
import com.garbedor.hr365.adapter.Qa3ItemDelegate;
import com.garbedor.hr365.adapter.TagGridAdapter;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Expert;
import com.garbedor.hr365.entity.ExpertDynamic;
import com.garbedor.hr365.entity.Faq;
import com.garbedor.hr365.entity.QA3;
import com.garbedor.hr365.entity.QATag;
import com.garbedor.hr365.entity.RedDot;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.AllExpertActivity;
import com.garbedor.hr365.ui.AskQuestionActivity;
import com.garbedor.hr365.ui.FaqSearchListActivity;
import com.garbedor.hr365.ui.FaqWebDetailActivity;
import com.garbedor.hr365.ui.MyQuestionListActivity;
import com.garbedor.hr365.ui.NewLoginActivity;
import com.garbedor.hr365.ui.QAMsgActivity;
import com.garbedor.hr365.ui.RegisterActivity;
import com.garbedor.hr365.ui.base.BaseListFragment;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.widget.CircleImageView;
import com.garbedor.widget.FlexibleRatingBar;
import com.garbedor.widget.HorizontalListView;
import com.garbedor.widget.ptr.PtrListView;

import java.util.List;

public class QA3Fragment extends BaseListFragment {
    /**
     * Position in dynamics of the next text to rotate in; it only grows and is wrapped back to 0
     * by the handler once it reaches the list size.
     */
    int dynamicIndex;
    /**
     * Set on the first non-empty load so that later reloads from pull-to-refresh update the texts
     * without starting a second, overlapping rotation loop.
     */
    boolean dynamicStarted;
    List<ExpertDynamic> dynamics;
    LinearLayout tipsLayout;
    TextView question2View;
    TextView question1View;
    TextView question2BackView;
    TextView question1BackView;
    TextView swapView;
    Animation slideOutAnim;
    Animation slideInAnim;
    /**
     * Drives the rotation and runs on the looper of the thread that constructs the fragment.
     * Message 1 is the first step and only slides the current line out. Message 0, sent by the
     * animation listener 3000 ms after each slide, first loads the next text into the hidden line.
     * While dynamics is null or empty, the same message is re-posted every 3000 ms, so the loop
     * keeps polling until data arrives.
     */
    Handler dynamicHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (dynamics == null || dynamics.size() == 0) {
                dynamicHandler.sendEmptyMessageDelayed(msg.what, 3000);
            } else {
                if (msg.what == 1) {
                    question1View.startAnimation(slideOutAnim);
                    question1BackView.startAnimation(slideOutAnim);
                } else {
                    // Wraps around the end of the list, e.g. with 3 items an index of 3 becomes 0.
                    if (dynamicIndex >= dynamics.size()) {
                        dynamicIndex = 0;
                    }
                    question2View.setText(dynamics.get(dynamicIndex).getContent());
                    question1View.startAnimation(slideOutAnim);
                    question2BackView.setText(dynamics.get(dynamicIndex).getContent());
                    question1BackView.startAnimation(slideOutAnim);
                }
            }
            return true;
        }
    });
    LinearLayout myQaLayout;
    CircleImageView expertIcon;
    ImageView moreIcon;
    TextView expertTitleView;
    ImageView refreshIcon;
    RelativeLayout expertRow;
    LinearLayout hasExpertLayout;
    HorizontalListView expertList;
    ExpertHeaderAdapter expertAdapter;
    TextView usernameView;
    ImageView levelIcon;
    FlexibleRatingBar ratingBar;
    TextView descView;
    TextView askButton;
    LinearLayout noExpertLayout;
    Expert currentExpert;
    boolean hasLastExpert;
    TagGridAdapter tagAdapter;
    TextView exchangeTagView;
    GridView tagGrid;
    EditText searchEdit;
    View headerView;
    View redDotView;
    private int cityId;
    private Handler mainHandler;

    /**
     * Every lookup goes through the same headerView, inflated on first use, so header views must
     * be fetched here rather than from the fragment's root view.
     */
    private <T extends View> T findHeaderView(int id) {
        if (headerView == null) {
            headerView = inflate(R.layout.fragment_qa3_header);
        }
        return (T) headerView.findViewById(id);
    }

    /**
     * Called before the header is added to the list. Besides wiring the views, it starts the three
     * header requests (last expert, dynamics, buzzwords).
     */
    private void bindViews() {
        tagAdapter = new TagGridAdapter(context);
        redDotView = findHeaderView(R.id.iv_question_list_red_dot);
        question1View = findHeaderView(R.id.tv_question1);
        question2View = findHeaderView(R.id.tv_question2);
        tipsLayout = findHeaderView(R.id.ll_tips);
        myQaLayout = findClickableView(R.id.ll_qa_my);
        expertIcon = findClickableView(R.id.iv_qa_expert);
        moreIcon = findHeaderView(R.id.iv_qa_more);
        expertTitleView = findHeaderView(R.id.tv_qa_expert);
        refreshIcon = findClickableView(R.id.iv_qa_refresh);
        expertRow = findHeaderView(R.id.rl_qa_expert);
        hasExpertLayout = findHeaderView(R.id.ll_qa_has);
        expertList = findHeaderView(R.id.lv_expert);
        usernameView = findHeaderView(R.id.tv_username);
        levelIcon = findHeaderView(R.id.iv_level);
        ratingBar = findHeaderView(R.id.rating_bar);
        descView = findHeaderView(R.id.tv_desc);
        askButton = findClickableView(R.id.btn_ask);
        noExpertLayout = findHeaderView(R.id.ll_qa_no);
        exchangeTagView = findHeaderView(R.id.tv_exchange_tag);
        tagGrid = findHeaderView(R.id.gv_tag);
        searchEdit = findHeaderView(R.id.et_search_key);

        // The search key hides the keyboard and opens the search list only for non-empty text. It
        // returns true so the action is consumed. Any other editor action returns false and keeps
        // its default behaviour.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }

                    if (strNotEmpty(searchEdit.getText().toString())) {
                        FaqSearchListActivity.start(context, searchEdit.getText().toString());
                    }

                    handled = true;
                }
                return handled;
            }
        });

        expertAdapter = new ExpertHeaderAdapter(context);
        expertList.setAdapter(expertAdapter);
        expertList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                expertAdapter.setCurrentPosition(p);
                selectExpert(p);
            }
        });

        question1BackView = findHeaderView(R.id.tv_question1);
        question2BackView = findHeaderView(R.id.tv_question2);
        slideOutAnim = AnimationUtils.loadAnimation(context, R.anim.tv_slide_out_to_top);
        slideInAnim = AnimationUtils.loadAnimation(context, R.anim.tv_slide_down_in);

        // On slide-out end, the outgoing line is hidden and the incoming one slides in. The two
        // references are then swapped, so question1View always names the visible line and
        // question2View the hidden one for the next round. Finally the index advances and message
        // 0 is queued for the next swap.
        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                question1View.setVisibility(View.GONE);
                // A negative start offset makes the slide-in begin as if already 300 ms under way,
                // so it does not wait a full duration after the slide-out.
                slideInAnim.setStartOffset(-300);
                question2View.startAnimation(slideInAnim);
                question2View.setVisibility(View.VISIBLE);
                swapView = question2View;
                question2View = question1View;
                question1View = swapView;
                question1BackView.setVisibility(View.GONE);
                question2BackView.startAnimation(slideInAnim);
                question2BackView.setVisibility(View.VISIBLE);
                swapView = question2BackView;
                question2BackView = question1BackView;
                question1BackView = swapView;

                dynamicIndex++;
                dynamicHandler.sendEmptyMessageDelayed(0, 3000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        loadLastExpert();
        loadDynamics();
        loadBuzzwords();

        // The tag grid gets a fixed height of 88.5dp converted to pixels, so it does not grow with
        // the number of tags.
        int tagGridHeight = AppUtils.dip2px(context, 88.5f);
        tagGrid.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tagGridHeight));
        tagGrid.setAdapter(tagAdapter);
        tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                // Guards against positions outside the loaded tags. Tags without a keyword are
                // ignored rather than opening an empty search.
                if (p < tagAdapter.getCount()) {
                    QATag tag = (QATag) tagAdapter.getItem(p);
                    if (strNotEmpty(tag.getKeyword())) {
                        FaqSearchListActivity.start(context, tag.getKeyword());
                    }
                }
            }
        });
    }

    /**
     * Like findHeaderView, but also routes clicks to this fragment's onClick. List views are
     * skipped because Android's AdapterView throws if setOnClickListener is called on it; they use
     * item click listeners instead.
     */
    private <T extends View> T findClickableView(int id) {
        if (headerView == null) {
            headerView = inflate(R.layout.fragment_qa3_header);
        }
        View view = headerView.findViewById(id);
        if (!(view instanceof AbsListView)) {
            view.setOnClickListener(this);
        }
        return (T) view;
    }

    private void loadBuzzwords() {
        api.getBuzzwordsList(new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                // The grid is only refreshed when the list parses to at least one tag, so a failed
                // or empty response leaves the previous tags on screen.
                if (result.isResult()) {
                    String tagsStr = result.getDataStr("list");
                    List<QATag> tags = JsonUtils.parseArray(tagsStr, QATag.class);
                    if (tags != null && tags.size() > 0) {
                        tagAdapter.refresh(tags);
                    }
                }
            }
        });
    }

    /**
     * On success, shows the expert the user last asked, with their icon, in the expert card.
     * Otherwise it swaps to the no-expert layout and fetches the general expert list so the user
     * can pick one. hasLastExpert records which of the two states the header is in.
     */
    private void loadLastExpert() {
        api.getLastExpert(new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (result.isResult()) {
                    hasLastExpert = true;
                    currentExpert = JsonUtils.parseObject(result.getData(), Expert.class);
                    ImageLoaderHelper.loadImage(currentExpert.getIcon(), expertIcon);
                    expertTitleView.setText("我问过的专家");
                    hasExpertLayout.setVisibility(View.VISIBLE);
                    noExpertLayout.setVisibility(View.GONE);
                } else {
                    hasLastExpert = false;
                    hasExpertLayout.setVisibility(View.GONE);
                    noExpertLayout.setVisibility(View.VISIBLE);
                    loadExperts();
                }
            }
        });
    }

    /**
     * Fills the card from the adapter's item at position; the expert's level is used directly as
     * the rating value.
     */
    private void selectExpert(int position) {
        currentExpert = expertAdapter.getItem(position);
        usernameView.setText(currentExpert.getName());
        descView.setText(currentExpert.getDescription());
        ratingBar.setRating(currentExpert.getLevel());
    }

    private void loadDynamics() {
        api.getDynamiCaskans(new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                // Fills all four question views from the first items, using modulo so short lists
                // repeat. With one item every view shows item 0; with two they show items 0, 1, 0,
                // 1. An empty result hides the tips row instead.
                if (checkResult(result)) {
                    dynamics = JSON.parseArray(result.getData(), ExpertDynamic.class);
                    if (listNotEmpty(dynamics)) {
                        tipsLayout.setVisibility(View.VISIBLE);
                        question1View.setText(dynamics.get(0).getContent());
                        question2View.setText(dynamics.get(1 % dynamics.size()).getContent());
                        question1BackView.setText(dynamics.get(2 % dynamics.size()).getContent());
                        question2BackView.setText(dynamics.get(3 % dynamics.size()).getContent());
                        if (!dynamicStarted) {
                            dynamicStarted = true;
                            // The first rotation waits 4000 ms, longer than the 3000 ms between
                            // later steps.
                            dynamicHandler.sendEmptyMessageDelayed(1, 4000);
                        }
                    } else {
                        tipsLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void loadExperts() {
        api.getExperts(new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (checkResult(result)) {
                    List<Expert> experts = JSON.parseArray(result.getData(), Expert.class);
                    // The adapter is refreshed even with an empty list. The first expert is
                    // selected only when there is one, since selectExpert reads position 0.
                    expertAdapter.refresh(experts);
                    if (listNotEmpty(experts)) {
                        selectExpert(0);
                    }
                }
            }
        });
    }

    @Override
    protected BaseListAdapter getAdapter() {
        return new Qa3ItemDelegate(context);
    }

    @Override
    protected void getList() {
        // Requests the current page of featured answers; the base list callback parses each item
        // as QA3.
        api.getEssenceList(page, createListCallback(QA3.class));
    }

    @Override
    public void init() {
        // cityId keeps its default of 0 when no current city is set.
        if (MApplication.currentCity != null) {
            cityId = MApplication.currentCity.getCityId();
        }
        mainHandler = new Handler(context.getMainLooper());
    }

    @Override
    public void initView(View view) {
        // bindViews must run first so that headerView is inflated and wired before the super call
        // sets up the list and before addHeaderView below.
        bindViews();
        super.initView(view);
        listView.setNoDivider();
        listView.setNoSelector();
        listView.setRefresh(new PtrListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Paging is reset before the header sections and the first page are requested
                // again.
                page.initPage();
                loadLastExpert();
                loadDynamics();
                loadBuzzwords();
                getList();
            }
        });

        listView.setLoadMore(new PtrListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // When no pages remain, the load-more spinner is stopped and a fixed toast is
                // shown instead of another request.
                if (page.hasMore()) {
                    getList();
                } else {
                    listView.loadDataComplete();
                    showToast("没有更多内容啦，请稍后再来看！");
                }
            }
        });

        listView.addHeaderView(headerView);

        // 根据red dot状态，显示红点状态栏
        if (RedDot.hasRedDot("msgMyQuestion")) {
            redDotView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_qa_my:
                RedDot.setHasReadRedDot("msgMyQuestion");
                redDotView.setVisibility(View.GONE);
                startActivity(MyQuestionListActivity.class);
                break;
            case R.id.iv_qa_expert:
                // Opens the chat screen for the current expert's last conversation, passing its id
                // as an Integer extra under "chat_id".
                start(context, QAMsgActivity.class, "chat_id", Integer.valueOf(currentExpert.getLastConversationId()));
                break;
            case R.id.iv_qa_refresh:
                startActivity(AllExpertActivity.class);
                break;
            case R.id.btn_ask:
                // The analytics event is counted on every tap, before the login check.
                AnalyticsEvents.cntEvent(context, "ask_question_btn");
                if (AppConfig2.isLogin()) {
                    // With no expert loaded or selected yet, the tap does nothing.
                    if (currentExpert == null) {
                        break;
                    }
                    Intent intent = new Intent(context, AskQuestionActivity.class);
                    intent.putExtra("id", currentExpert.getId());
                    startActivity(intent);
                } else {
                    // Logged-out users go to login if the HAS_REGISTER config flag is set,
                    // otherwise to registration.
                    if (ConfigStore.getBooleanConfigValue("HAS_REGISTER")) {
                        startActivity(NewLoginActivity.class);
                    } else {
                        startActivity(RegisterActivity.class);
                    }
                }
                break;
        }
    }

    /**
     * Handles refresh events by code. Code 0 always reloads the expert card. Code 2 reloads it
     * only when logged out. Code 4 shows the "my questions" red dot if its flag is still set.
     */
    public void onEvent(RefreshEvent event) {
        if (event.getCode() == 0) {
            loadLastExpert();
        }
        if (event.getCode() == 2 && !AppConfig2.isLogin()) {
            loadLastExpert();
        }
        if (event.getCode() == 4 && RedDot.hasRedDot("msgMyQuestion")) {
            // 开启红点状态栏
            redDotView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view added in initView, so list items are offset by one when
        // read from the adapter.
        if (position == 0) return;
        QA3 qa = (QA3) adapter.getItem(position - 1);
        if (qa != null) {
            // The answer's fields are copied into a Faq, which is what the detail browser takes.
            // An analytics event keyed by the answer id is counted before it opens.
            Faq faq = new Faq();
            faq.setUrl(qa.getUrl());
            faq.setTitle(qa.getTitle());
            faq.setContext(qa.getContent());
            faq.setShareLink(qa.getShareLink());
            faq.setTags(qa.getTagList());
            AnalyticsEvents.cntEvent(context, "hr365://question_answer/" + qa.getId());
            FaqWebDetailActivity.startBrowser(faq.getUrl(), "faq", faq, context);
        }
    }
}
