// Stand-in backend for local runs and tests: enterprise news (资讯) with their audit state, and certified enterprises
// with their certification applications.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ui screens' envelope {code, info, data} (code 200 = success), except the delete of a news item, which the app
 * sends through HttpUtil.deleteRequestWithokHttp, a helper that reads the body's status, and so gets {status, message}.
 * A news item is {id, uid, state (Accept | Audit | Reject), title, startTime, endTime, content, address,
 * contactPerson, contactPhone, type, topImageId, imageIds, likes, views, collectors, applyTime, reviewTime,
 * failReason}; a new or modified one waits in state Audit. A certified enterprise is {id, uid, name, address,
 * identityType, identityId, foundingTime, businessType, contactPerson, contactPhone, remark, identityImageId,
 * topImageId}; applications go to the manager's audit list.
 */
class EnterpriseApi {

    private static final String[] NEWS_KEYS = {"title", "startTime", "endTime", "content", "address", "contactPerson",
            "contactPhone", "type"};
    private static final String[] ENTERPRISE_KEYS = {"name", "address", "identityType", "identityId", "foundingTime",
            "businessType", "contactPerson", "contactPhone", "remark"};

    private final StubServer server;
    private final Store store;
    private final String statement;
    private final List<JSONObject> enterprises = new ArrayList<>();
    private final List<JSONObject> news = new ArrayList<>();
    /** Users who were shown the legal statement and have not applied with it yet. */
    private final Set<String> statementShown = new HashSet<>();
    private int lastNewsId;

    EnterpriseApi(StubServer s) {
        server = s;
        store = s.store();
        JSONObject seed = Seed.load("enterprise");
        try {
            statement = seed.getString("statement");
            seed(seed);
        } catch (JSONException e) {
            throw new IllegalStateException("stub server: bad enterprise seed", e);
        }
        s.route("GET", "/v1/alumniActivity/{id}", this::newsDetail);
        s.route("POST", "/v1/alumniActivity/collect/{id}", this::collect);
        s.route("DELETE", "/v1/alumniActivity/{id}", this::delete);
        s.route("GET", "/v1/alumniActivityRecord/info/{id}", this::record);
        s.route("POST", "/v1/alumniActivityRecord/statement", this::create);
        s.route("PUT", "/v1/alumniActivityRecord/statement/{id}", this::modify);
        s.route("GET", "/v1/alumni/info/{id}", this::enterprise);
        s.route("PUT", "/v1/alumni/{id}", this::update);
        s.route("POST", "/v1/alumniIdentity/statement", this::apply);
    }

    private void seed(JSONObject seed) throws JSONException {
        JSONArray e = seed.getJSONArray("enterprises");
        for (int i = 0; i < e.length(); i++) {
            JSONObject o = e.getJSONObject(i);
            JSONObject rec = copy(o, ENTERPRISE_KEYS).put("id", o.getString("id"))
                    .put("uid", seedAccount(o.getString("phone")).uid)
                    .put("identityImageId", seedPicture(o.getString("licence")))
                    .put("topImageId", seedPicture(o.getString("logo")));
            enterprises.add(rec);
        }
        JSONArray n = seed.getJSONArray("news");
        for (int i = 0; i < n.length(); i++) {
            JSONObject o = n.getJSONObject(i);
            JSONArray pictures = o.getJSONArray("pictures");
            JSONArray imageIds = new JSONArray();
            for (int k = 1; k < pictures.length(); k++) imageIds.put(seedPicture(pictures.getString(k)));
            JSONObject rec = copy(o, NEWS_KEYS).put("id", o.getString("id"))
                    .put("uid", seedAccount(o.getString("phone")).uid).put("state", o.getString("state"))
                    .put("topImageId", seedPicture(pictures.getString(0))).put("imageIds", imageIds)
                    .put("likes", o.getInt("likes")).put("views", o.getInt("views")).put("collectors", new JSONArray())
                    .put("applyTime", o.getString("applyTime")).put("reviewTime", o.getString("reviewTime"))
                    .put("failReason", o.getString("failReason"));
            news.add(rec);
            lastNewsId = Math.max(lastNewsId, Integer.parseInt(o.getString("id")));
        }
    }

    /** An accepted news item as the detail screen reads it; each view counts. */
    private synchronized Resp newsDetail(Req r) throws JSONException {
        JSONObject item = find(news, r.param("id"));
        if (item == null || !"Accept".equals(item.getString("state"))) return envelope(404, "资讯不存在", null);
        item.put("views", item.getInt("views") + 1);
        return ok(view(item, r.user()));
    }

