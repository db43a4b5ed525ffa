// Stand-in backend for local runs and tests: the manager's audits of person certification requests and enterprise applications.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pending records in the {code, message, data} envelope (code 0 = success). A person record is
 * {id, uid, name, sno, collegeName, majorName, grade, identityauth, applyTime, displayName, auditFilePath,
 * state, rejectReason}; an enterprise record {id, uid, name, address, identityType, identityId, foundingTime,
 * businessType, contactPerson, contactPhone, remark, acIdentityPicDiskName, acTopPicDiskName, applyTime,
 * state, rejectReason}. state: UnderReview until the manager decides, then Accept or Reject; an accepted enterprise
 * record also holds alumniId, the id of the enterprise it certified.
 * Other areas add the requests made through the app with addPersonRecord / addEnterpriseRecord.
 */
public class AdminApi {

    private static final String[] PERSON_KEYS = {"name", "sno", "collegeName", "majorName", "grade", "identityauth",
            "displayName", "auditFilePath"};
    private static final String[] ENTERPRISE_KEYS = {"name", "address", "identityType", "identityId", "foundingTime",
            "businessType", "contactPerson", "contactPhone", "remark", "acIdentityPicDiskName", "acTopPicDiskName"};

    private final StubServer server;
    private final Store store;
    /** The school's student roll: {name, sno, birthDay, collegeCode, grade, majorCode, gender, graduation}. */
    private final JSONArray roster;
    private final List<JSONObject> persons = new ArrayList<>();
    private final List<JSONObject> enterprises = new ArrayList<>();

    AdminApi(StubServer s) {
        server = s;
        store = s.store();
        JSONObject seed = Seed.load("audits");
        try {
            roster = seed.getJSONArray("roster");
            seed(seed);
        } catch (JSONException e) {
            throw new IllegalStateException("stub server: bad audits seed", e);
        }
        s.route("POST", "/v1/admin/aduitrecord/list", r -> admin(r) ? list(persons, "id", "name", "auditFilePath",
                "applyTime", "displayName") : denied(r));
        s.route("GET", "/v1/admin/aduitrecord/{id}", this::personRecord);
        s.route("POST", "/v1/admin/op", r -> admin(r) ? decidePerson(r) : denied(r));
        s.route("GET", "/v1/alumniIdentity/list", r -> list(enterprises, "id", "name", "businessType", "applyTime"));
        s.route("GET", "/v1/alumniIdentity/info/{id}", this::enterpriseRecord);
        s.route("POST", "/v1/admin/op/byAlumni", r -> admin(r) ? decideEnterprise(r) : denied(r));
    }

    private void seed(JSONObject seed) throws JSONException {
        JSONArray p = seed.getJSONArray("persons");
        for (int i = 0; i < p.length(); i++) {
            JSONObject o = p.getJSONObject(i);
            o.put("auditFilePath", seedPicture(o.getString("picture")));
            add(persons, seedAccount(o), o, PERSON_KEYS).put("applyTime", o.getString("applyTime"));
        }
        JSONArray e = seed.getJSONArray("enterprises");
        for (int i = 0; i < e.length(); i++) {
            JSONObject o = e.getJSONObject(i);
            o.put("acIdentityPicDiskName", seedPicture(o.getString("licence")));
            o.put("acTopPicDiskName", seedPicture(o.getString("logo")));
            add(enterprises, seedAccount(o), o, ENTERPRISE_KEYS).put("applyTime", o.getString("applyTime"));
        }
    }

    /**
     * A person's request made through the app (e.g. second-level certification), pending the manager's audit.
     * fields: name, sno, collegeName, majorName, grade, identityauth, auditFilePath (picture url), displayName
     * (request type, default "人工认证"). Answers the stored record; its state and rejectReason change when decided.
     */
    public synchronized JSONObject addPersonRecord(Store.Account applicant, JSONObject fields) throws JSONException {
        JSONObject rec = add(persons, applicant, fields, PERSON_KEYS);
        if (rec.getString("displayName").isEmpty()) rec.put("displayName", "人工认证");
        return rec;
    }

    /**
     * An enterprise certification application made through the app, pending the manager's audit.
     * fields: name, address, identityType, identityId, foundingTime, businessType, contactPerson, contactPhone,
     * remark, acIdentityPicDiskName (licence url), acTopPicDiskName (logo url). Answers the stored record;
     * state Accept means the enterprise is certified, under the id alumniId.
     */
    public synchronized JSONObject addEnterpriseRecord(Store.Account applicant, JSONObject fields) throws JSONException {
        return add(enterprises, applicant, fields, ENTERPRISE_KEYS);
    }

