// Replacement of the app's API server for tests and the start: experts, questions and their chats, customer-service chat.
package com.garbedor.server;

import static com.garbedor.server.ApiServer.fail;
import static com.garbedor.server.ApiServer.needLogin;
import static com.garbedor.server.ApiServer.ok;
import static com.garbedor.server.ApiServer.on;
import static com.garbedor.server.ApiServer.onAccount;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garbedor.server.ApiServer.Req;
import com.garbedor.server.State.Account;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * expert/*, insurance/expert/*, cs/*: a question (entity.Question) opens a chat (entity.Message list,
 * direction 1 = from the user, 2 = to the user); answers come from ApiServer.answerQuestion and
 * ApiServer.replyCustomerService (a test's or the start's own call).
 */
final class ExpertApi {

    private ExpertApi() {
    }

    static void register() {
        onAccount("POST", "expert/question", ExpertApi::ask);
        onAccount("POST", "expert/question/{id}/chat", ExpertApi::send);
        onAccount("GET", "expert/question/{id}/chatlist", ExpertApi::chat);
        onAccount("GET", "expert/questionlist/default", ExpertApi::myQuestions);
        on("GET", "insurance/expert/expertlist/default", r -> ok(experts(true)));
        on("GET", "insurance/expert/expertlist/all", r -> ok(experts(false)));
        onAccount("GET", "insurance/expert/expertlist/my", ExpertApi::myExperts);
        on("GET", "insurance/expert/last/info", ExpertApi::lastExpert);
        on("GET", "insurance/expert/dynamicaskans", ExpertApi::dynamics);
        on("POST", "cs/chat", ExpertApi::csSend);
        on("GET", "cs/0/chatlist/default", ExpertApi::csChat);
    }

