package com.garbedor.hr365.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.garbedor.hr365.AppTestCase;
import com.garbedor.hr365.MainActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.entity.MenuItem;
import com.garbedor.hr365.entity.Message;
import com.garbedor.hr365.ui.fragment.tab.MyFragment;
import com.garbedor.hr365.ui.fragment.tab.QA3Fragment;
import com.garbedor.push.PushJobsTest;
import com.garbedor.server.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/** J29-J32: asking experts, following my questions, chatting with experts and customer service, calling it. */
public class ExpertJobsTest extends AppTestCase {

    static final String PHONE = "13912345678";

    /** The device's microphone: what the recorder is given to record ends up in its output file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write("#!AMR\n voice".getBytes());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static Message message(ListView list, int i) {
        return (Message) list.getAdapter().getItem(i);
    }

    /** A row of the chat as the list shows it. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** A photo file as the camera or the gallery leaves it. */
    static File photo(File file) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Holds the record button for {@code held} and lets go. */
    static void holdToTalk(Activity chat, Duration held) {
        View button = chat.findViewById(R.id.btn_send_voice);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(held);
        t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void write(AskQuestionActivity ask, String question) {
        type(ask.findViewById(R.id.et_question), R.id.et_content, question);
    }

    /** The AskQuestion screen {@code from} opened: the question is written and sent, and its chat opens. */
    static QAMsgActivity askFrom(Activity from, String question) {
        AskQuestionActivity ask = follow(from, AskQuestionActivity.class);
        write(ask, question);
        click(ask, R.id.btn_text_right);
        return follow(ask, QAMsgActivity.class);
    }

    static void sendText(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_msg)).setText(text);
        click(chat, R.id.btn_send_msg);
    }

    /** Asks through AskQuestion (the user reaches it from the Q&A tab's ask button, J29), leaves the chat it opens, returns the question id. */
    static int ask(String text) {
        AskQuestionActivity ask = launch(AskQuestionActivity.class, new Intent().putExtra("id", 1));
        write(ask, text);
        click(ask, R.id.btn_text_right);
        waitUntil("question sent", () -> shadowOf(ask).peekNextStartedActivity() != null);
        return shadowOf(ask).getNextStartedActivity().getIntExtra("chat_id", 0);
    }

    /** What the push server sends when an expert (url …/expert) or customer service (…/customer_service) writes. */
    static void push(String url, int conversation, String text, String from) {
        JSONObject user = new JSONObject();
        user.put("user_name", from);
        user.put("user_avatar", "");
        JSONObject m = new JSONObject();
        m.put("conversation_id", conversation);
        m.put("direction", 2);
        m.put("type", 1);
        m.put("content", text);
        m.put("date", System.currentTimeMillis());
        m.put("user", user);
        JSONObject p = new JSONObject();
        p.put("url", url);
        p.put("desc", text);
        p.put("data", m.toJSONString());
        assertEquals(1, PushJobsTest.push("m" + System.nanoTime(), p.toJSONString()));
    }

    /**
     * J29: Q&A tab → ask (login first) → AskQuestion with the located city, which refuses an empty question and
     * one under 5 characters → the question is stored, its chat opens.
     */
    @Test
    public void askAnExpertFromTheQaTab() {
        StartTest.locateIn("上海");
        MainActivity main = StartTest.firstStart();
        QA3Fragment qa = tab(main, 2, QA3Fragment.class);
        waitUntil("experts", () -> !text(qa.getView(), R.id.tv_username).isEmpty());
        qa.getView().findViewById(R.id.btn_ask).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        logIn(PHONE);
        qa.getView().findViewById(R.id.btn_ask).performClick();
        AskQuestionActivity ask = follow(main, AskQuestionActivity.class);
        assertEquals("上海", text(ask, R.id.tv_city_title));
        click(ask, R.id.btn_text_right);
        assertEquals("请描述您的问题", ShadowToast.getTextOfLatestToast());
        write(ask, "社保");
        click(ask, R.id.btn_text_right);
        assertEquals("您的问题请不要少于5个字哦！请修改后再发布。", ShadowToast.getTextOfLatestToast());
        assertTrue(ApiServer.questions().isEmpty());

        write(ask, "外地户口在上海怎么补缴社保？");
        click(ask, R.id.btn_text_right);
        QAMsgActivity chat = follow(ask, QAMsgActivity.class);
        List<JSONObject> questions = ApiServer.questions();
        assertEquals(1, questions.size());
        JSONObject q = questions.get(0);
        assertEquals("外地户口在上海怎么补缴社保？", q.getString("content"));
        assertEquals("上海", q.getJSONArray("tags").getJSONObject(0).getString("name"));
        assertEquals("王明", q.getJSONObject("expert").getString("name"));
        assertEquals(q.getIntValue("id"), chat.getIntent().getIntExtra("chat_id", 0));
        assertTrue(ask.isFinishing());
        ListView msgs = (ListView) chat.findViewById(R.id.lv_list);
        waitUntil("the question in its chat", () -> msgs.getAdapter().getCount() == 1);
        assertEquals("外地户口在上海怎么补缴社保？", text(row(msgs, 0), R.id.tv_msg_to));
    }

    /**
     * J30: Q&A tab → my questions (none yet: its tip leads to AskQuestion) lists what the server holds → the chat;
     * text, a recorded voice and a gallery photo are sent and stored; the photo opens in PreViewPhoto; the expert's
     * answer arrives by push.
     */
    @Test
    @Config(shadows = Microphone.class)
    public void followMyQuestionAndChatWithTheExpert() throws Exception {
        StartTest.locateIn("上海");
        MainActivity main = StartTest.firstStart();
        logIn(PHONE);
        startUploadHost();
        QA3Fragment qa = tab(main, 2, QA3Fragment.class);
        qa.getView().findViewById(R.id.ll_qa_my).performClick();
        MyQuestionListActivity mine = follow(main, MyQuestionListActivity.class);
        ListView questions = listIn(mine.findViewById(R.id.lv_list));
        waitUntil("no questions yet", () -> mine.findViewById(R.id.v_no_data_tip).getVisibility() == View.VISIBLE);
        click(mine, R.id.v_no_data_tip);
        int id = askFrom(mine, "灵活就业人员怎么交医保？").getIntent().getIntExtra("chat_id", 0);

        // back in my questions, which the new question refreshed
        waitUntil("my questions", () -> questions.getAdapter().getCount() == 1);
        View asked = questions.getAdapter().getView(0, null, questions);
        assertEquals("灵活就业人员怎么交医保？", text(asked, R.id.tv_content));
        // the row shows the avatar of the expert who takes the question
        assertEquals(View.VISIBLE, asked.findViewById(R.id.iv_avatar).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.v_no_data_tip).getVisibility());
        questions.performItemClick(null, 0, 0);
        QAMsgActivity chat = follow(mine, QAMsgActivity.class);
        assertEquals(id, chat.getIntent().getIntExtra("chat_id", 0));
        ListView msgs = (ListView) chat.findViewById(R.id.lv_list);
        waitUntil("chat", () -> msgs.getAdapter().getCount() == 1);

        sendText(chat, "我在上海工作");
        waitUntil("text sent", () -> msgs.getAdapter().getCount() == 2);
        assertEquals("我在上海工作", text(row(msgs, 1), R.id.tv_msg_to));
        assertEquals("", text(chat, R.id.et_msg));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(chat, R.id.btn_change_txt_2_voice);
        holdToTalk(chat, Duration.ofSeconds(2));
        waitUntil("voice sent", () -> msgs.getAdapter().getCount() == 3);
        Message voice = message(msgs, 2);
        assertEquals(Message.TYPE_VOICE, voice.getType());
        assertArrayEquals("#!AMR\n voice".getBytes(), uploaded(voice.getImgUrl()));
        assertEquals(View.VISIBLE, row(msgs, 2).findViewById(R.id.ll_voice_to).getVisibility());

        click(chat, R.id.btn_change_txt_2_voice);
        click(chat, R.id.v_send_img);
        click(chat, R.id.btn_album);
        Intent pick = shadowOf(chat).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/p1.jpg"));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitUntil("photo sent", () -> msgs.getAdapter().getCount() == 4);
        Message photo = message(msgs, 3);
        assertEquals(Message.TYPE_IMG, photo.getType());
        assertNotNull(uploaded(photo.getImgUrl()));
        row(msgs, 3).findViewById(R.id.iv_msg_img_to).performClick();
        PreViewPhotoActivity preview = follow(chat, PreViewPhotoActivity.class);
        assertEquals(photo.getImgUrl(), preview.getIntent().getStringExtra("url"));

        assertTrue(ApiServer.answerQuestion(id, "可以在社区办理灵活就业参保登记"));
        push("hr365://chat_message/expert", id, "可以在社区办理灵活就业参保登记", "王明");
        assertEquals(5, msgs.getAdapter().getCount());
        assertEquals("可以在社区办理灵活就业参保登记", text(row(msgs, 4), R.id.tv_msg_from));
        assertEquals("", PushJobsTest.notice(main));

        // what the server keeps: the chat opened again shows the same five messages
        QAMsgActivity again = launch(QAMsgActivity.class, new Intent().putExtra("chat_id", id));
        ListView stored = (ListView) again.findViewById(R.id.lv_list);
        waitUntil("stored chat", () -> stored.getAdapter().getCount() == 5);
        int[] types = new int[5];
        int[] directions = new int[5];
        for (int i = 0; i < 5; i++) {
            types[i] = message(stored, i).getType();
            directions[i] = message(stored, i).getDirection();
        }
        assertArrayEquals(new int[]{1, 1, 5, 3, 1}, types);
        assertArrayEquals(new int[]{1, 1, 1, 1, 2}, directions);
    }

    /**
     * J30 rules: with the chat of one question open (from the Q&A tab's expert card), an answer to another question
     * is a notice in Main, whose button opens that question's chat.
     */
    @Test
    public void expertAnswerForAnotherChatIsANoticeInMain() {
        StartTest.locateIn("上海");
        MainActivity main = StartTest.firstStart();
        logIn(PHONE);
        int first = ask("第一个问题：社保断缴怎么办？");
        int second = ask("第二个问题：公积金怎么提取？");
        // the Q&A tab's card of the expert last asked opens the latest question's chat
        QA3Fragment qa = tab(main, 2, QA3Fragment.class);
        waitUntil("last expert", () -> "我问过的专家".equals(text(qa.getView(), R.id.tv_qa_expert)));
        qa.getView().findViewById(R.id.iv_qa_expert).performClick();
        assertEquals(second, follow(main, QAMsgActivity.class).getIntent().getIntExtra("chat_id", 0));
        ApiServer.answerQuestion(first, "断缴后可以补缴");
        push("hr365://chat_message/expert", first, "断缴后可以补缴", "王明");
        assertEquals("你收到一条专家消息！", PushJobsTest.notice(main));

        PushJobsTest.openNotice(main);
        QAMsgActivity chat = follow(main, QAMsgActivity.class);
        assertEquals(first, chat.getIntent().getIntExtra("chat_id", 0));
        ListView msgs = (ListView) chat.findViewById(R.id.lv_list);
        waitUntil("answer loaded", () -> msgs.getAdapter().getCount() == 2);
        assertEquals("断缴后可以补缴", message(msgs, 1).getContent());
    }

    /** J30 rules: the chat shows the newest page oldest first; pulling down puts older pages on top, then says there are no more. */
    @Test
    public void chatPagesOlderMessagesOnPull() throws Exception {
        StartTest.locateIn("上海");
        StartTest.firstStart();
        logIn(PHONE);
        int id = ask("请问退休年龄怎么算？");
        for (int i = 1; i <= 11; i++) {
            ApiServer.answerQuestion(id, "回答" + i);
        }
        // My questions → the question
        QAMsgActivity chat = launch(QAMsgActivity.class, new Intent().putExtra("chat_id", id));
        ListView msgs = (ListView) chat.findViewById(R.id.lv_list);
        waitUntil("newest page", () -> msgs.getAdapter().getCount() == 10);
        assertEquals("回答2", message(msgs, 0).getContent());
        assertEquals("回答11", message(msgs, 9).getContent());

        PtrFrameLayout frame = (PtrFrameLayout) chat.findViewById(R.id.ptr_frame);
        java.lang.reflect.Field f = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        f.setAccessible(true);
        PtrHandler pull = (PtrHandler) f.get(frame);
        pull.onRefreshBegin(frame);
        waitUntil("older page", () -> msgs.getAdapter().getCount() == 12);
        assertEquals("请问退休年龄怎么算？", message(msgs, 0).getContent());
        assertEquals("回答1", message(msgs, 1).getContent());
        assertEquals("回答2", message(msgs, 2).getContent());

        pull.onRefreshBegin(frame);
        assertEquals("没有更多聊天记录", ShadowToast.getTextOfLatestToast());
        assertEquals(12, msgs.getAdapter().getCount());
    }

    /** J30 rules: recording without the microphone permission, or for less than a second, sends nothing. */
    @Test
    public void recordingRefusedWithoutPermissionOrWhenTooShort() {
        StartTest.locateIn("上海");
        StartTest.firstStart();
        logIn(PHONE);
        int id = ask("医保卡丢了怎么补办？");
        QAMsgActivity chat = launch(QAMsgActivity.class, new Intent().putExtra("chat_id", id));
        ListView msgs = (ListView) chat.findViewById(R.id.lv_list);
        waitUntil("chat", () -> msgs.getAdapter().getCount() == 1);

        click(chat, R.id.btn_change_txt_2_voice);
        holdToTalk(chat, Duration.ofSeconds(2));
        assertEquals("录音失败，请检查您是否已拒绝录音权限", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        holdToTalk(chat, Duration.ofMillis(400));
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals(1, msgs.getAdapter().getCount());
    }

    /** J30 rules: an answer for a chat the user has left is a notice in Main, also while customer service's chat is open. */
    @Test
    public void expertAnswerAfterLeavingItsChatIsANoticeInMain() {
        StartTest.locateIn("上海");
        MainActivity main = StartTest.firstStart();
        logIn(PHONE);
        int id = ask("社保卡怎么激活？");
        // My questions → the question, and back
        Robolectric.buildActivity(QAMsgActivity.class, new Intent().putExtra("chat_id", id)).setup().pause().stop().destroy();
        // My → online service
        launch(CustomerServiceActivity.class);
        ApiServer.answerQuestion(id, "带身份证到银行网点激活");
        push("hr365://chat_message/expert", id, "带身份证到银行网点激活", "王明");
        assertEquals("你收到一条专家消息！", PushJobsTest.notice(main));
    }

    /** J29 from the home menu's "问专家": SelectExpert lists my questions and the experts; tapping an expert asks that one. */
    @Test
    public void askAChosenExpertFromTheHomeMenu() {
        StartTest.locateIn("上海");
        MainActivity main = StartTest.firstStart();
        logIn(PHONE);
        ask("社保和公积金有什么区别？");
        GridView menu = (GridView) main.findViewById(R.id.gv_menu);
        int at = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("hr365://ui/socialsecurity/expert".equals(((MenuItem) menu.getAdapter().getItem(i)).getUrl())) {
                at = i;
            }
        }
        menu.performItemClick(null, at, at);
        SelectExpertActivity select = follow(main, SelectExpertActivity.class);
        ListView mine = listIn(select.findViewById(R.id.lv_list));
        waitUntil("my questions", () -> mine.getAdapter().getCount() == 2);
        assertEquals("社保和公积金有什么区别？", text(mine.getAdapter().getView(1, null, mine), R.id.tv_content));
        AdapterView<?> experts = (AdapterView<?>) select.findViewById(R.id.lv_expert);
        waitUntil("experts", () -> experts.getAdapter().getCount() == 2);
        experts.performItemClick(null, 1, 1);
        askFrom(select, "公积金贷款额度怎么算？");
        assertEquals("李娜", ApiServer.questions().get(0).getJSONObject("expert").getString("name"));
        waitUntil("my questions refreshed", () -> mine.getAdapter().getCount() == 3);
    }

    /** J29 from the Q&A tab's card of the expert asked before: its "all experts" button lists them; tapping one asks that one. */
    @Test
    public void askAnotherExpertFromAllExperts() {
        StartTest.locateIn("上海");
        MainActivity main = StartTest.firstStart();
        logIn(PHONE);
        ask("社保基数怎么定？");
        QA3Fragment qa = tab(main, 2, QA3Fragment.class);
        waitUntil("last expert", () -> "我问过的专家".equals(text(qa.getView(), R.id.tv_qa_expert)));
        qa.getView().findViewById(R.id.iv_qa_refresh).performClick();
        AllExpertActivity all = follow(main, AllExpertActivity.class);
        ListView experts = listIn(all.findViewById(R.id.lv_list));
        waitUntil("all experts", () -> experts.getAdapter().getCount() == 3);
        experts.performItemClick(null, 2, 2);
        askFrom(all, "工伤认定需要哪些材料？");
        assertEquals("张伟", ApiServer.questions().get(0).getJSONObject("expert").getString("name"));
        assertTrue(all.isFinishing());
    }

    /**
     * J31: My → online service (login first) → the customer-service chat; text and a camera photo are sent and
     * stored; a reply arrives by push into the open chat.
     */
    @Test
    public void chatWithCustomerService() throws Exception {
        MainActivity main = StartTest.firstStart();
        MyFragment my = tab(main, 3, MyFragment.class);
        my.getView().findViewById(R.id.rl_my_online_service).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        logIn(PHONE);
        startUploadHost();
        my.getView().findViewById(R.id.rl_my_online_service).performClick();
        CustomerServiceActivity cs = follow(main, CustomerServiceActivity.class);
        ListView msgs = (ListView) cs.findViewById(R.id.lv_list);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil("chat loaded", () -> !loading.isShowing());
        assertEquals(0, msgs.getAdapter().getCount());

        sendText(cs, "我的订单什么时候生效？");
        waitUntil("text sent", () -> msgs.getAdapter().getCount() == 1);
        assertEquals("我的订单什么时候生效？", text(row(msgs, 0), R.id.tv_msg_to));

        click(cs, R.id.v_send_img);
        click(cs, R.id.btn_camera);
        Intent capture = shadowOf(cs).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File shot = photo(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(cs).receiveResult(capture, Activity.RESULT_OK, null);
        waitUntil("photo sent", () -> msgs.getAdapter().getCount() == 2);
        Message photo = message(msgs, 1);
        assertEquals(Message.TYPE_IMG, photo.getType());
        assertNotNull(uploaded(photo.getImgUrl()));
        assertFalse(shot.exists());

        ApiServer.replyCustomerService(PHONE, "订单缴费后次月生效");
        push("hr365://chat_message/customer_service", 0, "订单缴费后次月生效", "在线客服");
        assertEquals(3, msgs.getAdapter().getCount());
        assertEquals("订单缴费后次月生效", text(row(msgs, 2), R.id.tv_msg_from));
        assertEquals("", PushJobsTest.notice(main));

        CustomerServiceActivity again = launch(CustomerServiceActivity.class);
        ListView stored = (ListView) again.findViewById(R.id.lv_list);
        waitUntil("stored chat", () -> stored.getAdapter().getCount() == 3);
        assertEquals("我的订单什么时候生效？", message(stored, 0).getContent());
        assertEquals(Message.TYPE_IMG, message(stored, 1).getType());
        assertEquals("订单缴费后次月生效", message(stored, 2).getContent());
    }

    /** J31 rules: a customer-service reply while its chat is not open is a notice in Main, whose button opens the chat. */
    @Test
    public void customerServiceReplyWhileChatClosedIsANoticeInMain() {
        MainActivity main = StartTest.firstStart();
        logIn(PHONE);
        ApiServer.replyCustomerService(PHONE, "您好，有什么可以帮您？");
        push("hr365://chat_message/customer_service", 0, "您好，有什么可以帮您？", "在线客服");
        assertEquals("你收到一条客服消息！", PushJobsTest.notice(main));

        PushJobsTest.openNotice(main);
        CustomerServiceActivity cs = follow(main, CustomerServiceActivity.class);
        ListView msgs = (ListView) cs.findViewById(R.id.lv_list);
        waitUntil("reply loaded", () -> msgs.getAdapter().getCount() == 1);
        assertEquals("您好，有什么可以帮您？", message(msgs, 0).getContent());
    }

    /** J32: My tab → call: the dialer gets the customer-service phone of the app config. */
    @Test
    public void callCustomerServiceFromMyTab() {
        MainActivity main = StartTest.firstStart();
        MyFragment my = tab(main, 3, MyFragment.class);
        waitUntil("app config", () -> !AppConfig2.getCustomerServicePhoneNo().isEmpty());
        my.getView().findViewById(R.id.rl_my_call).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:400-800-3650"), dial.getData());
    }
}
