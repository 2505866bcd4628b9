/*
 * Runs one chat conversation whose id comes from the "chat_id" extra. It loads messages through
 * ApiClient into MessageAdapter, sends typed text as a JSON body, and appends answers that arrive
 * as HasExpertAnswer events on EventBus. A boolean config flag keyed by this class's name is true
 * while the screen is resumed and false after pause, and the conversation id is saved too, so
 * other code can tell whether this chat is in front. Every loadChatMessages call passes the same
 * Page object, so paging state is shared across loads.
 */
package com.dravivex.hr.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.adapter.MessageAdapter;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.hr.entity.Message;
import com.dravivex.hr.entity.Page;
import com.dravivex.hr.entity.msgevent.HasExpertAnswer;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.hr.util.AppUtils;
import com.dravivex.widget.TitleBar;
import com.dravivex.widget.ptr.PtrClassicFrameLayout;

import de.greenrobot.event.EventBus;

public class QAMsgActivity extends BaseActivity {

    ListView listView;

    MessageAdapter adapter;
    EditText inputEdit;
    Page<Message> messagePage;

    private int conversationId;

    PtrClassicFrameLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qamsg);

        // A missing extra yields 0, which is still saved and used as the conversation id.
        conversationId = getIntent().getIntExtra("chat_id", 0);

        AppUtils.saveBooleanConfigData(QAMsgActivity.class.getName(), true);
        AppUtils.saveIntConfigData("chat_id", conversationId);

        messagePage = new Page<>();

        listView = (ListView) findViewById(R.id.lv_list);
        adapter = new MessageAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener(this));

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        refreshLayout.setPtrHandler(new ChatRefreshHandler(this));

        TitleBar titleBar = (TitleBar) findViewById(R.id.v_title);
        titleBar.setTitle("\u793e\u4fdd\u95ee\u4e13\u5bb6");

        inputEdit = (EditText) findViewById(R.id.et_msg);

        findViewById(R.id.btn_send_msg).setOnClickListener(new SendClickListener2(this));

        loadChatMessages();
        loadingDialog.show();
    }

    final void loadChatMessages() {
        ApiClient.getInstance(context).getChatMsg(messagePage, conversationId, new ChatMsgCallback2(this));
    }

    final void sendMessage() {
        String content = inputEdit.getText().toString();

        // Empty text only shows a tip; nothing is sent and the keyboard stays open.
        if (TextUtils.isEmpty(content)) {
            showTip("\u804a\u5929\u5185\u5bb9\u8f93\u5165\u4e3a\u7a7a");
        } else {
            AppUtils.hideKb(context);

            JSONObject body = new JSONObject();
            body.put("type", 1);
            body.put("img_url", "");
            body.put("conversation_id", conversationId);
            // The content goes through ApiClient.encode before being placed in the body, and the
            // conversation id travels both in the body and as a separate argument to sendMsg.
            body.put("content", ApiClient.encode(content));

            ApiClient.getInstance(context).sendMsg(body.toJSONString(), conversationId, new SendMsgCallback2(this));
        }
    }

    public void onEvent(HasExpertAnswer event) {
        adapter.addOneMsg(event.getMessage());
        // Selecting a position equal to the item count moves the list to its end, so the
        // just-appended message comes into view.
        listView.setSelection(adapter.getCount());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration happens in onStart and removal only in onDestroy, so events still arrive
        // while the screen is stopped; the isRegistered guard stops a later onStart from
        // registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        AnalyticsHelper.onPause(this);

        // Cleared on pause and set again on resume, so the flag is true only while this screen is
        // in the foreground.
        AppUtils.saveBooleanConfigData(QAMsgActivity.class.getName(), false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsHelper.onResume(this);

        AppUtils.saveBooleanConfigData(QAMsgActivity.class.getName(), true);
    }
}
