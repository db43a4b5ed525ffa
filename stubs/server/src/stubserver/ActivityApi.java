// Stand-in backend for local runs and tests: activities (publish, modify, the detail, the list and the top banner, delete,
// collect, sign-up, the user's activities, a signed-up person's card, the sign-up sheet, the activity agreement page),
// seeded from seed/activities.json.
package stubserver;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ActivityApi {

    private static final String EXPIRED = "登录已过期,请重新登录";
    /** Fields the publish form sends (POST: all of them; PUT: those given). */
    private static final String[] FIELDS = {"title", "content", "type", "peopleLimit", "address", "startTime", "endTime",
            "signUpCloseTime", "longitude", "latitude"};
    /** SMS notices an originator may send to the participants of one activity. */
    private static final int SMS_TIMES = 3;

    private final Store store;
    /**
     * Each activity as kept here: activityId, uid (originator), the FIELDS, releaseTime, views, smsTimes,
     * coverImageId (0 = none), imageIds [file id], signUps [{uid, name, visual}], collectors [uid].
     */
    final List<JSONObject> activities = new ArrayList<>();
    private int lastId = 0;

    ActivityApi(StubServer s) {
        store = s.store();
        try {
            JSONArray seed = Seed.load("activities").getJSONArray("activities");
            for (int i = 0; i < seed.length(); i++) {
                activities.add(fromSeed(seed.getJSONObject(i)));
            }
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("stub server: bad activities seed", e);
        }
        s.route("POST", "/v1/activities", this::create);
        s.route("PUT", "/v1/activities/{id}", this::modify);
        s.route("GET", "/v1/activities/{id}", this::detail);
        s.route("GET", "/v1/activities", this::list);
        s.route("DELETE", "/v1/activities/{id}", userAndActivity(this::delete));
        s.route("GET", "/v1/activities/{id}/signup/excel", userAndActivity(this::excel));
        s.route("POST", "/v1/users/activities/{id}/collect", userAndActivity(this::collect));
        s.route("POST", "/v1/users/activities/{id}/sign_up", userAndActivity(this::signUp));
        s.route("DELETE", "/v1/users/activities/{id}/sign_up", userAndActivity(this::cancelSignUp));
        s.route("GET", "/v1/users/activities/{kind}", this::mine);
        s.route("GET", "/v1/users/getOtherInfo/{uid}", this::otherInfo);
        s.route("GET", "/agreement.html", r -> Resp.bytes("text/html; charset=utf-8",
                Files.readAllBytes(Seed.file("agreement.html").toPath())));
    }

    private Resp create(Req r) throws Exception {
        Store.Account u = r.user();
        if (u == null) return Resp.status(403, EXPIRED, null);
        if (u.level() < 3) return Resp.status(1001, "权限不足，欲发布活动请联系校友会管理员", null);
        JSONObject in = r.json();
        for (String k : FIELDS) {
            if (!in.has(k)) return Resp.status(1001, "活动信息不完整", null);
        }
        JSONObject a = new JSONObject().put("uid", u.uid).put("releaseTime", time(new Date(), "yyyy-MM-dd HH:mm:ss"))
                .put("views", 0).put("smsTimes", SMS_TIMES).put("coverImageId", 0).put("imageIds", new JSONArray())
                .put("signUps", new JSONArray()).put("collectors", new JSONArray());
        String bad = apply(a, in);
        if (bad != null) return Resp.status(1001, bad, null);
        a.put("activityId", ++lastId);
        activities.add(a);
        return Resp.status(0, "发布成功", detail(a, u));
    }

    /** Only the originator; isNotice sends the participants an SMS while notices are left. */
    private Resp modify(Req r) throws Exception {
        Store.Account u = r.user();
        if (u == null) return Resp.status(403, EXPIRED, null);
        JSONObject a = find(r.param("id"));
        if (a == null) return Resp.status(404, "活动不存在", null);
        if (!a.getString("uid").equals(u.uid)) return Resp.status(1001, "只有活动发起人可以修改活动", null);
        JSONObject in = r.json();
        String bad = apply(a, in);
        if (bad != null) return Resp.status(1001, bad, null);
        if (in.optBoolean("isNotice") && a.getInt("smsTimes") > 0) {
            a.put("smsTimes", a.getInt("smsTimes") - 1);
            JSONArray signUps = a.getJSONArray("signUps");
            for (int i = 0; i < signUps.length(); i++) {
                Store.Account p = store.byUid(signUps.getJSONObject(i).getString("uid"));
                // This server only prints each notice to standard output instead of sending an SMS
                // to the participant's phone.
                if (p != null) System.out.println("SMS to " + p.phone() + ": 您报名的活动“" + a.getString("title") + "”有变动，请查看");
            }
        }
        return Resp.status(0, "修改成功", detail(a, u));
    }

    private Resp detail(Req r) throws Exception {
        JSONObject a = find(r.param("id"));
        if (a == null) return Resp.status(404, "活动不存在", null);
        a.put("views", a.getInt("views") + 1);
        return Resp.status(0, "成功", detail(a, r.user()));
    }

    /** What a route of one activity for the logged-in user does. */
    private interface UserAction {
        Resp handle(Req r, JSONObject activity, Store.Account user) throws Exception;
    }

    /** The route's handler: 403 without a logged-in user, 404 without the activity {id}. */
    private StubServer.Handler userAndActivity(UserAction action) {
        return r -> {
            Store.Account u = r.user();
            if (u == null) return Resp.status(403, EXPIRED, null);
            JSONObject a = find(r.param("id"));
            if (a == null) return Resp.status(404, "活动不存在", null);
            return action.handle(r, a, u);
        };
    }

    /** ?top=true: the banner (the titles in seed activities_top.json); else a page, newest first. */
    private Resp list(Req r) throws Exception {
        JSONArray data = new JSONArray();
        if ("true".equals(r.query("top"))) {
            JSONArray top = Seed.load("activities_top").getJSONArray("top");
            for (JSONObject a : activities) {
                for (int i = 0; i < top.length(); i++) {
                    if (top.getString(i).equals(a.getString("title"))) {
                        Store.StoredFile cover = store.file(a.getInt("coverImageId"));
                        data.put(new JSONObject().put("activityId", a.getInt("activityId")).put("title", a.getString("title"))
                                .put("coverPicUrl", cover == null ? "" : cover.url));
                    }
                }
            }
            return Resp.status(0, "成功", data);
        }
        return Resp.status(0, "成功", page(activities, r, null));
    }

    /** One page (?page=, from 1; ?pageSize=, default 10) of the activities, newest first, as list rows. */
    private JSONArray page(List<JSONObject> from, Req r, Store.Account viewer) throws JSONException {
        List<JSONObject> sorted = new ArrayList<>(from);
        sorted.sort((a, b) -> b.optString("releaseTime").equals(a.optString("releaseTime"))
                ? b.optInt("activityId") - a.optInt("activityId") : b.optString("releaseTime").compareTo(a.optString("releaseTime")));
        int size = r.query("pageSize") == null ? 10 : Integer.parseInt(r.query("pageSize"));
        int page = r.query("page") == null ? 1 : Integer.parseInt(r.query("page"));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < page * size && i < sorted.size(); i++) {
            data.put(detail(sorted.get(i), viewer));
        }
        return data;
    }

    /** Only the originator. */
    private Resp delete(Req r, JSONObject a, Store.Account u) throws Exception {
        if (!a.getString("uid").equals(u.uid)) return Resp.status(1001, "只有活动发起人可以删除活动", null);
        activities.remove(a);
        return Resp.status(0, "删除成功", null);
    }

    /** A toggle: collects the activity, or un-collects it when collected. */
    private Resp collect(Req r, JSONObject a, Store.Account u) throws Exception {
        JSONArray collectors = a.getJSONArray("collectors");
        for (int i = 0; i < collectors.length(); i++) {
            if (collectors.getString(i).equals(u.uid)) {
                collectors.remove(i);
                return Resp.status(0, "已取消收藏", null);
            }
        }
        collectors.put(u.uid);
        return Resp.status(0, "收藏成功", null);
    }

    /** JSON {phone, weixin, qq, remark, visual}; level 0 gets 21; only while open (97). */
    private Resp signUp(Req r, JSONObject a, Store.Account u) throws Exception {
        if (u.level() == 0) return Resp.status(21, "请先完成身份认证", null);
        if (signUpOf(a, u) >= 0) return Resp.status(1001, "您已报名该活动", null);
        int status = status(a);
        if (status == 98) return Resp.status(1001, "报名人数已满", null);
        if (status != 97) return Resp.status(1001, "报名已截止", null);
        JSONObject in = r.json();
        if (in.optString("phone").length() != 11) return Resp.status(400, "联系方式有误", null);
        a.getJSONArray("signUps").put(new JSONObject().put("uid", u.uid).put("name", in.opt("name")).put("visual", in.optInt("visual"))
                .put("phone", in.optString("phone")).put("qq", in.optString("qq")).put("weixin", in.optString("weixin"))
                .put("remark", in.optString("remark")).put("time", time(new Date(), "yyyy-MM-dd HH:mm")));
        return Resp.status(0, "报名成功", null);
    }

    /** Until sign-up closes. */
    private Resp cancelSignUp(Req r, JSONObject a, Store.Account u) throws Exception {
        int i = signUpOf(a, u);
        if (i < 0) return Resp.status(1001, "您尚未报名该活动", null);
        if (status(a) > 98) return Resp.status(1001, "报名已截止,无法取消", null);
        a.getJSONArray("signUps").remove(i);
        return Resp.status(0, "取消报名成功", null);
    }

    private static int signUpOf(JSONObject a, Store.Account u) throws JSONException {
        JSONArray signUps = a.getJSONArray("signUps");
        for (int i = 0; i < signUps.length(); i++) {
            if (signUps.getJSONObject(i).getString("uid").equals(u.uid)) return i;
        }
        return -1;
    }

    /** kind sign_up, collect or post: the user's activities of that kind, paged like the list. */
    private Resp mine(Req r) throws Exception {
        Store.Account u = r.user();
        if (u == null) return Resp.status(403, EXPIRED, null);
        String kind = r.param("kind");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject a : activities) {
            boolean in = "post".equals(kind) ? a.getString("uid").equals(u.uid)
                    : "sign_up".equals(kind) ? signUpOf(a, u) >= 0
                    : a.getJSONArray("collectors").toString().contains("\"" + u.uid + "\"");
            if (in) mine.add(a);
        }
        return Resp.status(0, "成功", page(mine, r, u));
    }

    /** The profile of a signed-up person, as the contact card shows it. */
    private Resp otherInfo(Req r) throws Exception {
        Store.Account p = store.byUid(r.param("uid"));
        if (p == null) return Resp.status(-1, "用户不存在", null);
        JSONObject d = new JSONObject().put("uid", p.uid).put("phone", p.phone());
        for (String k : new String[]{"realName", "academy", "major", "yearOfAttendance", "address", "email", "qq", "weixin",
                "headPicUrl", "workvisual", "workapartment", "job", "workdate"}) {
            d.put(k, p.profile.optString(k));
        }
        return Resp.status(0, "成功", d);
    }

    /** The sign-up sheet (an HTML table Excel opens), for the originator. */
    private Resp excel(Req r, JSONObject a, Store.Account u) throws Exception {
        if (!a.getString("uid").equals(u.uid)) return Resp.status(1001, "只有活动发起人可以下载报名表", null);
        StringBuilder sheet = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body><table border=\"1\">"
                + "<tr><th>姓名</th><th>手机</th><th>QQ</th><th>微信</th><th>备注</th><th>报名时间</th></tr>");
        JSONArray signUps = a.getJSONArray("signUps");
        for (int i = 0; i < signUps.length(); i++) {
            JSONObject s = signUps.getJSONObject(i);
            Store.Account p = store.byUid(s.getString("uid"));
            sheet.append("<tr>");
            for (String cell : new String[]{s.optString("name", person(p).getString("name")), s.optString("phone", p.phone()), s.optString("qq"),
                    s.optString("weixin"), s.optString("remark"), s.optString("time")}) {
                sheet.append("<td>").append(cell.replace("&", "&amp;").replace("<", "&lt;")).append("</td>");
            }
            sheet.append("</tr>");
        }
        sheet.append("</table></body></html>");
        return Resp.bytes("application/vnd.ms-excel; charset=utf-8", sheet.toString().getBytes(StandardCharsets.UTF_8))
                .header("Content-Disposition", "attachment; filename=\"signup_" + a.getInt("activityId") + ".xls\"");
    }

    /** Copies the given fields and pictures into the activity; the error message, or null. */
    private String apply(JSONObject a, JSONObject in) throws JSONException {
        if (in.has("coverImageId") && store.file(in.optInt("coverImageId")) == null) return "封面图片不存在";
        JSONArray ids = in.optJSONArray("imageIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (store.file(ids.optInt(i)) == null) return "图片不存在";
        }
        for (String k : FIELDS) {
            if (in.has(k)) a.put(k, in.get(k));
        }
        if (in.has("coverImageId")) a.put("coverImageId", in.getInt("coverImageId"));
        if (ids != null) a.put("imageIds", ids);
        return null;
    }

    JSONObject find(String id) {
        for (JSONObject a : activities) {
            if (String.valueOf(a.optInt("activityId")).equals(id)) return a;
        }
        return null;
    }

    /** 101 ended, 100 under way, 99 sign-up closed, 98 full, 97 open for sign-up. */
    static int status(JSONObject a) throws JSONException {
        String now = time(new Date(), "yyyy-MM-dd HH:mm");
        int limit = a.getInt("peopleLimit");
        if (now.compareTo(a.getString("endTime")) > 0) return 101;
        if (now.compareTo(a.getString("startTime")) >= 0) return 100;
        if (now.compareTo(a.getString("signUpCloseTime")) >= 0) return 99;
        if (limit > 0 && a.getJSONArray("signUps").length() >= limit) return 98;
        return 97;
    }

    /** The detail as the app reads it, for this viewer (null when not logged in). */
    JSONObject detail(JSONObject a, Store.Account viewer) throws JSONException {
        JSONObject d = new JSONObject();
        for (String k : new String[]{"activityId", "releaseTime", "views", "smsTimes"}) d.put(k, a.get(k));
        for (String k : FIELDS) d.put(k, a.get(k));
        Store.Account org = store.byUid(a.getString("uid"));
        d.put("originator", person(org).put("uid", org.uid));
        d.put("phone", org.phone());
        Store.StoredFile cover = store.file(a.getInt("coverImageId"));
        d.put("coverImgUrl", cover == null ? "" : cover.url);
        JSONArray urls = new JSONArray();
        JSONArray ids = a.getJSONArray("imageIds");
        for (int i = 0; i < ids.length(); i++) urls.put(store.file(ids.getInt(i)).url);
        d.put("otherPicUrls", urls).put("otherPicIds", ids);
        JSONArray people = new JSONArray();
        JSONArray signUps = a.getJSONArray("signUps");
        boolean signedUp = false;
        for (int i = 0; i < signUps.length(); i++) {
            JSONObject s = signUps.getJSONObject(i);
            people.put(person(store.byUid(s.getString("uid"))).put("uid", s.getString("uid")).put("visual", s.getInt("visual")));
            signedUp |= viewer != null && viewer.uid.equals(s.getString("uid"));
        }
        d.put("signedUpPeople", people).put("signedUpNumber", signUps.length()).put("isSignedUp", signedUp);
        JSONArray collectors = a.getJSONArray("collectors");
        boolean collected = false;
        for (int i = 0; i < collectors.length(); i++) collected |= viewer != null && viewer.uid.equals(collectors.getString(i));
        d.put("isCollected", collected);
        d.put("activityStatus", status(a));
        d.put("shareLink", "https://alumni.example/share?id=" + a.getInt("activityId"));
        return d;
    }

    /** name (real name, else nickname), headPicUrl and sexual (the gender, the avatar's stand-in). */
    private static JSONObject person(Store.Account p) throws JSONException {
        String name = p.profile.optString("realName");
        return new JSONObject().put("name", name.isEmpty() ? p.profile.optString("nickName") : name)
                .put("headPicUrl", p.profile.optString("headPicUrl")).put("sexual", p.profile.optString("gender"));
    }

    /**
     * A seeded activity: originator and sign-ups by phone, times as days from now ("start", "end", "close",
     * "released"), pictures as colours (solid PNGs stored as uploads, the first the cover).
     */
    private JSONObject fromSeed(JSONObject s) throws JSONException, IOException {
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        JSONObject a = new JSONObject().put("activityId", ++lastId).put("uid", store.account(s.getString("originator")).uid)
                .put("startTime", time(new Date(now + (long) (s.getDouble("start") * day)), "yyyy-MM-dd HH:mm"))
                .put("endTime", time(new Date(now + (long) (s.getDouble("end") * day)), "yyyy-MM-dd HH:mm"))
                .put("signUpCloseTime", time(new Date(now + (long) (s.getDouble("close") * day)), "yyyy-MM-dd HH:mm"))
                .put("releaseTime", time(new Date(now + (long) (s.getDouble("released") * day)), "yyyy-MM-dd HH:mm:ss"))
                .put("views", s.getInt("views")).put("smsTimes", s.getInt("smsTimes"))
                .put("coverImageId", 0).put("imageIds", new JSONArray()).put("collectors", new JSONArray());
        for (String k : FIELDS) {
            if (s.has(k)) a.put(k, s.get(k));
        }
        JSONArray pictures = s.getJSONArray("pictures");
        for (int i = 0; i < pictures.length(); i++) {
            BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            g.setColor(Color.decode(pictures.getString(i)));
            g.fillRect(0, 0, 320, 180);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            int id = store.addFile("activity" + lastId + "_" + i + ".png", "image/png", png.toByteArray()).id;
            if (i == 0) a.put("coverImageId", id);
            else a.getJSONArray("imageIds").put(id);
        }
        JSONArray signUps = new JSONArray();
        JSONArray seedSignUps = s.getJSONArray("signUps");
        for (int i = 0; i < seedSignUps.length(); i++) {
            JSONObject p = seedSignUps.getJSONObject(i);
            signUps.put(new JSONObject().put("uid", store.account(p.getString("phone")).uid).put("visual", p.getInt("visual")));
        }
        return a.put("signUps", signUps);
    }

    static String time(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
