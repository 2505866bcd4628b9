// Replacement of the app's API server for tests and the start: feedback, share counts, update check and file, uploads (and the upload host).
package com.garbedor.server;

import static com.garbedor.server.ApiServer.fail;
import static com.garbedor.server.ApiServer.ok;
import static com.garbedor.server.ApiServer.on;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garbedor.server.ApiServer.Req;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * feedback/send, share/action, share/apprecommend, release/checkupdate, release/update.apk, upload/get_token; and on the
 * upload host (http://up.qiniu.com/): POST / (multipart key, token, file) stores the file under its key,
 * GET /{key} gives it back.
 */
final class MiscApi {

    static final String UPLOAD_HOST = "up.qiniu.com";

    private MiscApi() {
    }

    static void register() {
        on("POST", "feedback/send", MiscApi::feedback);
        on("POST", "share/action", MiscApi::share);
        on("GET", "share/apprecommend", MiscApi::share);
        on("POST", "release/checkupdate", MiscApi::checkUpdate);
        on("GET", "release/update.apk", MiscApi::updateFile);
        on("POST", "upload/get_token", MiscApi::uploadToken);
    }

    static void registerUpload() {
        ApiServer.onUpload("POST", "", MiscApi::upload);
        ApiServer.onUpload("GET", "(.+)", MiscApi::download);
    }

    private static JSONObject feedback(Req r) {
        JSONObject b = r.json();
        JSONObject f = new JSONObject(true);
        f.put("content", ApiServer.decode(b.getString("content")));
        f.put("contact", ApiServer.decode(b.getString("contact")));
        f.put("user_id", b.getString("user_id"));
        f.put("viewer", State.viewer(r));
        f.put("date", System.currentTimeMillis());
        if (f.getString("content").trim().isEmpty()) {
            return fail("请填写反馈内容");
        }
        ApiServer.state.feedback.add(f);
        return ok("感谢您的反馈", null);
    }

    /** Counts a share: the body of share/action, or share/apprecommend?to=. */
    private static JSONObject share(Req r) {
        JSONObject sh = r.method.equals("GET") ? new JSONObject(true) : (JSONObject) r.json().clone();
        if (r.method.equals("GET")) {
            sh.put("target_type", "apprecommend");
            sh.put("share_type", r.q("to"));
        }
        sh.put("viewer", State.viewer(r));
        ApiServer.state.shares.add(sh);
        return ok(null);
    }

    /**
     * entity.Update when the seed's version name is above the app's (header ver: "name,code"). The file is
     * served by this server (release/update.apk); {port} in the seed's download_url is its port.
     */
    private static JSONObject checkUpdate(Req r) throws Exception {
        JSONObject u = ApiServer.state.seed.getJSONObject("update");
        String ver = r.headers.getOrDefault("ver", "");
        if (compareVersions(u.getString("version_name"), ver.split(",")[0]) <= 0) {
            return fail("已是最新版本");
        }
        JSONObject d = new JSONObject(true);
        d.put("download_url", u.getString("download_url").replace("{port}", String.valueOf(ApiServer.port())));
        d.put("force_update", u.getBooleanValue("force_update"));
        d.put("md5", ApiServer.md5Hex(u.getString("file")));
        d.put("update_message", u.getString("update_message"));
        return ok(d);
    }

    private static byte[] updateFile(Req r) {
        return ApiServer.state.seed.getJSONObject("update").getString("file").getBytes(StandardCharsets.UTF_8);
    }

    /** Compares dotted version names number by number ("1.10" is above "1.9"). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return Integer.parseInt(parts[i].trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** One entity.QiniuToken per comma-separated file name in pic_name. */
    private static JSONObject uploadToken(Req r) {
        State s = ApiServer.state;
        JSONObject b = r.json();
        String type = b.getString("content_type") == null ? "file" : b.getString("content_type");
        JSONArray list = new JSONArray();
        for (String name : String.valueOf(b.getString("pic_name")).split(",")) {
            String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
            String key = type + "/" + State.uid() + ext;
            String token = "up-" + State.uid();
            s.uploadTokens.put(token, key);
            JSONObject t = new JSONObject(true);
            t.put("content_type", type);
            t.put("host", UPLOAD_HOST);
            t.put("local_key", name);
            t.put("resource_key", key);
            t.put("retry_count", b.getIntValue("retry_count"));
            t.put("upload_token", token);
            list.add(t);
        }
        return ok(list);
    }

    /** Multipart key/token/file; the token must be the one issued for that key. Answers entity.UploadResult. */
    private static JSONObject upload(Req r) {
        State s = ApiServer.state;
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        multipart(r, parts, fileNames);
        String key = text(parts.get("key"));
        String token = text(parts.get("token"));
        // Only a token this stub issued for the same key is accepted, and a missing file fails as
        // well. Qiniu's real upload tokens are signed put policies that its own servers check.
        if (!key.equals(s.uploadTokens.get(token)) || parts.get("file") == null) {
            return fail("401", "上传凭证无效");
        }
        s.uploads.put(key, parts.get("file"));
        JSONObject d = new JSONObject(true);
        d.put("host", UPLOAD_HOST);
        d.put("resource_key", key);
        d.put("local_key", fileNames.getOrDefault("file", ""));
        // The answer carries host, resource_key and local_key. Qiniu's upload host by default
        // answers with the stored file's hash and key instead.
        return ok(d);
    }

    private static Object download(Req r) {
        byte[] file = ApiServer.state.uploads.get(r.path);
        return file == null ? fail("404", "文件不存在") : file;
    }

    private static String text(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    /** Splits a multipart/form-data body into its parts (by field name) and the file names given. */
    private static void multipart(Req r, Map<String, byte[]> parts, Map<String, String> fileNames) {
        String ct = r.contentType == null ? "" : r.contentType;
        int at = ct.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        byte[] delim = ("--" + ct.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                String name = param(head, "name");
                byte[] content = new byte[Math.max(0, next - 2 - (headEnd + 4))];
                System.arraycopy(body, headEnd + 4, content, 0, content.length);
                parts.put(name, content);
                String file = param(head, "filename");
                if (file != null) {
                    fileNames.put(name, file);
                }
            }
            pos = next;
        }
    }

    private static String param(String head, String name) {
        int at = head.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = head.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