    static List<JSONObject> questionsOf(State s, String phone) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject q : s.questions) {
            if (q.getString("_owner").equals(phone)) {
                list.add(q);
            }
        }
        return list;
    }

    private static JSONObject question(State s, Account a, int id) {
        for (JSONObject q : questionsOf(s, a.phone)) {
            if (q.getIntValue("id") == id) {
                return q;
            }
        }
        return null;
    }

    /** entity.Expert of the seed. */
    private static JSONObject expert(int id) {
        for (JSONObject e : ApiServer.state.seedList("experts")) {
            if (e.getIntValue("id") == id) {
                JSONObject o = (JSONObject) e.clone();
                o.remove("recommend");
                o.put("last_conversation_id", "");
                return o;
            }
        }
        return null;
    }

    private static List<JSONObject> experts(boolean recommendedOnly) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : ApiServer.state.seedList("experts")) {
            if (!recommendedOnly || e.getBooleanValue("recommend")) {
                list.add(expert(e.getIntValue("id")));
            }
        }
        return list;
    }

    /** entity.Message. */
    private static JSONObject message(int conversation, int direction, int type, String content, String img, JSONObject user) {
        long now = System.currentTimeMillis();
        JSONObject m = new JSONObject(true);
        m.put("title", "");
        m.put("content", content);
        m.put("conversation_id", conversation);
        m.put("direction", direction);
        m.put("type", type);
        m.put("img_url", img == null ? "" : img);
        m.put("img_url_small", img == null ? "" : img);
        m.put("time_length", 0);
        m.put("date", now);
        m.put("publish_dt", now);
        m.put("action_title", "");
        m.put("action_url", "");
        m.put("user", user);
        return m;
    }

    private static JSONObject person(String name, String avatar) {
        JSONObject u = new JSONObject(true);
        u.put("account_type", 0);
        u.put("user_id", "");
        u.put("user_name", name);
        u.put("user_avatar", avatar);
        return u;
    }

    /** The newest page of a chat (page 1 = the latest messages), each page oldest first. */
    private static JSONObject chatPage(List<JSONObject> chat, Req r) {
        List<JSONObject> newestFirst = State.pub(chat);
        Collections.reverse(newestFirst);
        JSONObject page = ApiServer.page(newestFirst, r);
        Collections.reverse(page.getJSONObject("data").getJSONArray("list"));
        return page;
    }

    private static JSONObject ask(Req r, Account a) {
        State s = ApiServer.state;
        JSONObject b = r.json();
        String content = ApiServer.decode(b.getString("content")).trim();
        if (content.length() < 5 || content.length() > 100) {
            return fail("问题请在5到100个字之间");
        }
        JSONObject expert = expert(b.getIntValue("expert_id"));
        if (expert == null) {
            expert = experts(true).get(0);
        }
        int id = s.id();
        JSONObject q = new JSONObject(true);
        q.put("id", id);
        q.put("title", content.length() > 20 ? content.substring(0, 20) + "…" : content);
        q.put("content", content);
        q.put("date_str", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()));
        q.put("status_desc", "待回答");
        q.put("expert", expert);
        JSONArray tags = new JSONArray();
        JSONObject tag = new JSONObject(true);
        tag.put("name", ApiServer.decode(b.getString("city")));
        tags.add(tag);
        q.put("tags", tags);
        q.put("is_new", false);
        q.put("_owner", a.phone);
        q.put("_city_id", b.getIntValue("city_id"));
        s.questions.add(0, q);
        List<JSONObject> chat = new ArrayList<>();
        chat.add(message(id, 1, 1, content, null, State.user(a)));
        s.chats.put(id, chat);
        return ok("提问成功", State.pub(q));
    }

    private static JSONObject send(Req r, Account a) {
        State s = ApiServer.state;
        JSONObject q = question(s, a, r.argInt(1));
        if (q == null) {
            return fail("问题不存在");
        }
        JSONObject b = r.json();
        JSONObject m = message(q.getIntValue("id"), 1, b.getIntValue("type"), ApiServer.decode(b.getString("content")),
                b.getString("img_url"), State.user(a));
        s.chats.get(q.getIntValue("id")).add(m);
        q.put("status_desc", "待回答");
        return ok(m);
    }

    private static JSONObject chat(Req r, Account a) {
        State s = ApiServer.state;
        JSONObject q = question(s, a, r.argInt(1));
        if (q == null) {
            return fail("问题不存在");
        }
        q.put("is_new", false);
        return chatPage(s.chats.get(q.getIntValue("id")), r);
    }

    private static JSONObject myQuestions(Req r, Account a) {
        State s = ApiServer.state;
        return ApiServer.page(State.pub(questionsOf(s, a.phone)), r);
    }

    /** The experts the account has asked, each with its latest question as last_conversation_id. */
    private static JSONObject myExperts(Req r, Account a) {
        State s = ApiServer.state;
        List<JSONObject> list = new ArrayList<>();
        List<Integer> seen = new ArrayList<>();
        for (JSONObject q : questionsOf(s, a.phone)) {
            JSONObject e = (JSONObject) q.getJSONObject("expert").clone();
            if (!seen.contains(e.getIntValue("id"))) {
                seen.add(e.getIntValue("id"));
                e.put("last_conversation_id", String.valueOf(q.getIntValue("id")));
                list.add(e);
            }
        }
        return ok(list);
    }

    private static JSONObject lastExpert(Req r) {
        State s = ApiServer.state;
        Account a = r.account();
        List<JSONObject> qs = a == null ? Collections.<JSONObject>emptyList() : questionsOf(s, a.phone);
        if (qs.isEmpty()) {
            return fail("您还没有咨询过专家");
        }
        JSONObject e = (JSONObject) qs.get(0).getJSONObject("expert").clone();
        e.put("last_conversation_id", String.valueOf(qs.get(0).getIntValue("id")));
        return ok(e);
    }

    /** entity.ExpertDynamic list: the latest questions asked, then the seed's lines. */
    private static JSONObject dynamics(Req r) {
        State s = ApiServer.state;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject q : s.questions) {
            if (list.size() < 5) {
                list.add(dynamic(s.cityName(q.getIntValue("_city_id")) + "的网友刚刚提问：" + q.getString("title")));
            }
        }
        for (Object line : s.seed.getJSONArray("expert_dynamics")) {
            list.add(dynamic((String) line));
        }
        return ok(list);
    }

    private static JSONObject dynamic(String content) {
        JSONObject d = new JSONObject(true);
        d.put("content", content);
        return d;
    }

    /** The expert of the question answers in its chat (test hook). */
    static boolean answer(State s, int questionId, String text) {
        for (JSONObject q : s.questions) {
            if (q.getIntValue("id") == questionId) {
                JSONObject e = q.getJSONObject("expert");
                s.chats.get(questionId).add(message(questionId, 2, 1, text, null, person(e.getString("name"), e.getString("user_avatar"))));
                q.put("status_desc", "已回答");
                q.put("is_new", true);
                return true;
            }
        }
        return false;
    }

    /** Customer service writes to a viewer (test hook). */
    static void csReply(State s, String viewer, String text) {
        JSONObject cs = s.seed.getJSONObject("customer_service");
        JSONObject m = message(0, 2, 1, text, null, person(cs.getString("user_name"), cs.getString("user_avatar")));
        m.put("_unread", true);
        s.csChats.computeIfAbsent(viewer, k -> new ArrayList<>()).add(m);
    }

    static int unreadCs(State s, String viewer) {
        int n = 0;
        for (JSONObject m : s.csChats.getOrDefault(viewer, Collections.<JSONObject>emptyList())) {
            n += m.getBooleanValue("_unread") ? 1 : 0;
        }
        return n;
    }

    private static JSONObject csSend(Req r) {
        State s = ApiServer.state;
        String viewer = State.viewer(r);
        if (viewer.isEmpty()) {
            return needLogin();
        }
        JSONObject b = r.json();
        JSONObject m = message(0, 1, b.getIntValue("type"), ApiServer.decode(b.getString("content")), b.getString("img_url"),
                State.user(r.account()));
        s.csChats.computeIfAbsent(viewer, k -> new ArrayList<>()).add(m);
        return ok(m);
    }

    private static JSONObject csChat(Req r) {
        State s = ApiServer.state;
        String viewer = State.viewer(r);
        if (viewer.isEmpty()) {
            return needLogin();
        }
        List<JSONObject> chat = s.csChats.computeIfAbsent(viewer, k -> new ArrayList<>());
        for (JSONObject m : chat) {
            m.remove("_unread");
        }
        return chatPage(chat, r);
    }
}