    /** A like, once per user. */
    private synchronized Resp collect(Req r) throws JSONException {
        if (r.user() == null) return envelope(401, "登录已过期,请重新登录", null);
        JSONObject item = find(news, r.param("id"));
        if (item == null || !"Accept".equals(item.getString("state"))) return envelope(404, "资讯不存在", null);
        if (collected(item, r.user())) return envelope(100, "已经点过赞了", null);
        item.getJSONArray("collectors").put(r.user().uid);
        item.put("likes", item.getInt("likes") + 1);
        return ok(null);
    }

    private synchronized Resp delete(Req r) throws JSONException {
        if (r.user() == null) return Resp.status(403, "登录已过期,请重新登录", null);
        JSONObject item = find(news, r.param("id"));
        if (item == null) return Resp.status(404, "资讯不存在", null);
        if (!item.getString("uid").equals(r.user().uid)) return Resp.status(1001, "只能删除自己的资讯", null);
        news.remove(item);
        return Resp.status(0, "删除成功", null);
    }

    /** A news item in any state, with its audit data (the publisher's view of it). */
    private synchronized Resp record(Req r) throws JSONException {
        JSONObject item = find(news, r.param("id"));
        if (item == null) return envelope(404, "资讯不存在", null);
        return ok(view(item, r.user()));
    }

    private synchronized Resp create(Req r) throws JSONException {
        if (r.user() == null) return envelope(401, "登录已过期,请重新登录", null);
        JSONObject body = r.json();
        JSONObject item = copy(body, NEWS_KEYS).put("id", String.valueOf(++lastNewsId)).put("uid", r.user().uid)
                .put("topImageId", body.optString("topImageId")).put("imageIds", body.optJSONArray("imageIds") == null
                        ? new JSONArray() : body.getJSONArray("imageIds"))
                .put("likes", 0).put("views", 0).put("collectors", new JSONArray()).put("reviewTime", "");
        news.add(toAudit(item));
        return ok(new JSONObject().put("id", item.getString("id")));
    }

    /** Changes the given fields; the item waits for the audit again. */
    private synchronized Resp modify(Req r) throws JSONException {
        if (r.user() == null) return envelope(401, "登录已过期,请重新登录", null);
        JSONObject item = find(news, r.param("id"));
        if (item == null) return envelope(404, "资讯不存在", null);
        if (!item.getString("uid").equals(r.user().uid)) return envelope(100, "只能修改自己的资讯", null);
        JSONObject body = r.json();
        for (String k : NEWS_KEYS) if (body.has(k)) item.put(k, body.getString(k));
        if (body.has("topImageId")) item.put("topImageId", body.getString("topImageId"));
        if (body.has("imageIds")) item.put("imageIds", body.getJSONArray("imageIds"));
        toAudit(item);
        return ok(new JSONObject().put("id", item.getString("id")));
    }

    private synchronized Resp enterprise(Req r) throws JSONException {
        JSONObject rec = find(enterprises, r.param("id"));
        if (rec == null) return envelope(404, "企业不存在", null);
        JSONObject data = copy(rec, ENTERPRISE_KEYS).put("identityImageId", rec.getString("identityImageId"))
                .put("topImageId", rec.getString("topImageId"))
                .put("acPicDiskName", url(rec.getString("identityImageId")))
                .put("topPicDiskName", url(rec.getString("topImageId")));
        return ok(data);
    }

    /** The owner edits a certified enterprise; the answer carries its id. */
    private synchronized Resp update(Req r) throws JSONException {
        if (r.user() == null) return envelope(401, "登录已过期,请重新登录", null);
        JSONObject rec = find(enterprises, r.param("id"));
        if (rec == null) return envelope(404, "企业不存在", null);
        if (!rec.getString("uid").equals(r.user().uid)) return envelope(100, "只能修改自己的企业", null);
        JSONObject body = r.json();
        for (String k : ENTERPRISE_KEYS) if (body.has(k)) rec.put(k, body.getString(k));
        if (body.has("identityImageId")) rec.put("identityImageId", body.getString("identityImageId"));
        if (body.has("topImageId")) rec.put("topImageId", body.getString("topImageId"));
        return ok(new JSONObject().put("id", rec.getString("id")));
    }

    /**
     * An enterprise application: the first request of a user is answered with the legal statement (top-level key
     * "statement"); the next one, made after agreeing, is added to the manager's audit list and answered with its id.
     */
    private synchronized Resp apply(Req r) throws JSONException {
        if (r.user() == null) return envelope(401, "登录已过期,请重新登录", null);
        if (statementShown.add(r.user().uid)) {
            return Resp.json(new JSONObject().put("code", 200).put("info", "请阅读法律声明").put("statement", statement));
        }
        statementShown.remove(r.user().uid);
        JSONObject body = r.json();
        JSONObject fields = copy(body, ENTERPRISE_KEYS)
                .put("acIdentityPicDiskName", url(body.optString("identityImageId")))
                .put("acTopPicDiskName", url(body.optString("topImageId")));
        JSONObject rec = server.admin.addEnterpriseRecord(r.user(), fields);
        return ok(new JSONObject().put("id", rec.getInt("id")));
    }

