// Replacement of the app's API server for tests and the start: designated hospitals and districts of a city.
package com.garbedor.server;

import static com.garbedor.server.ApiServer.ok;
import static com.garbedor.server.ApiServer.on;
import static com.garbedor.server.ApiServer.page;

import com.alibaba.fastjson.JSONObject;
import com.garbedor.server.ApiServer.Req;

import java.util.ArrayList;
import java.util.List;

/** hospital/{city}/*: districts (strings, "全部区域" first) and entity.Hospital pages from the seed. */
final class HospitalApi {

    private HospitalApi() {
    }

    static void register() {
        on("GET", "hospital/{city}/district_list", HospitalApi::districts);
        on("GET", "hospital/{city}/list/default", r -> page(hospitals(r.argInt(1), r.q("district"), ""), r));
        on("GET", "hospital/{city}/list/search", r -> page(hospitals(r.argInt(1), "", ApiServer.decode(r.q("keyword"))), r));
    }

    /** The city's hospitals, in a district ("" = all) whose name or address holds the keyword ("" = any). */
    private static List<JSONObject> hospitals(int cityId, String district, String keyword) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject h : ApiServer.state.seedList("hospitals")) {
            boolean inDistrict = district == null || district.isEmpty() || district.equals(h.getString("district"));
            boolean hit = keyword.isEmpty() || h.getString("name").contains(keyword) || h.getString("address").contains(keyword);
            if (h.getIntValue("city_id") == cityId && inDistrict && hit) {
                out.add(h);
            }
        }
        return out;
    }

    private static JSONObject districts(Req r) {
        List<String> list = new ArrayList<>();
        for (JSONObject h : hospitals(r.argInt(1), "", "")) {
            if (!list.contains(h.getString("district"))) {
                list.add(h.getString("district"));
            }
        }
        if (!list.isEmpty()) {
            list.add(0, "全部区域");
        }
        return ok(list);
    }
}