    private JSONObject add(List<JSONObject> records, Store.Account applicant, JSONObject fields, String[] keys)
            throws JSONException {
        JSONObject rec = new JSONObject();
        rec.put("id", records.size() + 1);
        rec.put("uid", applicant.uid);
        for (String k : keys) rec.put(k, fields.optString(k));
        rec.put("applyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        rec.put("state", "UnderReview");
        rec.put("rejectReason", "");
        records.add(rec);
        return rec;
    }

    private synchronized Resp list(List<JSONObject> records, String... keys) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject rec : records) {
            if (!"UnderReview".equals(rec.getString("state"))) continue;
            JSONObject row = new JSONObject();
            for (String k : keys) row.put(k, rec.get(k));
            data.put(row);
        }
        return ok(data);
    }

    private synchronized Resp personRecord(Req r) throws JSONException {
        JSONObject rec = find(persons, r.param("id"));
        if (rec == null) return fail("申请记录不存在");
        // roster entries of the same name are the candidates the manager picks from
        JSONArray matches = new JSONArray();
        for (int i = 0; i < roster.length(); i++) {
            if (roster.getJSONObject(i).getString("name").equals(rec.getString("name"))) matches.put(roster.get(i));
        }
        return ok(new JSONObject().put("record", rec).put("list", matches));
    }

    private synchronized Resp enterpriseRecord(Req r) throws JSONException {
        JSONObject rec = find(enterprises, r.param("id"));
        return rec == null ? fail("申请记录不存在") : ok(rec);
    }

    /** Accepting certifies the applicant with the record (student number from the picked roster entry, if any). */
    private synchronized Resp decidePerson(Req r) throws JSONException {
        JSONObject rec = find(persons, r.form().get("recordId"));
        if (rec == null) return fail("申请记录不存在");
        if (!"UnderReview".equals(rec.getString("state"))) return fail("该申请已审核");
        if (!"true".equals(r.form().get("pass"))) return reject(rec, r);
        String sno = r.form().get("studentNo");
        String grade = rec.getString("grade");
        String matchStum = r.form().get("matchStum");
        if (matchStum != null) {
            JSONObject match = null;
            for (int i = 0; i < roster.length(); i++) {
                if (roster.getJSONObject(i).getString("sno").equals(matchStum)) match = roster.getJSONObject(i);
            }
            if (match == null) return fail("学籍库中没有该学号");
            sno = match.getString("sno");
            grade = match.getString("grade");
        }
        Store.Account a = store.byUid(rec.getString("uid"));
        JSONObject identity = new JSONObject().put("identityauth", rec.getString("identityauth")).put("studentId", sno)
                .put("academy", rec.getString("collegeName")).put("major", rec.getString("majorName"))
                .put("yearOfAttendance", grade);
        for (Iterator<String> k = identity.keys(); k.hasNext(); ) {
            String key = k.next();
            a.profile.put(key, identity.get(key));
        }
        a.profile.put("realName", rec.getString("name"));
        a.profile.getJSONArray("identities").put(identity);
        if (a.level() < 2) a.profile.put("level", 2);
        rec.put("state", "Accept").put("sno", sno);
        return ok(null);
    }

    private synchronized Resp decideEnterprise(Req r) throws JSONException {
        JSONObject rec = find(enterprises, r.form().get("recordId"));
        if (rec == null) return fail("申请记录不存在");
        if (!"UnderReview".equals(rec.getString("state"))) return fail("该申请已审核");
        if (!"1".equals(r.form().get("pass"))) return reject(rec, r);
        rec.put("state", "Accept").put("alumniId", server.enterprises.certify(rec));
        return ok(null);
    }

    private Resp reject(JSONObject rec, Req r) throws JSONException {
        rec.put("state", "Reject").put("rejectReason", r.form().get("rejectReason"));
        return ok(null);
    }

    private static JSONObject find(List<JSONObject> records, String id) throws JSONException {
        for (JSONObject rec : records) if (String.valueOf(rec.getInt("id")).equals(id)) return rec;
        return null;
    }

    private boolean admin(Req r) {
        return r.user() != null && r.user().admin;
    }

    private static Resp denied(Req r) throws JSONException {
        return r.user() == null ? envelope(403, "登录已过期,请重新登录", null) : fail("没有审核权限");
    }

    private Store.Account seedAccount(JSONObject o) throws JSONException {
        Store.Account a = store.account(o.getString("phone"));
        return a != null ? a : store.addAccount(o.getString("phone"), o.getString("password"));
    }

    private String seedPicture(String name) {
        File f = Seed.file("audits/" + name);
        try {
            return store.addFile(name, "image/png", Files.readAllBytes(f.toPath())).url;
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot read seed picture " + f.getAbsolutePath(), e);
        }
    }

    private static Resp ok(Object data) throws JSONException {
        return envelope(0, "成功", data);
    }

    private static Resp fail(String message) throws JSONException {
        return envelope(1, message, null);
    }

    private static Resp envelope(int code, String message, Object data) throws JSONException {
        return Resp.json(new JSONObject().put("code", code).put("message", message).put("data", data));
    }
}
