// Replacement of the app's API server for tests and the start: notices to all and personal messages, with read state.
package com.garbedor.server;

import static com.garbedor.server.ApiServer.on;
import static com.garbedor.server.ApiServer.page;

import com.alibaba.fastjson.JSONObject;
import com.garbedor.server.ApiServer.Req;
import com.garbedor.server.State.Account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * noticelist/default (the seed's notices, newest first) and messagelist/default (the account's own
 * messages, entity.Notify keys). Listing marks them read, which clears the login_info badges.
 */
final class NoticeApi {

    private NoticeApi() {
    }

    static void register() {
        on("GET", "noticelist/default", NoticeApi::notices);
        on("GET", "messagelist/default", NoticeApi::messages);
    }

    private static JSONObject notices(Req r) {
        State s = ApiServer.state;
        List<JSONObject> list = s.seedList("notices");
        s.noticesSeen.put(State.viewer(r), list.size());
        List<JSONObject> newestFirst = new ArrayList<>(list);
        Collections.reverse(newestFirst);
        return page(newestFirst, r);
    }

    private static JSONObject messages(Req r) {
        State s = ApiServer.state;
        Account a = r.account();
        List<JSONObject> list = a == null ? new ArrayList<>() : s.userMessages.getOrDefault(a.phone, new ArrayList<>());
        JSONObject out = page(State.pub(list), r);
        for (JSONObject m : list) {
            m.remove("_unread");
        }
        return out;
    }
}
