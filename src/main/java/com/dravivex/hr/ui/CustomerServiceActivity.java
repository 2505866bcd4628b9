/*
 * Runs a chat screen: it loads pages of messages through getCsChatMsg, sends typed text through
 * sendCsMsg, and appends pushed messages that arrive as EventBus HasServicerInfo events. A boolean
 * config flag keyed by this class name is set to true in onCreate and onResume and to false in
 * onPause, recording whether the chat is in the foreground. EventBus registration happens in
 * onStart and is removed only in onDestroy.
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
import com.dravivex.hr.entity.msgevent.HasServicerInfo;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.hr.util.AppUtils;
import com.dravivex.hr.util.LogUtil;
import com.dravivex.widget.ptr.PtrClassicFrameLayout;

import de.greenrobot.event.EventBus;

public class CustomerServiceActivity extends BaseActivity {
    ListView messageList;
    MessageAdapter messageAdapter;
    PtrClassicFrameLayout refreshLayout;
    EditText messageInput;
    /**
     * Paging state passed to every getCsChatMsg call; a new one is created in onCreate.
     */
    Page<Message> messagePage;

    final void sendMessage() {
        String content = messageInput.getText().toString();
        // Empty text shows a toast and sends nothing.
        if (TextUtils.isEmpty(content)) {
            showToast("\u804a\u5929\u5185\u5bb9\u8f93\u5165\u4e3a\u7a7a");
        } else {
            AppUtils.hideKb(context);
            // The payload is a JSON string with type 1, an empty img_url, conversation_id 0 and
            // the content passed through ApiClient.encode; this method does not clear the input
            // box.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", 1);
            jsonObject.put("img_url", "");
            jsonObject.put("conversation_id", 0);
            jsonObject.put("content", ApiClient.encode(content));
            ApiClient.getInstance(context).sendCsMsg(jsonObject.toJSONString(), new SendMsgCallback(this));
        }

    }


    final void loadChatMessages() {
        ApiClient.getInstance(context).getCsChatMsg(messagePage, new ChatMsgCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        // Sets the foreground flag at creation, before onResume sets it again.
        AppUtils.saveBooleanConfigData(CustomerServiceActivity.class.getName(), true);
        messagePage = new Page<>();
        messageList = (ListView) findViewById(R.id.lv_list);
        messageAdapter = new MessageAdapter(context);
        messageList.setAdapter(messageAdapter);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        refreshLayout.setPtrHandler(new MessageRefreshHandler(this));
        messageList.setOnItemClickListener(new MessageItemClickListener(this));


        getTitleBar().setTitle("\u5ba2\u670d");


        messageInput = (EditText) findViewById(R.id.et_msg);
        findViewById(R.id.btn_send_msg).setOnClickListener(new SendClickListener(this));
        // The loading dialog is shown right after the request starts; unlike the other screens, no
        // loading flag guards this call.
        loadChatMessages();
        loadingDialog.show();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Appends the pushed message and moves the list selection to the adapter's count so that the
     * newest message scrolls into view.
     */
    public void onEvent(HasServicerInfo hasServicerInfo) {
        LogUtil.log("HasServicerInfo!");
        messageAdapter.addOneMsg(hasServicerInfo.getMessage());
        messageList.setSelection(messageAdapter.getCount());
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPause(this);
        // Clears the foreground flag whenever the chat is paused.
        AppUtils.saveBooleanConfigData(CustomerServiceActivity.class.getName(), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onResume(this);
        AppUtils.saveBooleanConfigData(CustomerServiceActivity.class.getName(), true);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
