// Replacement of the app's API server for tests and the start: news, FAQ, Q&A, search words and home-page ads.
package com.garbedor.server;

import static com.garbedor.server.ApiServer.fail;
import static com.garbedor.server.ApiServer.ok;
import static com.garbedor.server.ApiServer.on;
import static com.garbedor.server.ApiServer.page;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garbedor.server.ApiServer.Req;

import java.util.ArrayList;
import java.util.List;

/** article/*, faq/*, ad/0/banner/1 from the seed; tags go out as [{name}]. */
final class ContentApi {

    private ContentApi() {
    }

    static void register() {
        on("GET", "ad/0/banner/1", r -> ok(ApiServer.state.seed.getJSONObject("ads")));
        on("GET", "article/buzzwords", r -> words("article_buzzwords", "title"));
        on("GET", "article/list/{cat}/search", ContentApi::searchArticles);
        on("GET", "article/list/{cat}", r -> page(articles(ApiServer.state, r.argInt(1)), r));
        on("GET", "article/{id}/info", ContentApi::article);
        on("GET", "faq/buzzwords", r -> words("faq_buzzwords", "keyword"));
        on("GET", "faq/list/essence/default", r -> page(qa3(ApiServer.state), r));
        on("GET", "faq/list/{city}/search", ContentApi::searchFaqs);
        on("GET", "faq/list/{city}/default", r -> page(faqs(ApiServer.state, r.argInt(1)), r));
        on("GET", "faq/list/{city}/{type}", ContentApi::faqsOfType);
        on("GET", "faq/list/{city}", r -> page(faqs(ApiServer.state, r.argInt(1)), r));
    }

    private static JSONArray tags(JSONObject rec, String key) {
        JSONArray out = new JSONArray();
        JSONArray names = rec.getJSONArray(key);
        for (int i = 0; names != null && i < names.size(); i++) {
            JSONObject t = new JSONObject(true);
            t.put("name", names.getString(i));
            out.add(t);
        }
        return out;
    }

    /** Articles (entity.Article) for a city, newest first; city 0 and the city's own. */
    static List<JSONObject> articles(State s, int cityId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : s.seedList("articles")) {
            int c = a.getIntValue("city_id");
            if (cityId == 0 || c == 0 || c == cityId) {
                JSONObject o = (JSONObject) a.clone();
                o.put("tags", tags(a, "tags"));
                out.add(0, o);
            }
        }
        return out;
    }

    /** FAQ entries (entity.Faq: the answer goes out as context) for a city: city 0 and the city's own. */
    static List<JSONObject> faqs(State s, int cityId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : s.seedList("faqs")) {
            int c = f.getIntValue("city_id");
            if (cityId == 0 || c == 0 || c == cityId) {
                JSONObject o = (JSONObject) f.clone();
                o.put("tags", tags(f, "tags"));
                o.put("context", o.remove("content"));
                o.put("sharelink", f.getString("url"));
                out.add(o);
            }
        }
        return out;
    }

    /** Chosen Q&A (entity.QA3). */
    private static List<JSONObject> qa3(State s) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject q : s.seedList("qa3")) {
            JSONObject o = (JSONObject) q.clone();
            o.remove("tags");
            o.put("tag_list", tags(q, "tags"));
            o.put("sharelink", q.getString("url"));
            out.add(o);
        }
        return out;
    }

    private static JSONObject words(String seedKey, String key) {
        List<JSONObject> list = new ArrayList<>();
        for (Object w : ApiServer.state.seed.getJSONArray(seedKey)) {
            JSONObject o = new JSONObject(true);
            o.put(key, w);
            list.add(o);
        }
        return ApiServer.list(list);
    }

    private static JSONObject article(Req r) {
        for (JSONObject a : articles(ApiServer.state, 0)) {
            if (a.getIntValue("id") == r.argInt(1)) {
                return ok(a);
            }
        }
        return fail("文章不存在");
    }

    private static JSONObject searchArticles(Req r) {
        String key = ApiServer.decode(r.q("keyword"));
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject a : articles(ApiServer.state, r.argInt(1))) {
            if (!key.isEmpty() && (a.getString("title").contains(key) || a.getJSONArray("tags").toJSONString().contains(key))) {
                hits.add(a);
            }
        }
        return page(hits, r);
    }

    private static JSONObject searchFaqs(Req r) {
        String key = ApiServer.decode(r.q("keyword"));
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject f : faqs(ApiServer.state, r.argInt(1))) {
            if (!key.isEmpty() && (f.getString("title").contains(key) || f.getString("context").contains(key))) {
                hits.add(f);
            }
        }
        return page(hits, r);
    }

    private static JSONObject faqsOfType(Req r) {
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject f : faqs(ApiServer.state, r.argInt(1))) {
            if (f.getIntValue("type") == r.argInt(2)) {
                hits.add(f);
            }
        }
        return page(hits, r);
    }
}
