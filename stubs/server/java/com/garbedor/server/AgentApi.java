// Replacement of the app's API server for tests and the start: the agent (sales rep) account of an agent user.
package com.garbedor.server;

import static com.garbedor.server.ApiServer.fail;
import static com.garbedor.server.ApiServer.ok;
import static com.garbedor.server.ApiServer.on;
import static com.garbedor.server.ApiServer.page;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garbedor.server.ApiServer.Req;
import com.garbedor.server.State.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * salesrep/*: balance, monthly incomes (entity.Income), income details and withdrawals of a month, from
 * the agent_data of an account the seed marks as agent. The app puts year and month in the path.
 */
final class AgentApi {

    private AgentApi() {
    }

    static void register() {
        on("GET", "salesrep/amount", r -> agent(r, AgentApi::amount));
        on("GET", "salesrep/income_list", r -> agent(r, d -> ok(first3(d.getJSONArray("incomes")))));
        on("GET", "salesrep/account_info", r -> agent(r, d -> page(rows(d.getJSONArray("incomes"), 0, 0), r)));
        on("GET", "salesrep/{year}/{month}/income_list",
                r -> agent(r, d -> page(rows(d.getJSONArray("income_details"), r.argInt(1), r.argInt(2)), r)));
        on("GET", "salesrep/{year}/{month}/withdraw_list",
                r -> agent(r, d -> page(rows(d.getJSONArray("withdraws"), r.argInt(1), r.argInt(2)), r)));
    }

    interface AgentHandler {
        JSONObject handle(JSONObject agentData);
    }

    private static JSONObject agent(Req r, AgentHandler h) {
        Account a = r.account();
        if (a == null || !a.agent) {
            return fail("您还不是代理");
        }
        return h.handle(a.agentData);
    }

    private static JSONObject amount(JSONObject d) {
        JSONObject o = new JSONObject(true);
        o.put("amount", d.getDoubleValue("amount"));
        o.put("desc", "可提现余额");
        return ok(o);
    }

    private static List<Object> first3(JSONArray incomes) {
        return incomes.subList(0, Math.min(3, incomes.size()));
    }

    /** The rows of a year and month (0, 0: all). */
    private static List<JSONObject> rows(JSONArray all, int year, int month) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            JSONObject row = all.getJSONObject(i);
            if (year == 0 || row.getIntValue("year") == year && row.getIntValue("month") == month) {
                out.add(row);
            }
        }
        return out;
    }
}
