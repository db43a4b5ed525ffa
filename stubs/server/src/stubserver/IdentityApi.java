// Stand-in backend for local runs and tests: colleges and majors, the student roster, first-level certification
// and manual certification requests (appeals).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class IdentityApi {

    private static final String EXPIRED = "登录已过期,请重新登录";
    private final Store store;
    private final JSONObject data = Seed.load("academies");
    /**
     * Manual certification requests, oldest first: uid, sno, name, grade, collegeCode, collegeName, majorCode,
     * majorName, identityauth, applyTime, displayName, auditFilePath, state (UnderReview / Accept / Reject), reason.
     */
    final List<JSONObject> statements = new ArrayList<>();

    IdentityApi(StubServer s) {
        store = s.store();
        s.route("GET", "/v1/academies/majors", r -> Resp.status(0, "成功", data.getJSONArray("colleges")));
        s.route("GET", "/v1/identity/authlevel", this::authLevel);
        s.route("GET", "/v1/identity/identity_status", this::identityStatus);
        s.route("POST", "/v1/identity/level_one", this::levelOne);
        s.route("POST", "/v1/identity/statement", this::statement);
    }

    private Resp authLevel(Req r) {
        Store.Account a = r.user();
        if (a == null) return Resp.status(403, EXPIRED, null);
        return Resp.status(0, "成功", a.level());
    }

    /** The state of the user's latest manual request; no data when there is none. */
    private Resp identityStatus(Req r) throws JSONException {
        Store.Account a = r.user();
        if (a == null) return Resp.status(403, EXPIRED, null);
        JSONObject latest = latestStatement(a.uid);
        if (latest == null) return Resp.status(0, data.getString("contact"), null);
        JSONObject out = new JSONObject().put("state", latest.getString("state")).put("name", latest.getString("name"))
                .put("reason", latest.getString("reason")).put("applyTime", latest.getString("applyTime"));
        return Resp.status(0, data.getString("contact"), out);
    }

    /** Self-service certification against the roster: the level rises to 1 and the profile takes the record. */
    private Resp levelOne(Req r) throws JSONException {
        Store.Account a = r.user();
        if (a == null) return Resp.status(403, EXPIRED, null);
        JSONObject in = r.json();
        JSONObject student = rosterEntry(in.optString("sno"));
        if (student == null || !student.getString("name").equals(in.optString("name"))
                || !student.getString("grade").equals(in.optString("grade"))
                || !student.getString("collegeCode").equals(in.optString("collegeCode"))
                || !student.getString("majorCode").equals(in.optString("majorCode"))) {
            return Resp.status(1001, "认证信息与学籍不符,请核对后重试", null);
        }
        Store.Account owner = boundTo(student.getString("sno"));
        if (owner != null && owner != a) return Resp.status(1010, "该学号已被他人绑定", null);
        JSONObject p = a.profile;
        p.put("level", Math.max(1, a.level()));
        p.put("realName", student.getString("name")).put("gender", student.getString("gender"))
                .put("studentId", student.getString("sno")).put("academy", in.optString("collegeName"))
                .put("major", in.optString("majorName")).put("yearOfAttendance", student.getString("grade"))
                .put("yearOfGraduation", student.getString("graduation")).put("identityauth", in.optString("identityauth"));
        p.getJSONArray("identities").put(new JSONObject().put("identityauth", in.optString("identityauth"))
                .put("studentId", student.getString("sno")).put("academy", in.optString("collegeName"))
                .put("major", in.optString("majorName")).put("yearOfAttendance", student.getString("grade")));
        JSONObject out = new JSONObject().put("name", student.getString("name"))
                .put("graduation", student.getString("graduation")).put("sexual", student.getString("gender"));
        return Resp.status(0, "认证成功", out);
    }

    /** A manual certification request (also the appeal when the student number is bound to someone else). */
    private Resp statement(Req r) throws JSONException {
        Store.Account a = r.user();
        if (a == null) return Resp.status(403, EXPIRED, null);
        JSONObject latest = latestStatement(a.uid);
        if (latest != null && "UnderReview".equals(latest.getString("state"))) {
            return Resp.status(1001, "您的认证申请正在审核中,请耐心等待", null);
        }
        JSONObject in = r.json();
        Store.StoredFile proof = store.file(in.optInt("auditFileId", -1));
        if (in.optString("sno").isEmpty() || in.optString("name").isEmpty() || proof == null) {
            return Resp.status(1001, "请填写完整信息并上传证明材料", null);
        }
        Store.Account owner = boundTo(in.optString("sno"));
        JSONObject record = new JSONObject().put("id", statements.size() + 1).put("uid", a.uid)
                .put("applyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()))
                .put("displayName", owner != null && owner != a ? "申诉认证"
                        : in.optInt("isCertificationAgain") == 1 ? "认证其他身份" : "人工认证")
                .put("auditFilePath", proof.url).put("state", "UnderReview").put("reason", "");
        for (String k : new String[]{"sno", "name", "grade", "collegeCode", "collegeName", "majorCode", "majorName", "identityauth"}) {
            record.put(k, in.optString(k));
        }
        synchronized (statements) {
            statements.add(record);
        }
        return Resp.status(0, "提交成功", null);
    }

    private JSONObject latestStatement(String uid) throws JSONException {
        synchronized (statements) {
            for (int i = statements.size() - 1; i >= 0; i--) {
                if (statements.get(i).getString("uid").equals(uid)) return statements.get(i);
            }
        }
        return null;
    }

    private JSONObject rosterEntry(String sno) throws JSONException {
        JSONArray roster = data.getJSONArray("roster");
        for (int i = 0; i < roster.length(); i++) {
            if (roster.getJSONObject(i).getString("sno").equals(sno)) return roster.getJSONObject(i);
        }
        return null;
    }

    /** The account whose certified identities include this student number, or null. */
    private Store.Account boundTo(String sno) throws JSONException {
        for (Store.Account a : store.accounts()) {
            JSONArray ids = a.profile.optJSONArray("identities");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (ids.getJSONObject(i).optString("studentId").equals(sno)) return a;
            }
        }
        return null;
    }
}