    /**
     * Certifies the enterprise of an accepted application (AdminApi's record, pictures as urls): it is served from
     * then on as the seeded ones are, owned by the applicant. Answers its id.
     */
    synchronized String certify(JSONObject application) throws JSONException {
        String id = String.valueOf(enterprises.size() + 1);
        String licence = application.getString("acIdentityPicDiskName");
        String logo = application.getString("acTopPicDiskName");
        enterprises.add(copy(application, ENTERPRISE_KEYS).put("id", id).put("uid", application.getString("uid"))
                .put("identityImageId", licence.substring(licence.lastIndexOf('/') + 1))
                .put("topImageId", logo.substring(logo.lastIndexOf('/') + 1)));
        return id;
    }

    private static JSONObject toAudit(JSONObject item) throws JSONException {
        // the form may send back the "group-name" category it was given; keep the name
        String type = item.getString("type");
        return item.put("type", type.substring(type.lastIndexOf('-') + 1)).put("state", "Audit").put("failReason", "")
                .put("applyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
    }

    /** A news item in the detail screens' names; images are the cover first, tags their ids in the same order. */
    private JSONObject view(JSONObject item, Store.Account user) throws JSONException {
        JSONArray ids = new JSONArray().put(item.getString("topImageId"));
        JSONArray imageIds = item.getJSONArray("imageIds");
        for (int i = 0; i < imageIds.length(); i++) ids.put(imageIds.getString(i));
        JSONArray images = new JSONArray();
        for (int i = 0; i < ids.length(); i++) images.put(url(ids.getString(i)));
        String shareUrl = server.base() + "/alumniActivity/" + item.getString("id");
        boolean collected = collected(item, user);
        return new JSONObject().put("title", item.getString("title")).put("starttime", item.getString("startTime"))
                .put("endtime", item.getString("endTime")).put("contact", item.getString("contactPhone"))
                .put("person", item.getString("contactPerson")).put("address", item.getString("address"))
                .put("category", "资讯-" + item.getString("type")).put("summary", item.getString("content"))
                .put("extra_info", "").put("likes", item.getInt("likes")).put("is_collected", collected)
                .put("is_liked", collected).put("views", item.getInt("views"))
                .put("organizer", organizer(item.getString("uid"))).put("brief_title", item.getString("title"))
                .put("review_time", item.getString("reviewTime")).put("img", url(item.getString("topImageId")))
                .put("share_url", shareUrl).put("small_url", shareUrl).put("images", images).put("tags", ids)
                .put("fail_reason", item.getString("failReason")).put("applytime", item.getString("applyTime"));
    }

    /** The publisher's certified enterprise, else the publisher's nickname. */
    private String organizer(String uid) throws JSONException {
        for (JSONObject e : enterprises) if (e.getString("uid").equals(uid)) return e.getString("name");
        Store.Account a = store.byUid(uid);
        return a == null ? "" : a.profile.optString("nickName");
    }

    private static boolean collected(JSONObject item, Store.Account user) throws JSONException {
        if (user == null) return false;
        JSONArray c = item.getJSONArray("collectors");
        for (int i = 0; i < c.length(); i++) if (c.getString(i).equals(user.uid)) return true;
        return false;
    }

    /** Where an uploaded file is served, or "" for an unknown id. */
    private String url(String fileId) {
        Store.StoredFile f = fileId.matches("\\d{1,9}") ? store.file(Integer.parseInt(fileId)) : null;
        return f == null ? "" : f.url;
    }

    private static JSONObject copy(JSONObject from, String[] keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, from.optString(k));
        return o;
    }

    private static JSONObject find(List<JSONObject> list, String id) throws JSONException {
        for (JSONObject o : list) if (o.getString("id").equals(id)) return o;
        return null;
    }

    private Store.Account seedAccount(String phone) {
        Store.Account a = store.account(phone);
        if (a == null) throw new IllegalStateException("stub server: enterprise seed names unknown account " + phone);
        return a;
    }

    private String seedPicture(String name) {
        File f = Seed.file("enterprise/" + name);
        try {
            return String.valueOf(store.addFile(name, "image/png", Files.readAllBytes(f.toPath())).id);
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot read seed picture " + f.getAbsolutePath(), e);
        }
    }

    private static Resp ok(Object data) throws JSONException {
        return envelope(200, "成功", data);
    }

    private static Resp envelope(int code, String info, Object data) throws JSONException {
        return Resp.json(new JSONObject().put("code", code).put("info", info).put("data", data));
    }
}
