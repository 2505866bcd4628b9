// Replacement of the app's API server for tests and the start: city lists (DES-sealed), location, city info.
package com.garbedor.server;

import static com.garbedor.server.ApiServer.fail;
import static com.garbedor.server.ApiServer.ok;
import static com.garbedor.server.ApiServer.on;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garbedor.server.ApiServer.Req;

/**
 * citylist/all and citylist/province go out as Base64 of the DES-encrypted envelope whose data is the
 * list (entity.City / entity.Province), keyed by the caller's device keys (CityConfigLoader's rule).
 */
final class CityApi {

    private CityApi() {
    }

    static void register() {
        on("GET", "citylist/all", CityApi::all);
        on("GET", "citylist/province", CityApi::provinces);
        on("POST", "city/locate", CityApi::locate);
        on("GET", "insurance/city/{id}/info", CityApi::info);
    }

    private static String all(Req r) throws Exception {
        return ApiServer.sealed(ok(ApiServer.state.seed.getJSONArray("cities")), r.keys());
    }

    private static String provinces(Req r) throws Exception {
        State s = ApiServer.state;
        JSONArray list = new JSONArray();
        for (JSONObject p : s.seedList("provinces")) {
            JSONObject o = new JSONObject(true);
            o.put("city_id", p.getIntValue("city_id"));
            o.put("name", p.getString("name"));
            o.put("pinyin", p.getString("pinyin"));
            o.put("pinyin_lite", p.getString("pinyin_lite"));
            JSONArray cities = new JSONArray();
            for (Object id : p.getJSONArray("cities")) {
                cities.add(s.city((Integer) id));
            }
            o.put("city_list", cities);
            list.add(o);
        }
        return ApiServer.sealed(ok(list), r.keys());
    }

    /** The served city whose name the located city (or address) contains. */
    private static JSONObject locate(Req r) {
        JSONObject b = r.json();
        String where = ApiServer.decode(b.getString("city")) + ApiServer.decode(b.getString("desc"));
        for (JSONObject c : ApiServer.state.seedList("cities")) {
            if (!where.isEmpty() && where.contains(c.getString("name"))) {
                return ok(c);
            }
        }
        return fail("暂不支持您所在的城市");
    }

    private static JSONObject info(Req r) {
        JSONObject c = ApiServer.state.city(r.argInt(1));
        return c == null ? fail("城市不存在") : ok(c);
    }
}
