// Stand-in backend for local runs and tests: news by type (newest first, paged), the top news, each item's page and cover images.
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsApi {

    private static final Map<StubServer, NewsApi> BY_SERVER = Collections.synchronizedMap(new IdentityHashMap<>());
    private final String origin;
    /** Seeded items {id, typeId, sendDate, title, sendName, cover (file in seed/news or ""), top, content}. */
    private final List<JSONObject> news = Collections.synchronizedList(new ArrayList<>());

    NewsApi(StubServer s) {
        origin = s.store().origin;
        load(Seed.load("news").toString());
        BY_SERVER.put(s, this);
        s.route("GET", "/v1/news", this::list);
        s.route("GET", "/v1/news/top", this::top);
        s.route("GET", "/news/pages/{id}", this::page);
        s.route("GET", "/news/covers/{name}", this::cover);
    }

    /** The news of a server as seed text {"news": [...]} (tests change it and load it back). */
    public static String json(StubServer s) {
        return new JSONObject(Collections.singletonMap("news", new JSONArray(BY_SERVER.get(s).sorted()))).toString();
    }

    /** Replaces the news of a server with seed text {"news": [...]}. */
    public static void load(StubServer s, String json) {
        BY_SERVER.get(s).load(json);
    }

    private void load(String json) {
        try {
            JSONArray seed = new JSONObject(json).getJSONArray("news");
            synchronized (news) {
                news.clear();
                for (int i = 0; i < seed.length(); i++) news.add(seed.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("stub server: bad news seed", e);
        }
    }

    /** The items, newest first. */
    private List<JSONObject> sorted() {
        List<JSONObject> out;
        synchronized (news) {
            out = new ArrayList<>(news);
        }
        out.sort((a, b) -> b.optString("sendDate").compareTo(a.optString("sendDate")));
        return out;
    }

    /** GET /news?typeId=&page=&pageSize=: one page (from 1) of that type; past the end an empty array. */
    private Resp list(Req r) throws JSONException {
        String type = r.query("typeId");
        int page = r.query("page") == null ? 1 : Integer.parseInt(r.query("page"));
        int size = r.query("pageSize") == null ? 10 : Integer.parseInt(r.query("pageSize"));
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject n : sorted()) {
            if (type == null || type.equals(String.valueOf(n.getInt("typeId")))) all.add(n);
        }
        JSONArray data = new JSONArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(all.size(), page * size); i++) {
            JSONObject n = all.get(i);
            data.put(new JSONObject().put("id", n.getInt("id")).put("typeId", n.getInt("typeId"))
                    .put("sendDate", n.getString("sendDate")).put("title", n.getString("title"))
                    .put("sendName", n.getString("sendName")).put("url", pageUrl(n))
                    .put("coverImageUrl", coverUrl(n)));
        }
        return Resp.status(0, "成功", data);
    }

    /** GET /news/top: the items marked top, newest first. */
    private Resp top(Req r) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject n : sorted()) {
            if (!n.optBoolean("top")) continue;
            data.put(new JSONObject().put("id", n.getInt("id")).put("title", n.getString("title"))
                    .put("coverPicUrl", coverUrl(n)).put("url", pageUrl(n)));
        }
        return Resp.status(0, "成功", data);
    }

    private String coverUrl(JSONObject n) {
        return n.optString("cover").isEmpty() ? "" : origin + "/news/covers/" + n.optString("cover");
    }

    private String pageUrl(JSONObject n) throws JSONException {
        return origin + "/news/pages/" + n.getInt("id");
    }

    /** The page an item's url opens: its title, sender, date and text. */
    private Resp page(Req r) throws JSONException {
        for (JSONObject n : sorted()) {
            if (String.valueOf(n.getInt("id")).equals(r.param("id"))) {
                String html = "<html><head><meta charset=\"utf-8\"><title>" + esc(n.getString("title")) + "</title></head><body>"
                        + "<h2>" + esc(n.getString("title")) + "</h2><p>" + esc(n.getString("sendName")) + " "
                        + esc(n.getString("sendDate")) + "</p><p>" + esc(n.optString("content")) + "</p></body></html>";
                return Resp.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return Resp.status(404, "新闻不存在", null).http(404);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** GET /news/covers/{name}: a PNG from seed/news. */
    private Resp cover(Req r) throws Exception {
        String name = r.param("name");
        File f = Seed.file("news/" + name);
        if (!name.matches("[\\w-]+\\.png") || !f.isFile()) return Resp.status(404, "图片不存在", null).http(404);
        return Resp.bytes("image/png", Files.readAllBytes(f.toPath()));
    }
}
