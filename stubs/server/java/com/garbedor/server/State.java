// Replacement of the app's API server for tests and the start: its in-memory state, built from server-seed.json.
package com.garbedor.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Everything the server knows. Records the app reads are fastjson objects whose keys are the wire keys;
 * keys starting with "_" are the server's own and never go out ({@link #pub}).
 */
final class State {

    /** An activated device: its keys and token (x-token), and the account it is logged in to. */
    static final class Device {
        String keys;
        String token;
        int type = 1;
        String phone;
        long timestamp;
        /** The seed action (entity.Action keys) this device is handed once, at its next start after activation. */
        JSONObject pendingAction;
        /** Starts (logins by key) since activation. */
        int starts;
    }

    static final class Account {
        String phone;
        /** As the app sends it: Base64 of the SHA digest of the password. */
        String password;
        String name;
        String avatar = "";
        /** The social-insurance city and the city the user lives in (city ids, 0: not set). */
        int city;
        int userCity;
        boolean agent;
        JSONObject agentData;
    }

    final JSONObject seed;
    final Map<String, Device> devices = new HashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Set<String> verifiedPhones = new HashSet<>();
    /** Insured persons, _owner = account phone. */
    final List<JSONObject> customers = new ArrayList<>();
    /** Orders, newest first, _owner = account phone. */
    final List<JSONObject> orders = new ArrayList<>();
    /** Questions to experts, newest first, _owner = account phone. */
    final List<JSONObject> questions = new ArrayList<>();
    /** Chat of each question (by id), oldest first. */
    final Map<Integer, List<JSONObject>> chats = new HashMap<>();
    /** Customer-service chat of each viewer (account phone or device token), oldest first. */
    final Map<String, List<JSONObject>> csChats = new HashMap<>();
    /** Personal messages of each account, newest first. */
    final Map<String, List<JSONObject>> userMessages = new HashMap<>();
    /** Red packets, _owner = account phone. */
    final List<JSONObject> luckMoney = new ArrayList<>();
    /** How many notices each viewer has listed. */
    final Map<String, Integer> noticesSeen = new HashMap<>();
    final List<JSONObject> feedback = new ArrayList<>();
    final List<JSONObject> shares = new ArrayList<>();
    final Map<String, String> uploadTokens = new HashMap<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private int nextId = 1;

    State(JSONObject seed) {
        this.seed = seed;
        for (Object o : seed.getJSONArray("accounts")) {
            JSONObject s = (JSONObject) o;
            Account a = new Account();
            a.phone = s.getString("phone");
            a.password = sha(s.getString("password"));
            a.name = s.getString("name");
            a.agent = s.getBooleanValue("agent");
            a.agentData = s.getJSONObject("agent_data");
            accounts.put(a.phone, a);
        }
    }

    static JSONObject loadSeed() throws IOException {
        try (InputStream in = State.class.getResourceAsStream("/server-seed.json")) {
            if (in == null) {
                throw new IOException("server-seed.json is not on the class path");
            }
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    int id() {
        return nextId++;
    }

    static String uid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    /** What the app sends for a password: Base64 of its SHA digest. */
    static String sha(String plain) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA").digest(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy without the server's own keys. */
    static JSONObject pub(JSONObject rec) {
        JSONObject o = new JSONObject(true);
        for (Map.Entry<String, Object> e : rec.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                o.put(e.getKey(), e.getValue());
            }
        }
        return o;
    }

    static List<JSONObject> pub(List<JSONObject> recs) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : recs) {
            out.add(pub(r));
        }
        return out;
    }

    List<JSONObject> seedList(String name) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = seed.getJSONArray(name);
        for (int i = 0; i < a.size(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    /** The seed city (entity.City keys), or null. */
    JSONObject city(int cityId) {
        for (JSONObject c : seedList("cities")) {
            if (c.getIntValue("city_id") == cityId) {
                return (JSONObject) c.clone();
            }
        }
        return null;
    }

    String cityName(int cityId) {
        JSONObject c = city(cityId);
        return c == null ? "" : c.getString("name");
    }

    /** The city's product (options, rates, bases, service charge), or null. */
    JSONObject product(int cityId) {
        for (JSONObject p : seedList("products")) {
            if (p.getIntValue("city_id") == cityId) {
                return p;
            }
        }
        return null;
    }

    /** Who reads per-user lists: the account's phone, else the device token, else "". */
    static String viewer(ApiServer.Req r) {
        Account a = r.account();
        if (a != null) {
            return a.phone;
        }
        Device d = r.device();
        return d == null ? "" : d.token;
    }

    /** entity.User of an account (or of nobody: not logged in). */
    static JSONObject user(Account a) {
        JSONObject u = new JSONObject(true);
        u.put("account_type", a == null ? 0 : 1);
        u.put("user_avatar", a == null ? "" : a.avatar);
        u.put("user_id", a == null ? "" : a.phone);
        u.put("user_name", a == null ? "" : a.name);
        return u;
    }

    /** entity.ActivateAccount of a device: token, user and push topics. */
    JSONObject activation(Device d, boolean first) {
        JSONObject token = new JSONObject(true);
        token.put("keys", d.keys);
        token.put("device_token", d.token);
        token.put("device_type", d.type);
        token.put("random_code", uid());
        token.put("timestamp", d.timestamp);
        JSONArray push = new JSONArray();
        push.add(topic(1, "all_user"));
        push.add(topic(2, "device_" + d.token));
        JSONObject o = new JSONObject(true);
        o.put("is_first", first);
        o.put("token", token);
        o.put("user", user(d.phone == null ? null : accounts.get(d.phone)));
        o.put("push_token_list", push);
        return o;
    }

    private static JSONObject topic(int type, String topic) {
        JSONObject t = new JSONObject(true);
        t.put("type", type);
        t.put("topic", topic);
        return t;
    }

    /** A personal message (entity.Notify keys) to an account, unread until listed. */
    void message(String phone, String title, String content, String actionUrl) {
        JSONObject m = new JSONObject(true);
        m.put("title", title);
        m.put("content", content);
        m.put("date", System.currentTimeMillis());
        m.put("action_title", actionUrl.isEmpty() ? "" : "查看");
        m.put("action_url", actionUrl);
        m.put("img_url", "");
        m.put("_unread", true);
        userMessages.computeIfAbsent(phone, k -> new ArrayList<>()).add(0, m);
    }
}
