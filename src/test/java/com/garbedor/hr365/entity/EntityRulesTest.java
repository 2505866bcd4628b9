/*
 * Checks two entity rules the list and request code depends on. Raw reply bodies go through
 * ResultCallback's byte-level onSuccess to show how Result reads a refusal and a body that is not
 * JSON. Page is then driven through a first page, a later page, a single page and a reset,
 * checking its flags and the request parameters for the next page.
 */
package com.garbedor.hr365.entity;

import static org.junit.Assert.*;

import com.garbedor.hr365.AppTestCase;
import com.garbedor.hr365.api.ResultCallback;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The entity rules the jobs rest on: the server envelope and paging. */
public class EntityRulesTest extends AppTestCase {

    /** The body parsed as ResultCallback (every ResultCallback caller) parses it. */
    private static Result parse(String body) {
        // got[0] is read right after the call, so this relies on the byte-level onSuccess
        // delivering onSuccess(Result) before it returns; otherwise parse returns null.
        Result[] got = new Result[1];
        new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                got[0] = result;
            }
        }.onSuccess(200, null, body.getBytes(StandardCharsets.UTF_8));
        return got[0];
    }

    @Test
    public void resultReadsRefusalsAndGarbage() {
        Result refused = parse("{\"result\":false,\"msg\":\"验证码错误\",\"errormsg\":\"验证码错误\",\"resultcode\":\"401\",\"data\":null}");
        assertFalse(refused.isResult());
        assertEquals("验证码错误", refused.getErrorMsg());
        assertEquals("401", refused.getResultCode());
        // With no data, the typed getters fall back to defaults: an empty string, 0, and a null
        // page.
        assertEquals("", refused.getDataStr("badges"));
        assertEquals(0, refused.getDataInt("count"));
        assertNull(refused.getPage(Article.class));

        // A body that is not JSON still gives a Result, not ok, carrying a message and marked as
        // the end of the request.
        Result garbage = parse("<html>502 Bad Gateway</html>");
        assertFalse(garbage.isResult());
        assertFalse(garbage.getMsg().isEmpty());
        assertTrue(garbage.isRequestEnd());
    }

    @Test
    public void pageRefreshNextAndLastPage() {
        Page<Article> page = new Page<>();
        assertTrue(page.isFirst());
        assertParams(page, "1", "");

        // Taking in a first page sets refresh, and the next request asks for p=2 with the answer's
        // since time "t1".
        Page<Article> first = new Page<>(1, 3, 4, "t1", List.of(new Article()));
        page.initPage(first);
        assertTrue(page.isRefresh());
        assertTrue(page.hasMore());
        assertEquals(1, page.getList().size());
        assertParams(page, "2", "t1");

        // When the first two numbers are equal (3 and 3), hasMore is false; the list is replaced
        // by the new items, not added to.
        page.initPage(new Page<>(3, 3, 4, "t3", List.of(new Article(), new Article())));
        assertFalse(page.isRefresh());
        assertFalse(page.hasMore());
        assertEquals("the copy holds only the new page's items", 2, page.getList().size());

        page.initPage(new Page<>(1, 1, 0, "t", List.of(new Article())));
        assertFalse("a single page has no more", page.hasMore());

        // With no arguments, initPage resets to an empty first page: p=1 and an empty since time.
        page.initPage();
        assertTrue(page.getList().isEmpty());
        assertParams(page, "1", "");
    }

    /** The request parameters the list screens send for the page's next request. */
    private static void assertParams(Page<?> page, String p, String sinceTime) {
        Map<String, String> params = new HashMap<>();
        // Each pair is split only at its first "=", so a value containing "=" stays whole, and a
        // pair with no value maps to an empty string.
        for (String pair : page.getParams().toString().split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        assertEquals(p, params.get("p"));
        assertEquals(sinceTime, params.get("sincetime"));
    }
}
